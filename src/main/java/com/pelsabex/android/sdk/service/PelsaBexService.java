/*
 * An Android service that runs a portal Wi-Fi login. It chooses an SSID, checks whether the
 * network is connected and needs further authentication, logs in with a fetched account or stored
 * credentials, and reports each result to registered listeners. Login progress is shared through
 * the object returned by RootDetector.getInstance(context), and its loginStep, loginMode and
 * connectionState fields steer most branches here. Replies travel through four Handlers built with
 * this service, and the static helpers let those handlers reach private members. onCreate must run
 * before any other method, because it assigns context, networkFacade, sessionStore and
 * wifiConnector.
 */
package com.pelsabex.android.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.pelsabex.android.sdk.config.ActionNames;
import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.LoginState;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.net.WakeLockHelper;
import com.pelsabex.android.sdk.policy.Policy;
import com.pelsabex.android.sdk.policy.PolicyFactory;
import com.pelsabex.android.sdk.pri.TaskQueue;
import com.pelsabex.android.sdk.pri.request.RequestAccountRequest;
import com.pelsabex.android.sdk.task.TaskScheduler;
import com.pelsabex.android.sdk.wifi.WifiConnector;
import com.pelsabex.android.sdk.pri.bean.LastTask;
import com.pelsabex.android.sdk.pri.bean.Online;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.ScanResultListener;
import com.pelsabex.android.sdk.pub.WifiDisconnectedListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;

