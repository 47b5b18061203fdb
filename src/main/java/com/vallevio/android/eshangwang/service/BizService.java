/*
 * Runs each server call on the shared executor. A public method checks its preconditions on the
 * caller's thread, builds a parameter map inside a Runnable, wraps it in a protocol object and
 * hands it to postProtocol. postProtocol wraps the protocol's data in a common request envelope
 * and posts it with the protocol's cookies. It then routes the reply either to the protocol's
 * onResponse or to a fixed error message on the protocol's handler. Callers learn outcomes only
 * through handler messages: an IOException in a task sends a per-call code, while a JSONException
 * is only printed.
 */
package com.vallevio.android.eshangwang.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.pojo.QueryResponse;
import com.vallevio.android.eshangwang.protocol.BaseProtocol;
import com.vallevio.android.eshangwang.protocol.CheckinProtocol;
import com.vallevio.android.eshangwang.protocol.FeedbackProtocol;
import com.vallevio.android.eshangwang.protocol.InstallProtocol;
import com.vallevio.android.eshangwang.protocol.LoginProtocol;
import com.vallevio.android.eshangwang.protocol.LogoutProtocol;
import com.vallevio.android.eshangwang.protocol.QueryProtocol;
import com.vallevio.android.eshangwang.protocol.ShareProtocol;
import com.vallevio.android.eshangwang.util.AndroidUtil;
import com.vallevio.android.eshangwang.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import portal.parse.PortalUtils;

/**
 * 客户端到服务端的业务服务.
 */
public class BizService extends BaseService {

	private NetworkService mNetworkService;

	public BizService(Context ctx) {
		super(ctx);
		// Each BizService owns its own NetworkService, unlike the static state it inherits from
		// BaseService.
		mNetworkService = new NetworkService(ctx);
	}

	/**
	 * 请求指定协议.
	 * 
	 * @param protocol
	 *            协议.
	 * @throws IOException
	 * @throws JSONException
	 */
	private void postProtocol(BaseProtocol protocol) throws IOException, JSONException {

		// With no usable network the request is never attempted, and message 500 goes to the
		// handler.
		if (!mNetworkService.isNetworkAvailable()) {
			sendMessage(protocol.getHandler(), 500);
		} else {
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-type", "application/json");			

			BaseRequest baseRequest = new BaseRequest();
			// The envelope fields are stamped per call, and the timestamp is taken when the
			// request is built.
			baseRequest.setPlatform("Android");
			baseRequest.setPv(getPv());
			baseRequest.setTimestamp(System.currentTimeMillis());
			baseRequest.setVersionCode(getVersionCode());
			baseRequest.setRequest(protocol.getData());
			String paramsValue = baseRequest.toJson();

			Map<String, String> cookieParams = protocol.getCookieParams();

			Log.d("Reqeust: " + protocol.getUrl() + " data: " + paramsValue);
			// The reply is returned as a string, so this waits for it; every caller in this class
			// invokes postProtocol inside an executor task.
			String response = httpHelper.post(protocol.getUrl(), paramsValue, headerParams, cookieParams);
			// A reply that is not JSON sends 501 instead of reaching the protocol.
			if (PortalUtils.isJson(response)) {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				Log.d("Post Response: " + jsonObject.toString());
				// 返回码 1~6 转为对应的错误消息，其余交给协议处理
				switch (code) {
				case 0:
					protocol.onResponse(jsonObject);
					break;
				case 1:
					sendMessage(protocol.getHandler(), 502);
					break;
				case 2:
					sendMessage(protocol.getHandler(), 503);
					break;
				case 3:
					sendMessage(protocol.getHandler(), 504);
					break;
				case 4:
					sendMessage(protocol.getHandler(), 505);
					break;
				case 5:
					sendMessage(protocol.getHandler(), 506);
					break;
				case 6:
					sendMessage(protocol.getHandler(), 507);
					break;
				default:
					protocol.onResponse(jsonObject);
					break;
				}
			} else {// 响应不是 JSON
				sendMessage(protocol.getHandler(), 501);
			}
		}
	}

	/**
	 * 向服务端注册本地终端.
	 * 
	 * @param handler
	 */
	public void install(final Handler handler) {
		// Registration runs only while no client id is known. Once an id is cached or stored,
		// calls do nothing and the handler gets no message.
		if ("".equals(getClientID())) {
			Runnable task = new Runnable() {
				public void run() {
					try {
						// Model, release, operator and channel are URL-encoded before they go into
						// the map, while imei, imsi and mac go in as read.
						String mac = AndroidUtil.getWifiMacAddress(mContext);
						String osVersion = new StringBuilder(String.valueOf(android.os.Build.VERSION.SDK_INT)).toString();
						String model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
						String release = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
						String operator = URLEncoder.encode(AndroidUtil.getOperatorName(mContext), "UTF-8");
						String pv = getPv();
						String channel = AndroidUtil.getMetaDataValue(mContext, "UMENG_CHANNEL");
						String pkMgName = mContext.getPackageName();
						String vName = AndroidUtil.getPackageVersion(mContext, pkMgName);
						int vCode = AndroidUtil.getPackageVersionCode(mContext, pkMgName);

						HashMap<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("imei", imei);
						paramsMap.put("imsi", imsi);
						paramsMap.put("mac", mac);
						paramsMap.put("model", model);
						// The osVersion key carries the encoded release string, not the SDK level
						// held in the local osVersion.
						paramsMap.put("osVersion", release);
						paramsMap.put("operator", operator);
						paramsMap.put("channel", URLEncoder.encode(channel, "UTF-8"));

						InstallProtocol protocol = new InstallProtocol(handler, paramsMap, mContext, BizService.this);
						postProtocol(protocol);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// Each task reports an IOException with its own code: 6 here, 13 for
						// check-in, 22 for share, 32 for feedback, 43 for login, 47 for logout and 4 for the
						// duration query.
						sendMessage(handler, 6);
					}

				}
			};
			executor.submit(task);
		}
	}

