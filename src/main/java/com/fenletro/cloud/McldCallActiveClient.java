/*
 * Signs an account in through a chain of asynchronous requests, where each reply arrives on an
 * Android Handler that starts the next step. The constructor checks the user and password, then
 * asks McldCallGetServer for a server. That reply starts a Diffie-Hellman exchange with
 * cacs_dh_req, and the exchange yields the shared key and lid. These are stored in the agent and
 * in shared preferences, and the shared key encrypts the password for cacs_login_req. Errors found
 * in replies, and the login reply itself, end the chain by posting an mcld_ret_account_active to
 * the caller's handler. mServer and mDhMod carry state from earlier replies to later steps.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_account_active;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_active;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class McldCallActiveClient {
	
	private mcld_agent mAgent = null;
	/**
	 * Host returned by the server lookup; once set, sendMsg routes every later request to it.
	 */
	private String mServer = null;
	private mcld_ctx_account_active mCtx = null;;
	private Context mContext  = null;
	/**
	 * Handle returned by dh_create, kept so the DH reply handler can derive the shared key from
	 * the same context.
	 */
	private int mDhMod = 0;
	
	public McldCallActiveClient(mcld_agent agent, mcld_ctx_account_active ctx) {
		mAgent = agent;
		mCtx = ctx;
		mContext = agent.mApp;
		
		// An empty or null user or password only logs and returns, so no request is sent and the
		// caller's handler receives nothing.
		if(mCtx.user != null && mCtx.user.length() != 0) {
			;
		} else {
			MLog.e("User name can not be null");
			return;
		}
		
		if(mCtx.passwd != null && mCtx.passwd.length() != 0) {
			;
		} else {
			MLog.e("Pass can not be null");
			return;
		}
		
		mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
		ctx_send_msg.refer = agent;
		// Only the user name goes to the server lookup, and its reply is delivered to
		// mHandlerCmipcgwGetAck.
		ctx_send_msg.msg_json = "{user:'" + mCtx.user + "'}";
		ctx_send_msg.handler = mHandlerCmipcgwGetAck;
		new McldCallGetServer(ctx_send_msg);
	}
	
	
    Handler mHandlerCmipcgwGetAck = new Handler() {
        public void handleMessage(Message msg) {
        	mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
        	if(ret.result != null) {
        		MLog.e("ret_send_msg return " + ret.result);
            	sendRet(ret.result);
            	return;
        	}
        	// The lookup reply carries the host string in ret.obj; if it is null, the chain stops
        	// here without posting a result.
        	mServer = (String)ret.obj;
        	if(mServer != null) {
        		// The prime and generator sent in the request must match the ones given to
        		// dh_create, or the server derives a different shared key.
        		mDhMod = mAgent.mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
    			String key_a2b = mAgent.mMEncrypt.dh_get_public_key(mDhMod);
    			String msgJson = "{bnum_prime:'791658605174853458830696113306796803', root_num:'5' , key_a2b:'" + key_a2b + "', tid:0}";
    			sendMsg("cacs_dh_req", msgJson, mHandlerCacsDhAck);
        	}
        };
        
    };
    
    
    Handler mHandlerCacsDhAck = new Handler() {
        public void handleMessage(Message msg) {
        	mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
        	String errstr = getError(ret);
        	if(errstr != null) {
        		sendRet(errstr);
        		return;
        	}
        	JSONObject obj = (JSONObject) ret.obj;
        	if(obj != null) {
        		String key_b2a = obj.optString("key_b2a");
        		MLog.i("key_b2a:" + key_b2a);
        		// The server's key_b2a combined with the local DH context gives the same secret
        		// the server holds, which later keys the password encryption.
        		String share_key = mAgent.mMEncrypt.dh_get_share_key(mDhMod, key_b2a);
        		mAgent.mShareKey = share_key;
        		
        		String lid = obj.optString("lid");
        		// The first two characters of lid are skipped and the rest is read as hex, so
        		// "0x1f" gives 31.
        		mAgent.mLid = Long.parseLong(lid.substring(2), 16);
        		// Local devices keep their key under share_local_key and others under share_key,
        		// while lid uses one preference name for both.
        		if(mAgent.mIsLocalDev) {
    				SharedPrefsUtils.setParam(mContext, "share_local_key", share_key);
    				SharedPrefsUtils.setParam(mContext, "lid", lid);
    			}
    			else {
    				SharedPrefsUtils.setParam(mContext, "share_key", share_key);
    				SharedPrefsUtils.setParam(mContext, "lid", lid);
    			}
        		
        		byte[] pass = null;
        		try {
        			// ISO-8859-1 maps each char below 256 to exactly one byte before hashing.
        			pass = mCtx.passwd.getBytes("ISO-8859-1");
        		} catch (UnsupportedEncodingException e) {
        			e.printStackTrace();
        		}

        		// password is md5-hashed, then DES-encrypted with the DH shared key
        		byte[] passMd5Byte = mAgent.mMEncrypt.md5_ex_encrypt(pass);
        		String passMd5 = mAgent.mMEncrypt.mdes_enc_hex(passMd5Byte, share_key.getBytes());
    			
    			// session_req:1 asks for a session, and the package name is sent as appid.
    			String msgJson = "{lid:'" + lid + "', nid:'" + mAgent.getNidBaseLid() + "', user:'" + mCtx.user + "' , pass:'" + passMd5 + "', session_req:1, param:[{name:'spv',value:'v1'},{name:'appid',value:'" + mAgent.mApp.getPackageName() + "'}]}";
    			sendMsg("cacs_login_req", msgJson, mHandlerCacsLoginAck);
        	}
        };
        	
    };
    
    /**
     * A login reply without error ends the chain successfully with a null result.
     */
    Handler mHandlerCacsLoginAck = new Handler() {
        public void handleMessage(Message msg) {
        	mcld_ret_send_msg ret = (mcld_ret_send_msg)msg.obj;
        	String errstr = getError(ret);
        	if(errstr != null) {
        		sendRet(errstr);
        		return;
        	}
        	else {
        		sendRet(null);
        	}
        };
        	
    };
    
    /**
     * Transport errors in ret.result win; otherwise a non-empty JSON result is mapped, for example
     * "Invalid pass" becomes err.sign_in.pass.invalid, and unknown strings pass through unchanged.
     */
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
				if(errjson.equals("accounts.user.unknown") || errjson.equals("Invalid user")) {
					errstr = "err.sign_in.user.invalid";
				} else if(errjson.equals("accounts.pass.invalid") || errjson.equals("Invalid pass")) {
					errstr = "err.sign_in.pass.invalid";
				} else {
					errstr = errjson;
				}
			}
    	}
    	return errstr;
    }
	
	private void sendRet(String errstr) {
		mcld_ret_account_active ret = new mcld_ret_account_active();
		ret.result = errstr;
		ret.ret_type = "mcld_ret_account_active";
		
		// obtainMessage ties the message to the caller's handler, so the result runs on that
		// handler's thread.
		Message retMessage = mCtx.handler.obtainMessage();
		retMessage.obj = ret;
		mCtx.handler.sendMessage(retMessage);
	}
	
	private void sendMsg(String pckt, String msg, Handler handler) {
		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		ctx.msg_type = pckt;
		ctx.msg_json = msg;
		ctx.handler = handler;
		
		if(mServer != null) {
			ctx.host = mServer;
		}
		
		mAgent.send_msg(ctx);
	}
	

}
