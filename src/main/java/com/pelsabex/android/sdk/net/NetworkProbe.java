package com.pelsabex.android.sdk.net;

import portal.parse.PortalUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Utility class to perform connectivity check.
 */
public final class NetworkProbe
{
	private static int connectTimeout = 10000;

	private static int readTimeout = 10000;

	private static String[] pingHosts = { "ping.example" };

	public static String[] hosts = { "www.baidu.com", "www.weibo.com", "www.taobao.com", "www.qq.com",
			"www.tudou.com", "www.sina.com.cn", "www.hao123.com", "www.sohu.com", "www.163.com" };

	public static String probePath = "/favicon.ico";

	/**
	 * Performs connectivity check using HttpClient and
	 *         {@link HttpURLConnection} concurrently.
	 * 
	 * @return {"302", page content or redirect location} as soon as one probe
	 *         reports a portal, {"200", ""} if any probe succeeded, otherwise
	 *         {"-1", ""}
	 */
	public static String[] probeConcurrently()
	{

		final int threadSize = 3;
		ExecutorService executorService = Executors.newFixedThreadPool(threadSize);
		CompletionService<String[]> completionService = new ExecutorCompletionService<String[]>(executorService);

		List<Future<String[]>> futureResultList = new ArrayList<Future<String[]>>(threadSize);
		for (int i = 0; i < threadSize; i++)
		{
			futureResultList.add(completionService.submit(new ProbeCallable(i)));
		}

		String[] hostResult;
		try
		{
			Set<String> results = new HashSet<String>();
			for (int i = 0; i < threadSize; i++)
			{
				try
				{
					hostResult = completionService.take().get();
					if ("302".equals(hostResult[0]))
					{
						return hostResult;
					}

					results.add(hostResult[0]);
				}
				catch (Exception e)
				{
					Logger.logError(e.getMessage());
				}
			}

			if (results.contains("200"))
				return new String[] { "200", "" };

			return new String[] { "-1", "" };
		}
		finally
		{
			for (Future<String[]> f : futureResultList)
				f.cancel(true);
			executorService.shutdownNow();
		}
	}

	static String[] probeWithUrlConnection(String url) throws IOException
	{
		Logger.logInfo("check by HttpURLConnection=" + url);
		URL netWorkCheckUrl = new URL(url);

		HttpURLConnection connection = (HttpURLConnection) netWorkCheckUrl.openConnection();
		try
		{

			connection.setInstanceFollowRedirects(false);
			connection.setReadTimeout(readTimeout);
			connection.setConnectTimeout(connectTimeout);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (true)
			{
				int length = inputStream.read(buffer);
				if (length <= 0)
					break;
				outputStream.write(buffer, 0, length);
			}
			int respCode = connection.getResponseCode();
			if (respCode == HttpStatus.SC_OK)
			{
				String contentType = connection.getContentType();
				Logger.logDebug("hu contentType=" + contentType);

				// anything but an image means the request was answered by a portal page
				if(PortalUtils.isBlank(contentType) || !contentType.contains("image"))
				{
					String htmlContent = outputStream.toString();
					Logger.logDebug("Html Content is: " + htmlContent);

					return new String[] { "302", htmlContent };
				}
				
				return new String[] { "200", "" };
			}
			else if (respCode == HttpStatus.SC_MOVED_TEMPORARILY)
			{
				return new String[] { "302", connection.getHeaderField("Location") };
			}
			outputStream.close();
			inputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			connection.disconnect();
		}

		return new String[] { "-1", "" };
	}

	/**
	 * Get the response from ping server
	 * 
	 * @return array of size 2: status ("200", "302" or "-1") and page
	 *         content or redirect location
	 * @throws IOException
	 *             IOException
	 */
	public static String[] probePingHost() throws IOException
	{

		String checkNetWorkUrl = "http://" + pingHosts[0] + "/" + "?rnd=" + Math.random();
		Logger.logInfo("check by HttpURLConnection=" + checkNetWorkUrl);
		URL netWorkCheckUrl = new URL(checkNetWorkUrl);

		HttpURLConnection connection = (HttpURLConnection) netWorkCheckUrl.openConnection();
		try
		{
			connection.setInstanceFollowRedirects(false);
			connection.setReadTimeout(readTimeout);
			connection.setConnectTimeout(connectTimeout);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			InputStream inputStream = connection.getInputStream();
			int respCode = connection.getResponseCode();
			if (respCode == HttpStatus.SC_OK)
			{
				byte[] buffer = new byte[1024];
				while (true)
				{
					int length = inputStream.read(buffer);
					if (length <= 0)
						break;
					outputStream.write(buffer, 0, length);
				}
				String htmlContent = outputStream.toString();
				Logger.logDebug("Html Content is: " + htmlContent);
				if ("dummy".equals(htmlContent.trim()))
				{
					return new String[] { "200", "" };
				}
				return new String[] { "302", htmlContent };


			}
			else if (respCode == HttpStatus.SC_MOVED_TEMPORARILY)
			{
				return new String[] { "302", connection.getHeaderField("Location") };
			}
			outputStream.close();
			inputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			connection.disconnect();
		}

		return new String[] { "-1", "" };
	}

	static String[] probeWithHttpClient(String url, Map headers)
	{
		Logger.logInfo("check by HttpClient=" + url);
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		HttpClientParams.setRedirecting(params, false);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpGet httpGet = new HttpGet(url);

		if (headers != null)
		{
			Set<String> keys = headers.keySet();
			for (String key : keys)
			{
				String value = (String) headers.get(key);
				httpGet.addHeader(key, value);
			}
		}

		try
		{
			HttpResponse httpResponse = client.execute(httpGet);
			int respCode = httpResponse.getStatusLine().getStatusCode();
			if (respCode == HttpStatus.SC_OK)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				
				String contentType = httpEntity.getContentType().getValue();	
				Logger.logDebug("hc contentType=" + contentType);
				
				if(PortalUtils.isBlank(contentType) || !contentType.contains("image"))
				{
					return new String[] { "302", EntityUtils.toString(httpEntity) };
				}
				
				return new String[] { "200", "" };
			}
			else if (respCode == HttpStatus.SC_MOVED_TEMPORARILY)
			{
				return new String[] { "302", httpResponse.getHeaders("Location")[0].getValue() };
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.logError(e.getMessage());
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}

		return new String[] { "-1", "" };
	}
}
