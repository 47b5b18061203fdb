/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), a sign-in and share service
 * that is not served here. Plain stand-in: only the calls the app makes.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	public static void initSDK(Context context) {
		// nothing to set up: the stand-in keeps its sessions in the app's preferences
	}

	/** The platform of that name; an unknown or null name gives a platform that is never signed in. */
	public static Platform getPlatform(Context context, String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		return new Platform(context, name);
	}
}
