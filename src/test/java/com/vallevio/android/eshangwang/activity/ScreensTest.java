package com.vallevio.android.eshangwang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevio.android.eshangwang.R;
import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.entity.WifiEntity;
import com.vallevio.android.eshangwang.fragment.SplashFragment;
import com.vallevio.android.eshangwang.fragment.WifiDisabledFragment;
import com.vallevio.android.eshangwang.fragment.WifiEnabledFragment;
import com.vallevio.android.eshangwang.helper.ExceptionHandler;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.service.BaseService;
import com.vallevio.android.eshangwang.service.BizService;
import com.vallevio.android.eshangwang.util.StorageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import standin.AppServerStandIn;
import standin.Device;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's screens, from the launcher on, against the stand-in servers and Robolectric's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Context app;
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		StandIns.startAll();
		// BaseService and CurrentUser keep process-wide statics; each test is a fresh install
		ReflectionHelpers.setStaticField(BaseService.class, "mContext", null);
		ReflectionHelpers.setStaticField(BaseService.class, "mPrefs", null);
		ReflectionHelpers.setStaticField(BaseService.class, "clientID", "");
		ReflectionHelpers.setStaticField(CurrentUser.class, "sCurrentUser", null);
		app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/** Runs the main looper (and real time for the worker threads) until the condition holds. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", condition.call());
	}

	private Intent nextStarted(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private Fragment shown(AppCompatActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private void clickDialog(int button) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		ShadowAlertDialog.reset();
	}

	private static ScanResult scan(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "00:11:22:33:44:" + Math.abs(level);
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}

	/** Installs and signs in with Wechat on the stand-in server, as the splash and login screens do. */
	private AppServerStandIn.User signIn() throws Exception {
		final int[] last = {0};
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				last[0] = msg.what;
			}
		};
		BizService biz = new BizService(app);
		biz.install(handler);
		waitFor(() -> last[0] == 5);
		ShareSDK.getPlatform(app, Wechat.NAME).showUser(null);
		CurrentUser.getCurrentUser(app).setPlatform(Wechat.NAME);
		biz.login(handler, Wechat.NAME, null);
		waitFor(() -> last[0] == 40);
		return AppServerStandIn.users.get(CurrentUser.getCurrentUser(app).getUserId());
	}

	@Test
	public void splashInstallsThenOpensConnectScreen() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertTrue(shown(splash) instanceof SplashFragment);
		Intent next = nextStarted(splash);
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppServerStandIn.clients.containsKey(new BizService(app).getClientID()));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashBeforeItsDelayOpensNothing() throws Exception {
		new Prefs(app).setString(PrefsConstants.PREF_CLIENT_ID, "client-1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	@Test
	public void wifiOffScreenTurnsWifiOnThenShowsHotspots() throws Exception {
		wifi.setWifiEnabled(false);
		ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
		assertTrue(shown(activity) instanceof WifiDisabledFragment);
		activity.findViewById(R.id.wifi_disabled_open).performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_ly_opening_wlan).getVisibility());
		activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		waitFor(() -> shown(activity) instanceof WifiEnabledFragment);
	}

	@Test
	public void wifiOnScreenListsFreeAndLockedHotspotsStrongestFirst() throws Exception {
		wifi.setWifiEnabled(true);
		// Robolectric's calculateSignalLevel gives every level the same bucket: the first CMCC stays
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", "[ESS]", -70), scan("CMCC", "[ESS]", -50),
				scan("Home", "[WPA2-PSK-CCMP][ESS]", -60), scan("CMCC", "[ESS]", -85)));
		ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
		assertTrue(shown(activity) instanceof WifiEnabledFragment);
		assertEquals("暂无连接", ((TextView) activity.findViewById(R.id.connect_title)).getText().toString());
		ListAdapter list = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		// free header, CMCC (once), Cafe, locked header, Home
		assertEquals(5, list.getCount());
		WifiEntity cmcc = (WifiEntity) list.getItem(1);
		assertEquals("CMCC", cmcc.SSID);
		assertEquals(-50, cmcc.level);
		assertTrue(cmcc.supported);
		assertEquals("Cafe", ((WifiEntity) list.getItem(2)).SSID);
		assertEquals("Home", ((WifiEntity) list.getItem(4)).SSID);
	}

	@Test
	public void tappingAnOpenHotspotJoinsItAndDisconnectForgetsIt() throws Exception {
		Device device = Device.install();
		wifi.setWifiEnabled(true);
		ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
		device.scan("Cafe");
		ListView list = activity.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() > 1);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		TextView title = activity.findViewById(R.id.connect_title);
		TextView subtitle = activity.findViewById(R.id.connect_subtitle);
		waitFor(() -> "Cafe".equals(title.getText().toString()) && "已连接".equals(subtitle.getText().toString()));
		activity.findViewById(R.id.disconnect).performClick();
		waitFor(() -> "暂无连接".equals(title.getText().toString()));
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void oneClickConnectAsksToSignInAndLoginScreenSignsIn() throws Exception {
		wifi.setWifiEnabled(true);
		ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
		activity.findViewById(R.id.connect_auto).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent intent = nextStarted(activity);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		new BizService(app).install(new Handler(Looper.getMainLooper()));
		waitFor(() -> !"".equals(new BizService(app).getClientID()));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(R.id.login_wechat_ib).performClick();
		waitFor(login::isFinishing);
		assertTrue(CurrentUser.getCurrentUser(app).isValid());
	}

	@Test
	public void noFreeTimeOpensUserScreenWithTimeLeftAndCheckIn() throws Exception {
		AppServerStandIn.User user = signIn();
		user.remainDuration = 0;
		wifi.setWifiEnabled(true);
		ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
		activity.findViewById(R.id.connect_auto).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent intent = nextStarted(activity);
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());

		user.remainDuration = 2 * 3600 + 5 * 60;
		UserActivity screen = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		TextView hours = screen.findViewById(R.id.remain_time_hours);
		TextView minutes = screen.findViewById(R.id.remain_time_minutes);
		waitFor(() -> "2".equals(hours.getText().toString()) && "5".equals(minutes.getText().toString()));
		screen.findViewById(R.id.user_checkin).performClick();
		waitFor(() -> !screen.findViewById(R.id.user_checkin).isEnabled());
		assertEquals(2 * 3600 + 5 * 60 + AppServerStandIn.checkinSeconds, user.remainDuration);
	}

	@Test
	public void uncaughtExceptionLeavesCrashFile() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ExceptionHandler);
		SecurityManager before = System.getSecurityManager();
		// the handler ends the process with System.exit(10): keep the test JVM alive
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 10", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		File[] logs = new File(StorageUtils.getFilesDirectory(app, "pelsabex"), "logs").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith("donkeiwifi_crash_"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom"));
	}
}
