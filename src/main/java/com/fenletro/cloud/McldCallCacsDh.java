/*
 * Runs a Diffie-Hellman key exchange for an mcld_agent and reports the outcome to an
 * OnDhCompletedListener. start picks the server: the given local device IP, or one fetched by
 * McldCallGetServer, whose reply arrives on mHandlerCmipcgwGetAck. startDh then sends the public
 * key as cacs_dh_req. mHandlerCacsDhAck retries on errors, derives the shared key from the reply,
 * stores it and the lid on the agent and in shared preferences, and notifies the listener. The
 * listener must be set before the ack arrives, or the result is dropped.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import org.json.JSONObject;

public class McldCallCacsDh {
	
	public interface OnDhCompletedListener{
		void onDhCompleted(String errstr);
	}
	
	private OnDhCompletedListener mOnDhCompletedListener;
	
	private mcld_agent mAgent = null;
	private Context mContext  = null;
	private String mServer = null;
	private int mDhMod = 0;
	
	public McldCallCacsDh(mcld_agent agent) {
		mAgent = agent;
		mContext = agent.mApp;
	}
	
	public void start(String localDevIp) {
		// Resets the retry counter so each start gets its own set of retries.
		count_dh=0;
		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		ctx.refer = mAgent;
		ctx.handler = mHandlerCmipcgwGetAck;
		ctx.localDevIp = localDevIp;
		// For a local device with a null IP nothing is sent and the listener is never called.
		if(mAgent.mIsLocalDev) {
			if(localDevIp != null) {
				mServer = localDevIp;
				startDh();
			}
		}else {
			new McldCallGetServer(ctx);
		}
		
	}
	
	private void startDh() {
		// The handle is kept in mDhMod so the ack handler derives the shared key from the same DH
		// state; the modulus and base sent below must match these arguments.
		mDhMod = mAgent.mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
		String key_a2b = mAgent.mMEncrypt.dh_get_public_key(mDhMod);
		String msg = "{bnum_prime:'791658605174853458830696113306796803', root_num:'5' , key_a2b:'" + key_a2b + "', tid:0}";
		sendMsg("cacs_dh_req", msg, mHandlerCacsDhAck);
	}
	
    Handler mHandlerCmipcgwGetAck = new Handler() {
        public void handleMessage(Message msg) {
        	mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
        	String errstr = ret.result;
        	if(errstr != null) {
        		MLog.e("McldCallGetServer return " + errstr);
            	sendRet(errstr);
        	}
        	else {
	        	mServer = (String)ret.obj;
	        	// A null server with no error ends the flow without calling the listener.
	        	if(mServer != null) {
	        		startDh();
	        	}
        	}
        }; 
    };
    
    Handler mHandlerCacsDhAck = new Handler() {
        public void handleMessage(Message msg) {
        	mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
        	String errstr = getError(ret);
        	if(errstr != null) {
        		if(!"err.network".equals(errstr)){
        			MLog.e("start_count_dh", String.valueOf(count_dh));
        			// Trace: failures seen with count_dh at 0, 1 and 2 each retry (on an https
        			// server), so the fourth failure is reported.
        			if(count_dh>2) {
        				sendRet(errstr);
        				return;
        			}
        			count_dh ++;
        			// retry the handshake on the same secure server; it never falls back to plain http
        			if(mServer.contains("https")) {
        				startDh();
        				return;
        			}
        		}
        		sendRet(errstr);
        		return;
        	}
        	JSONObject obj = (JSONObject) ret.obj;
        	if(obj != null) {
        		String key_b2a = obj.optString("key_b2a");
        		MLog.i("key_b2a:" + key_b2a);
        		
        		// Combines the server's public value with the local DH state from startDh.
        		String share_key = mAgent.mMEncrypt.dh_get_share_key(mDhMod, key_b2a);
        		mAgent.mShareKey = share_key;
        		
        		String lid = obj.optString("lid");
        		// Drops the first two characters and reads the rest as hex; for example, "0x1a"
        		// becomes 26.
        		mAgent.mLid = Long.parseLong(lid.substring(2), 16);
        		if(mAgent.mIsLocalDev) {
        			// Local and remote shared keys use separate preference keys, but both write
        			// the same "lid" entry.
        			SharedPrefsUtils.setParam(mContext, "share_local_key", share_key);
        			SharedPrefsUtils.setParam(mContext, "lid", lid);
				}else {
					SharedPrefsUtils.setParam(mContext, "share_key", share_key);
					SharedPrefsUtils.setParam(mContext, "lid", lid);
				}
        	}
        	sendRet(null);
        };
    };
    
    public void setOnDhCompletedListener(OnDhCompletedListener onDhCompletedListener) {
    	mOnDhCompletedListener = onDhCompletedListener;
    }
    
    /**
     * A transport error in ret.result takes precedence; otherwise a non-empty "result" field in
     * the reply JSON counts as the error.
     */
    private String getError(mcld_ret_send_msg ret) {
		String errstr = null;
		if(ret.result != null){
			MLog.e("ret_send_msg return " + ret.result);
			errstr = ret.result;
		}
		else {
			JSONObject obj = (JSONObject) ret.obj;
			String errjson = obj.optString("result");
			if(errjson.length() > 0) {
				MLog.e("ret_send_msg return " + errjson);
				errstr = errjson;
			}
		}
		return errstr;
	}
	
	private void sendRet(String errstr) {
		if(mOnDhCompletedListener != null){
			mOnDhCompletedListener.onDhCompleted(errstr);
		}
	}

	private void sendMsg(String pckt, String msg, Handler handler) {
		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		ctx.msg_type = pckt;
		ctx.msg_json = msg;
		ctx.handler = handler;
		// Without a known server, the context keeps its default host.
		if(mServer != null) {
			ctx.host = mServer;
		}
		
		mAgent.send_msg(ctx);
	}

	/**
	 * Counts retries of the DH request.
	 */
	private int count_dh=0;
    
}
