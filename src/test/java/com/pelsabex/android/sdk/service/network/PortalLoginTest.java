package com.pelsabex.android.sdk.service.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsabex.android.sdk.net.NetworkProbe;
import com.pelsabex.android.sdk.net.RootDetector;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import portal.parse.PortalUtils;
import standin.PortalStandIn;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Carrier portal login and logout from AuthTask/LogoutTask against the stand-in captive portal
 * (standin.PortalStandIn): CMCC picks CmccStandardProtocol, ChinaNet picks ChinaNetProtocol.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginTest {

	private final List<Message> messages = new CopyOnWriteArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};
	private WlanService service;

	@Before
	public void setUp() throws Exception {
		StandIns.startAll();
		PortalStandIn.reset();
		PortalStandIn.grant("13800000001", "pw-1");
		// WlanService and RootDetector keep process-wide statics; start from this test's application
		ReflectionHelpers.setStaticField(BaseWlanService.class, "context", null);
		ReflectionHelpers.setStaticField(BaseWlanService.class, "cache", null);
		ReflectionHelpers.setStaticField(RootDetector.class, "instance", null);
		service = new WlanService(RuntimeEnvironment.getApplication());
	}

	@Test
	public void cmccLoginAndLogout() throws Exception {
		loginAndLogout("CMCC");
	}

	@Test
	public void chinaNetLoginAndLogout() throws Exception {
		loginAndLogout("ChinaNet");
	}

	@Test
	public void resolvesRootRelativeUrlOnHttpsBase() {
		assertEquals("https://portal.example/login", PortalUtils.resolveUrl("/login", "https://portal.example/a/b?x=1"));
	}

	@Test
	public void pageWithoutFormParsesToNull() {
		assertNull(PortalUtils.parseForm("<html><body>请稍候</body></html>"));
	}

	@Test
	public void queryKeepsParametersAroundOneWithoutValue() {
		Map query = PortalUtils.parseQuery("wlanuserip=10.0.0.2&forceflag&wlanacname=ac%201");
		assertEquals("10.0.0.2", query.get("wlanuserip"));
		assertEquals("ac 1", query.get("wlanacname"));
	}

	private void loginAndLogout(String ssid) throws Exception {
		String[] probe = NetworkProbe.probePingHost();
		assertEquals("302", probe[0]);

		new AuthTask(service, ssid, "", probe[1], handler, "13800000001", "wrong").run();
		assertEquals(70, last().what);
		assertFalse(PortalStandIn.isOnline());

		new AuthTask(service, ssid, "", probe[1], handler, "13800000001", "pw-1").run();
		assertEquals(60, last().what);
		assertEquals("200", NetworkProbe.probePingHost()[0]);

		String logoutUrl = (String) RootDetector.getInstance(WlanService.context).loginInfo.get("logoutUrl");
		new LogoutTask(service, ssid, logoutUrl, "task-1", handler).run();
		assertTrue(last().getData().getBoolean("result"));
		assertEquals("302", NetworkProbe.probePingHost()[0]);
	}

	private Message last() {
		ShadowLooper.idleMainLooper();
		return messages.get(messages.size() - 1);
	}
}
