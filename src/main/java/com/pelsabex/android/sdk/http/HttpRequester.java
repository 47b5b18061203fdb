/*
 * Performs single HTTP requests for an Android context, creating a fresh Apache client per call
 * that picks up the device's proxy settings. get goes through getWithResponseMap, passing a flag
 * that turns redirects on. That method sends a default User-Agent and a gzip Accept-Encoding and
 * returns a map of status, headers and body, which get reduces to the body. post sends a raw UTF-8
 * body with optional cookies and returns the body only for a 200 response, rethrowing failures
 * unchanged (IOException declared). No cookies are kept between calls, and the context is read only to look up the proxy
 * on older API levels.
 */
package com.pelsabex.android.sdk.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.net.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpRequester {

	/**
	 * Read only by createClient, and only on API levels below 11, to query the platform proxy.
	 */
	private Context context;
	private static int CONNECT_TIMEOUT = 15 * 1000;
	private static int SOCKET_TIMEOUT = 30 * 1000;

	public HttpRequester(Context context) {
		this.context = context;
	}

	private static TlsSocketFactory createSslSocketFactory() {
		TlsSocketFactory sslfactory = null;
		try {
			KeyStore truststore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			truststore.load(null, null);
			sslfactory = new TlsSocketFactory(
					truststore);
		} catch (Exception e) {
		}
		sslfactory.setHostnameVerifier(TlsSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		return sslfactory;
	}

	/**
	 * Returns a map of "status", each non-Set-Cookie response header by name, and "html" with the
	 * body. On any exception it logs and returns whatever was filled in so far, possibly nothing.
	 * The varargs only choose redirect handling here; no cookies are sent or stored.
	 */
	private Map getWithResponseMap(String url, Map header,
			boolean... useCookie) {
		// The Host header is used only in the trace log; with no header map an empty host is
		// logged.
		String host = header != null ? (String) header.get("Host") : "";
		Logger.logTrace("Get Thread=" + Thread.currentThread().getName() + ", host="
				+ host + ", url=" + url);
		// Here renew means "the URL is https" and makes createClient build the explicit SSL scheme
		// registry; it does not control redirects.
		boolean renew = false;
		// 如果是https则使用SSL
		renew = url.toLowerCase().startsWith("https");

		DefaultHttpClient client = null;

		Map map = new HashMap();

		// 默认不自动跳转
		if (useCookie != null && useCookie.length > 0) {
			// The first flag, if any, controls redirects; with no flags they are not followed.
			client = createClient(useCookie[0], renew);
		} else {
			client = createClient(false, renew);
		}

		HttpGet httpGet = new HttpGet(url);

		if (header != null) {
			for (Iterator i = header.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				httpGet.addHeader(key, (String) header.get(key));
			}
		} else {
			// The default user agent is sent only when no header map is given, so a caller
			// supplying headers must include its own User-Agent.
			httpGet.addHeader("User-Agent", SdkConfig.userAgent);
		}

		// Asks for compressed bodies; the response is unwrapped below only when the server
		// actually answers with gzip.
		httpGet.addHeader("Accept-Encoding", "gzip");

		try {
			String tag = "get:" + httpGet.getURI().getHost()
					+ httpGet.getURI().getPath();
			HttpResponse httpResponse = client.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			map.put("status", status + "");

			Header[] headers = httpResponse.getAllHeaders();
			for (Header header2 : headers) {
				if ("Set-Cookie".equals(header2.getName())) {
					continue;
				}
				map.put(header2.getName(), header2.getValue());
			}

			HttpEntity entity = httpResponse.getEntity();
			String encoding = "";
			// Only the first Content-Encoding element is examined. A "gzip" header wraps the
			// entity so its stream is inflated, while a missing header leaves encoding empty and
			// the body is read as is.
			Header contentEncoding = entity.getContentEncoding();
			if (contentEncoding != null) {
				HeaderElement[] codecs = contentEncoding.getElements();
				if (codecs.length > 0) {
					encoding = codecs[0].getName();
				}
			}
			if (encoding.indexOf("gzip") >= 0) {
				httpResponse.setEntity(new GzipEntity(entity));
			}
			// EntityUtils reads through the wrapper's getContent, so a gzip body is already
			// decompressed when it becomes text.
			String html = EntityUtils.toString(httpResponse.getEntity());
			Logger.logTrace("Get Thread=" + Thread.currentThread().getName() + ", html="
					+ html);

			map.put("html", html);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			client.getConnectionManager().closeExpiredConnections();
			client.getConnectionManager().shutdown();
		}

		return map;
	}

	/**
	 * 创建一个http client对象
	 * 
	 * @param renew
	 *            是否自动跳转
	 * @param isSSL
	 *            是否使用ssl
	 */
	@SuppressLint("NewApi")
	private DefaultHttpClient createClient(boolean renew, boolean isSSL) {
		// 设置http参数
		HttpParams params = new BasicHttpParams();
		// Configures HTTP/1.1, UTF-8, the class timeouts, an 8192-byte socket buffer and the given
		// redirect setting. Only when isSSL is true is an explicit http:80 / https:443 registry
		// built around a ThreadSafeClientConnManager. Otherwise DefaultHttpClient uses its own
		// default connection manager and schemes.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT); // 设置连接超时和
																			// 请求超时
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, renew);

		DefaultHttpClient client = null;

		if (isSSL) {
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager connManager = new ThreadSafeClientConnManager(
					params, schReg);
			client = new DefaultHttpClient(connManager, params);
		} else {
			client = new DefaultHttpClient(params);
		}

		// 设置代理
		boolean hasProxy = false;
		// From API level 11 the proxy comes from the http.proxyHost and http.proxyPort system
		// properties; earlier levels ask android.net.Proxy through the stored context.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			hasProxy = !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
		} else {
			hasProxy = !TextUtils.isEmpty(android.net.Proxy.getHost(context));
		}

		if (hasProxy) {
			String[] proxy = { "", "" };
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				proxy[0] = System.getProperty("http.proxyHost");
				proxy[1] = System.getProperty("http.proxyPort");
			} else {
				proxy[0] = android.net.Proxy.getHost(context);
				proxy[1] = android.net.Proxy.getPort(context) + "";
			}

			Logger.logInfo("proxy:" + proxy[0] + "," + proxy[1]);

			// The port text must parse as an integer; an empty or malformed value makes
			// Integer.valueOf throw NumberFormatException out of createClient.
			HttpHost proxyHost = new HttpHost(proxy[0], Integer
					.valueOf(proxy[1]).intValue(), "http");

			Logger.logInfo("http helper: before set proxy");

			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxyHost);
		} else {
			Logger.logInfo("no proxy now");
			// With no proxy the default route parameter is cleared, so requests connect directly.
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					null);
		}

		return client;
	}

	/**
	 * Sends body as a UTF-8 string entity, always following redirects and using the SSL registry
	 * for https URLs. Status 200 returns the body; any other status is logged with its body and
	 * yields "". An IOException during the exchange is replaced by one carrying "Network error".
	 * Every throwable is rethrown unchanged through sneakyThrow; the IOException is declared so
	 * callers can catch it.
	 */
	public final String post(String url, String body, Map header, Map cookie) throws IOException {
		String string;
		try {
			String html = "";

			DefaultHttpClient client = null;
			InputStream input = null;
			BufferedReader in = null;
			GZIPInputStream gzip = null;

			String lower = url.toLowerCase(Locale.getDefault());
			client = createClient(true, lower
					.startsWith("https"));

			HttpPost httpPost = new HttpPost(url);

			if (header != null) {
				for (Iterator i = header.keySet().iterator(); i.hasNext();) {
					String key = (String) i.next();
					httpPost.addHeader(key, (String) header.get(key));
				}
			}

			// Each map entry becomes a cookie for the request's host and path "/", placed in the
			// client's own store so it is sent with this request.
			if (cookie != null) {
				CookieStore cookieStore = client.getCookieStore();
				// Set the cookies if there are some

				for (Iterator i = cookie.keySet().iterator(); i.hasNext();) {
					String key = (String) i.next();
					BasicClientCookie cookie2 = new BasicClientCookie(key,
							(String) cookie.get(key));
					cookie2.setDomain(httpPost.getURI().getHost());
					cookie2.setPath("/");
					cookieStore.addCookie(cookie2);
				}

				client.setCookieStore(cookieStore);
			}

			try {
				// Add the parameters
				httpPost.setEntity(new StringEntity(body, "UTF-8"));

				// Attempt to execute the request
				HttpResponse response = client.execute(httpPost);

				// Check that the response is valid
				final int statusCode = response.getStatusLine().getStatusCode();
				// Any other code, including other 2xx codes and unfollowed 3xx, logs the consumed
				// body and returns "".
				if (statusCode != HttpStatus.SC_OK) {
					Logger.logError("Response code:" + statusCode + " body:" + EntityUtils.toString(response.getEntity()));
					return "";
				}

				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				// Here gzip is detected from the first Content-Encoding value, compared
				// case-insensitively, and inflated by hand as UTF-8, line breaks kept.
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					input = response.getEntity().getContent();
					gzip = new GZIPInputStream(input);
					in = new BufferedReader(new InputStreamReader(gzip, "UTF-8"));
					StringBuffer buffer = new StringBuffer();

					char[] chars = new char[1024];
					int n;
					while ((n = in.read(chars)) != -1)
						buffer.append(chars, 0, n);
					html = buffer.toString();
				} else {
					html = EntityUtils.toString(response.getEntity());
				}

			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("Network error");
			} finally {
				// Streams close innermost first, then the connection manager shuts down; a failing
				// close throws out of finally and is rethrown by the outer catch.
				if (in != null) {
					in.close();
				}
				if (gzip != null) {
					gzip.close();
				}
				if (input != null) {
					input.close();
				}
				client.getConnectionManager().closeExpiredConnections();
				client.getConnectionManager().shutdown();
			}
			string = html;
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
		return string;
	}

	/**
	 * Calls getWithResponseMap with the caller's header map and redirects on, so the default
	 * User-Agent is sent only when that map is null. It returns the body for any status below 400, "" for 400 and above, and
	 * null when no status was recorded. The body can itself be null if the status was stored but
	 * reading failed.
	 */
	public final String get(String url, Map header) {
		Map map = getWithResponseMap(url, header, true);
		if (map.containsKey("status")) {
			int status = Integer.valueOf((String) map.get("status")).intValue();
			if (status < 400) {
				return (String) map.get("html");
			}
		} else {
			return null;
		}
		return "";
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked and erased, so the original throwable is
		// thrown unchanged; the return type only lets callers write "throw sneakyThrow(th)".
		throw (T) thrown;
	}
}
