package com.pelsabex.android.sdk.pri;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsabex.android.sdk.config.ActionNames;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.policy.LocationPolicy;
import com.pelsabex.android.sdk.service.network.BaseWlanService;
import com.pelsabex.android.sdk.service.network.IpLookupLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import portal.prefs.PrefStore;
import standin.SdkServerStandIn;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's server calls through SdkApiClient and its tasks, against standin.SdkServerStandIn and IpLookupStandIn. */
@RunWith(RobolectricTestRunner.class)
public class SdkApiClientTest {

	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			codes.add(msg.what);
		}
	};
	private Application app;
	private SdkApiClient client;

	@Before
	public void setUp() throws Exception {
		StandIns.startAll();
		// the SDK keeps process-wide statics; each test is a fresh install
		ReflectionHelpers.setStaticField(BaseWlanService.class, "context", null);
		ReflectionHelpers.setStaticField(BaseWlanService.class, "cache", null);
		ReflectionHelpers.setStaticField(RootDetector.class, "instance", null);
		ReflectionHelpers.setStaticField(SessionStore.class, "sSessionStore", null);
		app = RuntimeEnvironment.getApplication();
		new PrefStore(app).putString(PrefKeys.appIdKey, "vallevio-eshangwang");
		client = new SdkApiClient(app);
	}

	/** Waits for the result code from a task, running the main looper. */
	private int next() throws InterruptedException {
		for (int i = 0; i < 500 && codes.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertFalse("no result code", codes.isEmpty());
		return codes.remove(0);
	}

	/** Registers the device and authorises the app, as the service does on start. */
	private void initAndAuth() throws InterruptedException {
		client.initSdk(handler);
		assertEquals(1510100, next());
		assertTrue(client.doAppAuth(1, handler));
		assertEquals(1510102, next());
	}

	private void requestAccount() throws InterruptedException {
		client.requestAccount("CMCC", 1, handler);
		assertEquals(1510020, next());
	}

	@Test
	public void requestAccountHandsOutAnAccountForTheSsid() throws Exception {
		initAndAuth();
		requestAccount();
		RootDetector shared = RootDetector.getInstance(app);
		assertEquals("CMCC", shared.accountResponse.data.ssid);
		assertFalse(shared.accountResponse.data.wlanUsername.isEmpty());
		assertTrue(shared.accountResponse.isProvinceMatched(SdkApiClient.getCurrentLocation()));
	}

	@Test
	public void requestAccountIsRefusedForAnUnknownAppId() throws Exception {
		initAndAuth();
		new PrefStore(app).putString(PrefKeys.appIdKey, "unknown-app");
		client.requestAccount("CMCC", 1, handler);
		assertEquals(1510003, next());
		assertNull(RootDetector.getInstance(app).accountResponse);
	}

	@Test
	public void renewStopAndReleaseFreeTheAccounts() throws Exception {
		initAndAuth();
		requestAccount();
		// logged in on the portal: the service keeps the session as an Online and reports the start
		RootDetector shared = RootDetector.getInstance(app);
		shared.loginInfo.put("status", "0");
		shared.loginInfo.put("opCode", "0");
		shared.loginInfo.put("logoutUrl", "http://127.0.0.1/logout");
		SessionStore.get(app).saveOnline();
		client.startAccount("CMCC", 1, handler);
		assertEquals(1510030, next());
		client.renewAccount("CMCC", 1, 1800, handler);
		assertEquals(1510040, next());
		assertEquals(3600, SessionStore.get(app).getOnline("CMCC").getDuration());
		client.stopAccount("CMCC", 1, handler);
		assertEquals(1510070, next());
		assertNull(SessionStore.get(app).getOnline("CMCC"));

		requestAccount();
		client.releaseAccount(1, handler);
		assertEquals(1510022, next());
		for (SdkServerStandIn.Session held : SdkServerStandIn.sessions.values())
			assertNotEquals(client.openUdid, held.openudid);
	}

	@Test
	public void releaseStopsRetryingAnUnreachableServer() throws Exception {
		initAndAuth();
		requestAccount();
		RootDetector.getInstance(app).loginInfo.put("opCode", "0");
		// a server that drops each connection, counting them
		final ServerSocket server = new ServerSocket(0);
		final AtomicInteger tries = new AtomicInteger();
		new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						server.accept().close();
						tries.incrementAndGet();
					}
				} catch (IOException e) {
				}
			}
		}.start();
		String url = SdkApiClient.releaseAccountUrl;
		SdkApiClient.releaseAccountUrl = "https://api.hotspot-sdk.example:" + server.getLocalPort() + "/releaseAccount";
		try {
			client.releaseAccount(1, handler);
			// the queue sends its requests again every 3 seconds
			Thread.sleep(6000);
			int sent = tries.get();
			Thread.sleep(4000);
			assertEquals(sent, tries.get());
		} finally {
			SdkApiClient.releaseAccountUrl = url;
			server.close();
		}
	}

	@Test
	public void ipLookupSetsTheCurrentProvince() throws Exception {
		// the app has started the SDK's service, which names the broadcast; it hands the broadcast to its LocationPolicy
		ShadowLooper.idleMainLooper();
		final LocationPolicy policy = new LocationPolicy();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				policy.onReceive(context, intent);
			}
		}, new IntentFilter(ActionNames.sinaLocationReceived));
		new IpLookupLauncher(app).lookupIp();
		for (int i = 0; i < 500 && "qg".equals(SdkApiClient.getCurrentLocation()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("gd", SdkApiClient.getCurrentLocation());
	}
}
