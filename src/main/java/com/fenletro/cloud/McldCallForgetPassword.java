/*
 * Asks the cloud service to start password recovery for a user and email. The constructor copies
 * the cached signal server into the server preference and runs a McldCallCacsDh key exchange. When
 * that exchange finishes without error, cacs_recovery_req is sent, and a successful reply leads to
 * CcmGetDeviceRequest, whose reply sets the agent's sender spv flag. Errors from each step, and
 * the final device reply, are posted as an mcld_ret_forget_password to the caller's handler. A
 * further handler stores a queue id from an mmq create reply and subscribes with it.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_forget_password;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_forget_password;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import org.json.JSONObject;

public class McldCallForgetPassword {
	
	mcld_agent mAgent = null;
	mcld_ctx_forget_password mCtx = null;
	private Context mContext = null;
	private String mLocalDevServer="";
	
	public McldCallForgetPassword(mcld_agent agent, mcld_ctx_forget_password ctx) {
		mAgent = agent;
		mCtx = ctx;
		mContext = agent.mApp;
		
		// The server preference is overwritten before the exchange starts, so the DH step and
		// later requests use the cached signal server.
		SharedPrefsUtils.setParam(mContext, "server", SharedPrefsUtils.getParam(mContext, "signal_server_cache"));
		McldCallCacsDh cacsDh = new McldCallCacsDh(agent);
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			
			@Override
			public void onDhCompleted(String errstr) {
				if(errstr != null) {
					sendRet(errstr);
				}
				else{
					login();
				}
			}
		});
		// mLocalDevServer is still empty here, because nothing assigns it before this call.
		cacsDh.start(mLocalDevServer);
    	
	}
	private void login() {
    	String tmpMobile = "";
    	String lang = "en";
		// Mobile is sent empty and lang fixed to "en"; the reply goes to
		// HandlerBindForgetPassword.
		String msg = "{nid:'" + mAgent.getNidBaseLid() + "',user:'"+mCtx.user+"',email:'" + mCtx.email + "',mobile:'" + tmpMobile + "',lang:'" + lang + "',param:[{name:'spv',value:'v1'},{name:'appid',value:'" + mAgent.mApp.getPackageName() + "'}]}";
		sendMsg("cacs_recovery_req", msg, HandlerBindForgetPassword);
	}
	
	
	Handler HandlerBindForgetPassword = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
			String errstr = getError(ret);
			if(errstr != null) {
				sendRet(errstr);
			}
			else {
				JSONObject obj = (JSONObject) ret.obj;
				if(obj != null) {
					// This request runs only after a recovery reply without error that has a JSON
					// body.
					sendMsg("CcmGetDeviceRequest", "{Session:{Nid:'" + mAgent.getNidBaseSid() + "'}}", mHandlerCcmGetDeviceAck); 
				}
			}
		};
	};
	
	Handler mHandlerCcmGetDeviceAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
			// The error is computed first but still reported after the spv update, so a reply with
			// both a body and an error updates spv and then reports failure.
			String errstr = getError(ret);
			JSONObject obj = (JSONObject) ret.obj;
			if(obj != null) {
				String mSpv = obj.optString("spv");
				// Any value other than "v1", including a missing field, sets spv to 0.
				if(mSpv !=null && mSpv.equalsIgnoreCase("v1")) {
					mAgent.mMcldCallSendMsg.mSpv=1;
				}
				else {
					mAgent.mMcldCallSendMsg.mSpv=0;
				}
				
			}
			sendRet(errstr);
		};
	};
	
	Handler mHandlerCcmSubscribeAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
			String errstr = getError(ret);
			sendRet(errstr);
		};
	};
	
	Handler mHandlerMmqCreateAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
			String errstr = getError(ret);
			if(errstr != null) {
				sendRet(errstr);
	        	return;
			}
			else {
				JSONObject obj = (JSONObject) ret.obj;
				if(obj != null) {
					String qid = obj.optString("qid");
					// The queue id is saved to preferences and also attached to the subscribe
					// request.
					SharedPrefsUtils.setParam(mContext, "qid", qid);
					mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
			    	ctx_send_msg.msg_type = "ccm_subscribe";
			    	ctx_send_msg.msg_json = "{sess:{nid:'" + mAgent.getNidBaseSid() + "'}}";
			    	ctx_send_msg.handler = mHandlerCcmSubscribeAck;
			    	ctx_send_msg.qid = qid;
					mAgent.send_msg(ctx_send_msg);
				}
			}
		};
	};
	
	private void sendRet(String errstr) {
		mcld_ret_forget_password ret = new mcld_ret_forget_password();
		ret.result = errstr;
		// The context id lets the caller match this result to its request.
		ret.ctx_id = mCtx.getId();
		Message retMessage = mCtx.handler.obtainMessage();
		retMessage.obj = ret;
		mCtx.handler.sendMessage(retMessage);
	}
	
	private String getError(mcld_ret_send_msg ret) {
    	String errstr = null;
    	if(ret.result != null) {
    		MLog.e("ret_send_msg return " + ret.result);
    		errstr = ret.result;
    	}
    	else {
    		JSONObject obj = (JSONObject) ret.obj;
			String errjson = obj.optString("result");
			if(errjson.length() > 0) {
				// Non-empty server result strings go through AgentUtils.err_adjust.
				errstr = AgentUtils.err_adjust(errjson);
			}
    	}
    	return errstr;
    }
	
	private void sendMsg(String pckt, String msg, Handler handler) {
		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		ctx.msg_type = pckt;
		ctx.msg_json = msg;
		ctx.handler = handler;
		
		// No host is set here, so the agent chooses the destination.
		mAgent.send_msg(ctx);
	}
	
}