	/**
	 * 签到.
	 * 
	 * @param handler
	 */
	public void checkIn(final Handler handler) {
		// Check-in needs both a client id and a user id. If either is empty, the call is ignored
		// and no message is sent.
		if (!"".equals(getClientID()) && !"".equals(getUserID())) {
			Runnable task = new Runnable() {
				public void run() {
					try {
						HashMap<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("clientId", getClientID());
						paramsMap.put("userId", getUserID());
						CheckinProtocol protocol = new CheckinProtocol(handler,
								paramsMap, mContext, BizService.this);
						postProtocol(protocol);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						sendMessage(handler, 13);
					}
				}
			};
			executor.submit(task);
		}
	}

	/**
	 * 意见反馈.
	 * 
	 * @param handler
	 */
	public void feedback(final String content, final String contactInfo, final Handler handler) {
		if (!"".equals(getClientID())) {
			Runnable task = new Runnable() {
				public void run() {
					try {
						HashMap<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("clientId", getClientID());
						paramsMap.put("userId", getUserID());
						// Only the free-text fields are URL-encoded; the ids go in exactly as the
						// getters return them.
						paramsMap.put("content", URLEncoder.encode(content, "UTF-8"));
						paramsMap.put("contactInfo", URLEncoder.encode(contactInfo, "UTF-8"));
						FeedbackProtocol protocol = new FeedbackProtocol(handler, paramsMap, mContext, BizService.this);
						postProtocol(protocol);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						sendMessage(handler, 32);
					}
				}
			};
			executor.submit(task);
		}
	}

	/**
	 * 提交用户分享的平台.
	 * 
	 * @param handler
	 */
	public void share(final Handler handler, final String platform) {
		// Share has no client-id guard, so it is posted even when the id is empty.
		Runnable task = new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("clientId", getClientID());
					paramsMap.put("userId", getUserID());
					paramsMap.put("platform", platform);		
					BaseProtocol protocol = new ShareProtocol(handler, paramsMap, mContext, BizService.this);
					postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, 22);
				}
			}
		};
		executor.submit(task);
	}
	
	/**
	 * 登陆.
	 * 
	 * @param handler
	 */
	public void login(final Handler handler, final String platform, final HashMap<String, Object> userInfo) {
		if (!"".equals(getClientID())) {
			Runnable task = new Runnable() {
				public void run() {
					try {
						HashMap<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("clientId", getClientID());
						paramsMap.put("platform", platform);
						// openid and unionid are read when the task runs, from the ShareSDK
						// session of the stored user's platform, which is not necessarily the
						// platform argument. Both are empty when that session is not valid.
						paramsMap.put("openid", getUserOpenid());
						paramsMap.put("unionid", getUserUnionid());
						LoginProtocol protocol = new LoginProtocol(handler, paramsMap, mContext, BizService.this);
						// The platform is also set on the protocol itself, separately from the map
						// that is sent to the server.
						protocol.setPlatform(platform);
						postProtocol(protocol);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						sendMessage(handler, 43);
					}
				}
			};
			executor.submit(task);
		}
	}

	/**
	 * 登出.
	 * 
	 * @param handler
	 */
	public void logout(final Handler handler) {
		if (!"".equals(getClientID()) && !"".equals(getUserID())) {
			Runnable task = new Runnable() {
				public void run() {
					try {
						HashMap<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("clientId", getClientID());
						paramsMap.put("userId", getUserID());
						LogoutProtocol protocol = new LogoutProtocol(handler, paramsMap, mContext, BizService.this);
						postProtocol(protocol);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						sendMessage(handler, 47);
					}
				}
			};
			executor.submit(task);
		}
	}

	/**
	 * 查询剩余时间.
	 * 
	 * @param handler
	 */
	public void queryDuration(final Handler handler) {
		// Like share, this runs without checking the client id or the user id.
		Runnable task = new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("clientId", getClientID());
					paramsMap.put("userId", getUserID());
					QueryProtocol protocol = new QueryProtocol(handler, paramsMap, mContext, BizService.this);
					postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, 4);
				}
			}
		};
		executor.submit(task);
	}

	/**
	 * 获取免费剩余时间.
	 * 
	 * @return 剩余时间，解析失败时为 -1
	 */
	public long getFreeDuration() {
		// The value comes from the reply stored under the query-result preference rather than from
		// a new server call, so it is only as fresh as that stored reply.
		long freeDuration = -1;
		try {
			QueryResponse queryResponse = new QueryResponse(
					new JSONObject(
							mPrefs.getString(PrefsConstants.PREF_QUERY_DURATION_RESULT)));
			freeDuration = queryResponse.data.getRemainDuration();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return freeDuration;
	}

}
