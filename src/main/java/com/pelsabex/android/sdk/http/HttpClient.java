/*
 * Sends one-shot GET and POST requests through a fresh Apache HTTP client per call and returns the
 * outcome as a map of strings instead of throwing. Each request builds a client with createClient
 * and copies the caller's headers. It may then attach cookies read from the shared static
 * cookieManager, execute the request, and pass the response headers back to cookieManager. Finally
 * it collects status, headers and body into the map and shuts the client's connection manager
 * down. The cookie manager is the only state shared across calls, so cookies saved by one request
 * are offered to later ones until clearCookies is called.
 */
package com.pelsabex.android.sdk.http;

import com.pelsabex.android.sdk.net.Logger;
import portal.parse.PortalUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpClient {

	/**
	 * Single static cookie holder used by every request in the process; the request methods read
	 * and write it only when their autoCookie flag is set.
	 */
	private static CookieManager cookieManager = new CookieManager();

	/**
	 * Timeouts in milliseconds, applied by createClient to every client: 15 s to open a connection
	 * and 30 s of socket inactivity while waiting for data.
	 */
	private static int CONNECT_TIMEOUT = 15 * 1000;
	private static int SOCKET_TIMEOUT = 30 * 1000;

	/**
	 * Turns a string such as "a=1&b=x%20y" into name/value pairs, URL-decoding only the value as
	 * UTF-8, which gives a=1 and b="x y". A pair that does not split into exactly two parts is
	 * dropped silently, so "flag", "a=" (split yields one part) and "a=b=c" are all skipped. An
	 * empty string gives an empty list.
	 */
	private static List parseParams(String url) {
		List parameters = new ArrayList();
		String[] array = url.split("&");
		String[] keys;
		for (String pair : array) {
			if ((keys = pair.split("=")).length == 2) {
				try {
					// Every Java platform supports UTF-8, so the empty catch is not reached in
					// practice.
					parameters.add(new BasicNameValuePair(keys[0],
							URLDecoder.decode(keys[1], "UTF-8")));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}

		return parameters;
	}

	/**
	 * 简单的http post请求
	 * @param url
	 *            请求地址
	 * @param param
	 *            请求参数
	 * @param header
	 *            请求标头
	 * @param useCookie
	 *            [0] 是否自动跳转, [1] 是否使用cookie
	 */
	public static Map httpPostWithResponseMap(String url, String param,
			Map header, boolean... useCookie) {
		// The returned map holds "status" (the code as a decimal string), one entry per response
		// header except Set-Cookie, and "html" with the body. Failures are only printed, so the
		// map can be empty or hold status and headers without "html", and callers must check keys.
		// When several headers share a name, the later value wins.
		Logger.logVerbose("httpPostWithResponseMap url=" + url);
		
		boolean renew = false;
		renew = url.toLowerCase().startsWith("https");

		DefaultHttpClient httpClient = null;
		Map map = new HashMap();

		// 默认不自动跳转
		if (useCookie != null && useCookie.length > 0) {
			// useCookie[0] decides whether redirects are followed; with no flags they are not.
			httpClient = createClient(useCookie[0]);
		} else {
			httpClient = createClient(false);
		}
		
		// param must be in a=b&c=d form; it is decoded here and re-encoded below as a UTF-8
		// form-urlencoded body.
		List parameters = parseParams(param);

		HttpPost httpPost = new HttpPost(url);

		if (header != null) {
			for (Iterator i = header.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				httpPost.addHeader(key, (String) header.get(key));
			}
		}

		String cookies = null;
		// Cookies are handled unless exactly two flags are passed and the second is false: no
		// flags, (true), or three flags all enable them, and only (x, false) disables them.
		boolean autoCookie = useCookie == null || useCookie.length != 2
				|| useCookie[1];
		if (autoCookie) {
			cookies = cookieManager.getCookie(url);
			// The stored cookies are added only when non-blank and after the caller's headers, so
			// a caller-supplied Cookie header is sent alongside them rather than replaced.
			if (!PortalUtils.isBlank(cookies)) {
				httpPost.addHeader("Cookie", cookies);
			}
		}

		try {
			// 参数
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);

			int status = httpResponse.getStatusLine().getStatusCode();
			map.put("status", status + "");

			Header[] headers = httpResponse.getAllHeaders();
			if (autoCookie) {
				// Cookies are saved from the raw header array before the copy loop, because
				// Set-Cookie is left out of the returned map.
				cookieManager.saveCookie(url, headers);
			}
			for (Header header2 : headers) {
				if ("Set-Cookie".equals(header2.getName())) {
					continue;
				}
				map.put(header2.getName(), header2.getValue());
			}

			String html = EntityUtils.toString(httpResponse.getEntity());
			Logger.logVerbose("httpPostWithResponseMap html=" + html);
			map.put("html", html);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each client owns its own connection manager, so shutting it down after every call
			// releases its sockets; the client cannot be used again afterwards.
			httpClient.getConnectionManager().closeExpiredConnections();
			httpClient.getConnectionManager().shutdown();
		}

		return map;
	}

	/**
	 * 简单的http get请求
	 * @param url 请求地址
	 * @param header 请求标头
	 * @param useCookie [0] 是否自动跳转, [1] 是否使用cookie
	 */
	public static Map httpGetWithResponseMap(String url, Map header,
			boolean... useCookie) {
		// Same contract as the POST variant: the map holds "status", the non-cookie headers and
		// "html", and stays partial or empty on any exception.
		Logger.logVerbose("httpGetWithResponseMap url=" + url);
		
		boolean renew = false;
		renew = url.toLowerCase().startsWith("https");

		DefaultHttpClient httpClient = null;
		Map map = new HashMap();
		
		// 默认不自动跳转
		if (useCookie != null && useCookie.length > 0) {
			httpClient = createClient(useCookie[0]);
		} else {
			httpClient = createClient(false);
		}

		HttpGet httpGet = new HttpGet(url);

		if (header != null) {
			for (Iterator i = header.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				httpGet.addHeader(key, (String) header.get(key));
			}
		}

		String cookies = null;
		// As for POST, only a two-flag call whose second flag is false turns cookie handling off.
		boolean autoCookie = useCookie == null || useCookie.length != 2
				|| useCookie[1];
		if (autoCookie) {
			cookies = cookieManager.getCookie(url);
			if (!PortalUtils.isBlank(cookies)) {
				httpGet.addHeader("Cookie", cookies);
			}
		}

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			map.put("status", status + "");
			Header[] headers = httpResponse.getAllHeaders();
			if (autoCookie) {
				cookieManager.saveCookie(url, headers);
			}
			for (Header header2 : headers) {
				if ("Set-Cookie".equals(header2.getName())) {
					continue;
				}
				map.put(header2.getName(), header2.getValue());
			}

			String html = EntityUtils.toString(httpResponse.getEntity());
			Logger.logVerbose("httpGetWithResponseMap html=" + html);
			map.put("html", html);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().closeExpiredConnections();
			httpClient.getConnectionManager().shutdown();
		}

		return map;
	}

	/**
	 * 创建一个http client对象
	 * 
	 * @param renew
	 *            是否自动跳转
	 * @param proxy
	 *            代理地址和端口号
	 */
	private static DefaultHttpClient createClient(boolean renew,
			String... proxy) {
		// 设置http参数
		HttpParams params = new BasicHttpParams();
		// Every call builds a new client with HTTP/1.1, a UTF-8 content charset, the class
		// timeouts and the given redirect setting. Both http on port 80 and https on port 443
		// (through the platform SSLSocketFactory) are registered on a ThreadSafeClientConnManager.
		// The request methods here never pass proxy arguments, so the else branch runs and the
		// default proxy is cleared.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT); // 设置连接超时和
																			// 请求超时
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		HttpClientParams.setRedirecting(params, renew);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager connManager = new ThreadSafeClientConnManager(
				params, schReg);
		DefaultHttpClient client = new DefaultHttpClient(connManager, params);
		// A proxy is used only with exactly two entries, host then port; the port must parse as an
		// integer, or Integer.valueOf throws NumberFormatException.
		if (proxy != null && proxy.length == 2) {
			HttpHost proxyHost = new HttpHost(proxy[0], Integer
					.valueOf(proxy[1]).intValue(), "http");
			client.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		} else {
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					null);
		}
		return client;
	}

	/**
	 * Delegates to cookieManager.clear; every later request in this class reads cookies from that
	 * same instance.
	 */
	public static void clearCookies() {
		cookieManager.clear();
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
}
