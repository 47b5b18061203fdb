/*
 * Abstract base for one server request. It keeps the result handler, the request body map, a
 * context and the service. Subclasses give the URL and cookie values, receive the parsed reply in
 * onResponse or a failure in onNetworkError, and report outcomes by posting integer message codes
 * to the handler. A send counter lets callers see how many times the request went out.
 */
package com.vallevio.android.eshangwang.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vallevio.android.eshangwang.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseProtocol {

	/**
	 * 记录请求服务端的次数
	 */
	private int sendTime = 0;
	
	protected Context mContext = null;

	protected BizService mBizService = null;

	/**
	 * 消息处理handler
	 */
	private Handler mHanlder = null;

	/**
	 * 请求包体数据
	 */
	private HashMap<String, Object> mData = null;

	/**
	 * 网络请求包头定义接口
	 * 
	 * @return Map<String, String> 返回请求包头数据
	 */
	public abstract Map<String, String> getCookieParams();
	
	/**
	 * 返回地址url
	 * @return
	 */
	public abstract String getUrl();
	
	public BaseProtocol(Handler handler, HashMap<String, Object> data,
			Context context, BizService bizService) {
		this.mHanlder = handler;
		this.mData = data;
		this.mContext = context;
		this.mBizService = bizService;
	}

	public BizService getBizService() {
		return mBizService;
	}

	/**
	 * 返回当前协议请求服务端的次数
	 * 
	 * @return
	 */
	public int getSendTime() {
		return sendTime;
	}

	public void onSend() {
		sendTime++;
	}

	/**
	 * 当向服务器发请求超时
	 * 
	 */
	public abstract void onNetworkError();

	/**
	 * 当向服务器发请求数据并返回数据
	 * 
	 */
	public void onResponse(JSONObject object){}

	/**
	 * Each sendMessage overload does nothing when no handler was given, so a protocol can be run
	 * without anyone listening.
	 */
	protected void sendMessage(int msg) {
		if (this.mHanlder != null) {
			this.mHanlder.sendEmptyMessage(msg);
		}
	}

	protected void sendMessage(Message msg) {
		if (this.mHanlder != null)
			this.mHanlder.sendMessage(msg);
	}

	/**
	 * The two ints arrive in the message's arg1 and arg2 fields.
	 */
	protected void sendMessage(int msg, int arg0, int arg1) {
		if (this.mHanlder != null) {
			this.mHanlder.obtainMessage(msg, arg0, arg1).sendToTarget();
		}
	}

	protected void sendMessage(int msg, Object obj) {
		if (this.mHanlder != null) {
			this.mHanlder.obtainMessage(msg, obj).sendToTarget();
		}
	}

	public Handler getHandler() {
		return this.mHanlder;
	}

	public HashMap<String, Object> getData() {
		return this.mData;
	}

	public void setData(HashMap<String, Object> mData) {
		this.mData = mData;
	}
}
