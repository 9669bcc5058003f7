package com.renmelio.gtravel.util;

import com.renmelio.gtravel.http.HttpUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request. Blocking: call get() off the main thread.
 */
public class HttpGetClient {
	static final int CONNECT_TIMEOUT = 5000;
	static final int READ_TIMEOUT = 10000;

	String url;

	public HttpGetClient(String url) {
		this.url = url;
	}

	/**
	 * Returns the answer body (UTF-8), or null on any failure (no connection, timeout, HTTP
	 * status of 400 or more).
	 */
	public String get() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return HttpUtil.read(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
