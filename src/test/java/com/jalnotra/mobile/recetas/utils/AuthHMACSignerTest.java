/*
 * Signs a GET with AuthHMACSigner and rebuilds each expected header on its own with the JDK: a
 * Base64 MD5 of the content, a GMT date in RFC 1123 form, and a Base64 HMAC-SHA1 over a
 * newline-joined canonical string, sent as "AuthHMAC" followed by the access id, a colon and the
 * signature.
 */
package com.jalnotra.mobile.recetas.utils;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthHMACSignerTest {

    @Test
    public void headersCarryASignatureOverVerbTypeMd5DateAndPath() throws Exception {
        HttpGet get = new HttpGet("http://localhost:8480/receta/7?format=json");
        String content = get.getRequestLine().getUri();
        // The request line's URI is what the signer is given as the content to hash.
        new AuthHMACSigner("app", "s3cret").signRequest(get, content, "application/json");

        // The MD5 digest of the content bytes is Base64-encoded, not hex.
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(content.getBytes()));
        assertEquals(md5, get.getFirstHeader("Content-MD5").getValue());
        String date = get.getFirstHeader("Date").getValue();
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Parsing and reformatting the date gives it back unchanged only if the header already has
        // this exact format.
        assertEquals(date, f.format(f.parse(date)));

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("s3cret".getBytes(), "HmacSHA1"));
        // The canonical string joins verb, content type, MD5, date and the path without its query,
        // one per line.
        String canonical = "GET\napplication/json\n" + md5 + "\n" + date + "\n/receta/7";
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(canonical.getBytes()));
        assertEquals("AuthHMAC app:" + signature, get.getFirstHeader("Authorization").getValue());
        assertEquals("application/json", get.getFirstHeader("Content-Type").getValue());
    }
}
