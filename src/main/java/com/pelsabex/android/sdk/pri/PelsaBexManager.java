/*
 * Keeps one process-wide manager that stores the app key, starts and binds a background
 * PelsaBexService, and forwards listener registrations and connection commands to that service.
 * The first getInstance call with a non-null key writes the key to preferences, then starts and
 * binds the service. ServiceConnectionImpl later fills pelsaBexService and pushes the listener
 * list to it. Every static entry point first checks isInitialized. Commands that need the service
 * do nothing while it is unbound. Scan and status listeners are instead delivered by background
 * threads that wait for the binding. destroy unbinds, stops the service and drops the instance, so
 * the next getInstance builds a fresh one.
 */
package com.pelsabex.android.sdk.pri;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.ScanResultListener;
import com.pelsabex.android.sdk.pub.WifiDisconnectedListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;
import com.pelsabex.android.sdk.service.PelsaBexService;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.RootDetector;
import portal.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class PelsaBexManager {
    private static String TAG = PelsaBexManager.class.getSimpleName();
    /**
     * Set only by getInstance and cleared only by destroy; every static method reaches the
     * manager's state through it.
     */
    private static PelsaBexManager instance = null;
    private PrefStore prefsStore = null;
    /**
     * Package-visible so ServiceConnectionImpl can assign it and the registrar threads can poll
     * it; stays null until onServiceConnected runs.
     */
    PelsaBexService pelsaBexService = null;
    /**
     * Untyped list of WifiServiceListener, so connect casts each element; add and remove pass the
     * whole list to the service again through notifyWifiServiceListeners.
     */
    private List wifiServiceListeners = new ArrayList();
    /**
     * Kept here rather than sent straight to the service, so a registrar thread started before
     * binding can deliver the latest value once the service appears.
     */
    ScanResultListener scanResultListener = null;
    IWifiStatusDetailListener statusDetailListener = null;
    /**
     * Built eagerly around this manager; the constructor sets it to null when no key is given, and
     * destroy uses that null to skip unbinding and stopping.
     */
    private ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

    private PelsaBexManager(Context context, String appKey) {
        prefsStore = new PrefStore(context);

        if (appKey != null) {
            prefsStore.putString(PrefKeys.appIdKey, appKey);
            Intent intent = new Intent(context, PelsaBexService.class);
            // Starting the service as well as binding it keeps it running after unbind until
            // destroy calls stopService.
            context.startService(intent);
            // Binding through the application context ties the connection to the application
            // rather than to the caller's context; destroy unbinds through the same context.
            // BIND_AUTO_CREATE creates the service if it is not running.
            context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // With no key the instance still exists, but no service is ever bound, so every
            // service-dependent call becomes a no-op until destroy.
            serviceConnection = null;
            Log.e(TAG, "请先调用DonkeyWiFi.initContext(context,appId) 初始化SDK！");
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Once an instance
     * exists, the context and key arguments are ignored, even when the first call passed a null
     * key.
     */
    public synchronized static PelsaBexManager getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new PelsaBexManager(context, appKey);
        }
        return instance;
    }

    /**
     * Unlike the other entry points, this does not go through isInitialized, so a call before
     * initialization returns without logging. The null listener is pushed to the service through a
     * registrar thread.
     */
    public static void clearScanResultListener() {
        if (instance != null) {
            instance.scanResultListener = null;
            instance.registerScanResultListener();
        }
    }

    /**
     * The scan mode is passed straight to the service and not kept here, so a call made before
     * binding has no effect.
     */
    public static void setScanMode(int scanMode) {
        if (isInitialized() && instance.pelsaBexService != null) {
            instance.pelsaBexService.updateMaxDuration(scanMode);
        }
    }

    public static void destroy(Context context) {
        // When no instance exists, isInitialized logs an error and the instance field is set to
        // null anyway.
        if (isInitialized()) {
            if (instance.serviceConnection != null) {
                context.getApplicationContext().unbindService(instance.serviceConnection);
            }
            if (instance.serviceConnection != null) {
                context.stopService(new Intent(context, PelsaBexService.class));
            }
        }
        instance = null;
    }

    public static void setScanResultListener(ScanResultListener listener) {
        // Each call starts a new registrar thread; the thread reads the field when the service
        // becomes available, so the most recent listener is the one delivered.
        if (isInitialized()) {
            instance.scanResultListener = listener;
            instance.registerScanResultListener();
        }
    }

    public static void setStatusDetailListener(IWifiStatusDetailListener listener) {
        if (isInitialized()) {
            instance.statusDetailListener = listener;
            instance.registerStatusDetailListener();
        }
    }

    public static void setWifiDisconnectedListener(WifiDisconnectedListener wifiDisconnectedListener) {
        // The listener is not stored on the manager, so a call before binding is lost rather than
        // delivered later.
        if (isInitialized() && instance.pelsaBexService != null) {
            instance.pelsaBexService.setWifiDisconnectedListener(wifiDisconnectedListener);
        }
    }

    public static void addWifiServiceListener(WifiServiceListener wifiServiceListener) {
        if (isInitialized()) {
            instance.wifiServiceListeners.add(wifiServiceListener);
            // The whole list is pushed again, so the service receives the new member as soon as it
            // is bound.
            instance.notifyWifiServiceListeners();
        }
    }

    public static void clearWifiServiceListeners() {
        if (isInitialized()) {
            instance.wifiServiceListeners.clear();
        }
    }

    /**
     * Chooses the action from the RootDetector connection state. INITIAL asks the service to
     * connect with a null ssid, and AUTHENTICATED disconnects. Any other state does nothing,
     * because the switch has no default.
     */
    public static void toggleConnection(Context context) {
        if (isInitialized()) {
            switch (RootDetector.getInstance(context).connectionState) {
                case INITIAL:
                    if (instance.pelsaBexService != null) {
                        instance.pelsaBexService.requestConnection(null);
                    }
                    break;
                case AUTHENTICATED:
                    if (instance.pelsaBexService != null) {
                        instance.pelsaBexService.disconnect();
                    }
                    break;
            }
        }
    }

    /**
     * Same state switch as toggleConnection, but passes the given ssid. Any other state reports
     * failure 1009 with a busy message to every registered listener instead of ignoring the call.
     */
    public static void connect(Context context, String ssid) {
        if (isInitialized()) {
            switch (RootDetector.getInstance(context).connectionState) {
                case INITIAL:
                    if (instance.pelsaBexService != null) {
                        instance.pelsaBexService.requestConnection(ssid);
                    }
                    break;
                case AUTHENTICATED:
                    if (instance.pelsaBexService != null) {
                        instance.pelsaBexService.disconnect();
                    }
                    break;
                default:
                    if (instance.wifiServiceListeners != null) {
                        for (int i = 0; i < instance.wifiServiceListeners.size(); i++) {
                            WifiServiceListener listener = (WifiServiceListener) instance.wifiServiceListeners.get(i);
                            listener.onRequestWifiServiceFailed(1009, "系统正在处理中，请稍候！");
                        }
                    }
                    break;
            }
        }
    }

    public static void removeWifiServiceListener(WifiServiceListener wifiServiceListener) {
        if (isInitialized()) {
            instance.wifiServiceListeners.remove(wifiServiceListener);
            instance.notifyWifiServiceListeners();
        }
    }

    public static void disconnect() {
        if (isInitialized() && instance.pelsaBexService != null) {
            instance.pelsaBexService.disconnect();
        }
    }

    /**
     * Works without an instance: a fresh PrefStore writes the value under
     * PrefKeys.appCurrentUserIdKey, not under the appIdKey used by the constructor.
     */
    public static void saveAppKey(Context context, String key) {
        final PrefStore prefStore = new PrefStore(context);
        prefStore.putString(PrefKeys.appCurrentUserIdKey, key);
    }

    public static void clearWifiDisconnectedListener() {
        if (isInitialized() && instance.pelsaBexService != null) {
            instance.pelsaBexService.setWifiDisconnectedListener(null);
        }
    }

    public static void clearStatusDetailListener() {
        if (isInitialized()) {
            instance.statusDetailListener = null;
            instance.registerStatusDetailListener();
        }
    }

    /**
     * Logs an error each time it finds no instance, so every guarded call made before getInstance,
     * or after destroy, leaves a log line.
     */
    private static boolean isInitialized() {
        boolean flag = true;
        if (instance == null) {
            flag = false;
            Log.e(TAG, "请先调用DonkeyWiFi.initContext(context,appKey) 初始化SDK！");
        }
        return flag;
    }

    /**
     * notify wifi service
     */
    final void notifyWifiServiceListeners() {
        // While unbound the list is not sent here; ServiceConnectionImpl calls this again after
        // binding, so no listener added earlier is skipped.
        if (pelsaBexService != null) {
            pelsaBexService.setWifiServiceListeners(wifiServiceListeners);
        }
    }


    /**
     * Runs on its own thread because the registrar may sleep for up to ten seconds waiting for the
     * service to bind.
     */
    private void registerScanResultListener() {
        (new Thread(new ScanListenerRegistrar(this)))
                .start();
    }

    private void registerStatusDetailListener() {
        (new Thread(new StatusListenerRegistrar(this)))
                .start();
    }
}
