/*
 * Holds a parsed HTML form's name, id, action and field map, and turns them into a query-string
 * URL.
 */
package com.pelsabex.android.sdk.model;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HtmlForm {
	public String formName;
	public String formId;
	public String formAction;
	public Map formAttrs;

	public HtmlForm() {
		formAttrs = new HashMap();
	}

	public final String buildUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(formAction);
		sb.append('?');

		String params = "";
		// Null or empty values are skipped, keys go in unencoded and values UTF-8 URL-encoded, in
		// HashMap order, each followed by '&'. Example: action "/login" with {user: "a b"} gives
		// "/login?user=a+b&", and an empty map gives "/login?". A non-String value throws
		// ClassCastException inside the try and that entry is dropped.
		for (Iterator it = formAttrs.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (formAttrs.get(key) == null
					|| "".equals(formAttrs.get(key)))
				continue;
			try {
				params += key
						+ "="
						+ URLEncoder.encode((String) formAttrs.get(key),
								"UTF-8") + "&";
			} catch (Exception e) {
				// UTF-8 always supported
			}
		}
		sb.append(params);
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Form [id=");
		sb.append(formId);
		sb.append(", name=");
		sb.append(formName);
		sb.append(", action=");
		sb.append(formAction);
		sb.append(", attrs=");
		sb.append(formAttrs);
		sb.append(']');
		return sb.toString();
	}
}
