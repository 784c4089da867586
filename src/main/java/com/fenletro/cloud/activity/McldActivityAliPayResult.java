package com.fenletro.cloud.activity;

import android.text.TextUtils;

/**
 * The outcome of an Alipay payment, read from the string the Alipay SDK returns:
 * resultStatus={9000};memo={...};result={...}. "9000" means paid.
 */
public class McldActivityAliPayResult {
	private String resultStatus;

	/**
	 * A null or empty string leaves resultStatus null; a string without a resultStatus part does
	 * the same.
	 */
	public McldActivityAliPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = value(part, "resultStatus");
			}
		}
	}

	/**
	 * Gives the text between "key={" and the closing "}", or "" when the part has another shape.
	 * For example, "resultStatus={9000}" gives "9000".
	 */
	private static String value(String part, String key) {
		String prefix = key + "={";
		return part.startsWith(prefix) && part.endsWith("}") ? part.substring(prefix.length(), part.length() - 1) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
