package com.jalnotra.mobile.recetas.utils;

import android.util.Base64;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Signs HTTP requests with AuthHMAC authorization headers.
 */
public class AuthHMACSigner {
	/**
	 * The Authorization header takes the form "AuthHMAC appname:signature".
	 */
	private static final String AUTH_SERVER = "AuthHMAC";
	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
	/**
	 * Used with Locale.US and GMT, so day and month names stay in English on every device locale.
	 */
	private static final String RFC1123_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

	private final String appname, secret;
	/**
	 * SimpleDateFormat keeps mutable state, so one signer should not sign from several threads at
	 * once.
	 */
	private final DateFormat dateFormatter;

	/**
	 * Create a new HMACSigner that can be used to sign multiple requests
	 * 
	 * @param appname The application name that is part of the AuthenticationId
	 * @param secret The secret API Key
	 */
	public AuthHMACSigner(String appname, String secret) {
		this.appname = appname;
		this.secret = secret;
		dateFormatter = getDateFormatter();
	}

	/**
	 * Applies required headers to the provided {@link HttpUriRequest}, notably the Authorization header itself, the
	 * Date header, the Content-MD5 header and the Content-Type header
	 * 
	 * @param request The request to sign
	 */
	public final void signRequest(HttpUriRequest request, String contentToEncode, String contentType) {
		// The same string is signed and sent as the Date header; the server must see exactly the
		// signed value.
		final String currentDate = calculateDate();
		final String verb = request.getMethod();

		String contentMd5;

		contentMd5 = calculateMD5(contentToEncode);

		// Generate message and generate hash
		final String canonicalString = calculateCanonicalString(verb, contentType, contentMd5, currentDate, request.getURI());
		final String hmac = calculateHMAC(secret, canonicalString);
		request.addHeader("Authorization", AUTH_SERVER + " " + appname + ":" + hmac);
		request.addHeader("Date", currentDate);
		request.addHeader("User-Agent", "AndroidApp");
		request.addHeader("Content-MD5", contentMd5);
		request.addHeader("Content-Type", contentType);
	}

	private static String calculateHMAC(String secret, String data) {
		try {
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), HMAC_SHA1_ALGORITHM);
			Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(data.getBytes());
			// NO_WRAP keeps the header value on one line without a trailing newline.
			String result = new String(Base64.encode(rawHmac, Base64.NO_WRAP));
			return result;
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Unexpected error while creating hash", e);
		}
	}

	private static String calculateMD5(String contentToEncode) {
		 
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(contentToEncode.getBytes());
			// Base64 of the 16-byte digest, 24 characters long.
			return new String(Base64.encode(md5.digest(), Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Unexpected error while creating MD5", e);
		}
		
	}

	private String calculateCanonicalString(String verb, String contentType, String contentMd5, String currentDate, URI uri) {
		StringBuffer canonicalString = new StringBuffer();
		canonicalString.append(verb).append("\n");

		canonicalString.append(contentType);
		canonicalString.append("\n");

		canonicalString.append(contentMd5);
		canonicalString.append("\n");

		canonicalString.append(currentDate).append("\n");
		canonicalString.append(uri.getPath());
		
		return canonicalString.toString();
	}

	private String calculateDate() {
		return dateFormatter.format(new Date()); 
	}

	private static DateFormat getDateFormatter(){
		SimpleDateFormat format = new SimpleDateFormat(RFC1123_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
