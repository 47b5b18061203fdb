package com.pelsabex.android.sdk.portal.cmcc;

import static org.junit.Assert.assertEquals;

import com.pelsabex.android.sdk.auth.AuthProtocol;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Portal login protocols against plain portal pages served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalProtocolsTest {
	private final AtomicInteger loops = new AtomicInteger();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String page = "";
			String location = null;
			switch (exchange.getRequestURI().getPath()) {
			case "/ah":
				page = "<frameset><frame name=\"mainFrame\" src=\"" + base + "/ah/frame\"></frameset>";
				break;
			case "/ah/noform":
				page = "<frameset><frame name=\"mainFrame\" src=\"" + base + "/ah/none\"></frameset>";
				break;
			case "/ah/frame":
				page = "<form name=\"form1\" action=\"" + base + "/ah/login\" method=\"post\"><input name=\"UserName\"></form>";
				break;
			case "/ah/login":
				if (body.contains("UserName=good&")) {
					location = base + "/ah/result?paramStr=p1";
				} else {
					page = "<p>wrong account</p>";
				}
				break;
			case "/ah/result":
				page = "<p>online</p><script>\nunload('10.1.1.2','10.1.1.3');\n</script>";
				break;
			case "/gd":
				page = "<form name=\"myForm\" action=\"/gd/auth\"><input name=\"wlanuserip\" value=\"10.2.0.2\"></form>";
				break;
			case "/gd/auth":
				page = "<form name=\"form1\" action=\"/gd/login\"><input name=\"day\" value=\"1\"></form>";
				break;
			case "/gd/login":
				page = "<!--cmcccs|login_res|0|ok|-->";
				if (body.contains("bpssUSERNAME=a&")) {
					page += "<form name=\"loginform\" action=\"" + base + "/gd/logout\"><input name=\"USER\" value=\"a\">"
							+ "<input name=\"PWD\" value=\"pw-a\"></form>";
				}
				break;
			case "/jx":
				if (!UserAgent.wap.equals(exchange.getRequestHeaders().getFirst("User-Agent"))) {
					page = "<form name=\"loginform\" action=\"" + base + "/jx/login\"><input name=\"USER\"></form>";
				}
				break;
			case "/loop": // redirects to itself for the first 100 requests
				if (loops.incrementAndGet() <= 100) {
					location = base + "/loop?x=1";
				}
				break;
			case "/jx/login":
				page = "<!--cmcccs|login_res|0|ok|-->";
				break;
			}
			byte[] bytes = page.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			if (location != null) {
				exchange.getResponseHeaders().add("Location", location);
			}
			exchange.sendResponseHeaders(location != null ? 302 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void chinaNetAhLogoutUrlCarriesIpsOfResultPage() {
		for (AuthProtocol protocol : new AuthProtocol[] { new ChinaNetAhProtocol(), new ChinaNetAhIpProtocol() }) {
			assertEquals(SdkConfig.loginSucceeded, protocol.login("good@ah", "pw", base + "/ah"));
			String logoutUrl = protocol.getLogoutUrl();
			assertEquals("?paramStr=p1&ip=10.1.1.2&realIp=10.1.1.3&bOffline=true", logoutUrl.substring(logoutUrl.indexOf('?')));
		}
	}

	@Test
	public void chinaNetAhFailedLoginIsReportedNotThrown() {
		for (AuthProtocol protocol : new AuthProtocol[] { new ChinaNetAhProtocol(), new ChinaNetAhIpProtocol() }) {
			// a page instead of a redirect, an account without its domain, a frame without the login form
			assertEquals(SdkConfig.loginFailed, protocol.login("wrong@ah", "pw", base + "/ah"));
			assertEquals(SdkConfig.loginFailed, protocol.login("good", "pw", base + "/ah"));
			assertEquals(SdkConfig.loginFailed, protocol.login("good@ah", "pw", base + "/ah/noform"));
		}
	}

	@Test
	public void gdWebLoginSucceedsAndLogoutUrlHoldsNoPassword() {
		GdLoginProtocol protocol = new GdLoginProtocol();
		assertEquals(SdkConfig.loginSucceeded, protocol.login("a", "pw-a", base + "/gd?wlanuserip=10.2.0.2"));
		assertEquals(base + "/gd/logout?USER=a&", protocol.getLogoutUrl());

		// a result page without the logout form
		protocol = new GdLoginProtocol();
		assertEquals(SdkConfig.loginSucceeded, protocol.login("b", "pw-b", base + "/gd?wlanuserip=10.2.0.2"));
		assertEquals("0", protocol.getOpCode());
	}

	@Test
	public void pageRedirectingToItselfEndsAtTheLastRedirect() {
		assertEquals("302", PortalHttp.fetchPage(base + "/loop").get("status"));
	}

	@Test
	public void jxFallsBackToFormLoginWhenMobilePageHasNoForm() {
		assertEquals(SdkConfig.loginSucceeded, new JxLoginProtocol().login("a", "pw", base + "/jx"));
	}
}
