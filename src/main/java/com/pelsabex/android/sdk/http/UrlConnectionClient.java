/*
 * Sends HTTP GET and form-encoded POST requests through HttpURLConnection and returns each
 * response as a map holding a "status" string, the response headers except Set-Cookie, and the
 * decoded body under "html". Every request goes through openConnection, which sets the caller's
 * headers or a default User-Agent, asks for gzip and attaches cookies from one static
 * CookieManager. readResponse then stores the reply's cookies back into that same store, so later
 * requests send them. Timeouts and the cookie store are static and shared by all callers. Failures
 * are logged and give an empty or partial map instead of an exception.
 */
package com.pelsabex.android.sdk.http;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.portal.cmcc.UserAgent;

import portal.parse.PortalUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 基于HttpURLConnection的HTTP客户端, 支持自定义请求头、代理、gzip和cookies.
 *
 * POST数据采用标准的UrlEncodeForm方式.
 */
public final class UrlConnectionClient {

	/**
	 * Connect timeout in milliseconds (15 s), set on every connection by post, get and
	 * getFollowingRedirects.
	 */
	private static int connectTimeout = 15000;

	/**
	 * Read timeout in milliseconds (30 s), set on the same connections as connectTimeout.
	 */
	private static int readTimeout = 30000;

	/**
	 * 最多跟随的重定向次数, 超过后返回最后一个重定向响应
	 */
	private static final int MAX_REDIRECTS = 20;

	/**
	 * 管理cookies
	 */
	private static CookieManager cookieStore = new CookieManager();

	/**
	 * 从Content-Type中解析Charset, Content-Type in form of
	 * text/html; charset=GB2312
	 * text/html; charset=UTF-8
	 * 如果找不到或contentType为null, 返回默认charset = UTF-8
	 *
	 * @param contentType
	 * @return
	 */
	private static String parseCharset(final String contentType) {
		String charset = null;
		if (contentType != null) {
			// The first token is the MIME type and each later token is a key=value parameter; for
			// text/html; charset="GBK" the second token gives key charset and, once the quotes are
			// stripped, value GBK.
			final StringTokenizer st = new StringTokenizer(contentType, ";");
			if (st.hasMoreTokens()) {
				st.nextToken(); // skip mime type
				while (st.hasMoreTokens()) {
					final String param = st.nextToken().trim();
					final int i = param.indexOf('=');
					if (i != -1) {
						final String key = param.substring(0, i).trim();
						String value = param.substring(i + 1).trim();
						if (value.startsWith("\"") && value.endsWith("\"")) { // is value quoted?
							value = value.substring(1, value.length() - 1);
						}
						// A charset the runtime does not support is ignored, so the UTF-8 fallback
						// applies; if several supported charset parameters appear, the last one
						// wins.
						if ("charset".equalsIgnoreCase(key) && Charset.isSupported(value)) {
							charset = value;
						}
					}
				}
			}
		}
		if (charset == null) {
			charset = "UTF-8";
		}
		return charset;
	}

	/**
	 * 以表单形式提交请求, 返回页面内容
	 *
	 * @param url
	 * @param reqParams
	 * @param reqHeaders
	 * @return
	 */
	public static String postForHtml(final String url, final String reqParams, final Map reqHeaders) {
		final Map response = post(url, reqParams, reqHeaders, true);
		// A map without "status" means the request failed before a response code was read and
		// gives null; a status of 400 or more gives an empty string, so callers can tell a failure
		// from an error page.
		return !response.containsKey("status") ? null :
			Integer.valueOf((String) response.get("status")) < 400 ?
					(String) response.get("html") : "";
	}

	/**
	 *
	 * @param url
	 * @param reqHeaders
	 * @return
	 */
	public static String getForHtml(final String url, final Map reqHeaders) {
		final Map response = get(url, reqHeaders, true);
		// Same status-to-result rules as postForHtml, here for a GET with automatic redirect
		// following on.
		return !response.containsKey("status") ? null :
			Integer.valueOf((String) response.get("status")) < 400 ?
					(String) response.get("html") : "";
	}

