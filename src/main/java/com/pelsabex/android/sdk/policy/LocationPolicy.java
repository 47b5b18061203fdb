/*
 * Stores a province-level location taken from one broadcast action. The intent's "result" extra is
 * parsed as JSON. Its "province" text is matched against the names in
 * RegionCodes.provinceNameToCode, and a LocationInfo for the matched code is written as JSON under
 * "pref_current_location_sina". The handler and service setters are no-ops, so this policy works
 * without them.
 */
package com.pelsabex.android.sdk.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsabex.android.sdk.config.ActionNames;
import com.pelsabex.android.sdk.config.RegionCodes;
import com.pelsabex.android.sdk.model.LocationInfo;
import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.service.NetworkFacade;

import portal.prefs.PrefStore;

import java.util.Iterator;

import org.json.JSONObject;

public final class LocationPolicy implements Policy {

	private Context context;

	private PrefStore prefs;

   /**
    * Uses its own PrefStore rather than the cached field. A null or empty result is ignored.
    */
   private static void saveSinaLocation(Context context, Intent intent) {
       PrefStore prefs = new PrefStore(context);
       String s = intent.getStringExtra("result");
       Logger.logInfo("sina location:" + s);
       if (s != null && !"".equals(s)) {
           try {
                JSONObject json = new JSONObject(s);
                String province = json.getString("province");
                String code = "";
                // The loop has no break, so if several names are contained in the province text,
                // the last match in the map's iteration order wins.
                Iterator iter =  RegionCodes.provinceNameToCode.keySet().iterator();
                while(iter.hasNext()) {
                    String provCn = (String) iter.next();
                    if (province.contains(provCn) ) {
                        code = RegionCodes.provinceNameToCode.get(provCn);
                    }
                }
                // With no match, nothing is written and any earlier stored location stays.
                if (!"".equals(code)) {
                    LocationInfo loc = new LocationInfo();
                    loc.province = code;
                    loc.provinceCn = RegionCodes.provinceCodeToName.get(code);
                    loc.lastUpdated = System.currentTimeMillis();
                    prefs.putString("pref_current_location_sina", loc.toJson());
                }
           } catch (Exception e) {
                // 解析失败时忽略
           }
       }
   }

	@Override
	public void onReceive(Context context, Intent intent) {
		String	action = intent.getAction();

        // The context and prefs are cached from the first broadcast only, and the save path does
        // not use them.
        if(this.context == null)
            this.context = context;

        if (this.prefs == null)
            prefs = new PrefStore(context);

        Logger.logInfo("locationPolicy action:" + action);
        if (ActionNames.sinaLocationReceived.equals(action)) {
            saveSinaLocation(context, intent);
        }
	}

	/**
	 * No-op, because this policy posts no messages.
	 */
	@Override
	public void setHandler(Handler handler) {
	}

    /**
     * No-op, because this policy makes no NetworkFacade calls.
     */
    @Override
	public void setService(NetworkFacade service) {
	}

}
