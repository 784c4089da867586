package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_active;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_passwd_reset;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_recovery;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email_query;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_schedule_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_schedule_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_out;
import com.fenletro.cloud.bean.mcld.mcld_devs;
import com.fenletro.cloud.bean.mcld.mcld_exdevs;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_passwd_reset;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email_query;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_schedule_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_schedule_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_out;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.cloud.bean.mcld.mcld_scenes;
import com.fenletro.cloud.bean.mcld.mcld_schedule_info;
import com.fenletro.media.Mec;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Entry point for account, e-mail binding, schedule and scene requests. Each request method
 * returns at once and reports through a Message sent to the handler in its context.
 */
public class mcld_agent {
	private static Handler handleRecordAck;
	private static Runnable recordRunnable;

	public Application mApp = null;
	public mcld_devs mDevs = null;
	public mcld_scenes mScenes = null;
	public mcld_exdevs mExDevs = null;
	public String mSrv;
	
	public MEncrypt mMEncrypt = null;
	
	public McldCallSendMsg mMcldCallSendMsg = null;
	private McldCallGetPic mMcldCallGetPic  = null;
	
	public String mShareKey = null;
	public Long   mLid  = (long) 0;
	public Long   mSid  = (long) 0;
	public int    mSeq    = 0;
	public Boolean mIsLocalDev = false;

	public Map<String,String> mLocalDevEncryptPasswd = new HashMap<String, String>();
	
	public Boolean isLocalForShareKey = false;
	
	private int mDhMod    = 0;
	
	private String mSn;
	private String mDefaultProto;
	
	//multi-Queue
	private long   mmq_createTime;
	private int    mmq_createCount;

	mcld_ctx_passwd_set set_dev_ctx;
	
	Mec mec;

	private Map<Integer, Integer> mReloginCounts;
	
	/**
	 * The order matters: the protocol definitions must be read before MEncrypt.init, and MEncrypt
	 * must exist before any password is encrypted.
	 */
	public mcld_agent(Application app) {
		mApp = app;
		mec = new Mec();
		
		//proto definitions
		String pdef = null;
		try {
			// The raw resource is read in 4096-byte chunks. If reading fails, pdef stays null and
			// is still passed to init.
			InputStream in = mApp.getResources().openRawResource(MResource.getRawIdByName(mApp, "mipc_pdef"));
	        StringBuffer out = new StringBuffer();
	        byte[] b = new byte[4096];
	        for (int n; (n = in.read(b)) != -1;) {
	            out.append(new String(b, 0, n));
	        }
	        pdef = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//default protocol type
		mDefaultProto = (String)SharedPrefsUtils.getParam(mApp, "proto");

		mMEncrypt = new MEncrypt();
		mMEncrypt.init(pdef);
		
		mDevs = new mcld_devs();
		mExDevs = new mcld_exdevs();
		mMcldCallSendMsg = new McldCallSendMsg(this);
		mReloginCounts = new HashMap<>();
	}
	
	public void account_recovery(final mcld_ctx_account_recovery ctx)
	{		
		new McldCallRecovery(this, ctx);
	}
	
	public void account_create(final mcld_ctx_account_create ctx)
	{
		new McldCallRegist(this, ctx);
	}
	
	public void account_active(final mcld_ctx_account_active ctx)
	{		
		new McldCallActiveClient(this, ctx);
	}
	
	public void account_passwd_reset(final mcld_ctx_account_passwd_reset ctx){
		
		//result
		final mcld_ret_account_passwd_reset ret_passwd_reset = new mcld_ret_account_passwd_reset();
		// The reply Message is taken up front and sent at most once, from whichever path finishes
		// the call.
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_passwd_reset;	
		ret_passwd_reset.ctx_id = ctx.getId();
		
		//Req
		Handler handleResetPasswdAck = new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	// Once the context is cancelled, the caller gets no message at all, not even an
	        	// error.
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;			
				ret_passwd_reset.result = errAdjust(ret_send_msg);

				retMessage.sendToTarget();
	        }
	    };
	    
