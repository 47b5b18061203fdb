/*
 * Static facade over PelsaBexManager. Each public method forwards to one static manager method and
 * adds no logic or state of its own. A host app initializes it with a Context and app ID, then
 * registers callbacks for service results, scan results, status detail and disconnection. It then
 * asks for a connection, either automatically or by SSID, and later stops it. Listeners go
 * straight to the manager's static setters, so they stay registered until cleared there, and most
 * methods here ignore their Context argument.
 */
package com.pelsabex.android.sdk;

import android.content.Context;

import com.pelsabex.android.sdk.pri.PelsaBexManager;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.ScanResultListener;
import com.pelsabex.android.sdk.pub.WifiDisconnectedListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;

public class PelsaBex {

    /**
     * 初始化DonkeyWifi,设置context
     *
     * @param context
     * @param appID
     */
    public static void initContext(Context context,String appID) {
        // The returned manager is discarded, so this call matters only for its effect of building
        // the manager from this context and appID.
        PelsaBexManager.getInstance(context, appID);
    }

    /**
     * 销毁
     *
     * @param context
     */
    public static void destoryService(Context context) {
        PelsaBexManager.destroy(context);
    }

    /**
     * 注册wifi服务返回监听
     *
     * @param context
     * @param listener
     */
    public static void registerWifiServiceCallback(Context context, WifiServiceListener listener) {
        // The context is not forwarded. The listener goes into the manager's static state, which
        // the remove and clear methods below act on.
        PelsaBexManager.addWifiServiceListener(listener);
    }

    /**
     * 取消wifi服务注册回调监听
     *
     * @param context
     * @param listener
     */
    public static void unregisterWifiServiceCallback(Context context, WifiServiceListener listener) {
        PelsaBexManager.removeWifiServiceListener(listener);
    }

    /**
     * 取消所有wifi服务注册监听
     *
     * @param context
     */
    public static void unregisterAllWifiServiceCallback(Context context) {
        PelsaBexManager.clearWifiServiceListeners();
    }

    /**
     * 注册wifi扫描返回监听
     *
     * @param context
     * @param listener
     */
    public static void registerWifiScanCallback(Context context, ScanResultListener listener) {
        // The unregister methods for scan, status-detail and disconnect callbacks take no
        // listener, so they clear whatever is currently set rather than a specific listener.
        PelsaBexManager.setScanResultListener(listener);
    }

    /**
     * 注册wifi状态回调监听
     *
     * @param context
     * @param listener
     */
    public static void registerWifiStatusDetailCallback(Context context, IWifiStatusDetailListener listener) {
        PelsaBexManager.setStatusDetailListener(listener);
    }

    /**
     * 取消wifi扫描注册监听
     *
     * @param context
     */
    public static void unregisterWifiScanCallback(Context context) {
        PelsaBexManager.clearScanResultListener();
    }

    /**
     * 取消wifi状态注册监听
     *
     * @param context
     */
    public static void unregisterWifiStatusDetailCallback(Context context) {
        PelsaBexManager.clearStatusDetailListener();
    }

    /**
     * 注册wifi连接关闭监听
     *
     * @param context
     * @param listener
     */
    public static void registerWifiDisconnectedCallback(Context context, WifiDisconnectedListener listener) {
        PelsaBexManager.setWifiDisconnectedListener(listener);
    }

    /**
     * 取消wifi关闭监听
     *
     * @param context
     */
    public static void unregisterWifiDisconnectedCallback(Context context) {
        PelsaBexManager.clearWifiDisconnectedListener();
    }

    /**
     * 请求自动连接wifi服务
     *
     * @param context
     */
    public static void requestWifiService(Context context) {
        // Without an SSID this calls toggleConnection, while the overload below calls connect with
        // the given SSID.
        PelsaBexManager.toggleConnection(context);
    }

    /**
     * 通过ssid请求连接wifi服务
     *
     * @param context
     * @param ssid
     */
    public static void requestWifiService(Context context, String ssid) {
        PelsaBexManager.connect(context, ssid);
    }

    /**
     * 设置最大连接时间
     *
     * @param minutes
     */
    public static void setMaxDuration(int minutes) {
        // Minutes are converted to seconds before reaching the manager, so 5 gives 300. The int
        // product overflows above 35,791,394 minutes: 35,791,395 * 60 wraps to a negative value.
        PelsaBexManager.setScanMode(minutes * 60);
    }

    /**
     * 设置当前用户名
     *
     * @param context
     * @param userId
     */
    public static void setCurrentUserId(Context context, String userId) {
        PelsaBexManager.saveAppKey(context, userId);
    }

    /**
     * 取消wifi服务
     *
     * @param context
     */
    public static void stopWifiService(Context context) {
        // Unlike destoryService, this goes through disconnect and hands no context to the manager.
        PelsaBexManager.disconnect();
    }
}
