/*
 * Public entry point for the SDK server calls. Each public method logs, runs a quick guard or lock
 * check on the calling thread and submits one task object to the inherited executor. The task then
 * performs the signed post off that thread and reports back through the Handler it was given. The
 * task classes read this client's package-private fields store, openUdid, context2, digest and
 * sessionMonitor directly. Heartbeats run separately on a Timer that startHeartBeat creates and
 * stopHeartBeat cancels.
 */
package com.pelsabex.android.sdk.pri;

import portal.prefs.PrefStore;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.TimeoutConfig;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.request.RenewAccountRequest;
import com.pelsabex.android.sdk.pri.request.RequestAccountRequest;
import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.android.sdk.service.network.BaseWlanService;
import com.pelsabex.android.sdk.service.network.NetworkController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * {@link BaseWlanService}子类，向SDK服务器发送各类请求
 */
public final class SdkApiClient extends BaseWlanService {
	private static String serverPath = "/hotspot-sdk-server";
	/**
	 * All endpoint strings are concatenated once, when the class loads. Reassigning baseUrl or
	 * serverPath afterwards does not change the public URL fields.
	 */
	private static String baseUrl = "https://api.hotspot-sdk.example" + serverPath;
	public static String initUrl = baseUrl + "/init";
	public static String requestAccountUrl = baseUrl + "/requestAccount";
	public static String releaseAccountUrl = baseUrl + "/releaseAccount";
	public static String startAccountUrl = baseUrl + "/startAccount";
	public static String renewAccountUrl = baseUrl + "/renewAccount";
	public static String stopAccountUrl = baseUrl + "/stopAccount";
	public static String heartbeatUrl = baseUrl + "/heartbeat";
	public static String getSessionUrl = baseUrl + "/getSession";
	public static String appAuthUrl = baseUrl + "/appAuth";

	public static String logoutFinishUrl = baseUrl + "/logoutFinish";

	/**
	 * Preference store that supplies the app id for every signed envelope and the saved openudid.
	 */
	PrefStore store = null;
	/**
	 * Loaded from preferences, with an empty string when unset. requestAccount and doAppAuth
	 * refuse to work while it is null or empty, and initSdk acts only then.
	 */
	String openUdid = null;

	/**
	 * Holds the Context given to the constructor. The tasks use it for SessionStore, RootDetector
	 * and request construction.
	 */
	Context context2 = null;

	/**
	 * Every task overwrites this field before signing, so all tasks of this client share it.
	 */
	Digest digest;
	/**
	 * Supplies the current ssid and the Wi-Fi state used by the heartbeat path.
	 */
	NetworkController sessionMonitor = null;

	/**
	 * Non-null while heartbeats are scheduled. stopHeartBeat resets it to null.
	 */
	private Timer heartbeatTimer = null;

	public SdkApiClient(Context context) {
		super(context);
		context2 = context;

		store = new PrefStore(context);
		sessionMonitor = new NetworkController(context);
		openUdid = store.getString(PrefKeys.clientOpenUuidKey, "");
	}

	/**
	 * 向服务器发送初始化配置请求
	 */
	public final void initSdk(final Handler handler) {

		// Initialisation runs only while no openudid is known. Once one is set, this method does
		// nothing.
		if (openUdid == null || "".equals(openUdid)) {
			Logger.logDebug("Debug: initSDK");

			// getAndSet returns the previous value. The first caller sees false and submits an
			// InitTask. Callers arriving while it runs see true and return, until InitTask's
			// finally resets the lock.
			boolean result = RootDetector.getInstance(context).initLock
					.getAndSet(true);
			if (result == false) {

				executor.submit(new InitTask(this, handler));
			}
		}
	}

	public final void setOpenUdid(String openUdid) {
		this.openUdid = openUdid;
	}

