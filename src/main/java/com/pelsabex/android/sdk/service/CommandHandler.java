/*
 * Dispatches command messages for PelsaBexService by their what code; each case acts on the
 * service's network facade, wake lock, preferences or the shared RootDetector instance and then
 * returns. Codes 110 and 120 start background work whose replies come back through the service's
 * handlers. Later codes drive the next steps: wake lock release, joining the hotspot, heartbeat,
 * timeout alarm and renewal. Connection state lives on the RootDetector instance from getInstance,
 * which several cases set to INITIAL, CONNECTING or AUTHENTICATED. Codes not listed fall out of
 * the switch and are ignored.
 */
package com.pelsabex.android.sdk.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import portal.prefs.PrefStore;
import com.pelsabex.android.sdk.config.ConnectionState;
import com.pelsabex.android.sdk.config.LoginState;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.SdkConfig;
import com.pelsabex.android.sdk.task.ServiceStartTask;
import com.pelsabex.android.sdk.task.TaskScheduler;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;

final class CommandHandler extends Handler {
    private PelsaBexService service;

    CommandHandler(PelsaBexService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        Bundle data = msg.getData();
        // Shared by the 110, 120 and 1510020 cases; each assigns it before use.
        String ssid = null;

        switch (what) {
            case 1510022:
                RootDetector cacheDetector = RootDetector.getInstance(service.context);
                // Only the cached login info is cleared; tokens, stored keys and connection state
                // are left as they are.
                cacheDetector.loginInfo.clear();
                return;
            case 1510100:
                service.networkFacade.doAppAuth(1, service.taskHandler);
                return;
            case 1510102:
                PelsaBexService.updateLoginState(service, LoginState.LOGINED);
                return;
            case 1510103:
                Context context = service.context;
                RootDetector loginDetector = RootDetector.getInstance(context);
                // Login failure resets credentials in two places: the in-memory remember token and
                // the stored app auth key, written as an empty string. The state is then marked
                // FAILED and status 21 is sent with an error text.
                loginDetector.rememberToken = null;
                PrefStore prefStore = new PrefStore(context);
                prefStore.putString(PrefKeys.appAuthKey, "");
                PelsaBexService.updateLoginState(service, LoginState.FAILED);
                PelsaBexService.dispatchStatusMessage(service, 21, "系统内部错误，请稍后重试");
                return;
            case 110:
                // Mobile data is switched on if needed, because ConnectRetryTask waits for a
                // mobile connection before it requests an account.
                if (!service.networkFacade.isMobileDataEnabled()) {
                    service.networkFacade.setMobileDataEnabled(true);
                }

                // The retry thread below keeps polling only while the service's wakeLockHeld flag
                // is true.
                service.acquireWakeLock();
                ssid = data.getString("ssid");
                int requestType = data.getInt("requestType");
                // The byte argument only selects the package-visible constructor; its value is not
                // used.
                ConnectRetryTask r = new ConnectRetryTask(service, (byte) 0);
                r.setSsid(ssid);
                r.setRequestType(requestType);
                // Runs on its own thread because the task sleeps, about one second per poll for up
                // to 30 polls.
                Thread retryThread = new Thread(r);
                retryThread.start();
                return;
            case 120:
                if (!service.networkFacade.isBackgroundDataEnabled()) {
                    service.networkFacade.setMobileDataEnabled(true);
                }

                ssid = data.getString("ssid");
                requestType = data.getInt("requestType");
                ServiceStartTask startTask = new ServiceStartTask();
                startTask.setService(service.networkFacade);
                startTask.setHandler(service.taskHandler);
                startTask.attach(service.context);
                // ServiceStartTask.execute takes two strings, the SSID and then the request type
                // as decimal text, so requestType 3 is passed as "3".
                String[] obs = new String[2];
                obs[0] = ssid;
                obs[1] = "" + requestType;
                startTask.execute(obs);
                PelsaBexService.dispatchStatusMessage(service, 2, "开始获取免费时长...");
                return;

            // These three failure codes share the same handling: release the wake lock, report the
            // failed request with this message, and send status 21.
            case 1102:
            case 1104:
            case 1510021:
                service.releaseWakeLock();
                PelsaBexService.dispatchRequestFailed(service, false, msg);
                PelsaBexService.dispatchStatusMessage(service, 21, "获取免费时长失败");
                return;
            case 1510005:
                // Both client identifiers are cleared by writing empty strings rather than
                // removing the keys.
                service.preferenceStore.putString(PrefKeys.clientIdKey, "");
                service.preferenceStore.putString(PrefKeys.clientOpenUuidKey, "");
                return;
            case 1510020:
                Context serviceContext = service.context;
                service.releaseWakeLock();
                RootDetector sessionDetector = RootDetector.getInstance(serviceContext);
                // The target SSID comes from the account response cached on RootDetector, so
                // accountResponse and its data must already be set or this line throws.
                ssid = sessionDetector.accountResponse.data.ssid;
                // Already on the target network, so there is no reconnect and the service goes
                // straight to portal authentication.
                if (service.networkFacade.isConnected() && service.networkFacade.getSsid().equals(ssid)) {
                    service.authenticate();
                    return;
                }

                // Otherwise open networks are dropped before joining the target. The state becomes
                // CONNECTING, and task id 40 is scheduled on callbackHandler to fire after
                // SdkConfig.connectTimeoutMs.
                service.wifiConnector.removeOpenNetworks();
                service.wifiConnector.connectToNetwork(ssid);
                RootDetector stateDetector = RootDetector.getInstance(serviceContext);
                stateDetector.connectionState = ConnectionState.CONNECTING;
                TaskScheduler.schedule(serviceContext, 40, SdkConfig.connectTimeoutMs, service.callbackHandler);
                PelsaBexService.dispatchStatusMessage(service, 3, "正在连接" + ssid + "...");
                return;

            case 1510030:
                // The heartbeat is started before the wake lock is released; its boolean result is
                // ignored.
                service.networkFacade.startHeartBeat(service.taskHandler);
                service.releaseWakeLock();
                return;
            case 1510051:
            case 1510052:
                RootDetector initialDetector = RootDetector.getInstance(service.context);
                initialDetector.connectionState = ConnectionState.INITIAL;
                return;
            case 1510041:
                PelsaBexService.notifyRenewResult(service, false, msg);
                return;
            case 1510050:
                // On success the remaining duration from the message drives three steps: a timeout
                // alarm, the success notice and the heartbeat. The state is then set to
                // AUTHENTICATED.
                service.networkFacade.scheduleTimeoutAlarm(data.getString("ssid"), data.getInt("remainDuration"));
                service.notifyOnlineSucceeded(data.getString("ssid"), data.getInt("remainDuration"));
                service.networkFacade.startHeartBeat(service.taskHandler);
                RootDetector authDetector = RootDetector.getInstance(service.context);
                authDetector.connectionState = ConnectionState.AUTHENTICATED;
                return;
            case 1510040:
                // A successful renewal reschedules the timeout alarm with the new remaining
                // duration before reporting; a failed renewal (1510041) only reports.
                service.networkFacade.scheduleTimeoutAlarm(data.getString("ssid"), data.getInt("remainDuration"));
                PelsaBexService.notifyRenewResult(service, true, msg);
                return;
            case 1510008:
            case 1510009:
                // These codes, like 1510100 and 1510007, all re-run app auth with type 1 and reply
                // to taskHandler.
                service.networkFacade.doAppAuth(1, service.taskHandler);
                return;
            case 1510007:
                service.networkFacade.doAppAuth(1, service.taskHandler);
                return;
            case 1510070:
            case 1510071:
            case 1510072:
                // Pending task 221 is cancelled first, then the state is reset to INITIAL and the
                // worker restarted. EventHandler's 221 case does the same steps without the
                // cancel.
                TaskScheduler.cancel(service.context, 221);
                RootDetector resetDetector = RootDetector.getInstance(service.context);
                resetDetector.connectionState = ConnectionState.INITIAL;
                PelsaBexService.startWorker(service);
                return;
            case 1510061:
                // A pushed offline task carries its id, SSID and logout URL. The logout itself
                // runs through WlanService.doLogout and replies to mainHandler.
                String taskId = msg.getData().getString("taskId");
                String taskSsid = msg.getData().getString("ssid");
                String logoutUrl = msg.getData().getString("logout_url");
                Logger.logInfo("[Task] PUSH_OFFLINE_TASK: " + taskId);
                service.networkFacade.scheduleOfflineTask(taskId, taskSsid, logoutUrl, service.mainHandler);
                return;
            case 1510062:
                Logger.logInfo("[Task] PUSH_RENEW_TASK: " + msg.getData().getString("taskId"));
                String currentSsid = service.networkFacade.getSsid();
                // The push is acted on only when a current SSID is known; with a null or empty
                // SSID it is dropped without any reply.
                if (currentSsid != null && !"".equals(currentSsid)) {
                    service.networkFacade.renewAccount(currentSsid, SdkConfig.pushedRenewType, msg.getData().getInt("duration"), service.mainHandler);
                }

                return;
        }
    }
}
