/*
 * Queries the user's remaining and total duration with the stored token as a cookie. On success it
 * saves the whole raw reply as a string in preferences and posts message 2, otherwise 3.
 */
package com.vallevio.android.eshangwang.protocol;

import android.content.Context;
import android.os.Handler;

import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.pojo.QueryResponse;
import com.vallevio.android.eshangwang.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryProtocol extends BaseProtocol{
	
	public QueryProtocol(Handler handler, HashMap<String, Object> data,
			Context context, BizService bizService) {
		super(handler, data, context, bizService);
	}

	@Override
	public void onResponse(JSONObject object) {
		try {
			// Parsing first checks that, on code 0, both durations are present; otherwise the
			// reply throws before anything is stored.
			QueryResponse queryResponse = new QueryResponse(object);
			switch(queryResponse.getCode()){
			case 0:
				Prefs prefs = new Prefs(mContext);
				// The raw JSON text is kept instead of the two numbers, so a reader has to parse
				// it again, for example with QueryResponse.
				prefs.setString(PrefsConstants.PREF_QUERY_DURATION_RESULT, object.toString());

				sendMessage(2);
				break;
			default:
				sendMessage(3);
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
		
		params.put("token", CurrentUser.getCurrentUser(mContext).getToken());
		
		return params;
	}

	@Override
	public String getUrl() {
		return "https://api.service.example/user/queryDuration";
	}
}
