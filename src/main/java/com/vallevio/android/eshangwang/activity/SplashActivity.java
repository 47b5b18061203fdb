/*
 * Shows a splash screen with its action bar hidden, then opens ConnectActivity and finishes. If a
 * client id is already in preferences, it posts that switch one second after onCreate. Otherwise
 * it first calls BizService.install, and installHandler logs the reply and posts the same
 * one-second switch. onDestroy removes the pending task, so a destroyed splash does not open the
 * next screen.
 */
package com.vallevio.android.eshangwang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.vallevio.android.eshangwang.constants.HandlerConstants;
import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.fragment.SplashFragment;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.service.BizService;
import com.vallevio.android.eshangwang.util.Log;

public class SplashActivity extends SingleFragmentActivity {
    /**
     * Both paths post the task on this one handler, so the single removeCallbacks in onDestroy
     * cancels it whichever path scheduled it.
     */
    private Handler handler = new Handler();
    private BizService biz;
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        prefs = new Prefs(this);
        biz = new BizService(this);

        String cid = prefs.getString(PrefsConstants.PREF_CLIENT_ID, "");
        // An empty string, which is also the default when the key is absent, means no client id is
        // stored yet, so the install request runs before navigation.
        if (!"".equals(cid)) {
            handler.postDelayed(task, 1000);
        } else {
            //未成功发送。。。
            biz.install(installHandler);
        }
    }


    private Runnable task = new Runnable() {
        @Override
        public void run() {
            main();
        }
    };

    private Handler installHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerConstants.HANDLER_MESSAGE_CODE_INSTALL_OK:
                    Log.d("init succeed");
                    break;
                case HandlerConstants.HANDLER_MESSAGE_CODE_INSTALL_FAILED:
                    Log.d("init failed");
                    break;
                case HandlerConstants.HANDLER_MESSAGE_CODE_INSTALL_EXCEPTION:
                    Log.d("init exception failed");
                    break;
                case HandlerConstants.HANDLER_MESSAGE_CODE_NETWORK_DISABLED:
                    Log.d("Network disabled.");
                    break;
                default:
                    break;
            }
            // Every reply code, including the default case, still leads to the switch. The check
            // avoids scheduling it once the activity is already closing.
            if (!isFinishing()) {
                handler.postDelayed(task, 1000);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    private void main() {
        startActivity(new Intent(this, ConnectActivity.class));
        // Finishing keeps the splash off the back stack, so Back from ConnectActivity does not
        // return here.
        finish();
    }


    @Override
    protected Fragment createFragment() {
        return new SplashFragment();
    }


}
