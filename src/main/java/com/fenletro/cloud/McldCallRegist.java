/*
 * Runs an account registration request: the constructor starts a McldCallCacsDh exchange at once,
 * and only a null result from it leads to a cacs_reg_req message sent through the agent. A
 * non-null exchange result, or the error drawn from the server's acknowledgement, is delivered to
 * the caller's handler as an mcld_ret_account_create with the context id, and nothing is delivered
 * once the context is cancelled.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import org.json.JSONObject;

/**
 * 注册
 */
public class McldCallRegist {

	private mcld_agent mAgent = null;
	private mcld_ctx_account_create mCtx = null;
	private Context mContext = null;

	public McldCallRegist(mcld_agent ctloffice_agent, mcld_ctx_account_create create) {
		mAgent = ctloffice_agent;
		mContext = ctloffice_agent.mApp;
		mCtx = create;

		McldCallCacsDh cacs_dh = new McldCallCacsDh(ctloffice_agent);
		cacs_dh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			@Override
			public void onDhCompleted(String result) {
				if (result != null) {
					sendRet(result);
				} else {
					startRegist();
				}
			}
		});

		// mLocalServer still holds its declared null here and is passed as-is to the exchange.
		cacs_dh.start(mLocalServer);
	}

	private void startRegist() {
		// The password is encrypted through the agent and then quoted; lid is read from shared
		// preferences and inserted between single quotes without escaping.
		sendMsg("cacs_reg_req",
				"{lid:'" + SharedPrefsUtils.getParam(mContext, "lid") + "'"	+ ", user:" + JSONObject.quote(mCtx.user) + " , pass:" + JSONObject.quote(mAgent.passwd_encrypt(mCtx.passwd)) +
                ", param:[{name:'appid',value:'" + mContext.getPackageName() + "'}]" +
				"}",
				mHandlerCacsRegAck);
	}

	Handler mHandlerCacsRegAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

			String result = getError(ret_send_msg);
			sendRet(result);
		}

	};

	/**
	 * The reply obj must be a JSONObject whenever the transport result is null; an empty result
	 * field yields null, meaning no error.
	 */
	private String getError(mcld_ret_send_msg ret_send_msg) {
		String result = null;
		if (ret_send_msg.result != null) {
			MLog.e("ret_send_msg return " + ret_send_msg.result);
			result = ret_send_msg.result;
		} else {
			String ret = ((JSONObject) ret_send_msg.obj).optString("result");
			if (ret.length() > 0) {
				MLog.e("ret_send_msg return " + ret);
				result = ret;
			}
		}
		return result;
	}

	private void sendRet(String result) {
		if (!mCtx.isCancelled) {
			mcld_ret_account_create ret_reg = new mcld_ret_account_create();
			ret_reg.result = result;
			ret_reg.ctx_id = mCtx.getId();

			Message message = mCtx.handler.obtainMessage();
			message.obj = ret_reg;
			message.sendToTarget();
		}
	}
	
	private void sendMsg(String msg_type, String msg_json, Handler handler) {
		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		ctx.msg_type = msg_type;
		ctx.msg_json = msg_json;
		ctx.handler = handler;
		mAgent.send_msg(ctx);
	}

	private String mLocalServer = null;

}