	/**
	 * 向服务器发送请求账号请求
	 */
	public final void requestAccount(final String ssid, final int requestType,
			final Handler handler) {
		Logger.logDebug("Debug: requestAccount");
		// Without an openudid the call returns silently, and no message reaches the handler.
		if (this.openUdid == null || "".equals(this.openUdid)) {
			return;
		}

		Logger.logInfo("Set request account lock...");
		// Same pattern as initSdk: only a caller that sees false proceeds, and
		// RequestAccountTask's finally releases the lock.
		boolean result = RootDetector.getInstance(context2).requestLock
				.getAndSet(true);
		if (result == true) {
			Logger.logInfo("Duplicated RequestAccount Request, return now.");
			return;
		}

		// Drops queued tasks whose class is exactly RequestAccountRequest, so an older queued
		// request is not resent alongside the new one.
		TaskQueue.removeTasksOf(RequestAccountRequest.class);

		executor.submit(new RequestAccountTask(this, ssid, requestType,handler));		
	}
	/**
	 * 向服务器发送通知下线完成请求
	 * @param taskId logoutFinish通知中附带的任务id
	 * @param logoutResult 下线是否成功
	 */
	public final void logoutFinish(String taskId, boolean logoutResult) {
		Logger.logInfo("Debug: logoutFinish");

		executor.submit(new LogoutFinishTask(this, taskId, logoutResult));
	}
	/**
	 * 停止SDK向服务器发送Heartbeat
	 */
	public final boolean stopHeartBeat() {
		Logger.logDebug("Debug: stopHearBeart");

		// Synchronized on this client, so concurrent stop calls cancel the same Timer only once.
		synchronized (this) {
			if (heartbeatTimer != null) {
				// Cancelling stops future ticks, but a tick that is already running is allowed to
				// finish.
				heartbeatTimer.cancel();
			}
			heartbeatTimer = null;
		}

		return true;
	}

	public final boolean releaseAccount(final int releaseCode, final Handler handler) {
		Logger.logDebug("Debug: releaseAccount");
		executor.submit(new ReleaseAccountTask(this, releaseCode, handler));

		return true;
	}

	public final boolean renewAccount(final String ssid, final int renewType,
			final int duration, final Handler handler) {
		Logger.logDebug("Debug: renewAccount");

		TaskQueue.removeTasksOf(RenewAccountRequest.class);

		executor.submit(new RenewAccountTask(this, ssid, renewType, duration,
				handler));

		return true;
	}

	public final boolean getSession(final String ssid, final Handler handler) {
		Logger.logDebug("Debug: getSession");

		executor.submit(new GetSessionTask(this, ssid, handler));
		return true;
	}

	public final boolean doAppAuth(final int authType, final Handler handler) {
		Logger.logDebug("Debug: doAppAuth");
		if (this.openUdid == null || "".equals(this.openUdid)) {
			return false;
		}

		executor.submit(new DoAppAuthTask(this, authType, handler));
		return true;
	}

	public final boolean startHeartBeat(final Handler handler) {
		Logger.logDebug("Debug: startHearBeart");

		// A second start while a timer exists returns false and keeps the existing schedule and
		// handler. Call stopHeartBeat first to restart with a new handler.
		if (heartbeatTimer != null) {
			return false;
		}

		heartbeatTimer = new Timer();
		TimerTask task = new HeartbeatTimerTask(this, handler);
		// The first tick comes after heartbeatDelayMs, then repeats every heartbeatPeriodMs with
		// fixed-delay timing on the Timer's own thread.
		heartbeatTimer.schedule(task, TimeoutConfig.heartbeatDelayMs,
				TimeoutConfig.heartbeatPeriodMs);

		return true;
	}

	public final boolean startAccount(final String ssid, final int startType,
			final Handler handler) {
		Logger.logDebug("Debug: startAccount");

		executor.submit(new StartAccountTask(this, ssid, startType, handler));
		return true;
	}
	/**
	 * 向服务器发送Heartbeat请求
	 * @param handler 事件处理Hander
	 */
	public final boolean heartBeat(final Handler handler) {
		Logger.logDebug("Debug: heartBeart");

		executor.submit(new HeartbeatTask(this, handler));
		return true;
	}

	public final boolean stopAccount(final String ssid, final int stopType,
			final Handler handler) {
		Logger.logDebug("Debug: stopAccount");

		// StopAccountTask takes the handler before the stop type, the reverse of this method's
		// parameters.
		executor.submit(new StopAccountTask(this, ssid, handler, stopType));

		return true;
	}
}
