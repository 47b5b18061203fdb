package com.vallevio.android.eshangwang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;

import com.vallevio.android.eshangwang.R;
import com.vallevio.android.eshangwang.fragment.WifiDisabledFragment;
import com.vallevio.android.eshangwang.fragment.WifiEnabledFragment;
import com.vallevio.android.eshangwang.service.NetworkService;

/**
 * 主界面: WiFi开启时显示热点列表(WifiEnabledFragment), 关闭时显示开启WiFi界面(WifiDisabledFragment).
 */
public class ConnectActivity extends SingleFragmentActivity {

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                showFragment(true);
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                showFragment(false);
            }
        }
    };

    @Override
    protected Fragment createFragment() {
        return newFragment(new NetworkService(this).isWifiEnabled());
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        showFragment(new NetworkService(this).isWifiEnabled());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mWifiStateReceiver);
    }

    private Fragment newFragment(boolean wifiEnabled) {
        return wifiEnabled ? new WifiEnabledFragment() : new WifiDisabledFragment();
    }

    // 替换而不是隐藏: WifiEnabledFragment在onDestroy中才注销广播与SDK回调
    private void showFragment(boolean wifiEnabled) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (current instanceof WifiEnabledFragment == wifiEnabled) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, newFragment(wifiEnabled)).commit();
    }
}
