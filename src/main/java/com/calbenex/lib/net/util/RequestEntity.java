package com.calbenex.lib.net.util;

/**
 * One request the request service can send: the address, the class the reply is parsed into, the
 * HTTP method, and whether (and for how many seconds) the reply is served from the file cache.
 */
public class RequestEntity {

	public enum RequestType {
		GET, POST
	}

	private String url;
	private Class<?> resultClass;
	private RequestType requestType;
	private boolean cache;
	/**
	 * 0 keeps a cached reply without expiry.
	 */
	private int cacheSeconds;

	public RequestEntity(String url, Class<?> resultClass, RequestType requestType, boolean cache) {
		this(url, resultClass, requestType, cache, 0);
	}

	public RequestEntity(String url, Class<?> resultClass, RequestType requestType, boolean cache, int cacheSeconds) {
		this.url = url;
		this.resultClass = resultClass;
		this.requestType = requestType;
		this.cache = cache;
		this.cacheSeconds = cacheSeconds;
	}

	public String getUrl() {
		return url;
	}

	public Class<?> getResultClass() {
		return resultClass;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public boolean isCache() {
		return cache;
	}

	public int getCacheSeconds() {
		return cacheSeconds;
	}
}
