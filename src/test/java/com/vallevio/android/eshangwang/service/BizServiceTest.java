package com.vallevio.android.eshangwang.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.helper.Prefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServerStandIn;
import standin.Device;
import standin.StandInNet;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's server jobs, through BizService against the stand-in server (standin.AppServerStandIn). */
@RunWith(RobolectricTestRunner.class)
public class BizServiceTest {

	private final List<Message> messages = new CopyOnWriteArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};
	private Context ctx;
	private BizService biz;

	@BeforeClass
	public static void bindRealServices() {
		// the application binds the SDK's service as it starts, before Device.install can say so
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@Before
	public void setUp() throws Exception {
		StandIns.startAll();
		// the phone: background data on, the SDK's service bound for real (login hands the user id to it)
		Device.install();
		// BaseService and CurrentUser keep process-wide statics; each test is a fresh install
		ReflectionHelpers.setStaticField(BaseService.class, "mContext", null);
		ReflectionHelpers.setStaticField(BaseService.class, "mPrefs", null);
		ReflectionHelpers.setStaticField(BaseService.class, "clientID", "");
		ReflectionHelpers.setStaticField(CurrentUser.class, "sCurrentUser", null);
		ctx = RuntimeEnvironment.getApplication();
		biz = new BizService(ctx);
	}

	/** Waits for the worker thread's message to the handler, running the main looper. */
	private Message next() throws InterruptedException {
		for (int i = 0; i < 1000 && messages.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertFalse("no message from BizService", messages.isEmpty());
		return messages.remove(0);
	}

	/** First start and Wechat sign-in, as SplashActivity and LoginFragment do; returns the user. */
	private AppServerStandIn.User signIn() throws Exception {
		biz.install(handler);
		assertEquals(5, next().what);
		ShareSDK.getPlatform(ctx, Wechat.NAME).showUser(null);
		CurrentUser.getCurrentUser(ctx).setPlatform(Wechat.NAME);
		biz.login(handler, Wechat.NAME, null);
		assertEquals(40, next().what);
		return AppServerStandIn.users.get(CurrentUser.getCurrentUser(ctx).getUserId());
	}

	private String token() {
		return CurrentUser.getCurrentUser(ctx).getToken();
	}

	@Test
	public void installStoresClientId() throws Exception {
		biz.install(handler);
		assertEquals(5, next().what);
		String clientId = new Prefs(ctx).getString(PrefsConstants.PREF_CLIENT_ID);
		assertTrue(AppServerStandIn.clients.containsKey(clientId));
		assertEquals(android.os.Build.MODEL, AppServerStandIn.clients.get(clientId).getString("model"));
	}

	@Test
	public void loginSignsInWithFreeTime() throws Exception {
		AppServerStandIn.User user = signIn();
		assertEquals(ShareSDK.getPlatform(ctx, Wechat.NAME).getDb().get("unionid"), user.key.substring(7));
		assertEquals(user.userId, AppServerStandIn.sessions.get(token()).userId);
		assertEquals(AppServerStandIn.newUserSeconds, user.remainDuration);
	}

	@Test
	public void loginWithoutSignedInPlatformFails() throws Exception {
		biz.install(handler);
		assertEquals(5, next().what);
		biz.login(handler, Wechat.NAME, null);
		assertEquals(42, next().what);
	}

	@Test
	public void queryDurationStoresRemainingTime() throws Exception {
		AppServerStandIn.User user = signIn();
		user.remainDuration = 4321;
		biz.queryDuration(handler);
		assertEquals(2, next().what);
		assertEquals(4321, biz.getFreeDuration());
	}

	@Test
	public void checkInOncePerDay() throws Exception {
		AppServerStandIn.User user = signIn();
		long before = user.remainDuration;
		biz.checkIn(handler);
		Message done = next();
		assertEquals(10, done.what);
		assertEquals(AppServerStandIn.checkinSeconds, done.arg1);
		assertEquals(before + AppServerStandIn.checkinSeconds, user.remainDuration);
		biz.checkIn(handler);
		assertEquals(11, next().what);
		assertEquals(before + AppServerStandIn.checkinSeconds, user.remainDuration);
	}

	@Test
	public void shareIsRecorded() throws Exception {
		AppServerStandIn.User user = signIn();
		biz.share(handler, "QQ");
		assertEquals(20, next().what);
		String[] last = AppServerStandIn.shares.get(AppServerStandIn.shares.size() - 1);
		assertEquals(user.userId, last[0]);
		assertEquals("QQ", last[1]);
	}

	@Test
	public void feedbackIsStored() throws Exception {
		biz.install(handler);
		assertEquals(5, next().what);
		biz.feedback("网速很快 & 稳定", "qq 12345", handler);
		assertEquals(30, next().what);
		org.json.JSONObject last = AppServerStandIn.feedbacks.get(AppServerStandIn.feedbacks.size() - 1);
		assertEquals("网速很快 & 稳定", last.getString("content"));
		assertEquals("qq 12345", last.getString("contactInfo"));

		// the server drops the connection: the handler hears of it
		StandInNet.route("api.service.example", exchange -> exchange.close());
		biz.feedback("再试", "qq 12345", handler);
		assertEquals(32, next().what);
		AppServerStandIn.install();
	}

	@Test
	public void logoutEndsSession() throws Exception {
		signIn();
		String token = token();
		biz.logout(handler);
		assertEquals(45, next().what);
		assertFalse(AppServerStandIn.sessions.containsKey(token));
	}

	@Test
	public void expiredTokenAsksToSignInAgain() throws Exception {
		signIn();
		AppServerStandIn.sessions.get(token()).expiresAt = System.currentTimeMillis() - 1;
		biz.queryDuration(handler);
		// 506: UserFragment shows the re-login dialog
		assertEquals(506, next().what);
	}
}
