package com.calbenex.lib.net.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request, kept in the order they were put. String values go out form-encoded
 * (UTF-8); with files the request is sent as multipart. toString() gives the encoded query
 * string, which also serves as the cache key.
 */
public class RequestParams {

	/**
	 * Values are URL-encoded (UTF-8) once more when put, for text the server decodes itself.
	 */
	private boolean encode;
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private Map<String, File> files = new LinkedHashMap<String, File>();

	public RequestParams() {
		this(false);
	}

	public RequestParams(boolean encode) {
		this.encode = encode;
	}

	public void put(String key, String value) {
		params.put(key, encode && value != null ? urlEncode(value) : value);
	}

	/**
	 * Adds a file part; the request then goes out as multipart/form-data.
	 */
	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		files.put(key, file);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	/**
	 * "key=value&..." with keys and values form-encoded, files as "key=path".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(urlEncode(entry.getKey())).append('=')
					.append(entry.getValue() == null ? "" : urlEncode(entry.getValue()));
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(urlEncode(entry.getKey())).append('=').append(entry.getValue().getPath());
		}
		return builder.toString();
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
