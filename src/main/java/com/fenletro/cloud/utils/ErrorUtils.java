/*
 * Maps error code strings to localized messages, looked up by resource name through MResource.
 * getError compares the code against the constants in a fixed chain and returns the matching text.
 * For an unmatched code, the session-invalid code, or a null context or code, it logs the input
 * and returns null, so callers must handle null and show their own message. Several constants have
 * no branch, for example err.system or accounts.nid.invalid, and they also yield null.
 */
package com.fenletro.cloud.utils;

import android.content.Context;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class ErrorUtils {
	public static final String err_system = "err.system";
	public static final String err_timeout = "err.timeout"; // 请求超时
	public static final String err_network = "err.network"; // 网络不通
	public static final String err_user_existed = "accounts.user.existed"; // 帳號已存在
	public static final String err_user_offline = "accounts.user.offline"; // 用戶不在線
	public static final String err_user_unknown = "accounts.user.unknown"; // 用戶不存在
	public static final String err_user_invalid = "accounts.user.invalid"; // 用戶身份验证错误
	public static final String err_user_inactive = "accounts.user.inactive"; // 用户未激活
	public static final String err_nid_invalid = "accounts.nid.invalid"; // 通知ID错误
	public static final String err_lid_invalid = "accounts.lid.invalid"; // 登录ID错误
	public static final String err_sid_invalid = "accounts.sid.invalid"; // 安保邀请ID错误
	public static final String err_qid_invalid = "err.mmq.qid.invalid";
	public static final String err_wifi_invalid = "err.wifi.invalid"; // wifi无效
	public static final String err_pass_invalid = "accounts.pass.invalid";
	public static final String err_sdcard_notready = "SdIsNotReady";
	public static final String err_accounts_system = "accounts.system";
	/**
	 * getError only logs this code and returns null, so the caller shows its own message.
	 */
	public static final String err_sess_invalid = "ccms.session.invalid"; // <--use left msg
	public static final String err_permission_denied = "permission.denied";
	public static final String err_exceed_device = "subdev.exceed.device";
	public static final String err_exceed_user = "subdev.exceed.user";

	/**
	 * Matching uses equals on the whole code, so it is exact and case-sensitive. A code with extra
	 * whitespace or a different case falls through to the final logging branch and returns null.
	 */
	public static String getError(Context context, String error) {
		String errorMsg = null;
		if (context != null && error != null) {
			if (error.equals(err_timeout)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_connect_timeout");
			} else if (error.equals(err_network)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_available_network");
			} else if (error.equals(err_user_existed)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_exist_user");
			} else if (error.equals(err_user_offline)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_offline");
			} else if (error.equals(err_user_unknown)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_invalid_user");
			} else if (error.equals(err_pass_invalid)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_invalid_password");
			} else if (error.equals(err_sdcard_notready)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_sdcard_not_ready");
			} else if (error.equals(err_user_invalid)) {
				// accounts.user.invalid maps to the mcs_device_not_exist resource, not to a user
				// message.
				errorMsg = MResource.getStringValueByName(context, "mcs_device_not_exist");
			} else if (error.equals(err_sess_invalid)) {
				MLog.e("errorMsg = " + error + AppUtils.GetFileLine() + "<--use left msg");
			} else if (error.equals(err_permission_denied)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_permission_denied");
			} else if (error.equals(err_wifi_invalid)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_wifi_invalid");
			} else if (error.equals(err_exceed_device)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_devices_in_the_account_overrun");
			} else if (error.equals(err_user_inactive)) {
				errorMsg = MResource.getStringValueByName(context, "mcs_user_inactive");
			} else if (error.equals(err_exceed_user)) {
				// subdev.exceed.user uses mcs_exceed_device, while subdev.exceed.device uses the
				// account-overrun text.
				errorMsg = MResource.getStringValueByName(context, "mcs_exceed_device");
			} else {
				MLog.e("errorMsg = " + error + AppUtils.GetFileLine() + "<--use left msg");
			}
		} else {
			// Logs both inputs so it can be seen which one was null; errorMsg stays null.
			MLog.e("context = " + context + "; error = " + error + AppUtils.GetFileLine() + "<--use left msg");
		}

		return errorMsg;
	}

}
