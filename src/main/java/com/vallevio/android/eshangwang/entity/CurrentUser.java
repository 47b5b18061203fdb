/*
 * Keeps the signed-in user's id, token, platform and login and expiry times in one shared
 * instance, stored as a single JSON string in preferences under one key. The constructor loads
 * that string once. The setters change only the in-memory copy until saveUser writes it back.
 * removeUser clears both the stored string and the fields. A user counts as valid exactly when a
 * user id is held.
 */
package com.vallevio.android.eshangwang.entity;

import android.content.Context;

import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.helper.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser {

	private static final String JSON_USER_ID = "userId";
	private static final String JSON_TOKEN = "rememberToken";
	private static final String JSON_PLATFORM = "platform";
	private static final String JSON_LOGINED_AT = "loginedAt";
	private static final String JSON_EXPIRED_AT = "expiredAt";

	/**
	 * Created on the first getCurrentUser call, so its Prefs is built from that first Context and
	 * later contexts are ignored.
	 */
	private static CurrentUser sCurrentUser;
	private Prefs mPrefs;

	private String mUserId;
	private String mToken;
	private String mPlatform;
	private long mLoginedAt;
	private long mExpiredAt;

	
	public static CurrentUser getCurrentUser(Context context) {
		if (sCurrentUser == null) {
			sCurrentUser = new CurrentUser(context);
		}
		return sCurrentUser;
	}
	
	private CurrentUser(Context context) {
		mPrefs = new Prefs(context);
		
		try {
			loadUser();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * An empty stored string means no user, and the fields keep their defaults (null and 0).
	 * Fields are assigned in order, so a JSONException partway through leaves the earlier ones
	 * set; the constructor only logs it.
	 */
	private void loadUser() throws JSONException {
		String data = mPrefs.getString(PrefsConstants.PREF_CURRENT_USER, "");
		if (!"".equals(data)) {
			JSONObject json = new JSONObject(data);
			mUserId = json.getString(JSON_USER_ID);
			mToken = json.getString(JSON_TOKEN);
			mPlatform = json.getString(JSON_PLATFORM);
			mLoginedAt = json.getLong(JSON_LOGINED_AT);
			mExpiredAt = json.getLong(JSON_EXPIRED_AT);
		}		
	}
	public boolean isValid() {
		// Only the user id is checked; the token and expiry time play no part.
		return null != mUserId;
	}

	public void removeUser() {
		// Storing the empty string makes a later loadUser treat the user as absent.
		mPrefs.setString(PrefsConstants.PREF_CURRENT_USER, "");
		mUserId = null;
		mToken = null;
		mPlatform = null;
		mLoginedAt = -1;
		mExpiredAt = -1;
	}
	/**
	 * Persists whatever the setters last put in memory, so call it after setting the fields that
	 * must survive a restart.
	 */
	public void saveUser() throws JSONException {
		mPrefs.setString(PrefsConstants.PREF_CURRENT_USER, toJSON().toString());
	}
	private JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_USER_ID, mUserId);
		json.put(JSON_TOKEN, mToken);
		json.put(JSON_PLATFORM, mPlatform);
		json.put(JSON_LOGINED_AT, mLoginedAt);
		json.put(JSON_EXPIRED_AT, mExpiredAt);
		return json;
		
	}

	@Override
	public String toString() {
		return mUserId;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getToken() {
		return mToken;
	}

	public String getPlatform() {
		return mPlatform;
	}

	public long getLoginedAt() {
		return mLoginedAt;
	}

	public long getExpiredAt() {
		return mExpiredAt;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setLoginedAt(long loginedAt) {
		mLoginedAt = loginedAt;
	}

	public void setExpiredAt(long expiredAt) {
		mExpiredAt = expiredAt;
	}


	
	
}
