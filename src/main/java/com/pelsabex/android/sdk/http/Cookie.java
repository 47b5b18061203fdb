/*
 * Holds one cookie's name, value, expiry, path and domain, each starting as an empty string so
 * toString prints empty fields rather than null.
 */
package com.pelsabex.android.sdk.http;

final class Cookie {
	public String cookieName;
	public String cookieValue;
	public String expires;
	public String path;
	public String domain;

	private Cookie(HttpClient httpClient) {
		cookieName = "";
		cookieValue = "";
		expires = "";
		path = "";
		domain = "";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Cookie [name=");
		sb.append(cookieName);
		sb.append(", value=");
		sb.append(cookieValue);
		sb.append(", expires=");
		sb.append(expires);
		sb.append(", path=");
		sb.append(path);
		sb.append(", domain=");
		sb.append(domain);
		sb.append(']');
		return sb.toString();
	}

	/* synthetic */Cookie(HttpClient httpClient, byte b) {
		// Package-visible route to the private constructor; the byte and the HttpClient argument
		// are both ignored.
		this(httpClient);
	}
}
