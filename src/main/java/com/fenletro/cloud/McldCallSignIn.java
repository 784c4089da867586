/*
 * Runs one account sign-in as a chain of asynchronous steps: the constructor throttles repeated
 * attempts, records server addresses in shared preferences and starts a key exchange through
 * McldCallCacsDh. When that exchange succeeds, login sends the encrypted password, and
 * mHandlerCacsLoginAck stores the session values and credentials, then either reports at once or
 * asks for the device list, whose reply is handled by mHandlerCcmGetDeviceAck. Every reported
 * outcome goes through sendRet to the handler in the sign-in context, with a null result meaning
 * success. passMd5Byte carries the password bytes from login to the login reply, and the
 * throttling counters are static, so all instances share them.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.util.MLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class McldCallSignIn {

	mcld_agent mAgent = null;
	mcld_ctx_sign_in mCtx = null;
	/**
	 * Shared by every instance: the number of attempts counted since signTime, the time of the
	 * first counted attempt.
	 */
	public static int signinCount =0 ;
	public static long signTime =0;

	public McldCallSignIn(mcld_agent agent, mcld_ctx_sign_in ctx) {

		mAgent = agent;
		mCtx = ctx;
		mContext = agent.mApp;
		// reject more than a few sign-in attempts within 3 seconds
		long currentTime = System.currentTimeMillis();
		// Within one 3000 ms window, the first six constructions go ahead and the seventh gets
		// "accounts.system" and stops. Trace: call 1 sets the count to 1 and signTime to now, and
		// calls 2 to 6 raise it to 6. Call 7 finds 6 > 5 and, still inside 3 s, is rejected. Once
		// more than 3 s have passed, a call resets both values to 0 and proceeds without being
		// counted, so the next call starts a new window.
		if (signinCount <= 5) {
			signinCount++;
			if (signinCount <= 1) {
				signTime = currentTime;
			} else {
				if (currentTime - signTime > 3000) {
					signTime = 0;
					signinCount = 0;
				}
			}
		} else {
			if (currentTime - signTime > 3000) {
				signTime = 0;
				signinCount = 0;
			} else {
				MLog.e("signinCount","result:"+signinCount+" + "+signTime);
				sendRet("accounts.system");
				return;
			}
		}
		// The cached signal server is copied into "server" first, so it applies whenever ctx.srv
		// is empty.
		SharedPrefsUtils.setParam(mContext, "server",
				SharedPrefsUtils.getParam(mContext, "signal_server_cache"));
		if (ctx.srv != null && !ctx.srv.equals("")) {

			if (!ctx.srv.startsWith("http://192.168")) {
				SharedPrefsUtils.setParam(mContext, "server", ctx.srv);
			} else {
				if (ctx.srv.startsWith("http://192.168")) {
					mLocalDevServer = ctx.srv;
					SharedPrefsUtils.setParam(mContext, "server_local", ctx.srv);
				}
			}
		}

		// Returning here skips sendRet, so the caller's handler gets no message for an empty user
		// or password.
		if (ctx.user == null || ctx.user.length() == 0 || ctx.passwd == null
				|| ctx.passwd.length() == 0) {
			MLog.e("User name and Pass can not be null");
			return;
		}

		McldCallCacsDh cacsDh = new McldCallCacsDh(agent);

		// login runs only after the exchange reports no error, because it encrypts with
		// mAgent.mShareKey.
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			public void onDhCompleted(String error) {
				if (error != null) {
					sendRet(error);
				} else
					login();
			}
		});

		cacsDh.start(mLocalDevServer);
	}

	private void login() {
		try {
			// ISO-8859-1 maps each char up to 0xFF to one byte and back, so the digest bytes
			// survive the trip through the String in mCtx.passwd.
			passMd5Byte = mCtx.passwd.getBytes("ISO-8859-1");
			MLog.e("login encrypt pwd", passMd5Byte.toString());

		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		// A plain password is hashed once and stored back marked as encrypted. A later attempt
		// with the same context, or the saved "pass" preference, therefore already holds the
		// digest form and is not hashed again.
		if (mCtx.is_encrypted == 0) {
			passMd5Byte = mAgent.mMEncrypt.md5_ex_encrypt(passMd5Byte);
			try {
				mCtx.passwd = new String(passMd5Byte, "ISO-8859-1");
				mCtx.is_encrypted = 1;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		MLog.e("mAgent.mLid--->", "" + mAgent.mLid);
		/** encode the password using share_key **/
		String mPasswd = mAgent.mMEncrypt.mdes_enc_hex(passMd5Byte,
				mAgent.mShareKey.getBytes());

		MLog.e("login start");

		// The body is a single-quoted JSON-like text. user and the hex-encoded DES result are
		// inserted as they are. session_req:1 asks for a session, whose sid and seq the reply
		// handler reads.
		sendMsg(SendMsgType.cacs_login_req,
				"{lid:'" + mAgent.mLid + "', nid:'" + mAgent.getNidBaseLid()
						+ "', user:'" + mCtx.user + "' , pass:'" + mPasswd
						+ "', session_req:1, param:[{name:'spv',value:'v1'},{name:'appid',value:'"
						+ mAgent.mApp.getPackageName() + "'}]}",
				mHandlerCacsLoginAck);
	}

	/**
	 * Handles the login response: on success stores the session and the
	 * credentials, then reports the result or requests the device list.
	 */
	Handler mHandlerCacsLoginAck = new Handler() {
		// With the deprecated no-argument Handler constructor, this object is bound to the Looper
		// of the thread that constructs McldCallSignIn. That thread must therefore have a Looper.
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret = (mcld_ret_send_msg) msg.obj;
			String error = getError(ret);

			if (error != null) {
				SharedPrefsUtils.setParamAddOne(mAgent.mApp, "login_fail_time");
				sendRet(error);
			} else {
				JSONObject json = (JSONObject) ret.obj;
				if (json == null) {

					return;
				}
				SharedPrefsUtils.setParamAddOne(mAgent.mApp, "login_succ_time");
				// 用来标示用户发生了改变，主要是切换帐号
				SharedPrefsUtils.setParam(mAgent.mApp, "flag_cahnge_user", true);
				String str_sid = json.optString("sid");
				if (str_sid != null && str_sid.length() > 1) {
					// The first two characters are dropped and the rest is read as hexadecimal, so
					// a sid of "0x1f" gives mSid 31.
					mAgent.mSid = Long.parseLong(str_sid.substring(2), 16);
				}
				mAgent.mSeq = json.optInt("seq");
				// 对本地账户记住密码
				if (mCtx.user.toLowerCase().startsWith("1jfie")) {
					try {
						encryptPasswdString = new String(passMd5Byte,
								"ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mAgent.mLocalDevEncryptPasswd.put(mCtx.user,
							encryptPasswdString);
				} else if (!mCtx.isLocal && !mCtx.isTry) {// 没有本地登陆
					if (mCtx.user != SharedPrefsUtils.getParam(mContext, "user")) {
						SharedPrefsUtils.setParam(mContext, "user", mCtx.user);
					}
					if (mCtx.passwd != SharedPrefsUtils.getParam(mContext,
							"pass")) {
						SharedPrefsUtils
								.setParam(mContext, "pass", mCtx.passwd);
					}
					if (mCtx.is_encrypted != (Integer) SharedPrefsUtils
							.getParam(mContext, "encrypted")) {
						SharedPrefsUtils.setParam(mContext, "encrypted",
								mCtx.is_encrypted);
					}
				}

				if (error != null) {
					SharedPrefsUtils.setParamAddOne(mAgent.mApp,
							"devlist_refresh_fail_time");
				} else {
					SharedPrefsUtils.setParamAddOne(mAgent.mApp,
							"devlist_refresh_succ_time");
				}
				// A sign-in that is not local finishes here with protocol version 1. A local
				// sign-in also asks for the device list, and its reply decides mSpv.
				if(!mCtx.isLocal){
					mAgent.mMcldCallSendMsg.mSpv = 1;
					sendRet(error);
						
				}else
				 sendMsg(SendMsgType.CcmGetDeviceRequest,
						"{Session:{Nid:'" + mAgent.getNidBaseSid() + "'}}",
						mHandlerCcmGetDeviceAck);
			}
		}
	};

	/**
	 * Handles the device list response and sets the protocol version.
	 */
	Handler mHandlerCcmGetDeviceAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret = (mcld_ret_send_msg) msg.obj;
			String error = getError(ret);

			if (error != null) {
				SharedPrefsUtils.setParamAddOne(mAgent.mApp,
						"devlist_refresh_fail_time");
			} else {
				SharedPrefsUtils.setParamAddOne(mAgent.mApp,
						"devlist_refresh_succ_time");
			}
			JSONObject json = (JSONObject) ret.obj;

			if (json != null) {
				String spv = json.optString("spv");
				// "v1" in any letter case selects version 1, and any other value selects 0. A
				// reply without a JSON body leaves mSpv as it was.
				if (spv != null && spv.equalsIgnoreCase("v1")) {
					mAgent.mMcldCallSendMsg.mSpv = 1;
				} else {
					mAgent.mMcldCallSendMsg.mSpv = 0;
				}
			}

			sendRet(error);
		}
	};

	/**
	 * Reports the sign-in result to the caller unless cancelled.
	 * 
	 * @param error
	 */
	private void sendRet(String error) {
		// A cancelled context gets no message at all, not even an error.
		if (mCtx.isCancelled == true) {

			return;
		}

		mcld_ret_sign_in ret = new mcld_ret_sign_in();
		ret.result = error;
		ret.ctx_id = mCtx.getId();

		Message msg = mCtx.handler.obtainMessage();
		msg.obj = ret;
		mCtx.handler.sendMessage(msg);
	}

	/**
	 * get error
	 * 
	 * @param ret
	 */
	private String getError(mcld_ret_send_msg ret) {
		String error = null;
		// A null reply counts as success, because callers treat a null error as no error.
		if (ret == null) {
			MLog.e("ret_send_msg is null");
			return null;
		}

		// A transport-level result takes precedence over the "result" field in the JSON body. An
		// empty "result" field means success, and a non-empty one is passed through
		// AgentUtils.err_adjust.
		if (ret.result != null) {
			MLog.e("ret_send_msg return " + ret.result);
			return ret.result;
		}

		JSONObject json = (JSONObject) ret.obj;
		String errStr = json.optString("result");

		if (errStr.length() > 0) {
			error = AgentUtils.err_adjust(errStr);

		}
		return error;
	}

	/**
	 * The reply to the message arrives later on the given handler as an mcld_ret_send_msg in
	 * msg.obj.
	 */
	private void sendMsg(String msgType, String json_msg, Handler handler) {
		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		ctx.msg_type = msgType;
		ctx.msg_json = json_msg;
		ctx.handler = handler;

		mAgent.send_msg(ctx);
	}

	private Context mContext = null;
	private byte[] passMd5Byte = null;
	private String encryptPasswdString = null;
	private String mLocalDevServer = "";
}
