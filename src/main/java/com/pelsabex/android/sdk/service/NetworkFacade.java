/*
 * Gives the service one object for several jobs: Wi-Fi and mobile data control, portal login and
 * logout, supported-network lookups, IP lookup and server API calls. Each method forwards to one
 * of five helpers, all built in the constructor from the same Context. Apart from those helpers it
 * keeps no state. Async results come back through the Handler the caller passes in, while boolean
 * and query methods return the helper's answer directly.
 */
package com.pelsabex.android.sdk.service;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.service.network.IpLookupLauncher;
import com.pelsabex.android.sdk.service.network.NetworkController;
import com.pelsabex.android.sdk.service.network.WlanService;
import com.pelsabex.android.sdk.service.network.WlanSupportDao;

import java.util.List;

public class NetworkFacade {
    /**
     * Answers Wi-Fi and mobile data queries, toggles mobile data, holds the Wi-Fi lock, scans and
     * runs the route keeper.
     */
    private NetworkController wifiController;
    /**
     * Does portal login and logout, network checks and the per-SSID timeout alarms.
     */
    private WlanService wlanService;
    private IpLookupLauncher ipLookupLauncher;
    private WlanSupportDao wlanSupportDao;
    /**
     * Makes the server calls: auth, account start, stop, request, renew and release, session,
     * heartbeat and SDK init.
     */
    private SdkApiClient apiClient;

    public NetworkFacade(Context context) {
        this.wifiController = new NetworkController(context);
        this.wlanService = new WlanService(context);
        this.ipLookupLauncher = new IpLookupLauncher(context);
        this.wlanSupportDao = new WlanSupportDao(context);
        this.apiClient = new SdkApiClient(context);
    }

    public String getCurrentLocation() {
        return this.apiClient.getCurrentLocation();
    }

    public void checkByDelay(long delay, Handler handler, boolean... options) {
        this.wlanService.checkByDelay(delay, handler, options);
    }

    public void acquireWifiLock(Context context) {
        this.wifiController.acquireWifiLock(context);
    }

    public void checkNetworkStatus(Handler handler) {
        Logger.logInfo("check network status");
        // Same as checkByDelay with zero delay and no options.
        this.wlanService.checkByDelay(0L, handler, new boolean[0]);
    }

    public void cancelTimeoutAlarm(String ssid) {
        this.wlanService.cancelTimeoutAlarm(ssid);
    }

    public void scheduleTimeoutAlarm(String ssid, int duration) {
        this.wlanService.scheduleTimeoutAlarm(ssid, duration);
    }

    /**
     * CommandHandler calls this for pushed renewals with SdkConfig.pushedRenewType and the pushed
     * duration, replying to mainHandler.
     */
    public void renewAccount(String ssid, int type, int duration, Handler handler) {
        this.apiClient.renewAccount(ssid, type, duration, handler);
    }

    public void getSession(String ssid, Handler handler) {
        this.apiClient.getSession(ssid, handler);
    }

    /**
     * ConnectRetryTask calls this once mobile data is connected, passing the service's
     * taskHandler.
     */
    public void requestAccount(String ssid, int type, Handler handler) {
        this.apiClient.requestAccount(ssid, type, handler);
    }

    public void scheduleOfflineTask(String taskId, String ssid, String logoutUrl, Handler handler) {
        // Runs the logout straight away through wlanService.doLogout; the outcome goes to the
        // given handler.
        this.wlanService.doLogout(taskId, ssid, logoutUrl, handler);
    }

    public void authenticate(String ssid, String province, String loginUrl, String username, String password, Handler handler) {
        this.wlanService.authenticate(ssid, province, loginUrl, username, password, handler);
    }

    public void logoutFinish(String taskId, boolean result) {
        this.apiClient.logoutFinish(taskId, result);
    }

    public void setMobileDataEnabled(boolean enabled) {
        this.wifiController.setMobileDataEnabled(enabled);
    }

    public boolean doAppAuth(int type, Handler handler) {
        return this.apiClient.doAppAuth(1, handler);
    }

    /**
     * Callers in this package treat the result as possibly null or empty before they use it.
     */
    public String getSsid() {
        return this.wifiController.getCurrentSsid();
    }

    public void releaseWifiLock(Context context) {
        // Static call; the Context passed in selects the lock to release.
        NetworkController.releaseWifiLock(context);
    }

    public void initSdk(Handler handler) {
        this.apiClient.initSdk(handler);
    }

    public boolean logoutWithSavedUrl(String ssid) {
        // Static and synchronous. OfflineWifiCheckTask turns the boolean into message 1001 for
        // true or 1005 for false.
        return WlanService.logoutWithSavedUrl(ssid);
    }

    public void startAccount(String ssid, int type, Handler handler) {
        this.apiClient.startAccount(ssid, type, handler);
    }

    public NetworkInfo getNetworkInfo() {
        return this.wifiController.getActiveNetworkInfo();
    }

    public boolean startHeartBeat(Handler handler) {
        return this.apiClient.startHeartBeat(handler);
    }

    /**
     * EventHandler uses this to decide whether to run a network check or portal authentication for
     * the current SSID.
     */
    public boolean isSupported(String ssid) {
        return this.wlanSupportDao.isSupported(ssid);
    }

    public void stopAccount(String ssid, int type, Handler handler) {
        this.apiClient.stopAccount(ssid, type, handler);
    }

    public boolean isWifiEnabled() {
        return this.wifiController.isWifiEnabled();
    }

    public void releaseAccount(String ssid, int type, Handler handler) {
        this.apiClient.releaseAccount(type, handler);
    }

    public boolean isConnected() {
        return this.wifiController.isWifiConnected();
    }

    public void startWifiScan() {
        this.wifiController.startWifiScan();
    }

    public List getScanResults() {
        // Returns a raw List exactly as the controller gives it.
        return this.wifiController.getScanResults();
    }

    public boolean isBackgroundDataEnabled() {
        return this.wifiController.isBackgroundDataEnabled();
    }

    public boolean isMobileDataEnabled() {
        return this.wifiController.isMobileDataEnabled();
    }

    public void startRouteKeeper() {
        this.wifiController.startRouteKeeper();
    }

    public void stopRouteKeeper() {
        this.wifiController.stopRouteKeeper();
    }

    public boolean isMobileConnected() {
        return this.wifiController.isMobileConnected();
    }

    public void openDatabase() {
        // Opens the supported-network store that isSupported reads; closeDatabase below closes the
        // same store.
        this.wlanSupportDao.openDatabase();
    }

    public void closeDatabase() {
        this.wlanSupportDao.closeDatabase();
    }

    public void lookupIp() {
        this.ipLookupLauncher.lookupIp();
    }
}
