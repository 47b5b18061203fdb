package com.vallevio.android.eshangwang.util;

/**
 * 应用日志，统一使用一个TAG.
 */
public class Log {
	private static final String TAG = "eshangwang";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
