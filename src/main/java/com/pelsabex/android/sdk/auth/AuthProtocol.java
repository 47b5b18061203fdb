package com.pelsabex.android.sdk.auth;

/**
 * 门户认证协议
 */
public interface AuthProtocol {

	/**
	 * @return SdkConfig.loginSucceeded(4) 成功, SdkConfig.loginFailed(3) 失败, SdkConfig.loginUnknown(-1) 未知
	 */
	int login(String user, String pwd, String redirectContent, String... args);

	String getLogoutUrl();

	boolean logout(String logoutUrl);

	String getOpCode();

	String getOpReason();

	String getWlanHost();

	String getExtraInfo();
}