import portal.prefs.PrefStore;
import portal.parse.PortalUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PelsaBexService extends Service
{
  PrefStore preferenceStore;
  Context context;
  SessionStore sessionStore;
  private ReceiverRegistrar receiverRegistrar;
  NetworkFacade networkFacade;
  WifiConnector wifiConnector;
  private PowerManager.WakeLock wakeLock;
  /**
   * Set by setWifiServiceListeners. Every notify loop checks it for null first, so while it is
   * null all request, renew and stop results are dropped without error.
   */
  List wifiServiceListeners = null;
  ScanResultListener scanResultListener = null;
  WifiDisconnectedListener wifiDisconnectedListener = null;
  private IWifiStatusDetailListener statusDetailListener = null;
  /**
   * Guards acquireWakeLock and releaseWakeLock, so a repeated call to either one does nothing.
   */
  AtomicBoolean wakeLockHeld = new AtomicBoolean(false);
  /**
   * True while a WifiScanLoop thread started by setScanResultListener should run; getAndSet makes
   * repeated starts and stops no-ops.
   */
  AtomicBoolean scanning = new AtomicBoolean(false);
  private Thread scanThread = null;
  /**
   * Each handler keeps a reference back to this service. The handler passed with a networkFacade
   * call decides which class processes the reply.
   */
  Handler mainHandler = new MainHandler(this);
  Handler networkCheckHandler = new NetworkCheckHandler(this);
  Handler taskHandler = new CommandHandler(this);
  Handler callbackHandler = new EventHandler(this);

  public PelsaBexService()
  {
    new LastTask();
  }

  /**
   * Does nothing until setStatusDetailListener has supplied a listener, so statuses posted before
   * that are lost rather than queued.
   */
  private void postStatusMessage(int stateCode, String description) {
    if (this.statusDetailListener != null)
      this.statusDetailListener.onPostMessage(stateCode, description);
  }

  /**
   * Static bridge that lets the handler classes reach the private postStatusMessage.
   */
  static void dispatchStatusMessage(PelsaBexService service, int stateCode, String description) {
    service.postStatusMessage(stateCode, description);
  }

  static void updateLoginState(PelsaBexService service, LoginState state) {
  }

  /**
   * Setting loginStep back to 0 means the next requestWifiService call takes neither the online
   * branch nor the needs-authentication branch.
   */
  static void onLogoutSucceeded(PelsaBexService service, Boolean result) {
    RootDetector.getInstance(service.context).loginStep = 0;
    RootDetector.notifyMessage(service.context, "下线成功");
    service.wifiConnector.removeOpenNetworks();
  }

  static void dispatchScanResults(PelsaBexService service, boolean received) {
    if (service.scanResultListener != null) {
      service.scanResultListener.onScanResultsReceived(received);
    }
  }

  /**
   * On success each listener gets ssid and remainDuration from msg's bundle. On failure each gets
   * code 1104 and msg is never read.
   */
  static void notifyRenewResult(PelsaBexService service, boolean isSuccessful, Message msg) {
    if (service.wifiServiceListeners != null)
      for (int i = 0; i < service.wifiServiceListeners.size(); i++) {
        WifiServiceListener listener = (WifiServiceListener)service.wifiServiceListeners.get(i);
        if (isSuccessful) {
          Bundle data = msg.getData();
          listener.onRenewWifiServiceSucceed(data.getString("ssid"), data.getInt("remainDuration"));
        } else
          listener.onRenewWifiServiceFailed(1104, "续时失败，系统内部错误");
      }
  }

  /**
   * Packs the ssid and errno (as requestType) into one message and then picks a path. If already
   * on this ssid with loginStep 1, it only re-checks the network, and msg is never sent. If on
   * this ssid with loginStep 3, it sends what 110. Every other case sends what 120 to taskHandler.
   * Example: connected to X, asked for Y, loginStep 2: the current network is disabled first and
   * then 120 is sent.
   */
  private void requestWifiService(String supplicantSsid, int errno)
  {
    Logger.logDebug("Debug: requestWifiService");
    Message msg = new Message();
    Bundle data = new Bundle();
    data.putString("ssid", supplicantSsid);
    data.putInt("requestType", errno);
    msg.setData(data);
    if (this.networkFacade.isConnected()) {
      String ssid = this.networkFacade.getSsid();
      if (ssid.equals(supplicantSsid)) {
        if (RootDetector.getInstance(context).loginStep == 1) {
          this.networkFacade.checkNetworkStatus(this.networkCheckHandler);
        }
        else if (RootDetector.getInstance(context).loginStep == 3) {
          msg.what = 110;
          this.taskHandler.sendMessage(msg);
        } else {
          this.wifiConnector.disableCurrentNetwork();
          msg.what = 120;
          this.taskHandler.sendMessage(msg);
        }
      } else {
        // When already online (step 1) on a different network, that network is left enabled, but
        // 120 is still sent.
        if (RootDetector.getInstance(context).loginStep != 1) {
          this.wifiConnector.disableCurrentNetwork();
        }

        msg.what = 120;
        this.taskHandler.sendMessage(msg);
      }
    } else {
      msg.what = 120;
      this.taskHandler.sendMessage(msg);
    }
  }

  /**
   * On success msg.what is ignored, and ssid and duration come from the bundle. On failure
   * msg.what maps to a listener code, for example what 70 becomes 1005 and any unknown what
   * becomes 1008.
   */
  private void notifyRequestResult(boolean isSuccessful, Message msg)
  {
    int code = msg.what;
    if (this.wifiServiceListeners != null)
      for (int i = 0; i < this.wifiServiceListeners.size(); i++) {
        WifiServiceListener listener = (WifiServiceListener)this.wifiServiceListeners.get(i);
        if (isSuccessful) {
          Bundle data = msg.getData();
          listener.onRequestWifiServiceSucceed(data.getString("ssid"), data.getInt("duration"));
        } else if (code == 1015)
          listener.onRequestWifiServiceFailed(1001, "请求服务失败（没有发现热点）");
        else if (code == 1020)
          listener.onRequestWifiServiceFailed(1002, "请求服务失败（网络不支持）");
        else if (code == 40)
          listener.onRequestWifiServiceFailed(1003, "请求服务失败（无法连接热点）");
        else if (code == 90)
          listener.onRequestWifiServiceFailed(1004, "请求服务失败（网络错误）");
        else if (code == 70)
          listener.onRequestWifiServiceFailed(1005, "请求服务失败（认证失败）");
        else if (code == 1510021)
          listener.onRequestWifiServiceFailed(1007, "请求服务失败（系统内部错误）");
        else
          listener.onRequestWifiServiceFailed(1008, "其他错误");
      }
    else
      return;
  }

  // Always reports a failure, whatever the flag says.
  static void dispatchRequestFailed(PelsaBexService service, boolean isSuccessful, Message msg) {
    service.notifyRequestResult(false, msg);
  }

  /**
   * isSuccessful is not consulted. Every listener gets the bundle's ssid and -1 as the second
   * argument.
   */
  static void notifyStopSucceeded(PelsaBexService service, boolean isSuccessful, Message msg) {
    if (service.wifiServiceListeners != null)
      for (int i = 0; i < service.wifiServiceListeners.size(); i++) {
        ((WifiServiceListener)service.wifiServiceListeners.get(i))
            .onStopWifiServiceSucceed(msg.getData().getString("ssid"), -1);
      }
  }

  /**
   * Starts a fresh thread on every call; no reference to it is kept.
   */
  static void startWorker(PelsaBexService service) {
    new Thread(new OfflineWifiCheckTask(service)).start();
  }

  static void dispatchWifiDisconnected(PelsaBexService service) {
    if (service.wifiDisconnectedListener != null) {
      service.wifiDisconnectedListener.onWifiDisconnected();
    }
  }

  /**
   * Reads ssid and logoutUrl from the shared loginInfo map and drops pending RequestAccountRequest tasks. In
   * loginMode 2 (stored credentials, as set by authenticate) it only updates the existing Online
   * record's logout URL and reports result 2. Any other mode saves the session, drops the used
   * accountResponse, reports result 1, schedules the timeout alarm with its remaining duration and tells
   * listeners it succeeded with what 60.
   */
  static void onLoginSucceeded(PelsaBexService service) {
    String ssid = (String)RootDetector.getInstance(service.context).loginInfo.get("ssid");
    String logoutUrl = (String)RootDetector.getInstance(service.context).loginInfo.get("logoutUrl");
    TaskQueue.removeTasksOf(RequestAccountRequest.class);
    if (RootDetector.getInstance(service.context).loginMode == 2) {
      if (service.sessionStore.getOnline(ssid) != null) {
        service.sessionStore.getOnline(ssid).setLogoutUrl(logoutUrl);
      }
      service.networkFacade.startAccount(ssid, 2, service.taskHandler);
    } else {
      service.sessionStore.saveOnline();
      RootDetector.getInstance(service.context).accountResponse = null;
      service.networkFacade.startAccount(ssid, 1, service.taskHandler);
      // getOnline(ssid) is used without a null check, so the preceding saveOnline has to leave a
      // record for this ssid.
      int remainDuration = service.sessionStore.getOnline(ssid).getRemainDuration();
      service.networkFacade.scheduleTimeoutAlarm(ssid, remainDuration);
      Message msg = new Message();
      msg.what = 60;
      Bundle data = new Bundle();
      data.putString("ssid", ssid);
      data.putInt("duration", remainDuration);
      msg.setData(data);
      service.notifyRequestResult(true, msg);
    }
    // Both branches end here. The AUTHENTICATED state and loginStep 1 send later
    // requestWifiService calls down the network-check path.
    RootDetector.getInstance(service.context).connectionState = ConnectionState.AUTHENTICATED;
    RootDetector.getInstance(service.context).loginStep = 1;
    service.postStatusMessage(11, "您已在线！");
  }

  /**
   * Touches the network only when the current ssid is non-empty and supported. Mode 2
   * removes the stored session and cancels its timeout alarm. Other modes disconnect, pass
   * SdkConfig.authFailedReleaseCode to releaseAccount and report failure what 70, which listeners see as 1005.
   */
  public final void handleAuthFailure() {
    String ssid = this.networkFacade.getSsid();
    if ((!("".equals(ssid))) && (this.networkFacade.isSupported(ssid))) {
      if (RootDetector.getInstance(context).loginMode == 2) {
        this.sessionStore.removeOnline(ssid);
        this.networkFacade.cancelTimeoutAlarm(ssid);
      } else {
        this.wifiConnector.disconnect();
        this.networkFacade.releaseAccount(ssid, SdkConfig.authFailedReleaseCode, this.taskHandler);
        Message msg = new Message();
        msg.what = 70;
        notifyRequestResult(false, msg);
      }
    }
    // Runs even when the ssid check failed. Returning to INITIAL is what lets requestConnection
    // accept a new attempt.
    RootDetector.getInstance(context).connectionState = ConnectionState.INITIAL;
    RootDetector.recordMessage(context, "认证失败，请重试");
    postStatusMessage(25, "认证失败，请重试！");
  }

  /**
   * Ignored unless the current ssid is supported and has a stored Online record. After setting
   * the cap, it schedules the timeout alarm with the remaining duration read back from that record.
   */
  public final void updateMaxDuration(int maxDuration) {
    String ssid = this.networkFacade.getSsid();
    if ((!("".equals(ssid))) && (this.networkFacade.isSupported(ssid))) {
      Online online = this.sessionStore.getOnline(ssid);
      if (online != null) {
        online.setMaxDuration(maxDuration);
        this.networkFacade.scheduleTimeoutAlarm(ssid, online.getRemainDuration());
      }
    }
  }

  /**
   * Replays the current loginStep to the new listener at once: steps 1, 2 and 3 each post a
   * status, and any other step posts nothing.
   */
  public final void setStatusDetailListener(IWifiStatusDetailListener statusDetailListener) {
    this.statusDetailListener = statusDetailListener;

    switch (RootDetector.getInstance(context).loginStep) {
    case 1:
      postStatusMessage(8, "您已在线");
      break;
    case 2:
      postStatusMessage(6, "当前网络可能发生故障");
      break;
    case 3:
      postStatusMessage(7, "网络需要进一步认证...");
    default:
      break;
    }
  }

  /**
   * A non-null listener starts one scan thread only if none is flagged as running; swapping one
   * listener for another keeps the existing thread. A null listener clears the flag, interrupts
   * the thread and drops the reference.
   */
  public final void setScanResultListener(ScanResultListener listener) {
    this.scanResultListener = listener;
    if (listener != null) {
      if (!(this.scanning.getAndSet(true))) {
        this.scanThread = new Thread(new WifiScanLoop(this));
        this.scanThread.start();
      }
    }
    else if (this.scanning.getAndSet(false)) {
      this.scanThread.interrupt();
      this.scanThread = null;
    }
  }

  public final void setWifiDisconnectedListener(WifiDisconnectedListener wifiDisconnectedListener)
  {
    this.wifiDisconnectedListener = wifiDisconnectedListener;
  }

  /**
   * Returns without any callback unless connectionState is INITIAL. With no ssid given, it tries
   * the connected network if that is supported, then the stored currentSsid. Example:
   * connected to an unsupported X and currentSsid empty gives failure 1015. A given ssid
   * that is not supported fails with 1020. Otherwise service is requested with requestType 1.
   */
  public final void requestConnection(String specifyssid)
  {
    if (RootDetector.getInstance(context).connectionState != ConnectionState.INITIAL)
      return;

    String ssid = specifyssid;

    if (ssid == null) {
      if (this.networkFacade.isConnected()) {
        ssid = this.networkFacade.getSsid();
        ssid = this.networkFacade.isSupported(ssid) ? ssid : null;
      }
      if (ssid == null) {
        ssid = RootDetector.getInstance(context).currentSsid;
      }
      if ((ssid == null) || ("".equals(ssid))) {
        Message msg = new Message();
        msg.what = 1015;
        notifyRequestResult(false, msg);
        return;
      }
    } else if (!(this.networkFacade.isSupported(ssid))) {
      Message msg = new Message();
      msg.what = 1020;
      notifyRequestResult(false, msg);
      return;
    }
    requestWifiService(ssid, 1);
  }

  /**
   * what 133 is set, but on success notifyRequestResult reads only the bundle's ssid and duration.
   */
  protected final void notifyOnlineSucceeded(String ssid, int duration)
  {
    Message msg = new Message();
    msg.what = 133;
    Bundle data = new Bundle();
    data.putString("ssid", ssid);
    data.putInt("duration", duration);
    msg.setData(data);
    notifyRequestResult(true, msg);
    postStatusMessage(11, "您已在线！");
  }

  public final void setWifiServiceListeners(List listeners) {
    this.wifiServiceListeners = listeners;
  }

  /**
   * Logs in only at loginStep 3; any other step re-runs the network check instead. Credentials
   * come from a current accountResponse for this ssid (loginMode 1), or, if the response is
   * missing or expired, from the stored Online record (loginMode 2). A current response for
   * another ssid leaves both credentials empty, so nothing is attempted.
   */
  public final void authenticate()
  {
    Logger.logInfo("Start Authenticate...");

    if (RootDetector.getInstance(context).loginStep == 3) {
      String ssid = this.networkFacade.getSsid();

      String username = "";
      String password = "";
      RequestAccountResponse accountResponse = RootDetector.getInstance(context).accountResponse;
      if ((accountResponse == null) || (accountResponse.isExpired())) {
        Online online = this.sessionStore.getOnline(ssid);
        if (online != null)
        {
          username = online.getWlanUsername();
          password = online.getWlanPassword();
          RootDetector.getInstance(context).loginMode = 2;
        }
      }
      else if (accountResponse.data.ssid.equals(ssid)) {
        Logger.logInfo("account provinces:" + accountResponse.data.provinces.toString());
        Logger.logInfo("user province:" + this.networkFacade.getCurrentLocation());
        // On a province mismatch the service is requested again with requestType 2, and no login
        // is attempted.
        if (!(accountResponse.isProvinceMatched(this.networkFacade.getCurrentLocation())))
        {
          Logger.logError("user province is not matched to account!");
          requestWifiService(ssid, 2);
          return;
        }

        Logger.logInfo("user province is matched to account!");

        username = accountResponse.data.wlanUsername;
        password = accountResponse.data.wlanPassword;
        RootDetector.getInstance(context).loginMode = 1;
      }

      // An empty username also covers the case where no stored record was found. State is left
      // unchanged, so a later call can try again.
      if ((username == null) || ("".equals(username))) {
        return;
      }

      String url = this.preferenceStore.getString(PrefKeys.authLoginUrlKey, "");

      if ((url == null) || ("".equals(url))) {
        return;
      }

      // Set before scheduling, so requestConnection rejects new attempts while this login runs;
      // callbackHandler is handed to the task.
      RootDetector.getInstance(context).connectionState = ConnectionState.AUTHENTICATING;

      this.networkFacade.authenticate(ssid, this.networkFacade.getCurrentLocation(), url, username, password, this.callbackHandler);
      postStatusMessage(10, "正在认证...");
    } else {
      this.networkFacade.checkNetworkStatus(this.networkCheckHandler);
    }
  }

  /**
   * Acts only when connected to a supported network. It cancels that network's timeout alarm,
   * schedules ids 221 and 222 after 3000 and 5000 on callbackHandler, and stops the account in mode
   * 1 with replies going to taskHandler.
   */
  public final void disconnect()
  {
    ConnectionState state = RootDetector.getInstance(context).connectionState;

    if (this.networkFacade.isConnected()) {
      String ssid = this.networkFacade.getSsid();
      if (this.networkFacade.isSupported(ssid))
      {
        this.networkFacade.cancelTimeoutAlarm(ssid);

        TaskScheduler.schedule(context, 221, 3000, callbackHandler);
        TaskScheduler.schedule(context, 222, 5000, callbackHandler);

        this.networkFacade.stopAccount(ssid, 1, this.taskHandler);
      }
    }
  }

  /**
   * The flag is set before acquiring, so a repeated call is a no-op. Lock type 1 is
   * PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running with the screen off. startRouteKeeper
   * is paired with stopRouteKeeper in releaseWakeLock.
   */
  public final void acquireWakeLock() {
    if (!(this.wakeLockHeld.get())) {
      wakeLockHeld.set(true);
      PowerManager pm = (PowerManager)getSystemService("power");
      this.wakeLock = pm.newWakeLock(1, "3G Wakelock");
      this.wakeLock.acquire();
      this.networkFacade.startRouteKeeper();
    }
  }

  public final void releaseWakeLock() {
    if (wakeLockHeld.get()) {
      wakeLockHeld.set(false);
      this.networkFacade.stopRouteKeeper();
      if (this.wakeLock != null) {
        this.wakeLock.release();
        this.wakeLock = null;
      }
    }
  }

  /**
   * Order matters here. networkFacade must exist before ReceiverRegistrar is built, and the
   * ActionNames fields must be filled before registerReceivers builds its filters from them.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();

    this.context = getApplicationContext();
    this.preferenceStore = new PrefStore(context);

    this.networkFacade = new NetworkFacade(this.context);

    String packageName = this.context.getPackageName();
    // The package-name prefix gives each host app its own timeout and location action strings.
    ActionNames.timingUsedWlanTimeout = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT";
    ActionNames.timingUsedWlanTimeoutCmcc = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CMCC";
    ActionNames.timingUsedWlanTimeoutCmccWeb = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CMCC_WEB";
    ActionNames.timingUsedWlanTimeoutCmccEdu = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CMCC_EDU";
    ActionNames.timingUsedWlanTimeoutChinanet = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CHINANET";
    ActionNames.timingUsedWlanTimeoutChinanetEdu = packageName + ".ACTION_TIMING_USED_WLAN_TIMEOUT_CHINANET_EDU";
    ActionNames.sinaLocationReceived = packageName + ".ACTION_SINA_LOCATION_RECEIVED";

    this.receiverRegistrar = new ReceiverRegistrar(this, this.networkFacade);
    this.receiverRegistrar.registerReceivers();

    this.networkFacade.openDatabase();
    this.sessionStore = SessionStore.get(this.context);

    this.wifiConnector = new WifiConnector(this.context);

    this.networkFacade.initSdk(this.taskHandler);

    // With a valid session, the stored auth token is restored into the shared state.
    if (PortalUtils.isSessionValid(this.context)) {
      String rememberToken = new PrefStore(this.context).getString(PrefKeys.appAuthKey, null);
      RootDetector.getInstance(this.context).rememberToken = rememberToken;
    }

    // Query the status again when the last successful authentication is more than a day old
    boolean needQuery = false;
    if (PortalUtils.isSessionValid(this.context)) {
      long authSuccessTime = new PrefStore(this.context).getLong(PrefKeys.appAuthSuccessTimestampKey);
      // 86400000 ms is 24 hours. Example: last success at time T; a start at T plus 25 hours runs
      // doAppAuth, but a start at T plus 23 hours does not.
      if (System.currentTimeMillis() <= 86400000L + authSuccessTime) needQuery = false; else needQuery = true;
    }
    else {
      needQuery = true;
    }
    if (needQuery) {
      this.networkFacade.doAppAuth(1, this.taskHandler);
    }
    if (this.networkFacade.getCurrentLocation().equals("qg"))
      this.networkFacade.lookupIp();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return new ServiceBinder(this);
  }

  @Override
  public void onDestroy()
  {
    this.receiverRegistrar.unregisterReceivers();
    this.networkFacade.closeDatabase();
    setScanResultListener(null);
    releaseWakeLock();

    super.onDestroy();
  }

  /**
   * Handles only intents that carry a nested Intent in the extra "intent". The nested intent's
   * "name" picks a Policy, which gets the facade and a handler: taskHandler for
   * SdkConfig.policyDonkey, callbackHandler otherwise. The Policy then receives the nested intent.
   * Exceptions are logged, so a failing policy does not stop the service, and the helper wake lock
   * is released either way. START_STICKY asks the system to recreate the service after it is
   * killed.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    RootDetector.getInstance(this.context);

    if ((intent != null) && (intent.getParcelableExtra("intent") != null)) {
      Intent i = (Intent)intent.getParcelableExtra("intent");
      String policy = i.getStringExtra("name");

      try
      {
        Policy p = PolicyFactory.getPolicy(policy);
        p.setService(this.networkFacade);
        if (SdkConfig.policyDonkey.equals(policy))
          p.setHandler(this.taskHandler);
        else
          p.setHandler(this.callbackHandler);

        p.onReceive(this.context, i);
      }
      catch (Exception e) {
        Logger.logException(e);
      }

      WakeLockHelper.releaseWakeLock(this.context);
    }

    return Service.START_STICKY;
  }
}
