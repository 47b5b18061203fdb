/*
 * Stand-in for the offer-wall service's entry (com.pelvorix.DevInit), an ad service that is not
 * served here. Plain stand-in: keeps the current user id and opens a plain offer-wall dialog for that
 * user (the service's offers can't be had, so the list is empty).
 */
package com.pelvorix;

import android.app.AlertDialog;
import android.content.Context;

public class DevInit {
	private static final String PREFS = "devinit_standin";

	/** Called on a worker thread after the app's login. */
	public static void setCurrentUserID(Context context, String userId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
	}

	public static void showOffers(Context context) {
		String userId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("userId", "");
		new AlertDialog.Builder(context)
				.setTitle("积分墙")
				.setMessage("用户：" + userId + "\n暂无可做的任务")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
