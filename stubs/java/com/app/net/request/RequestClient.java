/*
 * Stand-in for an outside SDK's HTTP client (com.app.net.request), which is not in the tree. Only
 * the member AsyncRequest calls: one plain HTTP request with the query parameters, answered with
 * the response text. Every failure, network errors included, comes back as an ApiException.
 */
package com.app.net.request;

import com.app.sdk.core.ApiException;
import com.c.params.QueryParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RequestClient {

	private static final String BOUNDARY = "----RequestClientBoundary";

	/**
	 * "GET" puts the parameters after the address; any other method posts them as a form. With a
	 * file path the post is multipart and the file goes up as the part "pic".
	 */
	public static String execute(String url, String method, QueryParams params, String file)
			throws ApiException {
		HttpURLConnection conn = null;
		try {
			boolean isGet = "GET".equalsIgnoreCase(method);
			boolean multipart = !isGet && file != null && file.length() > 0;
			if (isGet && params != null && params.size() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + encode(params);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (!isGet) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				byte[] body;
				if (multipart) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					body = multipartBody(params, file);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					body = (params == null ? "" : encode(params)).getBytes("UTF-8");
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? "" : read(in);
			if (code >= 400) {
				throw new ApiException("HTTP " + code + ": " + text);
			}
			return text;
		} catch (IOException e) {
			throw new ApiException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** k=v&k=v, URL-encoded. */
	private static String encode(QueryParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			String key = params.getKey(i);
			String value = params.getValue(i);
			if (value == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipartBody(QueryParams params, String file) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				String key = params.getKey(i);
				String value = params.getValue(i);
				if ("pic".equals(key) || value == null) {
					continue;
				}
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
						+ "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
			}
		}
		File picture = new File(file);
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
				+ picture.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(picture);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
