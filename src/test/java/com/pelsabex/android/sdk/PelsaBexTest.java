package com.pelsabex.android.sdk;

import android.app.Application;
import android.os.Looper;

import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.PortalHandlerRegistry;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.ScanResultListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;
import com.pelsabex.android.sdk.service.PelsaBexService;
import com.pelsabex.android.sdk.service.network.NetworkController;

import portal.prefs.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Device;
import standin.PortalStandIn;
import standin.SdkServerStandIn;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs through PelsaBex as the app calls it, on the device and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PelsaBexTest {

	private Application app;
	private Device device;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		StandIns.startAll();
		app = RuntimeEnvironment.getApplication();
		device = Device.install();
		// The SDK's shared state lives for the whole process; each test starts as a fresh install.
		RootDetector shared = RootDetector.getInstance(app);
		shared.init(app);
		shared.connectionState = ConnectionState.INITIAL;
		shared.loginStep = 0;
		shared.accountResponse = null;
		shared.currentSsid = null;
		SessionStore.get(app).getOnlines().clear();
		PelsaBex.initContext(app, "vallevio-eshangwang");
		PelsaBex.setCurrentUserId(app, "user-1");
		shadowOf(Looper.getMainLooper()).idle();
		PelsaBex.registerWifiServiceCallback(app, new Recorder());
		PelsaBex.registerWifiStatusDetailCallback(app, new Recorder());
	}

	/** The stand-ins live for the whole run: give the account back and leave the portal as a user would. */
	@After
	public void tearDown() throws Exception {
		if (events.contains("ok:CMCC") && !events.contains("stop:CMCC")) {
			PelsaBex.stopWifiService(app);
			waitFor("stop:CMCC", 30);
		}
		String logoutUrl = (String) RootDetector.getInstance(app).loginInfo.get("logoutUrl");
		if (PortalStandIn.isOnline() && logoutUrl != null)
			new URL(logoutUrl).openStream().close();
		PelsaBex.destoryService(app);
	}

	@Test
	public void quickConnectGetsAnAccountAndLogsInOnThePortal() throws Exception {
		connect("CMCC");
		assertTrue(PortalStandIn.isOnline());
		assertEquals(ConnectionState.AUTHENTICATED, RootDetector.getInstance(app).connectionState);
	}

	@Test
	public void statusCodesReachTheListenerInOrder() throws Exception {
		connect("CMCC");
		List<String> codes = new ArrayList<>();
		for (String e : events)
			if (e.startsWith("status:"))
				codes.add(e.split(" ")[0]);
		assertTrue(codes.toString(), codes.indexOf("status:2") < codes.indexOf("status:3"));
		assertTrue(codes.toString(), codes.indexOf("status:3") < codes.indexOf("status:10"));
		assertTrue(codes.toString(), codes.indexOf("status:10") < codes.indexOf("status:11"));
	}

	@Test
	public void stopLogsOutAndReportsTheStop() throws Exception {
		connect("CMCC");
		PelsaBex.stopWifiService(app);
		waitFor("stop:CMCC", 30);
		assertEquals(ConnectionState.INITIAL, RootDetector.getInstance(app).connectionState);
		assertTrue(SdkServerStandIn.sessions.isEmpty());
	}

	@Test
	public void sessionStopsByItselfAtTheMaximumDuration() throws Exception {
		connect("CMCC");
		PelsaBex.setMaxDuration(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor("stop:CMCC", 30);
	}

	@Test
	public void scanListenerReceivesTheScanResults() throws Exception {
		PelsaBex.registerWifiScanCallback(app, new Recorder());
		device.scan("CMCC");
		waitFor("scan:true", 15);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPortalWithNoProtocolFailsTheLoginAndFreesTheService() throws Exception {
		Object protocol = PortalHandlerRegistry.portalHandlerByNetwork.remove("ChinaNet-4G:127.0.0.1");
		try {
			tap("ChinaNet-4G");
			waitFor("status:25 认证失败，请重试！", 60);
			assertTrue(events.toString(), events.contains("fail:1005"));
			assertEquals(ConnectionState.INITIAL, RootDetector.getInstance(app).connectionState);
		} finally {
			PortalHandlerRegistry.portalHandlerByNetwork.put("ChinaNet-4G:127.0.0.1", protocol);
		}
	}

	@Test
	public void callsBeforeTheServiceIsBoundDoNotCrash() throws Exception {
		// a fresh start: the service is bound on a later turn of the main looper
		PelsaBex.destoryService(app);
		PelsaBex.initContext(app, "vallevio-eshangwang");
		RootDetector.getInstance(app).connectionState = ConnectionState.AUTHENTICATED;
		PelsaBex.requestWifiService(app);
		PelsaBex.stopWifiService(app);
		PelsaBex.setMaxDuration(60);
		PelsaBex.registerWifiDisconnectedCallback(app, null);
	}

	@Test
	public void destroyedServiceReleasesItsWakeLockAndStopsScanning() {
		ServiceController<PelsaBexService> controller = Robolectric.buildService(PelsaBexService.class).create();
		PelsaBexService service = controller.get();
		service.setScanResultListener(new Recorder());
		service.acquireWakeLock();
		controller.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(((AtomicBoolean) ReflectionHelpers.getField(service, "scanning")).get());
	}

	@Test
	public void withoutMobileDataNoMobileConnectionIsSeen() {
		// the device has no mobile HIPRI network at all
		assertFalse(new NetworkController(app).isMobileConnected());
	}

	private void connect(String ssid) throws Exception {
		tap(ssid);
		waitFor("ok:" + ssid, 60);
	}

	/** Quick connect as the connect screen does it: the SDK picks the hotspot from the scan. */
	private void tap(String ssid) throws Exception {
		device.scan(ssid);
		// The user taps once the SDK has registered with its server, is authorised and found the hotspot.
		PrefStore prefs = new PrefStore(app);
		for (int i = 0; i < 100 && (prefs.getString(PrefKeys.appAuthKey, "").isEmpty()
				|| !ssid.equals(RootDetector.getInstance(app).currentSsid)); i++)
			step();
		PelsaBex.requestWifiService(app);
	}

	private void waitFor(String event, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10 && !events.contains(event); i++)
			step();
		assertTrue(event + " not in " + events, events.contains(event));
	}

	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(100);
	}

	private final class Recorder implements WifiServiceListener, IWifiStatusDetailListener, ScanResultListener {
		public void onRequestWifiServiceSucceed(String ssid, int duration) { events.add("ok:" + ssid); }
		public void onRequestWifiServiceFailed(int code, String message) { events.add("fail:" + code); }
		public void onStopWifiServiceSucceed(String ssid, int visibility) { events.add("stop:" + ssid); }
		public void onStopWifiServiceFailed(int code, String message) { events.add("stopfail:" + code); }
		public void onRenewWifiServiceSucceed(String ssid, int duration) { events.add("renew:" + ssid); }
		public void onRenewWifiServiceFailed(int code, String message) { events.add("renewfail:" + code); }
		public void onPostMessage(int status, String content) { events.add("status:" + status + " " + content); }
		public void onScanResultsReceived(boolean full) { events.add("scan:" + full); }
	}
}
