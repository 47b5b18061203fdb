/*
 * Plain mutable holder for WISPr reply values, whose toString renders each field as a
 * semicolon-terminated key=value pair.
 */
package com.pelsabex.android.sdk.model;

public final class WisprResponse {
	public int replyType = 0;
	public String loginUrl;

	public int messageType;
	public int responseCode;
	public String logoffUrl;
	public String replyMessage;

	public WisprResponse() {
	}

	@Override
	public String toString() {
		// Null string fields print as the text null, because StringBuilder.append writes that for
		// a null reference, and every pair, the last included, ends with ';'.
		StringBuilder sb = new StringBuilder();
		sb.append("replyType=");
		sb.append(replyType);
		sb.append(';');

		sb.append("LoginURL=");
		sb.append(loginUrl);
		sb.append(';');

		sb.append("MessageType=");
		sb.append(messageType);
		sb.append(';');

		sb.append("ResponseCode=");
		sb.append(responseCode);
		sb.append(';');

		sb.append("LogoffURL=");
		sb.append(logoffUrl);
		sb.append(';');

		sb.append("ReplyMessage=");
		sb.append(replyMessage);
		sb.append(';');

		return sb.toString();
	}

}
