package com.pelsabex.android.sdk.net;

import android.content.Context;

/**
 * Logging facade; output is disabled, so all logging methods are no-ops.
 */
public final class Logger
{
    
	public static Context context;
    private static boolean debugEnabled = false;
    private static boolean infoEnabled = false;
    private static boolean warnEnabled = false;
    private static boolean errorEnabled = false;
    
    private static String prefix = "";
    private static String suffix = "";
	private static String levelDebug = "DEBUG";
	private static String levelInfo = "INFO ";
	private static String levelWarn = "WARN ";
	private static String levelError = "ERROR";
	private static String levelTrace = "TRACE";
	private static String tag = "HOTSPOTSDK";

	static {
		RootDetector.init();
	}
	
	public static void logException(Exception exception) {
	}
	
	public static void logInfo(String message) {
    }
	
	public static void logDebug(String message) {
    }
	
	public static void logWarn(String message) {
    }
	
	public static void logError(String message) {
    }
	
	public static void logTrace(String message) {
    }
	
	public static void logVerbose(String message) {
    }
}