	/**
	 * @param urlStr
	 * @param reqHeaders
	 * @param proxies
	 * @return
	 */
	private static HttpURLConnection openConnection(final String urlStr, final Map reqHeaders, final String... proxies) {
		HttpURLConnection conn = null;
		try {
			final URL url = new URL(urlStr);
			// Only the scheme decides the HttpsURLConnection cast; a proxy is used only when
			// exactly two values, host then port, are given, and the port must parse as an
			// integer.
			final boolean isHttps = urlStr.toLowerCase(Locale.getDefault()).startsWith("https");
			if (!isHttps) {
				if (proxies.length == 2) {
					final Proxy proxy = new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress(proxies[0], Integer.valueOf(proxies[1])));
					conn = (HttpURLConnection) url.openConnection(proxy);
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			} else {
				if (proxies.length == 2) {
					final Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxies[0], Integer.valueOf(proxies[1])));
					conn = (HttpsURLConnection) url.openConnection(proxy);
				} else {
					conn = (HttpsURLConnection) url.openConnection();
				}
			}
			// A supplied header map replaces the default entirely, so no User-Agent is sent unless
			// the map contains one; each value is cast to String.
			if (reqHeaders != null) {
				final Set<String> props = reqHeaders.keySet();
				for (final String prop : props) {
					conn.setRequestProperty(prop, (String) reqHeaders.get(prop));
				}
			} else {
				conn.setRequestProperty("User-Agent", UserAgent.browserAgent);
			}
			// gzip is always requested; readResponse unwraps the body when Content-Encoding
			// contains gzip.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			// Cookies, please.
			final String cookies = cookieStore.getCookieHeader(urlStr);
			// A Cookie header is added only when the store holds cookies for this URL.
			if (!PortalUtils.isBlank(cookies)) {
				conn.setRequestProperty("Cookie", cookies);
			}
		} catch (final Exception e) {
			// Errors are only logged; the connection is returned as far as it was built, or null
			// if the URL could not be opened.
			Logger.logException(e);
		}
		return conn;
	}

	/**
	 * @param urlStr
	 * @param reqParams in urlEncodeForm
	 * @param reqHeaders
	 * @param follow
	 * @return
	 */
	public static Map post(final String urlStr, final String reqParams, final Map reqHeaders, final boolean... follow) {
		final HttpURLConnection conn = openConnection(urlStr, reqHeaders);
		final Map results = new HashMap();
		try {
			// Redirects are followed only when the caller passes true; with no flag the 3xx
			// response itself is returned.
			if (follow.length > 0) {
				conn.setInstanceFollowRedirects(follow[0]);
			} else {
				conn.setInstanceFollowRedirects(false);
			}
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			// Send the data
			final OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			// The body is written in the platform default charset, so reqParams should already be
			// URL-encoded text such as a=1&b=2.
			writer.write(reqParams);
			writer.flush();
			writer.close();
			// Connect
			conn.connect();
			// readResponse reads status, headers, cookies and body before the finally block
			// disconnects.
			return readResponse(conn);
		} catch (final Exception e) {
			Logger.logException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after an exception here, so the map is empty and postForHtml returns null.
		return results;
	}

	public static Map get(final String urlStr, final Map reqHeaders, final boolean... follow) {
		Logger.logVerbose("Get Thread=" + Thread.currentThread().getName() + ", url=" + urlStr);
		final HttpURLConnection conn = openConnection(urlStr, reqHeaders);
		final Map results = new HashMap();
		try {
			if (follow.length > 0) {
				conn.setInstanceFollowRedirects(follow[0]);
			} else {
				conn.setInstanceFollowRedirects(false);
			}

			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			// getResponseCode inside readResponse sends the request, so no explicit connect is
			// needed.
			return readResponse(conn);
		} catch (final Exception e) {
			Logger.logException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return results;
	}

	/**
	 * @param conn
	 * @return 包含status, 响应头(Set-Cookie除外)和html的Map
	 */
	private static Map readResponse(final HttpURLConnection conn) {
		final Map results = new HashMap();
		try {
			final int code = conn.getResponseCode();
			// The status is kept as a decimal string, which postForHtml and getForHtml parse back
			// with Integer.valueOf.
			results.put("status", code + "");
			final InputStream in;
			// Replies with status 400 or more are read from the error stream, so the error page
			// body is still returned.
			if (code < 400) {
				in = conn.getInputStream();
			} else {
				// Try to retrieve server HTTP body in case of error
				in = conn.getErrorStream();
			}
			final String str = conn.getContentEncoding();
			final InputStream stream = PortalUtils.isBlank(str) ? in :
				str.indexOf("gzip") < 0 ? in : new GZIPInputStream(in);
			final String charset = parseCharset(conn.getContentType());
			final Map<String, List<String>> headers = conn.getHeaderFields();
			for (final String key : headers.keySet()) {
				for (final String value : headers.get(key)) {
					if (!"Set-Cookie".equalsIgnoreCase(key)) { // excluding Set-Cookie
						// A header with several values keeps only its last value, since each put
						// overwrites the key; the status line comes under the null key.
						results.put(key, value);
					}
				}
			}
			// conn.getURL() is the final URL after any redirect the connection followed, so
			// cookies are stored against that address.
			cookieStore.storeCookies(conn.getURL(), headers);
			// Get HTTP response stream data
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[1024];
			int n;
			while ((n = stream.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			// Bytes are decoded with the charset from Content-Type, or UTF-8 when none is usable.
			final String html = new String(out.toByteArray(), charset);
			Logger.logVerbose("Thread=" + Thread.currentThread().getName() + ", html=" + html);
			results.put("html", html);
			return results;
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * 清除server cookies
	 */
	public static void clearCookies() {
		cookieStore.clearCookies();
	}

	/**
	 * 设置cookies
	 * @param cookies
	 */
	public static void setCookieStore(final CookieManager cookies) {
		// Replaces the shared store for all later requests; cookies held only by the old store are
		// no longer sent.
		cookieStore = cookies;
	}

	/**
	 * 获取cookies
	 * @return
	 */
	public static CookieManager getCookieStore() {
		// Returns the live shared store, so changes made through it affect every later request.
		return cookieStore;
	}

	/**
	 * 跟随301/302重定向的GET请求
	 *
	 * @param urlStr reuqest url
	 * @param reqHeaders request headers
	 * @return map
	 */
	public static Map getFollowingRedirects(String urlStr, final Map reqHeaders) {
		Logger.logVerbose("Get Thread=" + Thread.currentThread().getName() + ", url=" + urlStr);
		HttpURLConnection conn = null;
		final Map results = new HashMap();
		try {
			// Allows the first request plus up to MAX_REDIRECTS redirects, 21 requests in all; if
			// the last is still a 301 or 302, that response is read and returned.
			for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
				if (conn != null) {
					// The previous hop's connection is closed before the next one opens.
					conn.disconnect();
				}
				conn = openConnection(urlStr, reqHeaders);
				// Following is done here rather than by the connection: each hop goes through
				// openConnection, which attaches cookies for that hop's URL, and a switch between
				// http and https is followed too.
				conn.setInstanceFollowRedirects(false);

				conn.setReadTimeout(readTimeout);
				conn.setConnectTimeout(connectTimeout);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");

				// Only 301 and 302 are followed; 303, 307 and every other status end the loop as
				// the final response.
				switch (conn.getResponseCode()) {
					case HttpURLConnection.HTTP_MOVED_PERM:
					case HttpURLConnection.HTTP_MOVED_TEMP:
						final String location = conn.getHeaderField("Location");
						final URL base = new URL(urlStr);
						// Relative locations resolve against the current URL: ../c against a base
						// path /a/b gives /c on the same host.
						final URL next = new URL(base, location);  // Deal with relative URLs
						urlStr = next.toExternalForm();
						continue;
					default:
						break;
				}
				break;
			}
			// The final connection's status, headers, cookies and body are copied into the result.
			results.putAll(readResponse(conn));
		} catch (final Exception e) {
			Logger.logException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return results;
	}

	private static SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory ssf = null;
		final SSLContext ctx;
		try {
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, (TrustManager[]) null, new SecureRandom());
			ssf = ctx.getSocketFactory();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return ssf;
	}

}
