package com.Alrinor.APA.data;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP helper for the conference web services.
 */
public class Util {

	/**
	 * Sends the request and returns the response body. The Bundle's string values go out as form
	 * parameters: url-encoded in the body for POST, in the query string otherwise. A failed
	 * connection or an error status throws.
	 */
	public static String openUrl(String url, String method, Bundle params) throws IOException {
		String query = encodeParams(params);
		// Non-POST requests carry the parameters in the url. No "?" is added when there are none.
		if (!method.equals("POST") && query.length() > 0) {
			url = url + "?" + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				output.write(query.getBytes("UTF-8"));
				output.close();
			}
			// An error status makes getInputStream throw, so callers never receive an error body.
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} finally {
			// Runs on success and on failure alike.
			connection.disconnect();
		}
	}

	/** Reads the stream to its end and closes it. */
	static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte data[] = new byte[1024];
		int count;
		while ((count = input.read(data)) != -1) {
			output.write(data, 0, count);
		}
		// The stream is closed only after it has been read to the end.
		input.close();
		return output.toByteArray();
	}

	private static String encodeParams(Bundle params) throws IOException {
		StringBuilder query = new StringBuilder();
		// A null Bundle means no parameters.
		if (params == null) {
			return "";
		}
		for (String key : params.keySet()) {
			// Values that are not strings read as null and are sent as an empty value.
			String value = params.getString(key);
			// Pairs come in keySet order, joined by "&".
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return query.toString();
	}
}
