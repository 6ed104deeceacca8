/*
 * Fetches a URL with an HMAC-signed GET and parses the JSON body with Gson into the given type. It
 * retries once after a pause when the call throws or the status is not 200, and returns null if
 * every attempt fails.
 */
package com.jalnotra.mobile.recetas.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GSONManager {
	
	/** Also sign ImageManager's picture requests to the same server. */
	public static final String APPNAME = "recetas";
	/**
	 * Key for the HMAC signature; only APPNAME and the resulting hash go into the Authorization
	 * header.
	 */
	public static final String SECRET = "YOUR_HMAC_SECRET";
	
	/**
	 * Two attempts in all: with SLEEP_THRESHOLD 1000, the wait before attempt 1 is 2^0 * 1000 =
	 * 1000 ms.
	 */
	private static final int MAX_ATTEMPTS = 2;
	private static final int SLEEP_THRESHOLD=1000;
	
	public static Object getJSONfromURL(String url, Type clazz) {
		int attempt=0;
		HttpResponse response = null;
		do {
			try {
				// Espera exponencial entre reintentos
				if (attempt>0) Thread.sleep((long) (Math.pow(2, attempt-1)*SLEEP_THRESHOLD));
				String contentType = "application/json; charset=UTF-8";
				HttpGet request = new HttpGet(url);
				// Dentro añadimos la autentificación
				String contentToEncode = request.getRequestLine().getUri();
				AuthHMACSigner hmacSigner = new AuthHMACSigner(APPNAME, SECRET);
				// A GET has no body, so the request URI is what the signer hashes into the
				// Content-MD5 header.
				hmacSigner.signRequest(request, contentToEncode, contentType);
				// Trabajamos con el response
				HttpClient httpclient = new DefaultHttpClient();
				response = httpclient.execute(request);
				// Any other status falls through to the next attempt without logging.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					InputStream istream = entity.getContent();
					// Construimos el Json Reader
					BufferedReader reader = new BufferedReader(new InputStreamReader(istream, "utf-8"), 8 * 1024);
					Gson gson = new Gson();
					Object orden = gson.fromJson(reader, clazz);
					reader.close();
					return orden;
				}
			} catch (final ClientProtocolException e) {
				L.e( "ClientProtocolException: " + e.getMessage());
			} catch (final IllegalStateException e) {
				L.e( "IllegalStateException: " + e.getMessage());
			} catch (final IOException e) {
				L.e( "IOException: " + e.getMessage());
			} catch (final JsonParseException e) {
				L.e( "JsonParseException: " + e.getMessage());
			} catch (InterruptedException e) {
				// Sleep only happens before the last attempt, so after the interrupt flag is
				// restored the loop ends and null is returned.
				Thread.currentThread().interrupt();
			}
		} while (++attempt<MAX_ATTEMPTS);
		return null; // Sin respuesta
	}
	
}
