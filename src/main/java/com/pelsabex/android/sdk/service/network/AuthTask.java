/*
 * Runs one portal login off the calling thread and reports the outcome to the Handler as message
 * 530, 60 or 70. It first resolves the portal protocol for the SSID, province and login URL, then
 * passes that state to WlanService.login. The shared RootDetector loginInfo map carries the
 * failure detail: a failed resolution writes opCode and opReason into it, and a failed login reads
 * opCode back out of it.
 */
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
	private final String province;
	private final String loginUrl;
	private final Handler handler;
	
	private final String username;
	private final String password;
	
	private WlanService service;

	AuthTask(final WlanService service, final String ssid, final String province, final String loginUrl, final Handler handler, final String username, final String password) {
		this.service = service;
		this.ssid = ssid;
		this.province = province;
		this.loginUrl = loginUrl;
		this.handler = handler;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void run() {
		try {
			final LoginState state = PortalUtils.resolveProtocol(WlanService.context, ssid, province, loginUrl);
			if(state.code != LoginState.CODE_SUCCESS) {
				Logger.logError("protocol adapted failed:" + ssid + ", " + province + ", wapper.code=" + state.code);
				RootDetector.getInstance(WlanService.context).loginInfo.put("opCode", state.code + "");
				RootDetector.getInstance(WlanService.context).loginInfo.put("opReason", loginUrl);

				handler.sendEmptyMessage(530);
				return;
			}
			if(service.login(ssid, state, username, password)) {
				handler.sendEmptyMessage(60);
				return;
			}
			String opCode = (String) RootDetector.getInstance(WlanService.context).loginInfo.get("opCode");
			// A missing or blank opCode becomes -1. Integer.valueOf below throws on any
			// non-numeric value, and the catch then sends a bare message 70 with no Bundle.
			opCode = PortalUtils.isBlank(opCode) ? "-1" : opCode;
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("opCode", Integer.valueOf(opCode));
			bundle.putString("ssid", ssid);
			msg.setData(bundle);
			msg.what = 70;
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Any exception, whether from resolution, login or parsing, still gives the caller a
			// message 70.
			e.printStackTrace();
			handler.sendEmptyMessage(70);
		}
	}

}
