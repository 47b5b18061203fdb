package com.vallevio.android.eshangwang;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.pelsabex.android.sdk.PelsaBex;
import com.vallevio.android.eshangwang.util.AndroidUtil;
import com.vallevio.android.eshangwang.util.Util;

/**
 * 应用启动时: 设置线程异常捕获(写崩溃日志), 初始化ShareSDK, 以manifest中的appId初始化热点SDK.
 */
public class EShangWangApplication extends Application {

	public static final String META_PELSABEX_APPID = "PELSABEX_APPID";

	@Override
	public void onCreate() {
		super.onCreate();
		Util.setThreadHandler(this);
		ShareSDK.initSDK(this);
		PelsaBex.initContext(this, AndroidUtil.getMetaDataValue(this, META_PELSABEX_APPID));
	}
}
