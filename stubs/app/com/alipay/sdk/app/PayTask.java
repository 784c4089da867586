/*
 * Stand-in for the Alipay SDK's PayTask, which no registry serves. No payment service can be
 * reached here, so every payment comes back unpaid: resultStatus 6001, as when the user backs out.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={no payment service};result={}";
	}
}
