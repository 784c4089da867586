/*
 * Runs an account password-recovery request: the constructor starts a McldCallCacsDh exchange at
 * once, and only when that exchange reports a null result is a cacs_recovery_req message sent
 * through the agent. A non-null exchange result, or the error drawn from the server's
 * acknowledgement, goes to the caller's handler as an mcld_ret_account_recovery carrying the
 * context id, unless the context was cancelled by then. A null result in that reply means no error
 * was found.
 */
package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_account_recovery;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_recovery;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import org.json.JSONObject;

//恢复密码
public class McldCallRecovery {

	private mcld_agent mAgent = null;
	private mcld_ctx_account_recovery mCtx = null;

	public McldCallRecovery(mcld_agent ctloffice_agent, mcld_ctx_account_recovery recovery) {
		mAgent = ctloffice_agent;
		mCtx = recovery;

		McldCallCacsDh cacs_dh = new McldCallCacsDh(ctloffice_agent);
		cacs_dh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			@Override
			public void onDhCompleted(String result) {
				if (result != null) {
					sendRet(result);
				} else {
					accountRecovery();
				}
			}
		});

		// Field initializers run before the constructor body, so mLocalServer is already the empty
		// string here.
		cacs_dh.start(mLocalServer);
	}

	private void accountRecovery() {

		// The body is relaxed JSON built by concatenation; user and language go through
		// JSONObject.quote so quotes in them are escaped, while nid and package name are inserted
		// unescaped.
		sendMsg("cacs_recovery_req",
				"{nid:'" + mAgent.getNidBaseLid() + "', user:" + JSONObject.quote(mCtx.user) + " , lang:" + JSONObject.quote(mCtx.now_lang) +
				", param:[{name:'spv',value:'v1'},{name:'appid',value:'" + mAgent.mApp.getPackageName() + "'}]" +
				"}",
				mHandleCacsRecoveryAck);
	}

	Handler mHandleCacsRecoveryAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

			String result = getError(ret_send_msg);
			sendRet(result);
		}
	};

	/**
	 * A transport result takes priority; otherwise an empty or missing result field in the reply
	 * yields null.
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
			mcld_ret_account_recovery ret_recovery = new mcld_ret_account_recovery();
			ret_recovery.result = result;
			ret_recovery.ctx_id = mCtx.getId();

			Message message = mCtx.handler.obtainMessage();
			message.obj = ret_recovery;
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

	private String mLocalServer = "";
}
