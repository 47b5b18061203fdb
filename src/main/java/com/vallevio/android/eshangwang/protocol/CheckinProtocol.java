/*
 * Requests a daily check-in with the stored user token as a cookie and turns the reply into a
 * handler message. Both success and an already-checked-in reply record the local time as the last
 * check-in. Only success passes the number of free seconds granted.
 */
package com.vallevio.android.eshangwang.protocol;

import android.content.Context;
import android.os.Handler;

import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.pojo.CheckInResponse;
import com.vallevio.android.eshangwang.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinProtocol extends BaseProtocol{
	public CheckinProtocol(Handler handler, HashMap<String, Object> data,
			Context context, BizService bizService) {
		super(handler, data, context, bizService);
	}

	@Override
	public void onResponse(JSONObject object) {
		try {
			CheckInResponse checkInResponse = new CheckInResponse(object);
			Prefs prefs = new Prefs(mContext);
			// Codes map to messages as 0→10, 2001→11, anything else→12.
			switch(checkInResponse.getCode()){
			case 0:
				// Uses the device clock, not the server timestamp in the reply.
				prefs.setLong(PrefsConstants.PREF_LAST_CHECKIN_TIMESTAMP, System.currentTimeMillis());
				
				int freeSeconds = checkInResponse.data.getFreeSeconds();
				// freeSeconds travels in arg1 and arg2 is unused; e.g. a reply granting 600
				// seconds posts message 10 with arg1=600.
				sendMessage(10, freeSeconds,0);
				break;
			case 2001:
				// already checked in: remember the time as well
				prefs.setLong(PrefsConstants.PREF_LAST_CHECKIN_TIMESTAMP, System.currentTimeMillis());
				sendMessage(11);
				break;
			default:
				sendMessage(12);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetworkError() {
	}

	@Override
	public Map<String, String> getCookieParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		// The token comes from whatever CurrentUser has stored; it can be null if no login has
		// been saved.
		params.put("token", CurrentUser.getCurrentUser(mContext).getToken());
		
		return params;
	}

	@Override
	public String getUrl() {
		return "https://api.service.example/user/checkin";
	}
}
