/*
 * Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform), a sign-in service that is not
 * served here. Plain stand-in: showUser signs in as a stable user of that platform on this device (an
 * id kept in preferences, plus a unionid for Wechat) and calls the listener back on the main thread;
 * the session is valid from then until removeAccount.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean sso = true;

	public Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Whether sign-in goes through the platform's own app (the stand-in signs in the same way either way). */
	public void SSOSetting(boolean sso) {
		this.sso = sso;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return name != null && db.isValid();
	}

	public void removeAccount() {
		db.setValid(false);
	}

	/** Signs in (user == null: the device's own user of this platform) and reports its user info. */
	public void showUser(String user) {
		if (db.getUserId().length() == 0) {
			db.put("userId", UUID.randomUUID().toString().replace("-", ""));
			if ("Wechat".equals(name)) {
				db.put("unionid", UUID.randomUUID().toString().replace("-", ""));
			}
		}
		db.setValid(true);
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", name + "用户");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}
