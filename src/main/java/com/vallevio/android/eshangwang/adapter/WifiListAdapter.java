/*
 * Binds a list of WifiEntity scan entries to list_item_wifi rows for a list view. getView reuses
 * or inflates a row and writes the SSID. It scales the raw signal level into four steps and picks
 * an icon from that step and from whether the network is open. It also shows or hides the meta and
 * test views for each entry.
 */
package com.vallevio.android.eshangwang.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevio.android.eshangwang.R;
import com.vallevio.android.eshangwang.entity.WifiEntity;
import com.vallevio.android.eshangwang.util.WifiUtil;

import java.util.List;

public class WifiListAdapter extends ArrayAdapter<WifiEntity> {
    Context ctx;
    /**
     * Same list handed to the superclass; getCount and getItem read it directly.
     */
    List<WifiEntity> list;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WifiEntity getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public WifiListAdapter(Context context, int resourceId, List<WifiEntity> objects) {
        super(context, resourceId, objects);
        this.ctx = context;
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        // A non-null convertView is a recycled row that still holds another entry's state, so
        // every view below must be set again for this position.
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater)
                    ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing a null parent means the root layout params from the XML are not applied to
            // the row.
            item = inflater.inflate(R.layout.list_item_wifi, null);
        }
        WifiEntity entity = getItem(position);
        TextView tvSSID = item.findViewById(R.id.wifi_name);
        ImageView ivLevel = item.findViewById(R.id.wifi_icon);
        TextView wifiMeta = item.findViewById(R.id.wifi_meta);
        TextView wifiTest = item.findViewById(R.id.wifi_test);

        // Both branches set visibility because a recycled row may keep the other state.
        if (entity.supported) {
            wifiMeta.setVisibility(View.VISIBLE);
        } else {
            wifiMeta.setVisibility(View.GONE);
        }

        String ssid = entity.SSID;
        tvSSID.setText(ssid);
        // Maps the raw level into the range 0 to 3, so the strongest bucket returns 3.
        int level = WifiManager.calculateSignalLevel(entity.level, 4);
        int security = WifiUtil.getScanResultSecurity(entity.capabilities);
        ivLevel.setImageResource(getImageResourceId(ssid, security, level));
        if (entity.networkId != -1) {
            wifiTest.setVisibility(View.VISIBLE);
        } else {
            wifiTest.setVisibility(View.GONE);
        }
        return item;
    }

    /**
     * The icon number is level plus one: level 2 on an open network gives wifi_g3, and on any
     * other security value it gives wifi_3.
     */
    private int getImageResourceId(String ssid, int security, int level) {
        int resId;
        // security 0: open network
        if (security == WifiUtil.SECURITY_OPEN) {
            switch (level) {
                case 0:
                    resId = R.drawable.wifi_g1;
                    break;
                case 1:
                    resId = R.drawable.wifi_g2;
                    break;
                case 2:
                    resId = R.drawable.wifi_g3;
                    break;
                case 3:
                    resId = R.drawable.wifi_g4;
                    break;
                default:
                    resId = R.drawable.wifi_g0;
            }
        } else {
            switch (level) {
                case 0:
                    resId = R.drawable.wifi_1;
                    break;
                case 1:
                    resId = R.drawable.wifi_2;
                    break;
                case 2:
                    resId = R.drawable.wifi_3;
                    break;
                case 3:
                    resId = R.drawable.wifi_4;
                    break;
                default:
                    resId = R.drawable.wifi_0;
            }
        }

        return resId;
    }
}
