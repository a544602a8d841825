/*
 * Each call to request builds the URL, opens one HttpURLConnection, adds the session cookie,
 * writes the body for POST, checks for status 200 and reads the reply as UTF-8 text. The open
 * connection is stored in a volatile field so release() can disconnect it from another thread, and
 * request clears that field when it finishes. The field holds one connection, so release() reaches
 * only the connection stored last.
 */
package com.calbenex.lib.net;

import android.content.Context;

import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.net.util.RequestEntity;
import com.calbenex.lib.net.util.RequestParams;
import com.calbenex.lib.util.FileCache;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP client of the request service: sends a {@link RequestEntity} with its {@link RequestParams}
 * (GET with a query string, POST as a form or, with files, as multipart) and returns the reply
 * body. The session id the app saved (BaseApplication.getSessionId) goes along as the JSESSIONID
 * cookie.
 */
public class NetHelper {

	private static final String TAG = "NetHelper";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/**
	 * Fixed for every multipart request: each part starts with "--" plus this value, and the body
	 * ends with "--" plus this value plus "--".
	 */
	private static final String BOUNDARY = "----NetHelperBoundary7MA4YWxkTrZu0gW";

	/**
	 * The connection in progress, closed by release().
	 */
	private volatile HttpURLConnection connection;

	/**
	 * The file cache the request service keeps its replies in.
	 */
	public static FileCache getFileCache(Context context) {
		return FileCache.getInstance(context);
	}

	/**
	 * Sends the request and returns the reply body (UTF-8); any HTTP status but 200 is an
	 * IOException.
	 */
	public String request(RequestEntity entity, RequestParams params) throws IOException {
		String url = entity.getUrl();
		boolean post = entity.getRequestType() == RequestEntity.RequestType.POST;
		if (!post) {
			if (!url.endsWith("?")) {
				url += url.contains("?") ? "&" : "?";
			}
			url += params.toString();
		}
		// POST params are logged after the URL because they travel in the body, not in the URL.
		LogUtils.debug(TAG, entity.getRequestType() + " " + url + (post ? " " + params : ""));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Stored before any I/O so that release() can disconnect during the connect or read.
		connection = conn;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			// Without an application instance, no cookie is sent.
			String sessionId = BaseApplication.getInstance() == null ? null
					: BaseApplication.getInstance().getSessionId();
			if (!StringUtils.isEmpty(sessionId)) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
			}
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (params.getFiles().isEmpty()) {
					writeForm(conn, params);
				} else {
					writeMultipart(conn, params);
				}
			}
			// getResponseCode sends the request if it has not gone yet and waits for the status,
			// so the connect and read timeouts apply here.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return readString(in);
			} finally {
				in.close();
			}
		} finally {
			// Runs on success and on every exception, so the connection is always disconnected and
			// a later release() finds null and does nothing.
			conn.disconnect();
			connection = null;
		}
	}

	/**
	 * Closes the connection in progress, if any.
	 */
	public void release() {
		// Copied to a local first, so a concurrent reset to null inside request cannot cause a
		// NullPointerException between the check and the call.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private static void writeForm(HttpURLConnection conn, RequestParams params) throws IOException {
		byte[] body = params.toString().getBytes("UTF-8");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The length is counted in encoded bytes, not characters. It must be set before
		// getOutputStream, and it also becomes the Content-Length.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Chunked streaming with 0 uses the default chunk size, so the files' total length need
		// not be known before sending.
		conn.setChunkedStreamingMode(0);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n").getBytes("UTF-8"));
				// A null value is sent as an empty part, not skipped.
				out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> entry : params.getFiles().entrySet()) {
				File file = entry.getValue();
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter, with its trailing "--", ends the body after the last file
			// part.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		// The body is decoded only once all of it is read, so a multi-byte UTF-8 character split
		// across two buffers still decodes correctly.
		return bytes.toString("UTF-8");
	}
}
