/*
 * Holds process-wide state shared by every service subclass: the context, preferences, device IMEI
 * and IMSI, a cached thread pool and an HTTP helper. All of these are static and are filled by the
 * first constructor that finds them unset, so later constructors reuse that first context.
 * Subclasses read user and client identity through the getters here. They report results to
 * callers through the sendMessage overloads, which tolerate a null handler.
 */
package com.vallevio.android.eshangwang.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.pelsabex.android.sdk.http.HttpRequester;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.util.AndroidUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import portal.parse.PortalUtils;

public class BaseService {

	protected static Context mContext;
	protected static Prefs mPrefs;
	protected static String imei;
	protected static String imsi;
	protected static ExecutorService executor;
	protected static HttpRequester httpHelper;
	private static String clientID = "";

	public BaseService(Context ctx) {
		if (mContext == null) {
			mContext = ctx;
		}
		if (mPrefs == null) {
			mPrefs = new Prefs(ctx);
		}
		// IMEI and IMSI are both read again whenever either one is blank, not only on the first
		// construction.
		if (PortalUtils.isBlank(imei) || PortalUtils.isBlank(imsi)) {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		}

		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		if (httpHelper == null) {
			httpHelper = new HttpRequester(ctx);
		}

		// This local shadows the static field. The static is overwritten only when the stored
		// value is non-blank, so a blank preference never clears an id that is already cached.
		String clientID = mPrefs
				.getString(PrefsConstants.PREF_CLIENT_ID, "");
		if (!PortalUtils.isBlank(clientID)) {
			BaseService.clientID = clientID;
		}
	}

	public String getClientID() {
		// While the cached id is blank, preferences are read again on each call. An id stored
		// after construction is therefore still returned, though it is not cached here.
		return !PortalUtils.isBlank(clientID) ? clientID : mPrefs.getString(
				PrefsConstants.PREF_CLIENT_ID, "");
	}

	public String getUserPlat() {
		return CurrentUser.getCurrentUser(mContext).getPlatform();
	}

	public String getUserOpenid() {
		Platform platform = ShareSDK.getPlatform(mContext, getUserPlat());
		return platform.isValid() ? platform.getDb().getUserId() : "";
	}

	public String getUserUnionid() {
		String plat = getUserPlat();
		// A unionid is looked up only when the current user's platform is Wechat. Every other
		// platform, and an invalid session, yields an empty string.
		if ("Wechat".equals((plat))) {
			Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
			if (wechat.isValid()) {
				return wechat.getDb().get("unionid");
			}
		}
		return "";
	}

	protected String getUserID() {
		return CurrentUser.getCurrentUser(mContext).getUserId();
	}

	protected String getPv() {
		return "1.0";
	}

	protected int getVersionCode() {
		return AndroidUtil.getPackageVersionCode(mContext,
				mContext.getPackageName());
	}

	public HashMap<String, Object> getInitParamMap() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("clientID", getClientID());
		paramsMap.put("userID", getUserID());
		paramsMap.put("pv", getPv());
		return paramsMap;
	}

	public void sendMessage(Handler handler, int what, Object response) {
		// Messages to a null handler are dropped without error; response becomes the message's
		// obj.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, response);
			msg.sendToTarget();
		}
	}

	public void sendMessage(Handler handler, Object response) {
		sendMessage(handler, 0, response);
	}

	public void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public boolean isValidUser() {
		return CurrentUser.getCurrentUser(mContext).isValid();
	}
}
