package com.pelsabex.android.sdk.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.task.DelayTask;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK 的共享状态（进程内唯一）及设备信息
 */
public class RootDetector {

    private static RootDetector instance = null;

    public RequestAccountResponse accountResponse;
    public HashMap loginInfo = null;
    public String currentSsid = null;
    public WifiManager.WifiLock wifiLock = null;
    public PowerManager.WakeLock wakeLock = null;
    public HashMap<Integer, DelayTask> tasks = null;

    public ConnectionState connectionState = ConnectionState.INITIAL;
    public AtomicBoolean initLock = null;
    public AtomicBoolean requestLock = null;
    public boolean enabled = true;

    public int loginMode = 1;

    public String rememberToken = null;
    public boolean checkRunning = false;

    public int loginStep = 0;


    public RootDetector(Context context) {
        init(context);
    }

    public static synchronized RootDetector getInstance(Context context) {
        if (instance == null) {
            instance = new RootDetector(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void init(Context context) {
        this.loginInfo = new HashMap();
        this.tasks = new HashMap<Integer, DelayTask>();
        new ConcurrentLinkedQueue();
        this.initLock = new AtomicBoolean(false);
        this.requestLock = new AtomicBoolean(false);
        Logger.context = context;
    }

    public static void init() {
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void notifyMessage(Context context, String message) {
        Logger.logInfo(message);
    }

    public static void recordMessage(Context context, String message) {
        Logger.logWarn(message);
    }
}
