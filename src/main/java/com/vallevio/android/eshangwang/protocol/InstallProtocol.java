/*
 * Registers this installation with the server. On success it keeps the client id returned and the
 * app's current version code in preferences, then posts message 5; a rejected reply posts message
 * 10.
 */
package com.vallevio.android.eshangwang.protocol;

import android.content.Context;
import android.os.Handler;

import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.pojo.InstallResponse;
import com.vallevio.android.eshangwang.service.BizService;
import com.vallevio.android.eshangwang.util.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallProtocol extends BaseProtocol{
	public InstallProtocol(Handler handler,
			HashMap<String, Object> data, Context context,
			BizService bizService) {
		super(handler, data, context, bizService);
	}

	@Override
	public void onResponse(JSONObject object) {
		try {
			InstallResponse installResponse = new InstallResponse(object);
			// The id and version code are stored only together and only on code 0, so after a
			// failure neither changes.
			if(installResponse.getCode() == 0){
				String clientID = installResponse.data.getClientId();
				
				Prefs prefs = new Prefs(mContext);
				prefs.setString(PrefsConstants.PREF_CLIENT_ID, clientID);
				int versionCode = AndroidUtil.getPackageVersionCode(mContext);
				prefs.setInt(PrefsConstants.PREF_CLIENT_VERSION_CODE, versionCode);
				
				sendMessage(5);
			} else 
				sendMessage(10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetworkError() {
	}

	@Override
	public Map<String, String> getCookieParams() {
		// Returns null: this request sends no token cookie.
		return null;
	}

	@Override
	public String getUrl() {
		return "https://api.service.example/client/install";
	}
}
