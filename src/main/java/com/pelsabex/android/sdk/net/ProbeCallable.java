package com.pelsabex.android.sdk.net;

import com.pelsabex.android.sdk.portal.cmcc.UserAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * One probe of the concurrent connectivity check; the index picks the host
 * seed and the HTTP client used.
 */
final class ProbeCallable implements Callable
{
	private final int index;

	ProbeCallable(int index)
	{
		this.index = index;
	}

	@Override
	public final Object call() throws IOException
	{
		String[] content = null;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", UserAgent.browserAgent);

		if (index == 0)
		{
			String url = "http://" + NetworkProbe.hosts[new Random(10).nextInt(NetworkProbe.hosts.length)]
					+ NetworkProbe.probePath + "?rnd=" + Math.random();
			Logger.logInfo("checkNetWorkMulti: URL=" + url);
			content = NetworkProbe.probeWithUrlConnection(url);
		} else if (index == 1)
		{
			String url = "http://" + NetworkProbe.hosts[new Random(20).nextInt(NetworkProbe.hosts.length)]
					+ NetworkProbe.probePath + "?rnd=" + Math.random();
			Logger.logInfo("checkNetWorkMulti: URL=" + url);
			content = NetworkProbe.probeWithHttpClient(url, headers);
		}
		else if (index == 2)
		{
			String url = "http://" + NetworkProbe.hosts[new Random(30).nextInt(NetworkProbe.hosts.length)] + NetworkProbe.probePath
					+ "?rnd=" + Math.random();
			Logger.logInfo("checkNetWorkMulti: URL=" + url);
			content = NetworkProbe.probeWithUrlConnection(url);

		}

		Logger.logInfo("checkNetWorkMulti[" + index + "]: result=" + content[0] + "," + content[1]);
		return content;
	}
}
