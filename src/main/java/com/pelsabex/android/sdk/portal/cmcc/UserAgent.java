package com.pelsabex.android.sdk.portal.cmcc;

/**
 * 门户请求使用的User-Agent及客户端类型
 */
public final class UserAgent {
	/** 浏览器(web登录、页面跳转) */
	public static String browserAgent = "Mozilla/5.0 (Linux; Android 4.4; PELSABEX) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0 Mobile Safari/537.36";
	/** WAP页面 */
	public static String wap = "Mozilla/5.0 (Linux; U; Android 4.4; zh-cn; PELSABEX) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	/** 客户端(表单登录、注销) */
	public static String clientAgent = "PELSABEX WLAN Client/1.0";
	/** 表单登录的clienttype */
	public static String clientType = "android";
	/** 天翼WISPr客户端 */
	public static String chinaNet = "PELSABEX WISPr Client/1.0";
}
