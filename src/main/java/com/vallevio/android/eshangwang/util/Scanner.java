package com.vallevio.android.eshangwang.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

/**
 * 定时扫描周围的wifi热点. 打开(setOn)且未暂停(resume)时每隔一段时间扫描一次,
 * 结果由界面自己的广播接收器(SCAN_RESULTS_AVAILABLE_ACTION)接收.
 */
public class Scanner extends Handler {
	private static final int MSG_SCAN = 0;
	private static final int SCAN_INTERVAL = 10000;

	private final WifiManager mWifiManager;
	private boolean mOn = false;
	private boolean mResumed = false;

	public Scanner(Context ctx) {
		mWifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void setOn() {
		mOn = true;
		update();
	}

	public void setOff() {
		mOn = false;
		update();
	}

	public void resume() {
		mResumed = true;
		update();
	}

	public void pause() {
		mResumed = false;
		update();
	}

	private void update() {
		removeMessages(MSG_SCAN);
		if (mOn && mResumed) {
			sendEmptyMessage(MSG_SCAN);
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (mOn && mResumed) {
			mWifiManager.startScan();
			sendEmptyMessageDelayed(MSG_SCAN, SCAN_INTERVAL);
		}
	}
}
