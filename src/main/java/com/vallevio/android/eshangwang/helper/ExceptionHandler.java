/*
 * Installs as a thread's uncaught-exception handler that turns a crash into a text report and then
 * ends the process. The constructor resolves and creates a "logs" folder and stores its path in a
 * static field, so the most recently built instance decides where every report goes. When a crash
 * arrives, uncaughtException builds the report, logs it, writes it to a timestamped file there and
 * exits.
 */
package com.vallevio.android.eshangwang.helper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.vallevio.android.eshangwang.util.AndroidUtil;
import com.vallevio.android.eshangwang.util.StorageUtils;
import com.vallevio.android.eshangwang.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Context ctx;
	private static String storePath = null;
	private static String prefix = "donkeiwifi_crash_";
	private static String subfix = "err";
	
	public ExceptionHandler(Context context) {
		ctx = context;
		
		// The folder is created once here, so a crash handled later does not have to create it;
		// the result of mkdirs is not checked.
		File logs = new File(StorageUtils.getFilesDirectory(context,"pelsabex"), "logs");
		if (!logs.exists()) {
			logs.mkdirs();
		}
		storePath = logs.getAbsolutePath();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String stacktrace = "";
			stacktrace += "Version: " +AndroidUtil.getPackageVersion(this.ctx, this.ctx.getPackageName()) + "\n";	    
			stacktrace += "Release: " + Build.VERSION.RELEASE + "\n";
			stacktrace += "SDK: " + Build.VERSION.SDK_INT + "\n";
			stacktrace += "Model: " +	Build.MODEL + "\n";
			stacktrace += "Cause: " + ex.getCause() + "\n";
			stacktrace += "Message: " + "\n";
			stacktrace += ex.getMessage() + "\n"; 
			stacktrace += Log.getStackTraceString(ex) ;
			com.vallevio.android.eshangwang.util.Log.e(stacktrace);	

			// The file name is the prefix, a 14-digit local time down to the second, then ".err";
			// two crashes within the same second get the same name.
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String filename = storePath + File.separator + prefix + time + "." + subfix;
			Util.write2File(filename, stacktrace);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The process ends with status 10 whether or not the report was saved.
		System.exit(10);
	}
}