		McldCallCacsDh cacsDh = new McldCallCacsDh(this);
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener(){

			@Override
			public void onDhCompleted(String result) {
				// A null exchange result lets the reset request go out. A non-null result on a
				// live context ends the call with that result, and no request is sent.
				if(result ==null || ctx.isCancelled){
					String msgJson = "{nid:'" + getNidBaseSid() + "',user:'" + ctx.user + "',old_pass:'" + passwd_encrypt(ctx.old_passwd) + "',new_pass:'" + passwd_encrypt(ctx.new_passwd) + "'}"; 
					sendMsg("cacs_passwd_req", msgJson, handleResetPasswdAck);
				}else{
					ret_passwd_reset.result = result;
					retMessage.sendToTarget();			
				}						
			}
			
		});
		
	}

	public void account_passwd_set(final mcld_ctx_account_passwd_set ctx)
	{
		//result
		final mcld_ret_account_passwd_set ret_account_passwd_set = new mcld_ret_account_passwd_set();
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_account_passwd_set;
		ret_account_passwd_set.ctx_id = ctx.getId();
		
		String oldPassMd5Des = passwd_encrypt(ctx.old_passwd);
		String newPassMd5Des = passwd_encrypt(ctx.new_passwd);
		// An encryption failure is reported as accounts.pass.invalid straight away, with no
		// network round trip.
		if (oldPassMd5Des == null || newPassMd5Des == null){
			ret_account_passwd_set.result = "accounts.pass.invalid";
			retMessage.obj = ret_account_passwd_set;
			retMessage.sendToTarget();
			MLog.e("passwd is null");
			return;
		}

		//Req
		Handler handleSetPasswdAck = new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;			
				ret_account_passwd_set.result = errAdjust(ret_send_msg);
				
				retMessage.obj = ret_account_passwd_set;
				retMessage.sendToTarget();
	        }
	    };
	    
		StringBuilder msgJson = new StringBuilder();		
	    // Messages use unquoted keys and single-quoted strings, not strict JSON, so the receiving
	    // side must accept that syntax.
	    msgJson.append("{nid:'" + getNidBaseSid() + "',old_pass:'" + oldPassMd5Des + "',new_pass:'" + newPassMd5Des + "'");
	    // The guest flag is added only when is_guest is exactly 1. Any other value sends a plain
	    // password change.
	    if(ctx.is_guest == 1){
	    	msgJson.append(", guest:1");
	    }
		msgJson.append("}");	

		sendMsg("cacs_passwd_req", msgJson.toString(), handleSetPasswdAck);		
	}
	
	public void sign_in(final mcld_ctx_sign_in ctx)
	{		
		new McldCallSignIn(this, ctx);
	}
	
	public void sign_out(final mcld_ctx_sign_out ctx)
	{
		final mcld_ret_sign_out ret_sign_out = new mcld_ret_sign_out();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_sign_out.ctx_id = ctx.getId();

		Handler handleSignOutAck= new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				// The server result is passed through as is, not through errAdjust like the other
				// calls, so the caller sees the raw code.
				ret_sign_out.result = ret_send_msg.result;
				
				retMessage.obj = ret_sign_out;
				retMessage.sendToTarget();
	        }
	    };

		String json = "{nid:'" + getNidBaseSid() + "'}";
		sendMsg("cacs_logout_req", json, handleSignOutAck);
	}
	
	public void use_bind_email(final mcld_ctx_bind_email ctx)
	{
		final mcld_ret_bind_email ret_bind_email_set = new mcld_ret_bind_email();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_bind_email_set.ctx_id = ctx.getId();
		
	    String PassMd5Des = passwd_encrypt(ctx.pass,ctx.isMD5Pwd);
	    // The mobile field is always sent empty from here.
	    String mobile ="";		
		//Req
		Handler HandlerBindEmailAck= new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_bind_email_set.result = errAdjust(ret_send_msg);
				// errAdjust returns null on success, and the rest of this class relies on that.
				if (ret_bind_email_set.result == null) {
					JSONObject obj = (JSONObject) ret_send_msg.obj;
				}				
				retMessage.obj = ret_bind_email_set;
				retMessage.sendToTarget();
	        }
	    };
	    
	    String msgJson = "{nid:'" + getNidBaseSid() + "',user:'" + ctx.user + "',pass:'" + PassMd5Des + "',email:'" + ctx.email + "',mobile:'" + mobile + "',lang:'" + ctx.lang + "',p:[{n:'spv',v:'v1'},{n:'appid',v:'" + mApp.getPackageName() + "'}]}";
	    // the password is masked in the log
	    MLog.e("bind_email_json:"+msgJson.replace("pass:'" + PassMd5Des + "'", "pass:'***'"));

		sendMsg("cacs_bind_req", msgJson, HandlerBindEmailAck);
	}
	
	public void bind_email_query(final mcld_ctx_bind_email_query ctx){

		final mcld_ret_bind_email_query ret_bind_email_set = new mcld_ret_bind_email_query();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_bind_email_set.ctx_id = ctx.getId();
		Handler HandlerEmailAck= new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_bind_email_set.result= errAdjust(ret_send_msg);
				
                if(ret_bind_email_set.result==null){
                  JSONObject jsonObject =(JSONObject)ret_send_msg.obj;
                  MLog.i(jsonObject+"----");
                  // The opt getters never throw. A missing field becomes "" for strings and 0 for
                  // numbers, including mobile, which is read as an int.
                  ret_bind_email_set.user = jsonObject.optString("user");
                  ret_bind_email_set.email = jsonObject.optString("email");
                  ret_bind_email_set.user_type =jsonObject.optInt("user_type");
                  ret_bind_email_set.mobile =jsonObject.optInt("mobile");
                 ret_bind_email_set.active_email=jsonObject.optInt("active_email");


                }
                retMessage.obj = ret_bind_email_set;
                retMessage.sendToTarget();
	        }
	    };
	    
       String json = "{nid:'" + getNidBaseSid() + "',user:'" + ctx.user + "',p:[{n:'spv',v:'v1'},{n:'appid',v:'" + mApp.getPackageName() + "'}]}";
       MLog.i(json);
       sendMsg("cacs_query_req", json, HandlerEmailAck);

	}

	
	public void schedule_get(final mcld_ctx_schedule_get ctx)
	{
	
		final mcld_ret_schedule_get ret_schedule_get = new mcld_ret_schedule_get();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_schedule_get.ctx_id = ctx.getId();
		
		Handler handleScheduleGetAck= new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                MLog.e("exdev","ret.result0"+ret_send_msg);      
                ret_schedule_get.result = errAdjust(ret_send_msg);
                MLog.e("exdev","ret.result"+ret_schedule_get.result);
				// A success reply without an sch object leaves schedule_info unset, so callers
				// must check it even when result is null.
				if (ret_schedule_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;	
					MLog.e("exdev","jsonobject"+jsonObject);	
					if (jsonObject != null) {
						JSONObject optschedule_info = jsonObject.optJSONObject("sch");
						if (optschedule_info != null) {
							mcld_schedule_info schedule_info = new mcld_schedule_info();
							schedule_info.enable = optschedule_info.optInt("enable");
							schedule_info.degree =optschedule_info.optInt("degree");
							schedule_info.bit = optschedule_info.optInt("bit");
							schedule_info.schedule = optschedule_info.optString("schedule");							
							ret_schedule_get.schedule_info = schedule_info;
						}
					}
				}	
				
				retMessage.obj = ret_schedule_get;
				retMessage.sendToTarget();
	        }
	    };

		sendMsg("ccm_schedule_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}", handleScheduleGetAck);
	}
	
	public void schedule_set(final mcld_ctx_schedule_set ctx)
	{
		final mcld_ret_schedule_set ret_schedule_set = new mcld_ret_schedule_set();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_schedule_set.ctx_id = ctx.getId();
		
		Handler handleScheduleSetAck= new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_schedule_set.result= errAdjust(ret_send_msg);
				
				retMessage.obj = ret_schedule_set;
				retMessage.sendToTarget();
	        }
	    };

		// Only schedule is quoted. enable, degree and bit go out as bare numbers.
		sendMsg("ccm_schedule_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'},sch:{enable:" +ctx.schedule_info.enable + ",degree:" + ctx.schedule_info.degree +",bit:" + ctx.schedule_info.bit +",schedule:'" + ctx.schedule_info.schedule + "'}}", handleScheduleSetAck);
		MLog.e("exdev","{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'},sch:{enable:" +ctx.schedule_info.enable + ",degree:" + ctx.schedule_info.degree +",bit:" + ctx.schedule_info.bit +",schedule:'" + ctx.schedule_info.schedule + "'}}");
	
	}
	
	public void scene_set(final mcld_ctx_scene_set ctx)
	{
	
		final mcld_ret_scene_set ret_scene_set = new mcld_ret_scene_set();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_scene_set.ctx_id = ctx.getId();
		
		Handler handleSceneSetAck= new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_scene_set.result= errAdjust(ret_send_msg);
				
				MLog.e("exdev","ret.result"+ret_scene_set.result);
				
				
				ret_scene_set.sn = ctx.sn;
				retMessage.obj = ret_scene_set;
				retMessage.sendToTarget();
	        }
	    };
	    
	    //scene
	    StringBuilder builder = new StringBuilder();
	    // The fragment starts with a comma because it is appended right after the select value.
	    // With no scene it becomes ",scene:[]".
	    builder.append(",scene:[");
	    if (ctx.scene!=null) {
	    	mcld_scene scene = ctx.scene;
	    	builder.append("{name:").append("'" + scene.name + "'").append(", flag:").append(scene.flag);
	    	//dev
	    	if(scene.scene_exdevs!=null&&scene.scene_exdevs.size()>0){
	    		builder.append(", dev:[");
	    		for (int j = 0;j < scene.scene_exdevs.size();j++) {
		    	mcld_scene_exdev scene_exdev = scene.scene_exdevs.get(j);
		    	// Each device is written with a trailing comma, and the last one is removed below.
		    	// For example, ids 1 and 2 with flags 0 and 1 give
		    	// dev:[{id:1,flag:0},{id:2,flag:1}].
		    	builder.append("{id:").append(scene_exdev.id).append(",flag:").append(scene_exdev.flag).append("},");
		    }
	    	// This runs only when at least one device was written, so it always removes that
	    	// device's comma.
	    	builder.deleteCharAt(builder.length()-1);
	    	builder.append("]");
	    	}
	    	builder.append("}");   	
	  	}
	    builder.append("]");
	    MLog.e("exdev","msg :{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, all:" + ctx.all + ",info:{select:'" + ctx.select + "'" +builder.toString() + "}}");
		sendMsg("ccm_scene_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, all:" + ctx.all + ",info:{select:'" + ctx.select + "'" +builder.toString() + "}}", handleSceneSetAck);
	}
	
	/**
	 * Same ccm_scene_set command as scene_set, but it sends every scene in ctx.scenes rather than
	 * the single ctx.scene.
	 */
	public void scenes_set(final mcld_ctx_scene_set ctx)
	{
	
		final mcld_ret_scene_set ret_scene_set = new mcld_ret_scene_set();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_scene_set.ctx_id = ctx.getId();
		
		Handler handleSceneSetAck= new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                   ret_scene_set.result= errAdjust(ret_send_msg);
				
				MLog.e("exdev","ret.result"+ret_scene_set.result);
				
				
				// sn is copied from the request so the caller can match the reply to its device.
				ret_scene_set.sn = ctx.sn;
				retMessage.obj = ret_scene_set;
				retMessage.sendToTarget();
	        }
	    };
	    
	    //scene
	    StringBuilder builder = new StringBuilder();
	    builder.append(",scene:[");
		if (ctx.scenes!=null&&ctx.scenes.size()>0) {
			for(int i =0;i<ctx.scenes.size();i++){
			mcld_scene scene = ctx.scenes.get(i);
			builder.append("{name:").append("'" + scene.name + "'").append(", flag:").append(scene.flag);
			//dev
			if(scene.scene_exdevs!=null&&scene.scene_exdevs.size()>0){
				builder.append(", dev:[");
				for (int j = 0;j < scene.scene_exdevs.size();j++) {
					mcld_scene_exdev scene_exdev = scene.scene_exdevs.get(j);
					builder.append("{id:").append(scene_exdev.id).append(",flag:").append(scene_exdev.flag).append("},");
				}
				builder.deleteCharAt(builder.length()-1);
				builder.append("]");
			}
			// Every scene ends with "},". The comma after the last one is removed once the loop
			// ends.
			builder.append("},");   	
		}
		// This is inside the non-empty check, so an empty or null list still yields ",scene:[]"
		// and no bracket is deleted.
		builder.deleteCharAt(builder.length()-1);
	  }
	    builder.append("]");
	    MLog.e("exdev","msg :{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, all:" + ctx.all + ",info:{select:'" + ctx.select + "'" +builder.toString() + "}}");
		sendMsg("ccm_scene_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, all:" + ctx.all + ",info:{select:'" + ctx.select + "'" +builder.toString() + "}}", handleSceneSetAck);
	}
	
	
}
