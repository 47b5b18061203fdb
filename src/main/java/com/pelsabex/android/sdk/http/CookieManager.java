package com.pelsabex.android.sdk.http;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 进程内的cookie管理: 保存响应的Set-Cookie, 按域名和路径为后续请求生成Cookie头
 */
public final class CookieManager {

	private final List<Cookie> cookies = new ArrayList<Cookie>();

	/**
	 * @return 发往url的Cookie头, 没有时为""
	 */
	public synchronized String getCookie(String url) {
		String host;
		String path;
		try {
			URL u = new URL(url);
			host = u.getHost().toLowerCase();
			path = u.getPath().length() == 0 ? "/" : u.getPath();
		} catch (Exception e) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : cookies) {
			String domain = cookie.domain.startsWith(".") ? cookie.domain.substring(1) : cookie.domain;
			if ((host.equals(domain) || host.endsWith("." + domain)) && path.startsWith(cookie.path)) {
				if (sb.length() > 0)
					sb.append("; ");
				sb.append(cookie.cookieName).append('=').append(cookie.cookieValue);
			}
		}
		return sb.toString();
	}

	public String getCookieHeader(String url) {
		return getCookie(url);
	}

	public void saveCookie(String url, Header[] headers) {
		for (Header header : headers) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName()))
				save(url, header.getValue());
		}
	}

	public void storeCookies(URL url, Map<String, List<String>> headers) {
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
				for (String value : entry.getValue())
					save(url.toString(), value);
			}
		}
	}

	public synchronized void clear() {
		cookies.clear();
	}

	public void clearCookies() {
		clear();
	}

	private synchronized void save(String url, String setCookie) {
		String[] parts = setCookie.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0)
			return;
		Cookie cookie = new Cookie(null, (byte) 0);
		cookie.cookieName = parts[0].substring(0, eq).trim();
		cookie.cookieValue = parts[0].substring(eq + 1).trim();
		try {
			cookie.domain = new URL(url).getHost().toLowerCase();
		} catch (Exception e) {
			return;
		}
		cookie.path = "/";
		for (int i = 1; i < parts.length; i++) {
			String attr = parts[i].trim();
			int idx = attr.indexOf('=');
			String key = idx < 0 ? attr : attr.substring(0, idx).trim();
			String value = idx < 0 ? "" : attr.substring(idx + 1).trim();
			if ("domain".equalsIgnoreCase(key) && value.length() > 0)
				cookie.domain = value.toLowerCase();
			else if ("path".equalsIgnoreCase(key) && value.length() > 0)
				cookie.path = value;
			else if ("expires".equalsIgnoreCase(key))
				cookie.expires = value;
		}
		for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
			Cookie old = it.next();
			if (old.cookieName.equals(cookie.cookieName) && old.domain.equals(cookie.domain)
					&& old.path.equals(cookie.path))
				it.remove();
		}
		cookies.add(cookie);
	}
}
