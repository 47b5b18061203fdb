package com.pelsabex.android.sdk.portal.cmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelsabex.android.sdk.config.SdkConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CMCC portal protocols against plain portal pages served on 127.0.0.1 (path to page; others 404).
 */
@RunWith(RobolectricTestRunner.class)
public class CmccProtocolsTest {
	private final Map<String, String> pages = new ConcurrentHashMap<String, String>();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			byte[] body = page == null ? new byte[0] : page.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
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
	public void successReplyWithoutLogoutFormIsLoggedIn() {
		pages.put("/login", "<!--cmcccs|login_req|0|请登录|-->"
				+ "<form name=\"loginform\" action=\"" + base + "/auth\"><input name=\"wlanuserip\" value=\"1\"/></form>");
		pages.put("/auth", "<html><body><!--cmcccs|login_res|0|认证成功|ok--></body></html>");
		int ok = SdkConfig.loginSucceeded;
		assertEquals(ok, new CmccPortalProtocol().login("u", "p", base + "/login"));
		assertEquals(ok, new CmccEduHaProtocol().login("u", "p", base + "/login"));
		assertEquals(ok, new CmccEduHbProtocol().login("u", "p", base + "/login"));
		// web mode: the page has no static login form, so the form login follows
		assertEquals(ok, new CmccPortalProtocol().login("u", "p", base + "/login", "web"));
	}

	@Test
	public void eduHbPageWithoutClientFormLogsInByWebForm() {
		pages.put("/edu", "<form name=\"loginForm\" action=\"" + base + "/bpss\"><input name=\"wlanuserip\" value=\"1\"/></form>");
		pages.put("/bpss", "<a href=\"LogoutServlet?wlanacname=ac&ssidType=1&\">下线</a>");
		assertEquals(SdkConfig.loginSucceeded, new CmccEduHbProtocol().login("u", "p", base + "/edu"));
	}

	@Test
	public void eduHaRelativeActionInFrameResolvesAgainstFrame() {
		pages.put("/portal/index.jsp", "<html><frameset><frame src=\"" + base + "/web/frame.jsp\"></frameset></html>");
		pages.put("/web/frame.jsp", "<form name=\"staticlogin\" action=\"login.do\"><input name=\"userName\"/></form>");
		pages.put("/web/login.do", "<form name=\"submitForm\" action=\"/web/portalLoginRedirect.do\"><input name=\"t\" value=\"1\"/></form>");
		pages.put("/web/portalLoginRedirect.do", "<form id=\"formLogout\" action=\"x\"><input name=\"s\" value=\"9\"/></form>");
		CmccEduHaProtocol protocol = new CmccEduHaProtocol();
		assertEquals(SdkConfig.loginSucceeded, protocol.login("u", "p", base + "/portal/index.jsp?x=1"));
		assertEquals(base + "/web/portalLogout.do?s=9&", protocol.getLogoutUrl());
	}

	@Test
	public void logoutPageWithoutSubmitFormIsFailure() {
		pages.put("/logout", "<html><body>请稍候</body></html>");
		assertFalse(new CmccZjProtocol().logout(base + "/logout?session=1"));
		assertFalse(new CmccEduHaProtocol().logout(base + "/logout?session=1"));
	}
}
