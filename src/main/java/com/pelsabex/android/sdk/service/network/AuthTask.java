package com.pelsabex.android.sdk.service.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.portal.cmcc.LoginState;

import portal.parse.PortalUtils;

final class AuthTask implements Runnable {

	private final String ssid;
	private final String username;
	private final String reason;
	private final Handler handler;
	
	private final String password;
	private final String accessCode;
	
	private WlanService service;

	AuthTask(final WlanService service, final String ssid, final String username, final String reason, final Handler handler, final String password, final String accessCode) {
		this.service = service;
		this.ssid = ssid;
		this.username = username;
		this.reason = reason;
		this.handler = handler;
		this.password = password;
		this.accessCode = accessCode;
	}

	@Override
	public final void run() {
		try {
			final LoginState state = PortalUtils.resolveProtocol(WlanService.context, ssid, username, reason);
			if(state.code != LoginState.CODE_SUCCESS) {
				Logger.logError("protocol adapted failed:" + ssid + ", " + username + ", wapper.code=" + state.code);
				RootDetector.getInstance(WlanService.context).loginInfo.put("opCode", state.code + "");
				RootDetector.getInstance(WlanService.context).loginInfo.put("opReason", reason);

				handler.sendEmptyMessage(530);
				return;
			}
			if(service.login(ssid, state, password, accessCode)) {
				handler.sendEmptyMessage(60);
				return;
			}
			String opCode = (String) RootDetector.getInstance(WlanService.context).loginInfo.get("opCode");
			opCode = PortalUtils.isBlank(opCode) ? "-1" : opCode;
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("opCode", Integer.valueOf(opCode));
			bundle.putString("ssid", ssid);
			msg.setData(bundle);
			msg.what = 70;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(70);
		}
	}

}
