/*
 * Sends a form-encoded POST and reads the whole reply as a UTF-8 string: post builds the body with
 * encode, writes it and hands the response stream to read, which HttpGetClient also uses for GET
 * replies. Every error path becomes an empty string, so callers such as LoginTask test for ""
 * instead of catching exceptions.
 */
package com.renmelio.gtravel.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST to the server. Blocking: call it off the main thread.
 */
public class HttpUtil {
	static final int CONNECT_TIMEOUT = 5000;
	static final int READ_TIMEOUT = 10000;

	/**
	 * Sends params as application/x-www-form-urlencoded (UTF-8) and returns the answer body, or ""
	 * on any failure (no connection, timeout, HTTP status of 400 or more).
	 */
	public static String post(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			// Encoding before the connection opens gives the exact byte count that
			// setFixedLengthStreamingMode needs, so the body is streamed rather than buffered by
			// the connection.
			byte[] body = encode(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// getResponseCode sends the request and waits for the status, so a 404 or 500 returns
			// "" without reading the error body.
			if (conn.getResponseCode() >= 400) {
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				return read(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on success and on failure, after the streams have been closed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// key=value&key=value; a null value is sent as ""
	static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	public static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
}
