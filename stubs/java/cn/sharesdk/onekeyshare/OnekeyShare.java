/*
 * Stand-in for ShareSDK's share screen (cn.sharesdk.onekeyshare.OnekeyShare). Plain stand-in: show
 * lets the user pick a platform in a dialog and reports onComplete with it to the callback (onCancel
 * when the dialog is dismissed without a choice).
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {
	private static final String[] PLATFORMS = { Wechat.NAME, QQ.NAME };

	private String title;
	private String text;
	private String titleUrl;
	private String site;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(new String[] { "微信", "QQ" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Platform plat = ShareSDK.getPlatform(context, PLATFORMS[which]);
						HashMap<String, Object> res = new HashMap<String, Object>();
						res.put("text", text);
						res.put("url", titleUrl);
						res.put("site", site);
						if (callback != null) {
							callback.onComplete(plat, Platform.ACTION_SHARE, res);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel(null, Platform.ACTION_SHARE);
						}
					}
				})
				.show();
	}
}
