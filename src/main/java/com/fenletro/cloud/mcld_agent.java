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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cache_clear;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_forget_password;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notice_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_cache_clear;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import java.util.ArrayList;
import java.util.TimeZone;
import org.json.JSONArray;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_dewatch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ret_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_record;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_wifi_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_wifi_get;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_set;
import java.util.List;
import com.fenletro.cloud.bean.mcld.mcld_ctx_appliaction_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_restore;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_tip_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_video_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_application_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_restore;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_tip_get;
import com.fenletro.cloud.bean.mcld.mcld_cls_curise_point;
import com.fenletro.cloud.bean.mcld.mcld_cls_dhcp_srv;
import com.fenletro.cloud.bean.mcld.mcld_cls_dns;
import com.fenletro.cloud.bean.mcld.mcld_cls_ip;
import com.fenletro.cloud.bean.mcld.mcld_cls_net_info;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_video_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_set;
import java.util.Iterator;
import android.widget.Toast;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import java.io.UnsupportedEncodingException;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_notify_pub_filter;
import com.fenletro.cloud.bean.mcld.mcld_ctx_faq_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_faq_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import org.json.JSONException;
import org.simple.eventbus.EventBus;

public class mcld_agent {
	/**
	 * Static, so only one record keep-alive loop exists for the whole process, even across agent
	 * instances; record() removes the pending runnable from the previous handler before replacing
	 * this field.
	 */
	private static Handler handleRecordAck;
	/**
	 * Reposted on handleRecordAck every 45 seconds while a record keep-alive runs; it stays null
	 * until the first record() call builds it.
	 */
	private static Runnable recordRunnable;

	public Application mApp = null;
	/**
	 * Device list cache: devs_refresh resets and refills it from a successful ccm_devs_get reply,
	 * and dev_add appends the device returned by a successful bind.
	 */
	public mcld_devs mDevs = null;
	public mcld_scenes mScenes = null;
	/**
	 * Sub-device cache: exdevs_get resets and refills it, but only when the reply carries no
	 * error, so a failed refresh keeps the old list.
	 */
	public mcld_exdevs mExDevs = null;
	public String mSrv;
	
	/**
	 * Initialized with the protocol definition text in the constructor; every nid encoding,
	 * password encryption and key-exchange step in this class goes through this one instance,
	 * except box_get which decodes with a fresh MEncrypt.
	 */
	public MEncrypt mMEncrypt = null;
	
	/**
	 * Transport used by send_msg for every request; send_msg recreates it if it has been set to
	 * null.
	 */
	public McldCallSendMsg mMcldCallSendMsg = null;
	/**
	 * Only the fetcher created by the latest pic_get is kept, so cache_clear can reach that
	 * fetcher's picture cache; null until pic_get runs.
	 */
	private McldCallGetPic mMcldCallGetPic  = null;
	
	/**
	 * Key for nid encoding; set by the key exchange in _sendMsg, or loaded from the
	 * share_local_key preference by reGet_SHARE_KEY when it is still null at nid time.
	 */
	public String mShareKey = null;
	/**
	 * Parsed as hex from the lid returned by cacs_dh_req and encoded into nids by getNidBaseLid.
	 */
	public Long   mLid  = (long) 0;
	public Long   mSid  = (long) 0;
	/**
	 * Incremented before every nid is encoded, so each call to getNidBaseSid or getNidBaseLid
	 * consumes one number, including calls made only to build log lines.
	 */
	public int    mSeq    = 0;
	/**
	 * Chooses the stored key used by passwd_encrypt: share_local_key when true, share_key
	 * otherwise.
	 */
	public Boolean mIsLocalDev = false;

	public Map<String,String> mLocalDevEncryptPasswd = new HashMap<String, String>();
	
	public Boolean isLocalForShareKey = false;
	
	/**
	 * Handle of the current key-exchange module from dh_create; notice_get and the nid-renewal
	 * path in _sendMsg both overwrite it, and mHandlerCacsDhAck uses whichever module was created
	 * last.
	 */
	private int mDhMod    = 0;
	
	/**
	 * Serial number read by recordRunnable at each renewal; every record() call overwrites it, so
	 * renewals always address the device of the latest call.
	 */
	private String mSn;
	/**
	 * Transport protocol from the proto preference, used by play, pushtalk and playback whenever
	 * the ctx leaves protocol null.
	 */
	private String mDefaultProto;
	
	//multi-Queue
	private long   mmq_createTime;
	/**
	 * Together with mmq_createTime, throttles mmq_create: once more than five calls have been
	 * counted within three seconds of the window start, further calls are refused without a
	 * request.
	 */
	private int    mmq_createCount;

	/**
	 * Pending device password change, kept so that a re-sign-in inside _sendMsg can encrypt
	 * old_pwd and pwd again with the renewed key before ccm_pwd_set is resent; cleared once a
	 * non-cancelled ack is delivered.
	 */
	mcld_ctx_passwd_set set_dev_ctx;
	
	Mec mec;

	/**
	 * Maps the hash code of each sendMsg wrapper handler to the number of automatic re-sign-ins it
	 * has used: 0 allows one, 1 blocks further attempts, and the entry is removed when the reply
	 * reaches the caller.
	 */
	private Map<Integer, Integer> mReloginCounts;
	
	/**
	 * Builds the agent for one Application: reads the protocol definition text, reads the default
	 * protocol preference, then creates the encryption helper, the device caches and the
	 * transport. If reading fails with an IOException, pdef stays null and is still handed to
	 * MEncrypt.init.
	 */
	public mcld_agent(Application app) {
		mApp = app;
		mec = new Mec();
		
		//proto definitions
		String pdef = null;
		try {
			// The raw resource id is looked up by the name mipc_pdef through MResource, so the
			// resource must keep that name.
			InputStream in = mApp.getResources().openRawResource(MResource.getRawIdByName(mApp, "mipc_pdef"));
	        StringBuffer out = new StringBuffer();
	        byte[] b = new byte[4096];
	        // Reads 4096-byte chunks until read returns -1, converting each chunk to text with the
	        // platform default charset and appending it.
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
		// Must happen before any nid or password is encoded, because every later encode call goes
		// through this instance.
		mMEncrypt.init(pdef);
		
		mDevs = new mcld_devs();
		mExDevs = new mcld_exdevs();
		mMcldCallSendMsg = new McldCallSendMsg(this);
		mReloginCounts = new HashMap<>();
	}
	
	/**
	 * account_recovery, account_create and account_active only invoke the constructor of their
	 * call class with this agent and the ctx; the instance is not stored on the agent.
	 */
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
	
	/**
	 * Changes an account password in two phases: McldCallCacsDh runs first, and its completion
	 * listener either sends cacs_passwd_req carrying the user and both passwords encrypted, or
	 * reports the listener's result straight to ctx.handler as the error.
	 */
	public void account_passwd_reset(final mcld_ctx_account_passwd_reset ctx){
		
		//result
		final mcld_ret_account_passwd_reset ret_passwd_reset = new mcld_ret_account_passwd_reset();
		// The Message is obtained and given the result bean up front, so whichever path finishes
		// the call, the listener or the ack handler, sends the same Message exactly once.
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_passwd_reset;	
		ret_passwd_reset.ctx_id = ctx.getId();
		
		//Req
		Handler handleResetPasswdAck = new Handler() {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(ctx.isCancelled){
	        		return;
	        	}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;			
				// errAdjust returns null when the reply carries no error, so a null result here
				// means the password change succeeded.
				ret_passwd_reset.result = errAdjust(ret_send_msg);

				retMessage.sendToTarget();
	        }
	    };
	    
		McldCallCacsDh cacsDh = new McldCallCacsDh(this);
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener(){

			@Override
			public void onDhCompleted(String result) {
				// A null result leads on to the reset request; the nid and both encrypted
				// passwords are computed only now, after the helper has finished, so they use the
				// key state it left behind. A non-null result is reported as the error and no
				// reset request is sent.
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

	/**
	 * Changes the signed-in account's password with cacs_passwd_req; unlike account_passwd_reset
	 * there is no preliminary step and no user field in the request.
	 */
	public void account_passwd_set(final mcld_ctx_account_passwd_set ctx)
	{
		//result
		final mcld_ret_account_passwd_set ret_account_passwd_set = new mcld_ret_account_passwd_set();
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_account_passwd_set;
		ret_account_passwd_set.ctx_id = ctx.getId();
		
		// passwd_encrypt returns null when its input is null or the stored share key is empty;
		// either null stops the call below with accounts.pass.invalid before anything is sent.
		String oldPassMd5Des = passwd_encrypt(ctx.old_passwd);
		String newPassMd5Des = passwd_encrypt(ctx.new_passwd);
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
	    msgJson.append("{nid:'" + getNidBaseSid() + "',old_pass:'" + oldPassMd5Des + "',new_pass:'" + newPassMd5Des + "'");
	    // Only is_guest == 1 adds guest:1; any other value leaves the field out of the request.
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
	
	/**
	 * Ends the session with cacs_logout_req; the request carries only the nid.
	 */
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
				// Uses ret_send_msg.result directly instead of errAdjust, so only transport-level
				// errors reach ret_sign_out.result; result or ret fields inside the reply JSON are
				// not examined here.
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
		
	    // isMD5Pwd tells passwd_encrypt that ctx.pass is already an MD5 digest, so the MD5 step is
	    // skipped and only the keyed encryption is applied.
	    String PassMd5Des = passwd_encrypt(ctx.pass,ctx.isMD5Pwd);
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
				if (ret_bind_email_set.result == null) {
					JSONObject obj = (JSONObject) ret_send_msg.obj;
				}				
				retMessage.obj = ret_bind_email_set;
				retMessage.sendToTarget();
	        }
	    };
	    
	    // mobile is always sent empty; the p array carries two name/value pairs, a fixed spv value
	    // and the app's package name as appid.
	    String msgJson = "{nid:'" + getNidBaseSid() + "',user:'" + ctx.user + "',pass:'" + PassMd5Des + "',email:'" + ctx.email + "',mobile:'" + mobile + "',lang:'" + ctx.lang + "',p:[{n:'spv',v:'v1'},{n:'appid',v:'" + mApp.getPackageName() + "'}]}";
	    // the password is masked in the log
	    MLog.e("bind_email_json:"+msgJson.replace("pass:'" + PassMd5Des + "'", "pass:'***'"));

		sendMsg("cacs_bind_req", msgJson, HandlerBindEmailAck);
	}
	
	/**
	 * Queries the binding state of an account with cacs_query_req, which in _sendMsg is the one
	 * message type routed through the key-exchange path rather than re-sign-in.
	 */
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
				
                // Field reads use the opt getters, so missing keys give empty strings or 0 instead
                // of exceptions; the JSON object itself is used without a null check.
                if(ret_bind_email_set.result==null){
                  JSONObject jsonObject =(JSONObject)ret_send_msg.obj;
                  MLog.i(jsonObject+"----");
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
	    
       // Same p array as use_bind_email: the spv pair and the package name as appid.
       String json = "{nid:'" + getNidBaseSid() + "',user:'" + ctx.user + "',p:[{n:'spv',v:'v1'},{n:'appid',v:'" + mApp.getPackageName() + "'}]}";
       MLog.i(json);
       sendMsg("cacs_query_req", json, HandlerEmailAck);

	}

	
	/**
	 * Reads a device schedule with ccm_schedule_get and, on success, copies the sch block into a
	 * new mcld_schedule_info.
	 */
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
				if (ret_schedule_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;	
					MLog.e("exdev","jsonobject"+jsonObject);	
					if (jsonObject != null) {
						// A successful reply without a sch block leaves schedule_info unset, so
						// callers must allow for it being absent.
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
	
	/**
	 * Writes the schedule with ccm_schedule_set; only the adjusted result is reported back.
	 */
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

		// enable, degree and bit are written as bare numbers and schedule as a single-quoted
		// string, the same fields schedule_get reads back. The MLog line after it calls
		// getNidBaseSid again and so consumes another sequence number.
		sendMsg("ccm_schedule_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'},sch:{enable:" +ctx.schedule_info.enable + ",degree:" + ctx.schedule_info.degree +",bit:" + ctx.schedule_info.bit +",schedule:'" + ctx.schedule_info.schedule + "'}}", handleScheduleSetAck);
		MLog.e("exdev","{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'},sch:{enable:" +ctx.schedule_info.enable + ",degree:" + ctx.schedule_info.degree +",bit:" + ctx.schedule_info.bit +",schedule:'" + ctx.schedule_info.schedule + "'}}");
	
	}
	
	/**
	 * Sends a single scene with ccm_scene_set, wrapped in a one-element scene array; scenes_set
	 * sends a whole list with the same layout.
	 */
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
	    // The text starts with a comma because it is appended right after the quoted select value
	    // inside info; a null ctx.scene yields ,scene:[].
	    builder.append(",scene:[");
	    if (ctx.scene!=null) {
	    	mcld_scene scene = ctx.scene;
	    	builder.append("{name:").append("'" + scene.name + "'").append(", flag:").append(scene.flag);
	    	//dev
	    	if(scene.scene_exdevs!=null&&scene.scene_exdevs.size()>0){
	    		builder.append(", dev:[");
	    		// Each device entry is followed by a comma and deleteCharAt removes the last one;
	    		// devices with ids 3 and 4 give dev:[{id:3,flag:0},{id:4,flag:1}]. The block is
	    		// skipped when the list is null or empty, so the bracket is never removed.
	    		for (int j = 0;j < scene.scene_exdevs.size();j++) {
		    	mcld_scene_exdev scene_exdev = scene.scene_exdevs.get(j);
		    	builder.append("{id:").append(scene_exdev.id).append(",flag:").append(scene_exdev.flag).append("},");
		    }
	    	builder.deleteCharAt(builder.length()-1);
	    	builder.append("]");
	    	}
	    	builder.append("}");   	
	  	}
	    builder.append("]");
	    // This log line calls getNidBaseSid too, which advances mSeq, so the logged nid is not the
	    // one sent on the next line.
	    MLog.e("exdev","msg :{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, all:" + ctx.all + ",info:{select:'" + ctx.select + "'" +builder.toString() + "}}");
		// all is written bare, select single-quoted, and scene.name is inserted without escaping.
		sendMsg("ccm_scene_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, all:" + ctx.all + ",info:{select:'" + ctx.select + "'" +builder.toString() + "}}", handleSceneSetAck);
	}
	
	/**
	 * Sends every scene in ctx.scenes in one ccm_scene_set; an empty or null list sends scene:[].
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
				
				
				ret_scene_set.sn = ctx.sn;
				retMessage.obj = ret_scene_set;
				retMessage.sendToTarget();
	        }
	    };
	    
	    //scene
	    StringBuilder builder = new StringBuilder();
	    builder.append(",scene:[");
		// Each scene ends with a comma, and the deleteCharAt after the loop removes the last one;
		// it only runs when at least one scene was appended, so it never removes the opening
		// bracket.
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
			builder.append("},");   	
		}
		builder.deleteCharAt(builder.length()-1);
	  }
	    builder.append("]");
	    MLog.e("exdev","msg :{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, all:" + ctx.all + ",info:{select:'" + ctx.select + "'" +builder.toString() + "}}");
		sendMsg("ccm_scene_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, all:" + ctx.all + ",info:{select:'" + ctx.select + "'" +builder.toString() + "}}", handleSceneSetAck);
	}



    /**
     * Optional hook that play calls with the device serial and the stream url after a successful
     * ccm_play, before the ctx handler gets its message.
     */
    public interface VideoCallback{
        void VideoLoaded(String sn, String url);
    }

    /**
     * Reads the scene configuration with ccm_scene_get and rebuilds it as a list of mcld_scene,
     * each with its device list.
     */
    public void scene_get(final mcld_ctx_scene_get ctx) {
        final mcld_ret_scene_get ret_scene_get = new mcld_ret_scene_get();
        final Message retMessage = ctx.handler.obtainMessage();
        ret_scene_get.ctx_id = ctx.getId();

        Handler handleSceneGetAck = new Handler() {
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_scene_get.result = errAdjust(ret_send_msg);
                MLog.e("exdev","ret_scene_get.result :" + ret_scene_get.result);
                if (ret_scene_get.result== null) {
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    MLog.e("exdev","jsonobject" + jsonObject);
                    if(jsonObject!=null){
                        // info is read without a null check, so a successful reply with a body is
                        // expected to carry it; select and the scene array come from it.
                        JSONObject scene_info = jsonObject.optJSONObject("info");
                        ret_scene_get.select = scene_info.optString("select");
                        MLog.e("exdev","select is" + ret_scene_get.select);
                        JSONArray scenes = scene_info.optJSONArray("scene");
                        if(scenes!=null){
                            ret_scene_get.scenes = new ArrayList<mcld_scene> ();
                            for(int i=0;i<scenes.length();i++){
                                JSONObject optscene = scenes.optJSONObject(i);
                                mcld_scene scene = new mcld_scene();
                                scene.name = optscene.optString("name");
                                scene.flag= optscene.optInt("flag");
                                JSONArray json = optscene.optJSONArray("dev");
                                // scene_exdevs is always a fresh list, empty when a scene has no
                                // dev array, so callers get a non-null list for every parsed
                                // scene.
                                scene.scene_exdevs = new ArrayList<>();
                                if(json!=null) {
                                    for (int j = 0; j < json.length(); j++) {
                                        mcld_scene_exdev scene_exdev = new mcld_scene_exdev();
                                        scene_exdev.id = json.optJSONObject(j).optString("id");
                                        scene_exdev.flag = json.optJSONObject(j).optInt("flag");
                                        scene_exdev.name = json.optJSONObject(j).optString("nick");
                                        scene_exdev.type = json.optJSONObject(j).optInt("type");
                                        // Adding at index j equals appending here, because the
                                        // list starts empty and j rises by one each pass; the same
                                        // holds for adding scenes at index i.
                                        scene.scene_exdevs.add(j, scene_exdev);
                                    }
                                }
                                ret_scene_get.scenes.add(i,scene);
                            }
                        }
                    }


                }

                retMessage.obj = ret_scene_get;
                retMessage.sendToTarget();
            }
        };

        // The nid is sent in the request but masked in the log line below, which therefore does
        // not consume a sequence number.
        sendMsg("ccm_scene_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}}", handleSceneGetAck);
        // the session-based nid is not written to the log
        MLog.e("exdev","{sess:{nid:'***', sn:'" +
                ctx.sn + "'}}");
    }

    /**
     * Starts a sub-device search on a device with ccm_exdev_discover, sending flag and timeout;
     * only the adjusted result is reported.
     */
    public void exdevs_discover(final mcld_ctx_exdev_discover ctx) {
        final mcld_ret_exdev_discover ret_exdev_discover = new mcld_ret_exdev_discover();
        final Message retMessage = ctx.handler.obtainMessage();
        ret_exdev_discover.ctx_id = ctx.getId();
        Handler handleExdevDiscoverAck = new Handler() {
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_exdev_discover.result = errAdjust(ret_send_msg);
                retMessage.obj = ret_exdev_discover;
                retMessage.sendToTarget();
            }
        };

        // The request carries flag and timeout; the log line below also prints ctx.interval, which
        // is not part of the request.
        sendMsg("ccm_exdev_discover", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, flag:"+ctx.flag+",timeout:" + ctx.timeout  + "}", handleExdevDiscoverAck);
        MLog.e("exdev","msg :{sess:{nid:'***', sn:'" +
                ctx.sn + "'}, flag:"+ctx.flag+",timeout:" + ctx.timeout + ",interval:" + ctx.interval  + "}");
    }

    /**
     * Fetches a page of sub-devices with ccm_exdev_get using flag, id, start and counts, and
     * rebuilds mExDevs from it.
     */
    public void exdevs_get(final mcld_ctx_exdevs_get ctx) {
        final mcld_ret_exdevs_get ret_exdevs_get = new mcld_ret_exdevs_get();
        final Message retMessage = ctx.handler.obtainMessage();
        ret_exdevs_get.ctx_id = ctx.getId();
        Handler handleExDevRefreshAck = new Handler() {
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_exdevs_get.result = errAdjust(ret_send_msg);
                MLog.e("exdev","ret.result："+ret_exdevs_get.result);
                if (ret_exdevs_get.result == null) {
                    // The cache is reset only after a successful reply, so on error the previous
                    // list stays in mExDevs; the ctx handler gets only the result, and callers
                    // read the devices from mExDevs.
                    mExDevs.reset();
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    if(jsonObject!=null){
                        MLog.e("exdev","jsonobject" + jsonObject);
                        jsonObject.optInt("total");
                        JSONArray devs = jsonObject.optJSONArray("devs");
                        if(devs!=null){
                            MLog.e("exdev","length is" + devs.length());
                            for(int i=0;i<devs.length();i++){
                                JSONObject optDev = devs.optJSONObject(i);
                                mcld_exdev dev= new mcld_exdev();
                                dev.id = optDev.optString("id");
                                dev.model = optDev.optInt("model");
                                dev.name = optDev.optString("nick");
                                dev.status = optDev.optInt("stat");
                                dev.type = optDev.optInt("type");
                                dev.recordtime = optDev.optInt("rtime");
                                // The p pairs are collected into a map here, but none of them is
                                // copied into the mcld_exdev.
                                if (optDev.has("p")) {
                                    JSONArray param = optDev.optJSONArray("p");
                                    Map<String, String> pMap = new HashMap<String, String>();
                                    for (int j=0; j<param.length(); j++) {
                                        JSONObject kv = param.optJSONObject(j);
                                        pMap.put(kv.optString("n"), kv.optString("v"));
                                    }
                                }
                                mExDevs.add(dev);
                            }
                        }
                    }
                }

                retMessage.obj = ret_exdevs_get;
                retMessage.sendToTarget();
            }
        };

        // id is single-quoted and flag, start and counts are bare numbers; the serial and id are
        // not escaped.
        sendMsg("ccm_exdev_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, flag:"+ctx.flag+",id:'"+ctx.id+"',start:" + ctx.start + ",counts:"+ctx.counts+"}", handleExDevRefreshAck);
        MLog.e("exdev","msg :{sess:{nid:'***', sn:'" +
                ctx.sn + "'}, flag:"+ctx.flag+"',id:"+ctx.id+"',start:" + ctx.start + ",counts:"+ctx.counts+"}");
    }

    /**
     * Reloads the account's device list with ccm_devs_get and rebuilds mDevs; the ctx handler gets
     * only the result, and the devices are read from mDevs.
     */
    public void devs_refresh(final mcld_ctx_devs_refresh ctx) {
        final mcld_ret_devs_refresh ret_devs_refresh = new mcld_ret_devs_refresh();
        final Message retMessage = ctx.handler.obtainMessage();
        ret_devs_refresh.ctx_id = ctx.getId();
        Handler handleDevRefreshAck = new Handler() {
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_devs_refresh.result = errAdjust(ret_send_msg);

                if (ret_devs_refresh.result == null) {
                    // mDevs is reset only on success, so a failed refresh keeps the old list.
                    mDevs.reset();
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    MLog.e("exdev","jsonobject is:"+jsonObject);
                    if(jsonObject!=null){

                        int total = jsonObject.optInt("total");

                        JSONArray devs = jsonObject.optJSONArray("devs");
                        // The loop runs to the reply's total, not to devs.length(), so the devs
                        // array must hold at least total entries.
                        for(int i=0;i<total;i++){
                            JSONObject optDev = devs.optJSONObject(i);
                            mcld_dev dev= new mcld_dev();
                            dev.sn = optDev.optString("sn");
                            dev.model = optDev.optString("model");
                            dev.name = optDev.optString("nick");
                            dev.mfc = optDev.optString("mfc");
                            dev.ver = optDev.optString("img_ver");
                            dev.status = optDev.optString("stat");
                            dev.type = optDev.optString("type");
                            dev.pub_ip = optDev.optString("addr");
                            dev.alert = optDev.optString("alert");
                            // The p array is a list of {n,v} pairs turned into a map; the keys
                            // below read status flags from it. When p is absent, those fields keep
                            // their defaults.
                            if (optDev.has("p")) {
                                JSONArray param = optDev.optJSONArray("p");
                                Map<String,String> pMap = new HashMap<String,String>();
                                for (int j=0; j<param.length(); j++) {
                                    JSONObject kv = param.optJSONObject(j);
                                    pMap.put(kv.optString("n"), kv.optString("v"));
                                }

                                // s.maxid, s.minid and s.exdev must be integer text when present,
                                // because Integer.parseInt throws on anything else; an absent key
                                // gives -1.
                                dev.msg_id_max = (pMap.containsKey("s.maxid")) ? Integer.parseInt(pMap.get("s.maxid")) : -1;
                                dev.msg_id_min = (pMap.containsKey("s.minid")) ? Integer.parseInt(pMap.get("s.minid")) : -1;
                                dev.sd_status = pMap.get("s.sdcard");
                                dev.wifi_status = pMap.get("s.wifs");
                                dev.eth_status = pMap.get("s.eifs");
                                dev.exsw_status = pMap.get("s.exsw");
                                dev.spv_version = pMap.get("s.spv");
                                dev.isUbxCam = pMap.get("s.ubx");
                                // s.alert from p overwrites the top-level alert read above; if p
                                // exists but has no s.alert, get returns null and alert becomes
                                // null.
                                dev.alert = pMap.get("s.alert");
                                dev.pixel = pMap.get("p0");
                                dev.hasexdev = (pMap.containsKey("s.exdev")) ? Integer.parseInt(pMap.get("s.exdev")) : -1;
                                dev.scene = (pMap.containsKey("s.scene")) ? pMap.get("s.scene") : null;
                            }
                            mDevs.add(dev);
                        }
                    }
                }

                retMessage.obj = ret_devs_refresh;
                retMessage.sendToTarget();
            }
        };

        // Requests at most 128 devices starting at index 0; a single call never pages further.
        sendMsg("ccm_devs_get", "{sess:{nid:'" + getNidBaseSid() + "'}, " +
                "start:0, counts:128}", handleDevRefreshAck);
    }

    public void forget_password(final mcld_ctx_forget_password ctx) {
        new McldCallForgetPassword(this, ctx);
    }

    /**
     * Fetches notices with cpns_get_req, sending an encrypted description of the phone, app and
     * user and the public half of a fresh key exchange.
     */
    public void notice_get(final mcld_ctx_notice_get ctx) {
        final mcld_ret_notice ret_notice = new mcld_ret_notice();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleNoticeAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_notice.result = errAdjust(ret_send_msg);
                MLog.e("ret_notice.result",ret_notice.result);
                if (ret_notice.result == null) {
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    if(jsonObject!=null){
                        ret_notice.total = jsonObject.optInt("total");
                        ret_notice.start = jsonObject.optString("start");
                        // Notices are parsed only when total > 0 and the item array exists;
                        // otherwise notices keeps its default while total and start are still set.
                        if(ret_notice.total>0){
                            JSONArray item = jsonObject.optJSONArray("item");
                            if(item!=null){
                                ret_notice.notices = new mcld_notice[item.length()];
                                for(int i=0;i<item.length();i++){
                                    mcld_notice noticeItem = new mcld_notice();
                                    JSONObject noticeObject = item.optJSONObject(i);
                                    noticeItem.id = noticeObject.optString("key");
                                    noticeItem.url = noticeObject.optString("url");
                                    noticeItem.action = noticeObject.optString("action");
                                    noticeItem.noticeTime = noticeObject.optInt("time");
                                    noticeItem.num = noticeObject.optString("num");

                                    ret_notice.notices[i] = noticeItem;
                                }
                            }
                        }
                    }
                }

                retMessage.obj = ret_notice;
                retMessage.sendToTarget();
            }
        };

        // A new key-exchange module with fixed parameters replaces mDhMod, which the nid-renewal
        // path in _sendMsg also uses; its public key is sent below, and a share key is derived
        // locally from a fixed peer value.
        mDhMod = mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
        String key_a2b = mMEncrypt.dh_get_public_key(mDhMod);
        String share_key = mMEncrypt.dh_get_share_key(mDhMod, "310105909413485164588026905566175959");
        String time = AgentUtils.getCurrentSystemTime();
        // Short name of the current zone without daylight time, appended directly after the time
        // text.
        String timeZone = AgentUtils.getCurrentTimeZone().getDisplayName(false, TimeZone.SHORT);
        String appName = AgentUtils.getAppName(mApp);
        String localMac = AgentUtils.getLocalMac(mApp);
        String localHostIp = AgentUtils.getLocalHostIp();

        PackageManager mPackageManager = mApp.getPackageManager();
        PackageInfo mPackageInfo = null;

        // If the package lookup fails, the exception is only printed and mPackageInfo stays null.
        try {
            mPackageInfo=mPackageManager.getPackageInfo(mApp.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The context text lists time, OS version, CPU ABI, model, brand, app id and version,
        // build time, MAC, IP and user; it is encrypted with mdes_enc under the share key bytes,
        // Base64-encoded with DEFAULT, which inserts line breaks, and prefixed as a data URI.
        String uctx =
                "data:application/octet-stream;base64," +
                        Base64.encodeToString(
                                mMEncrypt.mdes_enc(
                                        ("{time:\""+time+timeZone +"\""+
                                                ",sys:{name:\"\"" +
                                                ",ver:"+"\""+
                                                Build.VERSION.RELEASE+"\""+
                                                "},dev:{arch:" +"\""+
                                                Build.CPU_ABI+ "\""+
                                                ",model:" +"\""+
                                                Build.MODEL+ "\""+
                                                ",name:"+"\""+
                                                Build.BRAND+"\""+
                                                "},app:{name:\"\""+
                                                ",id:"+"\""+
                                                appName+"\""+
                                                ",ver:"+"\""+
                                                mPackageInfo.versionName+"\""+
                                                ",build:"+"\""+
                                                Build.TIME+ "\"" +
                                                "},net:{mac:" +"\""+
                                                localMac+"\""+
                                                ",ip:"+"\""+
                                                localHostIp+"\""+
                                                "},user:"+"\""+
                                                ctx.user+ "\""+
                                                ",appid:" +"\""+
                                                appName+"\"" +
                                                "}").getBytes(), share_key.getBytes()),
                                Base64.DEFAULT);

        // Asks for up to 6 notices from index 0; root, prime and pubk carry the same fixed
        // parameters and public key used above.
        sendMsg("cpns_get_req", "{start:0, counts:6,"+
                "p:[{n:uctx,v:'"+uctx+"'}" +
                ",{n:root,v:'"+"5"+"'}" +
                ",{n:prime,v:'"+"791658605174853458830696113306796803"+"'}" +
                ",{n:pubk,v:'"+key_a2b+"'}]" +
                "}", handleNoticeAck);
    }

    /**
     * Starts a live stream with ccm_play; the url can reach the caller through videoCallback,
     * through ctx.handler, or both.
     */
    public void play(final mcld_ctx_play ctx, final VideoCallback videoCallback) {
        final mcld_ret_play ret_play = new mcld_ret_play();

        // ctx.handler may be null when the caller relies only on videoCallback; retMessage is then
        // null and the send at the end is skipped.
        final Message retMessage = (ctx.handler!=null)?ctx.handler.obtainMessage():null;

        ret_play.ctx_id = ctx.getId();
        Handler handlePlayAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                ret_play.result = errAdjust(ret_send_msg);
                if (ret_play.result== null) {
                    // Success and failure counts are kept in preferences under play_succ_time and
                    // play_fail_time.
                    SharedPrefsUtils.setParamAddOne(mApp, "play_succ_time");
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    // uri is read without null checks on the JSON or the uri object, so a
                    // successful reply must carry both.
                    JSONObject uri = jsonObject.optJSONObject("uri");
                    ret_play.url = uri.optString("url");
                    ret_play.sn=ctx.sn;

                    if(videoCallback!=null){
                        videoCallback.VideoLoaded(ret_play.sn,ret_play.url);
                    }

                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "play_fail_time");
                }
                if (ctx.handler != null) {
                    retMessage.obj = ret_play;
                    retMessage.sendToTarget();
                }
            }
        };

        MLog.e("callback","play "+ctx.sn);
        // A null ctx.protocol falls back to the proto preference read in the constructor.
        String s = (ctx.protocol==null) ? mDefaultProto : ctx.protocol;

        // The stream is always requested as RTP_Unicast, and ctx.token is passed through
        // AgentUtils.getToken before being sent.
        sendMsg("ccm_play", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, setup:{stream:'RTP_Unicast', trans:{proto:'" +
                s + "'}}, token:'"+ AgentUtils.getToken(ctx.token)+ "'}", handlePlayAck);
    }

    /**
     * Opens a talk channel with ccm_talk and returns its url; unlike play, no token is sent.
     */
    public void pushtalk(final mcld_ctx_pushtalk ctx) {
        final mcld_ret_pushtalk ret_pushtalk = new mcld_ret_pushtalk();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handlePushtalkAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                ret_pushtalk.result = errAdjust(ret_send_msg);
                if (ret_pushtalk.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        JSONObject uri = jsonObject.optJSONObject("uri");
                        ret_pushtalk.url = uri.optString("url");
                    }
                }
                retMessage.obj = ret_pushtalk;
                retMessage.sendToTarget();
            }
        };

        // Same protocol fallback as play.
        String s = (ctx.protocol==null) ? mDefaultProto : ctx.protocol;

        sendMsg("ccm_talk", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, setup:{stream:'RTP_Unicast', trans:{proto:'" +
                s + "'}}}", handlePushtalkAck);
    }

    /**
     * Starts playback of recorded video with ccm_replay; the url sits at the top level of the
     * reply here, not inside uri as for play.
     */
    public void playback(final mcld_ctx_playback ctx) {
        final mcld_ret_playback ret_playback = new mcld_ret_playback();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handlePlaybackAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                if (ret_send_msg == null) {
                    MLog.e("ret_send_msg == null");
                }
                ret_playback.result = errAdjust(ret_send_msg);
                if (ret_playback.result == null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_succ_time");
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        ret_playback.url = jsonObject.optString("url");
                    }
                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_fail_time");
                }
                {
                    retMessage.obj = ret_playback;
                    retMessage.sendToTarget();
                }
            }
        };

        String s = (ctx.protocol==null) ? mDefaultProto : ctx.protocol;

        // Unlike play, ctx.token is sent as given, without AgentUtils.getToken.
        sendMsg("ccm_replay", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, setup:{stream:'RTP_Unicast', trans:{proto:'" +
                s + "'}}, token:'"+ctx.token+"'}", handlePlaybackAck);
    }


    /**
     * Each call replaces mMcldCallGetPic with a new fetcher, so cache_clear only reaches the cache
     * of the latest one.
     */
    public void pic_get(final mcld_ctx_pic_get ctx,String folderName) {
        mMcldCallGetPic = new McldCallGetPic(this, ctx,folderName);
    }

    /**
     * Runs locally and synchronously: SharedPrefsUtils.clear is called on the app, then the latest
     * picture fetcher's cache is cleared if one exists, and an empty result is posted; nothing is
     * sent to the server.
     */
    public void cache_clear(final mcld_ctx_cache_clear ctx) {
        final mcld_ret_cache_clear ret_cache_clear = new mcld_ret_cache_clear();
        final Message retMessage = ctx.handler.obtainMessage();

        SharedPrefsUtils.clear(mApp);
        if (mMcldCallGetPic != null) {
            mMcldCallGetPic.clearPicCache();
        }

        retMessage.obj = ret_cache_clear;
        retMessage.sendToTarget();
    }



	/**
	 * Moves the camera with ccm_ptz_ctl using ctx.x and ctx.y.
	 */
	public void ptz_ctrl(final mcld_ctx_ptz_ctrl ctx) {
		final mcld_ret_ptz_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ctrl();
		final Message retMessage = ctx.handler.obtainMessage();

		// This handler does not check isCancelled, so req_cancel has no effect on PTZ replies.
		Handler handlePtzCtrlAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_ptz_ctrl.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_ptz_ctrl;
				retMessage.sendToTarget();
			}
		};

		// The speed block is the same fixed value for every call; only the pan/tilt move comes
		// from the ctx.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + escapeValue(ctx.sn)
				+ "'}, trans:{pan_tilt:{x:" + ctx.x + ", y:" + ctx.y
				+ "}}, speed:{pan_tilt:{x:48, y:16}}}";

		sendMsg("ccm_ptz_ctl", msgJson, handlePtzCtrlAck);
	}

	/**
	 * Adds a sub-device to a device with ccm_exdev_add.
	 */
	public void exdev_add(final mcld_ctx_exdev_add ctx) {
		final mcld_ret_exdev_add ret_exdev_add = new mcld_ret_exdev_add();
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_exdev_add;

		Handler handleAddExDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_exdev_add.result = errAdjust(ret_send_msg);
					MLog.e("exdev", "ret.result：" + ret_exdev_add.result);
					retMessage.obj = ret_exdev_add;
					retMessage.sendToTarget();
				}
			}
		};

		// sn and id go through escapeValue because they sit inside single-quoted fields; model,
		// timeout and interval are written as bare numbers.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + escapeValue(ctx.sn)
				+ "'}, id:'" + escapeValue(ctx.id) + "',model:" + ctx.model + ",timeout:"
				+ ctx.timeout + ",interval:" + ctx.interval + "}";
		sendMsg("ccm_exdev_add", msgJson, handleAddExDevAck);

		MLog.e("exdev", "add :" + "{sess:{nid:'***', sn:'"
				+ ctx.sn + "'}, id:'" + ctx.id + "‘,model:" + ctx.model
				+ ", timeout:" + ctx.timeout + ",interval:" + ctx.interval + "}");
	}

	/**
	 * Binds a device to the account with ccm_dev_add and, on success, appends the returned device
	 * to mDevs.
	 */
	public void dev_add(final mcld_ctx_dev_add ctx) {
		final mcld_ret_dev_add ret_dev_add = new mcld_ret_dev_add();
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_dev_add;

		Handler handleAddDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_add.result = errAdjust(ret_send_msg);
					

					// Success and failure counts go to the dev_add_succ_time and dev_add_fail_time
					// preferences.
					if (ret_dev_add.result == null) {
						SharedPrefsUtils.setParamAddOne(mApp,
								"dev_add_succ_time");
						mcld_dev dev = new mcld_dev();
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							JSONObject info = jsonObject.optJSONObject("info");

							dev.sn = info.optString("sn");
							dev.model = info.optString("model");
							dev.name = info.optString("nick");
							dev.mfc = info.optString("mfc");
							dev.ver = info.optString("img_ver");
							dev.status = info.optString("stat");
							dev.type = info.optString("type");
							dev.ip = info.optString("addr");

							if (info.has("p")) {
								JSONArray param = info.optJSONArray("p");
								Map<String, String> pMap = new HashMap<String, String>();
								for (int i = 0; i < param.length(); i++) {
									JSONObject kv = param.optJSONObject(i);
									pMap.put(kv.optString("n"),
											kv.optString("v"));
								}

								dev.sd_status = pMap.get("s.sdcard");
								dev.msg_id_max = pMap.containsKey("s.maxid") ? Integer
										.parseInt(pMap.get("s.maxid")) : -1;
								dev.msg_id_min = pMap.containsKey("s.minid") ? Integer
										.parseInt(pMap.get("s.minid")) : -1;
								dev.wifi_status = pMap.get("s.wifs");
								dev.eth_status = pMap.get("s.eifs");
								// wifi_quality is set only when s.wifq is present, and then must
								// be integer text; s.maxid and s.minid fall back to -1 when
								// absent.
								if (pMap.get("s.wifq") != null)
									dev.wifi_quality = Integer.parseInt(pMap
											.get("s.wifq"));
							}
							
							// The device is appended only when the reply has a JSON body; info is
							// read from it without a null check.
							mDevs.add(dev);
						}
					} else {
						SharedPrefsUtils.setParamAddOne(mApp,
								"dev_add_fail_time");
					}

					retMessage.obj = ret_dev_add;
					retMessage.sendToTarget();
				}
			}
		};

		// The serial sits at top level, outside sess; the password is encrypted with
		// passwd_encrypt and then escaped, as both values are single-quoted.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "'}, sn:'"
				+ escapeValue(ctx.sn) + "',pwd:'" + escapeValue(passwd_encrypt(ctx.passwd)) + "'}";
		sendMsg("ccm_dev_add", msgJson, handleAddDevAck);
	}

	/**
	 * Renames a sub-device with ccm_exdev_set, optionally with a record time.
	 */
	public void exdev_set(final mcld_ctx_exdev_set ctx) {
		final mcld_ret_exdev_set ret_dev_set = new mcld_ret_exdev_set();
		final Message retMessage = ctx.handler.obtainMessage();
		final String id = ctx.id;

		Handler handleDelDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_set.result = errAdjust(ret_send_msg);
					if (ret_dev_set.result == null) {

					}
					retMessage.obj = ret_dev_set;
					retMessage.sendToTarget();
				}
			}
		};

		// With isrecord set, rtime carries ctx.recordtime; otherwise only the nickname is sent.
		if (ctx.isrecord) {
			String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"
					+ escapeValue(ctx.sn) + "'},id:'" + escapeValue(ctx.id) + "',nick:'" + escapeValue(ctx.name)
					+ "',rtime:" + ctx.recordtime + "}";
			sendMsg("ccm_exdev_set", msgJson, handleDelDevAck);
		} else {
			String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"
					+ escapeValue(ctx.sn) + "'},id:'" + escapeValue(ctx.id) + "',nick:'" + escapeValue(ctx.name)
					+ "'}";

			sendMsg("ccm_exdev_set", msgJson, handleDelDevAck);
		}
		MLog.e("exdev_set", "{sess:{nid:'***',sn:'"
				+ ctx.sn + "'},id:'" + ctx.id + "',nick:'" + ctx.name
				+ "',rtime:" + ctx.recordtime + "}");
	}

	/**
	 * Removes a sub-device with ccm_exdev_del; mExDevs is not updated here.
	 */
	public void exdev_del(final mcld_ctx_exdev_del ctx) {
		final mcld_ret_exdev_del ret_dev_del = new mcld_ret_exdev_del();
		final Message retMessage = ctx.handler.obtainMessage();
		final String id = ctx.id;

		Handler handleDelDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_del.result = errAdjust(ret_send_msg);
					if (ret_dev_del.result == null) {

					}
					retMessage.obj = ret_dev_del;
					retMessage.sendToTarget();
				}
			}
		};

		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + escapeValue(ctx.sn)
				+ "'}, id:'" + escapeValue(ctx.id) + "'}";
		sendMsg("ccm_exdev_del", msgJson, handleDelDevAck);
	}

	/**
	 * Unbinds a device with ccm_dev_del; mDevs is not updated here, so callers refresh it with
	 * devs_refresh.
	 */
	public void dev_del(final mcld_ctx_dev_del ctx) {
		final mcld_ret_dev_del ret_dev_del = new mcld_ret_dev_del();
		final Message retMessage = ctx.handler.obtainMessage();
		final String sn = ctx.sn;

		Handler handleDelDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_del.result = errAdjust(ret_send_msg);
					if (ret_dev_del.result == null) {
					}
					retMessage.obj = ret_dev_del;
					retMessage.sendToTarget();
				}
			}
		};

		// As in dev_add, the serial sits at top level, not inside sess as in device-scoped
		// requests.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "'}, sn:'" + escapeValue(sn)
				+ "'}";
		sendMsg("ccm_dev_del", msgJson, handleDelDevAck);
	}

	/**
	 * Pages through a device's messages with ccm_msg_get and turns each one into an mcld_msg.
	 */
	public void msgs_get(final mcld_ctx_msgs_get ctx) {
		final mcld_ret_msgs_get ret_msgs_get = new mcld_ret_msgs_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMsgsGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_msgs_get.result = errAdjust(ret_send_msg);
					if (ret_msgs_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							ret_msgs_get.max_id = jsonObject.optInt("max_id");
							ret_msgs_get.min_id = jsonObject.optInt("min_id");
							ret_msgs_get.total = jsonObject.optInt("total");
							ret_msgs_get.bound = jsonObject.optInt("bound");

							// max_id, min_id, total and bound are set for any successful reply
							// with a body; the messages array is parsed only when total > 0.
							if (ret_msgs_get.total > 0) {
								JSONArray msgsArray = jsonObject
										.optJSONArray("messages");
								if (msgsArray != null) {
									ret_msgs_get.msgs = new mcld_msg[msgsArray
											.length()];
									for (int i = 0; i < msgsArray.length(); i++) {
										mcld_msg msgItem = new mcld_msg();
										JSONObject msgObject = msgsArray
												.optJSONObject(i);
										msgItem.code = msgObject
												.optString("code");
										msgItem.msg_id = msgObject
												.optInt("msg_id");
										msgItem.date = msgObject.optInt("date");
										msgItem.type = msgObject
												.optString("type");
										msgItem.sn = msgObject.optString("sn");
										msgItem.user = msgObject
												.optString("user");
										// The p pairs become msgItem.fields; without p, fields
										// keeps its default.
										if (msgObject.has("p")) {
											JSONArray param = msgObject
													.optJSONArray("p");
											HashMap<String, String> pMap = new HashMap<String, String>();
											for (int j = 0; j < param.length(); j++) {
												JSONObject nv = param
														.optJSONObject(j);
												pMap.put(nv.optString("n"),
														nv.optString("v"));
											}
											msgItem.fields = pMap;
										}
										ret_msgs_get.msgs[i] = msgItem;
									}
								}
							}
						}
					}

					retMessage.obj = ret_msgs_get;
					retMessage.sendToTarget();

				}
			}
		};

		StringBuilder msgJson = new StringBuilder();
		// flag is always 0; the serial is escaped, and start and counts are bare numbers.
		msgJson.append("{sess:{nid:'" + getNidBaseSid() + "', sn:'" + escapeValue(ctx.sn)
				+ "'}, flag:0, start:" + ctx.start + ", counts:" + ctx.counts);
		// filter is added only when non-null and is escaped because it is single-quoted.
		if (ctx.filter != null)
			msgJson.append(", filter:'" + escapeValue(ctx.filter) + "'");
		msgJson.append("}");

		sendMsg("ccm_msg_get", msgJson.toString(), handleMsgsGetAck);
	}

	/**
	 * Starts or stops a recording keep-alive on one device. It first reads the current schedule
	 * with record_get and serializes it, then either sends one ccm_record_task_set with keep:-1
	 * when keep_time is stop, or starts a loop that resends the task with keep:60000 every 45
	 * seconds. Each renewal ack is reported to ctx.handler as a separate message.
	 */
	public void record(final mcld_ctx_record ctx) {
		final mcld_ret_record ret_record = new mcld_ret_record();
		final Message retMessage = ctx.handler.obtainMessage();
		// Filled once by handleRecordGetAck and read by every renewal, so all renewals of this
		// call send the same schedule.
		final StringBuilder schJson = new StringBuilder();
		mSn = ctx.sn;
		// A new call takes over from any renewal still pending on the previous handler.
		if (handleRecordAck != null) {
			handleRecordAck.removeCallbacks(recordRunnable);
		}
		recordRunnable = null;

		handleRecordAck = new Handler() {
			public void handleMessage(Message msg) {
				// A new Message is obtained for each ack because renewals reply repeatedly and a
				// Message can be sent only once; this also means the caller may receive many
				// results for one call.
				Message retMsg = ctx.handler.obtainMessage();
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_record.result = errAdjust(ret_send_msg);
				// An error removes the pending runnable and so ends the loop; the error is still
				// reported to the caller.
				if (ret_record.result != null) {
					handleRecordAck.removeCallbacks(recordRunnable);
				}
				retMsg.obj = ret_record;
				retMsg.sendToTarget();
			};
		};

		// The runnable is static and rebuilt on every call, so it uses this call's schJson
		// builder. It reads mSn, which every call overwrites. It also reads the static
		// handleRecordAck, which every call replaces.
		if (recordRunnable == null) {
			recordRunnable = new Runnable() {
				public void run() {

					String msgJson = "{sess:{nid:'" + getNidBaseSid()
							+ "', sn:'" + escapeValue(mSn) + "'}, task:{sch:"
							+ schJson.toString() + ",keep:60000}}";
					sendMsg("ccm_record_task_set", msgJson, handleRecordAck);
					MLog.e("sn:" + mSn);
					// The repost interval of 45 000 ms is 15 000 ms shorter than the keep value of
					// 60 000 ms sent in each renewal; the runnable reposts itself whether or not
					// the previous ack has arrived.
					handleRecordAck.postDelayed(recordRunnable, 45 * 1000);
				}
			};
		}

		// Receives the mcld_ret_record_get from the internal record_get call; this is where
		// cancellation of the outer ctx is checked before any record request is sent.
		Handler handleRecordGetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
					if (ret_record_get.result == null) {
						// Builds the sch object from the reply with all values single-quoted; one
						// time range gives
						// {enable:'1',full_time:'0',times:[{wday:'1',start:'0',end:'3600'}]}.
						schJson.append("{enable:'" + ret_record_get.enable
								+ "',full_time:'" + ret_record_get.full_time
								+ "'");
						if (ret_record_get.times != null) {
							schJson.append(",times:[");
							for (int i = 0; i < ret_record_get.times.length; i++) {
								mcld_cls_wtime cls_wtime = ret_record_get.times[i];
								schJson.append("{wday:'" + cls_wtime.wday
										+ "',start:'" + cls_wtime.start_time
										+ "',end:'" + cls_wtime.end_time
										+ "'},");
							}
							schJson.deleteCharAt(schJson.length() - 1);
							schJson.append("]");
						}
						schJson.append("}");
						// keep_time is compared with equals, so it must not be null; stop cancels
						// any pending renewal and sends keep:-1 once, and any other value starts
						// the loop at once through post.
						if (ctx.keep_time.equals("stop")) {
							handleRecordAck.removeCallbacks(recordRunnable);
							String msgJson = "{sess:{nid:'" + getNidBaseSid()
									+ "', sn:'"
									+ escapeValue(ctx.sn)
									+ "'}, task:{sch:" + schJson.toString()
									+ ",keep:-1" + "}}";

							sendMsg("ccm_record_task_set", msgJson,
									handleRecordAck);
						} else {
							handleRecordAck.post(recordRunnable);
						}
					} else {
						ret_record.result = ret_record_get.result;
						retMessage.obj = ret_record;
						retMessage.sendToTarget();
					}
				}
			};
		};

		// record_get runs with its own ctx whose handler is handleRecordGetAck; this inner ctx is
		// created here and never cancelled, so only the outer ctx flag can stop the chain.
		mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();
		ctx_record_get.sn = ctx.sn;
		ctx_record_get.handler = handleRecordGetAck;
		record_get(ctx_record_get);

	}

	/**
	 * Waits for queued notifications with mmq_pick on the queue created by mmq_create and turns
	 * each item into an mcld_msg.
	 */
	public void msg_watch(final mcld_ctx_msg_watch ctx) {
		final mcld_ret_msg_watch ret_msg_watch = new mcld_ret_msg_watch();
		final Message retMessage = ctx.handler.obtainMessage();

		// No isCancelled check: the reply is always delivered to ctx.handler.
		Handler handleMsgWatchAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_msg_watch.result = errAdjust(ret_send_msg);
				// The null test on ret_send_msg matters because errAdjust returns null for a null
				// reply, which would otherwise read as success.
				if (ret_msg_watch.result == null && ret_send_msg != null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					MLog.e("exdev", "jsonobject is:" + jsonObject);
					if (jsonObject != null && jsonObject.has("items")) {
						JSONArray msgsArray = jsonObject.optJSONArray("items");
						mcld_msg msgItem = null;
						ret_msg_watch.msgs = new mcld_msg[msgsArray.length()];
						for (int i = 0; i < msgsArray.length(); i++) {
							msgItem = new mcld_msg();
							JSONObject msgObject = msgsArray.optJSONObject(i);
							msgItem.code = msgObject.optString("code");
							msgItem.msg_id = msgObject.optInt("msg_id");
							msgItem.date = msgObject.optInt("date");
							msgItem.type = msgObject.optString("type");
							msgItem.sn = msgObject.optString("sn");
							msgItem.user = msgObject.optString("user");
							if (msgObject.has("p")) {
								JSONArray param = msgObject.optJSONArray("p");
								HashMap<String, String> pMap = new HashMap<String, String>();
								for (int j = 0; j < param.length(); j++) {
									JSONObject nv = param.optJSONObject(j);
									pMap.put(nv.optString("n"),
											nv.optString("v"));
								}
								msgItem.fields = pMap;
							}
							ret_msg_watch.msgs[i] = msgItem;
						}
						// an empty item list leaves no message to take the sn from
						if (msgItem != null) {
							ret_msg_watch.sn = msgItem.sn;
						}
					}
				}

				retMessage.obj = ret_msg_watch;
				retMessage.sendToTarget();
			}
		};

		// The queue id stored by mmq_create is read back from preferences; in _sendMsg a session
		// error on mmq_pick is passed straight back without a re-sign-in.
		String mQid = (String) SharedPrefsUtils.getParam(mApp, "qid");
		String msgJson = "{qid:'" + mQid + "', timeout:300000}";

		sendMsg("mmq_pick", msgJson, handleMsgWatchAck);
	}

	public void msg_dewatch(final mcld_ctx_msg_dewatch ctx) {
	}

	/**
	 * Reads image settings with ccm_img_get and then flip and power frequency with ccm_misc_get,
	 * filling one result bean; ctx.handler gets a single message, either after the second reply or
	 * after an error in the first.
	 */
	public void cam_get(final mcld_ctx_cam_get ctx) {
		final mcld_ret_cam_get ret_cam_get = new mcld_ret_cam_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMiscGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_cam_get.result = errAdjust(ret_send_msg);
					if (ret_cam_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							ret_cam_get.flip = jsonObject.optJSONObject("info")
									.optInt("flip");
							ret_cam_get.flicker_freq = jsonObject
									.optJSONObject("info").optInt("power_freq");
						}
					}

					retMessage.obj = ret_cam_get;
					retMessage.sendToTarget();
				}
			}
		};

		// First step of the chain; its values stay in ret_cam_get even if the second request
		// fails.
		Handler handleImgGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_cam_get.result = errAdjust(ret_send_msg);
					if (ret_cam_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							JSONObject confObj = jsonObject
									.optJSONObject("conf");
							ret_cam_get.brightness = confObj
									.optInt("brightness");
							ret_cam_get.contrast = confObj.optInt("contrast");
							ret_cam_get.sharpness = confObj.optInt("sharpness");
							ret_cam_get.day_night = confObj.optString("mode");
							ret_cam_get.color_saturation = confObj
									.optInt("color_saturation");
						}

						// Sent only after the image settings were parsed successfully; the second
						// reply's result overwrites ret_cam_get.result.
						sendMsg("ccm_misc_get",
								"{sess:{nid:'" + getNidBaseSid() + "',sn:'"
										+ escapeValue(ctx.sn) + "'}}", handleMiscGetAck);
					} else {
						retMessage.obj = ret_cam_get;
						retMessage.sendToTarget();
					}
				}
			}
		};

		sendMsg("ccm_img_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'"
				+ escapeValue(ctx.sn) + "'},token:'vs0'}", handleImgGetAck);
	}

	/**
	 * Prepares a value for a single-quoted field: backslashes are doubled first, then each quote
	 * gets a backslash, so a'b\c becomes a\'b\\c. Doing the quotes first would double the
	 * backslashes just added for them. null stays null, and any other object is converted with
	 * String.valueOf before escaping.
	 */
	public static String escapeValue(Object value) {
		if (value == null) {
			return null;
		}
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}




    /**
     * Writes image settings with ccm_img_set and, only if that succeeds, flip and power frequency
     * with ccm_misc_set; ctx.handler gets one message at the end of the chain.
     */
    public void cam_set(final mcld_ctx_cam_set ctx) {
        final mcld_ret_cam_set ret_cam_set = new mcld_ret_cam_set();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleMiscSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    do {
                        ret_cam_set.result = errAdjust(ret_send_msg);

                    } while (false);

                    retMessage.obj = ret_cam_set;
                    retMessage.sendToTarget();
                }
            }
        };

        Handler handleImgSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_cam_set.result = errAdjust(ret_send_msg);

                    // The misc result replaces the image result in ret_cam_set, so a success here
                    // reports the outcome of the second request.
                    if (ret_cam_set.result == null) {
                        sendMsg("ccm_misc_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, info:{flip:" + ctx.flip + ", power_freq:" + ctx.flicker_freq + "}}",
                                handleMiscSetAck);
                    } else {
                        retMessage.obj = ret_cam_set;
                        retMessage.sendToTarget();
                    }
                }
            }
        };

        // All image values are sent as single-quoted strings, the numeric ones included; the
        // serial is not escaped.
        sendMsg("ccm_img_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},token:'vs0',conf:{mode:'" + ctx.day_night + "',brightness:'" + ctx.brightness + "',color_saturation:'" + ctx.color_saturation + "',contrast:'" + ctx.contrast + "',sharpness:'" + ctx.sharpness + "'}}", handleImgSetAck);
    }

    /**
     * Queries a serial-port attached unit through ccm_uart_set with a fixed status query command;
     * only the adjusted result is reported, not the reply content.
     */
    public void ubx_get(final mcld_ctx_ubx_get ctx) {
        final mcld_ret_ubx_get ret_ubx_get = new mcld_ret_ubx_get();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleUbxGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_ubx_get.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_ubx_get;
                    retMessage.sendToTarget();
                }
            }
        };

        // The Java literal \\r\\n writes backslash escapes into the message text, so once the JSON
        // is parsed the cmd value ends in a carriage return and a line feed.
        String ubxJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=query,filter=stat\\r\\n'}";
        sendMsg("ccm_uart_set", ubxJson, handleUbxGetAck);
    }

    public void ubx_fan_set(final mcld_ctx_ubx_set ctx) {
        final mcld_ret_ubx_set ret_ubx_set = new mcld_ret_ubx_set();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleUbxFanSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_ubx_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_ubx_set;
                    retMessage.sendToTarget();
                }
            }
        };
        // ctx.wind_speed is inserted as the value in the same key=value command format, ended by
        // the escaped CR LF.
        sendMsg("ccm_uart_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=fan,value=" + ctx.wind_speed + "\\r\\n'}", handleUbxFanSetAck);
    }

    public void ubx_purify_mode_set(final mcld_ctx_ubx_set ctx) {
        final mcld_ret_ubx_set ret_ubx_set = new mcld_ret_ubx_set();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleUbxModeSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_ubx_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_ubx_set;
                    retMessage.sendToTarget();
                }
            }
        };
        // Same command format as ubx_fan_set, with ctx.mode as the value.
        sendMsg("ccm_uart_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=purify_mode,value=" + ctx.mode + "\\r\\n'}", handleUbxModeSetAck);
    }

    // 云台垂直方向控制
    public void ptz_ubx_ctrl(final mcld_ctx_ptz_ubx_ctrl ctx) {
        final mcld_ret_ptz_ubx_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ubx_ctrl();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleUbxZMotorSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_ptz_ctrl.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_ptz_ctrl;
                retMessage.sendToTarget();
            }
        };
        // x and y are fixed at 0 and only z comes from the ctx; as in ptz_ctrl, the handler has no
        // isCancelled check.
        sendMsg("ccm_ptz_ctl", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, trans:{pan_tilt:{x:0, y:0,z:" + ctx.z + "}}, speed:{pan_tilt:{x:48, y:16}}}", handleUbxZMotorSetAck);
    }

    // Reads the device capabilities that concern smart wifi and sound configuration
    public void smart_wifi_get(final mcld_ctx_wifi_get ctx_wifi_get) {
        final mcld_ret_wifi_get ret_wifi_get = new mcld_ret_wifi_get();
        final Message retMessage = ctx_wifi_get.handler.obtainMessage();
        Handler handleSmartWifiCfgSetAck = new Handler() {
            @SuppressWarnings("boxing")
            @Override
            public void handleMessage(Message msg) {
                if (!ctx_wifi_get.isCancelled) {
                    JSONObject jsonObject;
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_wifi_get.result = errAdjust(ret_send_msg);
                    if (ret_wifi_get.result == null) {
                        jsonObject = ((JSONObject) ret_send_msg.obj);
                        // cap is a flat text; each flag is found with contains, so wfc:1 anywhere
                        // in it sets smart_wifi to 1 and its absence sets 0, and the same goes for
                        // snc, qrc and wfcnr.
                        if (jsonObject.has("cap")) {
                            String mSmartWifiInfo = jsonObject.optString("cap");
                            if (mSmartWifiInfo != null) {
                                if (mSmartWifiInfo.contains("wfc:1")) {
                                    ret_wifi_get.smart_wifi = "1";
                                } else {
                                    ret_wifi_get.smart_wifi = "0";
                                }
                                if (mSmartWifiInfo.contains("snc:1")) {
                                    ret_wifi_get.snc = "1";
                                } else {
                                    ret_wifi_get.snc = "0";
                                }
                                if (mSmartWifiInfo.contains("qrc:1")) {
                                    ret_wifi_get.qrc = "1";
                                } else {
                                    ret_wifi_get.qrc = "0";
                                }
                                if (mSmartWifiInfo.contains("wfcnr:1")) {
                                    ret_wifi_get.wfcnr = "1";
                                } else {
                                    ret_wifi_get.wfcnr = "0";
                                }

                                if (mSmartWifiInfo.contains("sncf:")) {
                                    String sncf = "";
                                    // The value starts five characters after the last sncf: and
                                    // ends at the next comma, or at the next } when no comma
                                    // follows; cap text ...,sncf:r2040,... gives sncf r2040.
                                    int index = mSmartWifiInfo.lastIndexOf("sncf:") + 5;
                                    int last_index = mSmartWifiInfo.indexOf(",", index);
                                    if (last_index <= 0) {
                                        last_index = mSmartWifiInfo.indexOf("}", index);
                                    }
                                    ret_wifi_get.sncf = mSmartWifiInfo.substring(index, last_index);
                                    // A value containing r is read as two packed numbers:
                                    // non-digits are stripped, the digits split in half, and each
                                    // half multiplied by 100, so r2040 gives 2000 and 4000. The
                                    // smaller becomes mVoiceLowFreq. With an odd digit count the
                                    // second half takes the extra digit: 12345 gives 1200 and
                                    // 34500.
                                    if (ret_wifi_get.sncf.contains("r")) {
                                        sncf = AgentUtils.StringFilterCustom("[^0-9]", ret_wifi_get.sncf);

                                        ret_wifi_get.trans_mode = 1;
                                        int high = Integer.valueOf(sncf.substring(0, sncf.length() / 2)) * 100;
                                        int low = Integer.valueOf(sncf.substring(sncf.length() / 2)) * 100;
                                        if (high > low) {
                                            ret_wifi_get.mVoiceLowFreq = low;
                                            ret_wifi_get.mVoiceHighFreq = high;
                                        } else {
                                            ret_wifi_get.mVoiceLowFreq = high;
                                            ret_wifi_get.mVoiceHighFreq = low;
                                        }
                                    } else if ("1623".equals(ret_wifi_get.sncf)) {
                                        ret_wifi_get.mVoiceHighFreq = 2300;
                                        ret_wifi_get.mVoiceLowFreq = 1600;
                                    }
                                } else {
                                    ret_wifi_get.sncf = "";
                                }
                            }
                            MLog.e("ret_wifi_get.smart_wifi=" + ret_wifi_get.smart_wifi);
                        }
                    }
                    retMessage.obj = ret_wifi_get;
                    retMessage.sendToTarget();
                }
            }
        };
        sendMsg("ccm_cap_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_wifi_get.sn + "'}}", handleSmartWifiCfgSetAck);
    }

    // Sends a capability query; the reply is ignored
    public void spray_ctl(final mcld_ctx spray_ctx) {
        Handler handlerSprayCtxAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        sendMsg("ccm_cap_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + spray_ctx.sn + "'}}", handlerSprayCtxAck);
    }

    /**
     * Reads device identity and capabilities with ccm_dev_info_get, including a time zone in whole
     * hours taken from the p list.
     */
    public void dev_info_get(final mcld_ctx_dev_info_get ctx) {
        final mcld_ret_dev_info_get ret_dev_info_get = new mcld_ret_dev_info_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleDevInfoGetAck = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (!ctx.isCancelled) {
                    JSONObject jsonObject;
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_dev_info_get.result = errAdjust(ret_send_msg);

                    if (ret_dev_info_get.result == null) {
                        jsonObject = (JSONObject) ret_send_msg.obj;
                        MLog.e("exdev", "jsonobject is:" + jsonObject);
                        ret_dev_info_get.sn = jsonObject.optString("sn");
                        ret_dev_info_get.ver = jsonObject.optString("img_ver");
                        ret_dev_info_get.name = jsonObject.optString("nick");
                        if (jsonObject.has("p")) {
                            JSONArray param = jsonObject.optJSONArray("p");

                            // 存储所有键值对  
                            Map<String, String> pMap = new HashMap<String, String>();
                            for (int i = 0; i < param.length(); i++) {
                                JSONObject pObject = (JSONObject) param.optJSONObject(i);
                                pMap.put(pObject.optString("n"), pObject.optString("v"));
                            }
                            ret_dev_info_get.mfc = pMap.get("s.mfc");
                            ret_dev_info_get.model = pMap.get("model");
                            ret_dev_info_get.logo = pMap.get("s.logo");
                            ret_dev_info_get.pixel = pMap.get("p0");
                            ret_dev_info_get.spvVersion = pMap.get("s.spv");
                            MLog.e("ccm_dev_info_get_ack", "pMap.get(timezone) is " + pMap.get("timezone"));
                            // timezone is looked up only when the reply has a p list; the -1
                            // fallback below therefore marks a p list without a timezone entry.
                            if (pMap.containsKey("timezone")) {
                                // A plain integer is taken as is; anything else is read as a zone name
                                Pattern p = Pattern.compile("^((-\\d+)|(0+))$");
                                Pattern unp = Pattern.compile("^\\d+$");
                                Matcher m = p.matcher(pMap.get("timezone"));
                                Matcher unm = unp.matcher(pMap.get("timezone"));
                                // Between them the two patterns accept plain digits or a minus
                                // followed by digits, so 8, 000 and -5 are parsed directly as
                                // integers.
                                if (m.matches() || unm.matches()) {
                                    ret_dev_info_get.timeZone = Integer.parseInt(pMap.get("timezone"));
                                } else {
                                    // Any other value loses its first and last three characters
                                    // and the rest is appended to Etc/GMT; GMT+8:00 becomes
                                    // Etc/GMT+8, whose raw offset is -8 hours because Etc/GMT ids
                                    // carry the opposite sign. TimeZone falls back to GMT for ids
                                    // it does not know.
                                    TimeZone tz = TimeZone.getTimeZone("Etc/GMT" + pMap.get("timezone").substring(3, pMap.get("timezone").length() - 3));
                                    // Raw offset minus DST savings, divided by 3 600 000 and
                                    // truncated toward zero by integer division, gives whole
                                    // hours.
                                    ret_dev_info_get.timeZone = (tz.getRawOffset() - tz.getDSTSavings()) / (60 * 60 * 1000);
                                }

                            } else {
                                ret_dev_info_get.timeZone = -1;
                            }
                            // s.scene is kept as text or null, and s.exdev must be integer text
                            // when present, with -1 when absent.
                            ret_dev_info_get.scene = pMap.containsKey("s.scene") ? pMap.get("s.scene") : null;
                            ret_dev_info_get.hasexdev = pMap.containsKey("s.exdev") ? Integer.parseInt(pMap.get("s.exdev")) : -1;
                            MLog.e("exdev", "ret_dev_info_get" + ret_dev_info_get.hasexdev);
                        }
                    }

                    retMessage.obj = ret_dev_info_get;
                    retMessage.sendToTarget();
                }
            }
        };
        sendMsg("ccm_dev_info_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}", handleDevInfoGetAck);
    }

    /**
     * Variant using CcmGetDeviceRequest: it reads spv and type from the top level of the reply and
     * does not fill timezone, mfc, scene or hasexdev.
     */
    public void dev_info_get_old(final mcld_ctx_dev_info_get ctx) {
        final mcld_ret_dev_info_get ret_dev_info_get = new mcld_ret_dev_info_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleDevInfoGetAck = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (!ctx.isCancelled) {
                    JSONObject jsonObject;
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_dev_info_get.result = errAdjust(ret_send_msg);

                    if (ret_dev_info_get.result == null) {
                        jsonObject = (JSONObject) ret_send_msg.obj;
                        MLog.e("exdev", "jsonobject is:" + jsonObject);
                        ret_dev_info_get.sn = jsonObject.optString("sn");
                        ret_dev_info_get.ver = jsonObject.optString("img_ver");
                        ret_dev_info_get.name = jsonObject.optString("nick");

                        ret_dev_info_get.spvVersion = jsonObject.optString("spv");
                        ret_dev_info_get.type = jsonObject.optString("type");
                    }

                    retMessage.obj = ret_dev_info_get;
                    retMessage.sendToTarget();
                }
            }
        };

        sendMsg("CcmGetDeviceRequest", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}", handleDevInfoGetAck);
    }

    public void name_set(final mcld_ctx_name_set ctx) {
        final mcld_ret_name_set ret_name_set = new mcld_ret_name_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleNameSet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_name_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_name_set;
                    retMessage.sendToTarget();
                }
            }
        };

        // The nickname is escaped because it is single-quoted; the serial is inserted as given.
        sendMsg("ccm_nick_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}, nick:'" + escapeValue(ctx.name) + "'}", handleNameSet);
    }

    /**
     * Changes a device password with ccm_pwd_set, sending both passwords encrypted with the
     * current share key.
     */
    public void dev_passwd_set(final mcld_ctx_passwd_set ctx) {
        final mcld_ret_passwd_set ret_passwd_set = new mcld_ret_passwd_set();
        final Message retMessage = ctx.handler.obtainMessage();

        // Stored before sending so that a re-sign-in inside _sendMsg can recompute both encrypted
        // passwords with the renewed key.
        set_dev_ctx = ctx;
        Handler handlePasswdSetAck = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_passwd_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_passwd_set;
                    retMessage.sendToTarget();

                    // Cleared only after a non-cancelled ack; after a cancellation the field keeps
                    // this ctx until the next dev_passwd_set replaces it.
                    set_dev_ctx = null;
                }
            }

        };

        // guest is written as a bare value; both passwords go through passwd_encrypt without
        // escaping.
        String msgJson = "{sess:{nid:'" + getNidBaseSid() +
            "',sn:'" + ctx.sn +
            "'}, user:{old_pwd: '" + passwd_encrypt(ctx.old_passwd) +
            "',pwd:'" + passwd_encrypt(ctx.new_passwd) +
            "', guest:" + ctx.is_guest + "}}";

        sendMsg("ccm_pwd_set", msgJson, handlePasswdSetAck);
    }

    /**
     * Reads IO input/output modes and the day and night motion levels with ccm_alert_dev_get.
     */
    public void alarm_trigger_get(final mcld_ctx_alarm_trigger_get ctx) {
        final mcld_ret_alarm_trigger_get ret_alarm_trigger_get = new mcld_ret_alarm_trigger_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleAlarmTriggerGetAck = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_alarm_trigger_get.result = errAdjust(ret_send_msg);
                    if (ret_alarm_trigger_get.result == null) {
                        JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                        if (jsonObject != null) {
                            // conf is read without a null check, so a successful reply with a body
                            // must carry it.
                            JSONObject confObj = jsonObject.optJSONObject("conf");
                            ret_alarm_trigger_get.io_input = confObj.optString("io_in_mode");
                            ret_alarm_trigger_get.io_output = confObj.optString("io_out_mode");
                            ret_alarm_trigger_get.sensitivity = confObj.optInt("motion_level");
                            ret_alarm_trigger_get.night_sensitivity = confObj.optInt("motion_level_night");
                        }
                    }

                    retMessage.obj = ret_alarm_trigger_get;
                    retMessage.sendToTarget();
                }
            }

        };

        sendMsg("ccm_alert_dev_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}", handleAlarmTriggerGetAck);

    }

    // Sets the IO input/output modes and the motion detection levels
    public void alarm_trigger_set(final mcld_ctx_alarm_trigger_set ctx) {
        final mcld_ret_alarm_trigger_set ret_alarm_trigger_set = new mcld_ret_alarm_trigger_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleAlarmTriggerSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_alarm_trigger_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_alarm_trigger_set;
                    retMessage.sendToTarget();
                }
            }
        };

        // The IO modes are single-quoted and the two motion levels are bare numbers.
        sendMsg("ccm_alert_dev_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, conf:{io_in_mode:'" + ctx.io_input + "', io_out_mode:'" + ctx.io_output + "', motion_level:" + ctx.sensitivity + ", motion_level_night:" + ctx.night_sensitivity + "}}", handleAlarmTriggerSetAck);
    }



    /**
     * Reads the on-screen text, week, date and 12-hour settings with ccm_osd_get; ctx can be used
     * in the handler because it is effectively final.
     */
    public void osd_get(mcld_ctx_osd_get ctx) {
        final mcld_ret_osd_get ret_osd_get = new mcld_ret_osd_get();
        final Message retMessage = ctx.handler.obtainMessage();
        //处理OSD信息获取信息回调
        Handler handleOsdGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_osd_get.result = errAdjust(ret_send_msg);
                    if (ret_osd_get.result == null)	{
                        JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                        if (jsonObject != null) {
                            JSONObject osdObj = jsonObject.optJSONObject("osd");
                            ret_osd_get.text = osdObj.optString("text");
                            ret_osd_get.text_enable = osdObj.optInt("text_enable");
                            ret_osd_get.week_enable = osdObj.optInt("week");
                            // date is a nested object inside osd holding the date, time and
                            // 12-hour flags and the date format.
                            JSONObject dateObj = osdObj.optJSONObject("date");
                            ret_osd_get.date_enable = dateObj.optInt("date_enable");
                            ret_osd_get.date_format = dateObj.optString("format");
                            ret_osd_get.time_12h = dateObj.optInt("enable_12h");
                            ret_osd_get.time_enable = dateObj.optInt("time_enable");
                        }
                    }
                    retMessage.obj = ret_osd_get;
                    retMessage.sendToTarget();
                }
            }
        };
        sendMsg("ccm_osd_get", "{sess:{nid:'" + getNidBaseSid()
                + "',sn:'" + ctx.sn + "'}}", handleOsdGetAck);
    }

    public void osd_set(mcld_ctx_osd_set ctx) {
        final mcld_ret_osd_set ret_osd_set = new mcld_ret_osd_set();
        final Message retMessage = ctx.handler.obtainMessage();
        //设置OSD信息回调
        Handler handleOsdSet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_osd_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_osd_set;
                    retMessage.sendToTarget();
                }
            }
        };
        // Free text and the date format go through JSONObject.quote, which adds double quotes and
        // escapes quotes, backslashes and control characters; the flags are single-quoted.
        sendMsg("ccm_osd_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn
                + "'},osd:{text:" + JSONObject.quote(ctx.text) + ", text_enable:'" + ctx.text_enable + "', week:'" + ctx.week_enable
                + "',date:{format:" + JSONObject.quote(ctx.date_format) + ", date_enable:'" + ctx.date_enable + "',time_enable:'" + ctx.time_enable
                + "', enable_12h:'" + ctx.time_12h + "'}}}", handleOsdSet);
    }

    /**
     * Reads storage state with ccm_disk_get.
     */
    public void sd_get(mcld_ctx_sd_get ctx) {
        final mcld_ret_sd_get ret_sd_get = new mcld_ret_sd_get();
        final Message retMessage = ctx.handler.obtainMessage();
        //获取SD获取信息回调
        Handler handleSdGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_sd_get.result = errAdjust(ret_send_msg);
                    if (ret_sd_get.result == null) {
                        JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                        if (jsonObject != null) {
                            JSONArray diskArray = jsonObject.optJSONArray("disks");
                            // Every disk overwrites the same fields, so the result describes the
                            // last disk in the array; enable changes only for disks that carry
                            // conf.
                            for (int i = 0; i < diskArray.length(); i++) {
                                JSONObject diskObject = diskArray.optJSONObject(i);
                                ret_sd_get.availableSize = diskObject.optInt("available_size");
                                ret_sd_get.capacity = diskObject.optInt("size");
                                ret_sd_get.usage = diskObject.optInt("used_size");
                                ret_sd_get.status = diskObject.optString("stat");
                                if (diskObject.has("conf")) {
                                    JSONObject configObject = diskObject.optJSONObject("conf");
                                    ret_sd_get.enable = configObject.optInt("enable");
                                }
                            }
                        }
                    }
                    retMessage.obj = ret_sd_get;
                    retMessage.sendToTarget();
                }
            }
        };

        sendMsg("ccm_disk_get", "{sess:{nid:'" + getNidBaseSid()
                + "',sn:'" + ctx.sn + "'}}", handleSdGetAck);
    }

    /**
     * Controls storage with ccm_disk_ctl: the request carries ctx.ctrl_type as type and only the
     * enable flag in conf, under the fixed token sd.
     */
    public void sd_set(mcld_ctx_sd_set ctx) {
        final mcld_ret_sd_set ret_sd_set = new mcld_ret_sd_set();
        final Message retMessage = ctx.handler.obtainMessage();
        //启动存储回调
        Handler handleSdSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_sd_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_sd_set;
                    retMessage.sendToTarget();
                }
            }
        };
        //获取SD获取信息回调
        Handler handleSdGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_sd_set.result = errAdjust(ret_send_msg);
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    if (ret_sd_set.result == null && jsonObject != null) {
                        JSONArray diskArray = jsonObject.optJSONArray("disks");
                        JSONObject disk = diskArray.optJSONObject(0);
                        disk = disk.optJSONObject("conf");
                        String jsonConf = "{enable:'" + ctx.enable + "', low_space:'" + disk.optInt("low_space")
                                +"',msg_queue_length:'" + disk.optInt("msg_queue_length")
                                +"',low_space_ratio:'" + disk.optInt("low_space_ratio")
                                +"',middle_space_ratio:'" + disk.optDouble("middle_space_ratio")
                                +"',clear_space:'" + disk.optInt("space") + "'}";
                        String json = "{sess:{nid:'" + getNidBaseSid()
                                + "',sn:'" + ctx.sn + "'}, token:'sd', conf:" + jsonConf;
                        if (ctx.ctrl_type != null) json +=",type:+'" + ctx.ctrl_type +"'";
                        json += "}";
                    } else {
                        retMessage.obj = ret_sd_set;
                        retMessage.sendToTarget();
                    }
                }
            }
        };

        String json = "{sess:{nid:'" + getNidBaseSid()
                + "',sn:'" + ctx.sn + "'}, token:'sd', type:'" + ctx.ctrl_type +"', conf:{enable:'" + ctx.enable
                + "'}}";
        sendMsg("ccm_disk_ctl", json, handleSdSetAck);
    }

    /**
     * Reads NTP settings first with ccm_ntp_get and, if they parse, the device's UTC date and time
     * with ccm_date_get; both fill ret_time_get, and ctx.handler gets exactly one message, after
     * whichever step ends the chain.
     */
    public void time_get(mcld_ctx_time_get ctx) {
        final mcld_ret_time_get ret_time_get = new mcld_ret_time_get();
        final Message retMessage = ctx.handler.obtainMessage();
        //获取当前时间回调
        Handler handleTimeGetAck = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_time_get.result = errAdjust(ret_send_msg);
                    if (ret_time_get.result == null) {
                        JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                        if (jsonObject != null) {
                            // 获取当前时间
                            JSONObject utc_date = jsonObject.optJSONObject("utc_date");
                            JSONObject time = utc_date.optJSONObject("time");
                            ret_time_get.hour = time.optInt("hour");
                            ret_time_get.min = time.optInt("min");
                            ret_time_get.sec = time.optInt("sec");

                            JSONObject date = utc_date.optJSONObject("date");
                            ret_time_get.day = date.optInt("day");
                            ret_time_get.mon = date.optInt("mon");
                            ret_time_get.year = date.optInt("year");
                        }
                    }
                    retMessage.obj = ret_time_get;
                    retMessage.sendToTarget();
                }
            }
        };
        //获取NTP信息回调
        Handler handleNtpGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_time_get.result = errAdjust(ret_send_msg);
                    if (ret_time_get.result == null)	{
                        JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                        if (jsonObject != null){
                            // 获取ntp信息
                            JSONObject info = jsonObject.optJSONObject("info");
                            ret_time_get.auto_sync = info.optInt("auto_sync_enable");
                            ret_time_get.timezone = info.optString("timezone");

                            JSONArray jsonArray = info.optJSONArray("manual");
                            // Only the first entry of the manual list is read for the NTP address;
                            // the list is expected to be present.
                            JSONObject jsonObject1 = jsonArray.optJSONObject(0);
                            ret_time_get.ntp_addr = jsonObject1.optString("ip");
                            // The date request is sent only after the NTP fields were filled; its
                            // result then overwrites ret_time_get.result.
                            sendMsg("ccm_date_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn
                                    + "'}}", handleTimeGetAck);
                        } else {
                            retMessage.obj = ret_time_get;
                            retMessage.sendToTarget();
                        }
                    }else{
                        retMessage.obj = ret_time_get;
                        retMessage.sendToTarget();
                    }
                }
            }
        };

        sendMsg("ccm_ntp_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}", handleNtpGetAck);
    }

    /**
     * Sets the date first with ccm_date_set; only on success does ccm_ntp_set follow with
     * auto_sync and the NTP address, and its result is the one reported.
     */
    public void time_set(mcld_ctx_time_set ctx) {
        final mcld_ret_time_set ret_time_set = new mcld_ret_time_set();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleNtpSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_time_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_time_set;
                    retMessage.sendToTarget();
                }
            }
        };
        Handler handleTimeSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_time_set.result = errAdjust(ret_send_msg);
                    if (ret_time_set.result == null) {
                        sendMsg("ccm_ntp_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},auto_sync:'" + ctx.auto_sync 
                                + "',manual:{ip:" + JSONObject.quote(ctx.ntp_addr) + "}}", handleNtpSetAck);
                    } else {
                        retMessage.obj = ret_time_set;
                        retMessage.sendToTarget();
                    }
                }
            }
        };

        // timezone goes through JSONObject.quote; type and every time and date field are
        // single-quoted strings.
        sendMsg("ccm_date_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},type:'" + ctx.type
                + "',timezone:" + JSONObject.quote(ctx.timezone) + ",utc_date:{time:{hour:'" + ctx.hour + "',min:'" + ctx.min 
                + "',sec:'" + ctx.sec + "'},date:{day:'" + ctx.day + "',mon:'" + ctx.mon + "',year:'" + ctx.year
                + "'}}}", handleTimeSetAck);
    }

    /**
     * Reads the alarm actions and their optional schedule with ccm_alert_action_get.
     */
    public void alarm_action_get(mcld_ctx_alarm_action_get ctx) {
        final mcld_ret_alarm_action_get ret_alarm_action_get = new mcld_ret_alarm_action_get();
        final Message retMessage = ctx.handler.obtainMessage();
        //处理获取alarm的回调
        Handler handleAlarmActionGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_alarm_action_get.result = errAdjust(ret_send_msg);
                    if (ret_alarm_action_get.result == null)	{
                        JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                        if (jsonObject != null) {
                            MLog.e("exdev", "jsonobject" + jsonObject);
                            ret_alarm_action_get.enable = jsonObject.optInt("enable");
                            JSONArray actionArray = jsonObject.optJSONArray("actions");
                            // The sch block is optional; times is built only when sch carries a
                            // times array.
                            JSONObject schJsonObject = jsonObject.optJSONObject("sch");
                            if (schJsonObject != null) {
                                ret_alarm_action_get.enable_plan_alert = schJsonObject.optInt("enable");
                                ret_alarm_action_get.full_time = schJsonObject.optInt("full_time");
                                JSONArray timesArray = schJsonObject.optJSONArray("times");
                                if (timesArray != null) {
                                    ret_alarm_action_get.times = new mcld_cls_wtime[timesArray.length()];
                                    for (int i = 0; i < timesArray.length(); i++) {
                                        ret_alarm_action_get.times[i] = new mcld_cls_wtime();
                                        JSONObject wtimeJsonObject = timesArray.optJSONObject(i);
                                        ret_alarm_action_get.times[i].end_time = wtimeJsonObject.optInt("end");
                                        ret_alarm_action_get.times[i].start_time = wtimeJsonObject.optInt("start");
                                        ret_alarm_action_get.times[i].wday = wtimeJsonObject.optInt("wday");
                                    }
                                }
                            }
                            // actions is read without a null check, so a successful reply must
                            // carry it, and each action must have a srcs array.
                            ret_alarm_action_get.actions = new mcld_cls_alarm_action[actionArray.length()];
                            for (int i = 0; i < actionArray.length(); i++) {
                                mcld_cls_alarm_action action = new mcld_cls_alarm_action();
                                JSONObject actionObject = actionArray.optJSONObject(i);
                                action.token = actionObject.optString("token");
                                action.enable = actionObject.optInt("enable");
                                action.name = actionObject.optString("name");
                                action.io_out_enable = actionObject.optInt("io_out_enable");
                                action.record_enable = actionObject.optInt("record_enable");
                                action.snapshot_enable = actionObject.optInt("snapshot_enable");
                                action.snapshot_interval = actionObject.optInt("snapshot_interval");
                                action.pre_record_time = actionObject.optInt("pre_record_time");
                                action.io_alert_time = actionObject.optInt("io_alert_time");
                                JSONArray srcs = actionObject.optJSONArray("srcs");
                                List<String> devList = new ArrayList<>();
                                // Devices from every src entry are flattened in order into one
                                // devs array: srcs [{devs:[a,b]},{devs:[c]}] gives a, b, c.
                                for (int j = 0; j < srcs.length(); j++) {
                                    JSONArray dev = srcs.optJSONObject(j).optJSONArray("devs");
                                    for (int k = 0; k < dev.length(); k++) {
                                        devList.add(dev.optString(k));
                                    }
                                }
                                action.devs = new String[devList.size()];
                                devList.toArray(action.devs);
                                ret_alarm_action_get.actions[i] = action;
                            }
                        }
                    }
                    retMessage.obj = ret_alarm_action_get;
                    retMessage.sendToTarget();
                }
            }
        };
        //获取alarm_action
        sendMsg("ccm_alert_action_get", "{sess:{nid:'" + getNidBaseSid()
                + "',sn:'" + ctx.sn + "'}}", handleAlarmActionGetAck);
    }

    /**
     * Writes one alarm action together with the alarm schedule; alarm_action_set builds the same
     * action block with io_alert_time added but sends no sch.
     */
    public void alarm_plan_set(mcld_ctx_alarm_action_set ctx) {
        final mcld_ret_alarm_action_set ret_alarm_action_set = new mcld_ret_alarm_action_set();
        final Message retMessage = ctx.handler.obtainMessage();
        //处理设置 alarm的回调
        Handler handleAlarmActionSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_alarm_action_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_alarm_action_set;
                    retMessage.sendToTarget();
                }
            }
        };

        String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}";
        if (ctx.action != null) {
            String[] devs = ctx.action.devs;
            String devices = "";
            if (devs != null && devs.length > 0) {
                String totalStr = "";
                for (int i = 0; i < devs.length; i++) {
                    // Each device becomes its own src entry, so devs a and b give
                    // {devs:["a"]},{devs:["b"]}; substring then drops the trailing comma.
                    totalStr += "{devs:[" + JSONObject.quote(devs[i]) + "]},";
                }
                devices = totalStr.substring(0, totalStr.length() - 1);
            }
            // snapshot_interval is always sent as 0, whatever the action holds; token and name go
            // through JSONObject.quote.
            msgJson += ", actions:{token: " + JSONObject.quote(ctx.action.token) + ", enable:" + ctx.action.enable + ", name:"
                    + JSONObject.quote(ctx.action.name) + ", io_out_enable:" + ctx.action.io_out_enable + ", snapshot_enable:"
                    + ctx.action.snapshot_enable + ", record_enable:" + ctx.action.record_enable
                    + ", snapshot_interval:0, pre_record_time:" + ctx.action.pre_record_time
                    + ", srcs:[" + devices + "]}";
        }
        // The top-level enable is single-quoted while the sch flags are bare numbers.
        msgJson += ", enable:'" + ctx.enable + "',sch:{enable:" + ctx.enable_plan_alert
                + ",full_time:" + ctx.full_time;
        if (ctx.times != null && ctx.times.length > 0) {
            msgJson += ",times:[";
            for (int i = 0; i < ctx.times.length; i++) {
                mcld_cls_wtime cls_wtime = ctx.times[i];
                msgJson += "{wday:" + cls_wtime.wday + ",start:" + cls_wtime.start_time  +",end:" + cls_wtime.end_time + "},";
            }
            // Drops the comma after the last time entry before the closing bracket; this runs only
            // when at least one entry was written.
            msgJson = msgJson.substring(0, msgJson.length() - 1);
            msgJson +="]";
        }
        msgJson += "}}";
	    sendMsg("ccm_alert_action_set",msgJson,handleAlarmActionSetAck);
	}

	public void alarm_action_set(mcld_ctx_alarm_action_set ctx) {
        final mcld_ret_alarm_action_set ret_alarm_action_set = new mcld_ret_alarm_action_set();
        final Message retMessage = ctx.handler.obtainMessage();
        //处理设置 alarm的回调
        Handler handleAlarmActionSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_alarm_action_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_alarm_action_set;
                    retMessage.sendToTarget();
                }
            }
        };

        String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}";
        if (ctx.action != null) {
            String[] devs = ctx.action.devs;
            String devices = "";
            if (devs != null && devs.length > 0) {
                String totalStr = "";
                for (int i = 0; i < devs.length; i++) {
                    totalStr += "{devs:[" + JSONObject.quote(devs[i]) + "]},";
                }
                devices = totalStr.substring(0, totalStr.length() - 1);
            }
            msgJson += ", actions:{token: " + JSONObject.quote(ctx.action.token) + ", enable:" + ctx.action.enable + ", name:"
                    + JSONObject.quote(ctx.action.name) + ", io_out_enable:" + ctx.action.io_out_enable + ", snapshot_enable:"
                    + ctx.action.snapshot_enable + ", record_enable:" + ctx.action.record_enable
                    + ", snapshot_interval:0, pre_record_time:" + ctx.action.pre_record_time
                    + ", io_alert_time:" + ctx.action.io_alert_time
                    + ", srcs:[" + devices + "]}";
        }
        // No sch block is written here; the top-level enable is single-quoted as in
        // alarm_plan_set.
        msgJson += ", enable:'" + ctx.enable + "'";
        msgJson += "}}";
        sendMsg("ccm_alert_action_set",msgJson,handleAlarmActionSetAck);
	}


	/**
	 * Reads the recording task with ccm_record_task_get; record() also uses it to fetch the
	 * schedule it then resends.
	 */
	public void record_get(final mcld_ctx_record_get ctx) {
		final mcld_ret_record_get ret_record_get = new mcld_ret_record_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleRecordGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_record_get.result = errAdjust(ret_send_msg);
				if (ret_record_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONObject jsonObjectTask = jsonObject.optJSONObject("task");
						JSONObject jsonObjectSch = jsonObjectTask.optJSONObject("sch");
						if (jsonObjectSch != null) {
							// times is built only when sch has it; enable and full_time default to
							// 0 through optInt.
							if (jsonObjectSch.has("times")) {
								JSONArray jsonArray = jsonObjectSch.optJSONArray("times");
								ret_record_get.times = new mcld_cls_wtime[jsonArray.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									mcld_cls_wtime cls_wtime = new mcld_cls_wtime();
									JSONObject jo = jsonArray.optJSONObject(i);
									cls_wtime.wday = jo.optInt("wday");
									cls_wtime.start_time = jo.optInt("start");
									cls_wtime.end_time = jo.optInt("end");
									ret_record_get.times[i] = cls_wtime;
								}
							}
							ret_record_get.enable = jsonObjectSch.optInt("enable");
							ret_record_get.full_time = jsonObjectSch.optInt("full_time");
						}
						// sd_ready is read from the top level of the reply, outside task.
						ret_record_get.sd_ready = jsonObject.optInt("sd_ready");
					}
				}
				retMessage.obj = ret_record_get;
				retMessage.sendToTarget();
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}";
		sendMsg("ccm_record_task_get", msgJson, handleRecordGetAck);
	}

	/**
	 * Writes the recording schedule with ccm_record_task_set; unlike record() no keep value is
	 * sent.
	 */
	public void record_set(final mcld_ctx_record_set ctx) {
		final mcld_ret_record_set ret_record_set = new mcld_ret_record_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleRecordSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_record_set.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_record_set;
				retMessage.sendToTarget();
			}
		};
		StringBuilder sb = new StringBuilder();
		if (ctx.times != null && ctx.times.length > 0) {
			sb.append(",times:[");
			for (int i = 0; i < ctx.times.length; i++) {
				mcld_cls_wtime cls_wtime = ctx.times[i];
				sb.append("{wday:").append(cls_wtime.wday).append(", start:").append(cls_wtime.start_time).append(", end:").append(cls_wtime.end_time).append("},");
			}
			// drop the trailing comma
			sb.deleteCharAt(sb.length() - 1);
			sb.append("]");
		}
		// enable and full_time are bare numbers, and the times text, when present, starts with a
		// comma so it joins directly after full_time.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, task:{sch:{enable:" + ctx.enable + ", full_time:" + ctx.full_time + sb.toString() + "}}}";
		sendMsg("ccm_record_task_set", msgJson, handleRecordSetAck);
	}

	public void upgrade_set(final mcld_ctx_upgrade_set ctx) {
		final mcld_ret_upgrade_set ret_upgrade_set = new mcld_ret_upgrade_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleUpgradeSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_upgrade_set.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_upgrade_set;
				retMessage.sendToTarget();
			}
		};
		// img_src is always download; only the adjusted result is reported.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, img_src:'download'}";
		sendMsg("ccm_upgrade", msgJson, handleUpgradeSetAck);
	}

	/**
	 * Reads firmware upgrade state and version details with ccm_upgrade_get.
	 */
	public void upgrade_get(final mcld_ctx_upgrade_get ctx) {
		final mcld_ret_upgrade_get ret_upgrade_get = new mcld_ret_upgrade_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleUpgradeGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_upgrade_get.result = errAdjust(ret_send_msg);
				if (ret_upgrade_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONObject jsonObjectTask = jsonObject.optJSONObject("task");
						ret_upgrade_get.status = jsonObject.optString("stat");
						if (jsonObjectTask != null) {
							// A stat inside task replaces the top-level stat when task exists.
							ret_upgrade_get.status = jsonObjectTask.optString("stat");
						}
						ret_upgrade_get.progress = jsonObject.optInt("progress");
						ret_upgrade_get.ver_current = jsonObject.optString("_cur_ver");
						ret_upgrade_get.ver_valid = jsonObject.optString("_valid_ver");
						ret_upgrade_get.prj_ext = jsonObject.optString("prj_ext");
						ret_upgrade_get.hw_ext = jsonObject.optString("hw_ext");
						ret_upgrade_get.ver_extends = jsonObject.optString("remark");
						ret_upgrade_get.chang_history = jsonObject.optString("changes");
					}
				}
				retMessage.obj = ret_upgrade_get;
				retMessage.sendToTarget();
			}
		};
		// check is passed through single-quoted.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'},check:'" + ctx.check + "'}";
		sendMsg("ccm_upgrade_get", msgJson, handleUpgradeGetAck);
	}

	public void upgrade_tip_get(final mcld_ctx_upgrade_tip_get ctx) {
		final mcld_ret_upgrade_tip_get ret_upgrade_tip_get = new mcld_ret_upgrade_tip_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handlerUpgradeTipGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_upgrade_tip_get.result = errAdjust(ret_send_msg);
				if (ret_upgrade_tip_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						ret_upgrade_tip_get.desc = jsonObject.optString("desc");
					}
				}
				retMessage.obj = ret_upgrade_tip_get;
				retMessage.sendToTarget();
			}
		};
		// Asks ccvs_get_desc_req for the change text between ver_from and ver_to in the given
		// language.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},ver_type:'" + ctx.ver_type + "',ver_from:'" + ctx.ver_from + "',ver_to:'" + ctx.ver_to + "',lang:'" + ctx.lang + "'}";
		sendMsg("ccvs_get_desc_req", msgJson, handlerUpgradeTipGetAck);
	}

	public void application_upgrade_get(final mcld_ctx_appliaction_upgrade_get ctx) {
		final mcld_ret_application_upgrade_get ret_application_upgrade_get = new mcld_ret_application_upgrade_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handlerApplicationUpgradeGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_application_upgrade_get.result = errAdjust(ret_send_msg);
				if (ret_application_upgrade_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						ret_application_upgrade_get.desc = jsonObject.optString("desc");
						ret_application_upgrade_get.url = jsonObject.optString("url");
					}
				}
				retMessage.obj = ret_application_upgrade_get;
				retMessage.sendToTarget();
			}
		};
		// Same fields as upgrade_tip_get minus ver_to, sent as ccvs_get_version_req.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},ver_type:'" + ctx.ver_type + "',ver_from:'" + ctx.ver_from + "',lang:'" + ctx.lang + "'}";
		sendMsg("ccvs_get_version_req", msgJson, handlerApplicationUpgradeGetAck);
		MLog.e("ApplicationVersion", msgJson);
	}

	/**
	 * Reads the time zones a device offers with ccm_zone_get and builds utc, city and display
	 * arrays of equal length.
	 */
	public void time_zone_get(final mcld_ctx_time_zone_get ctx) {
		final mcld_ret_time_zone_get ret_time_zone_get = new mcld_ret_time_zone_get();

		final Message retMessage = ctx.handler.obtainMessage();
		Handler handlerTimeZoneGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_time_zone_get.result = errAdjust(ret_send_msg);
				if (ret_time_zone_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONObject address = jsonObject.optJSONObject("address");
						JSONArray zones = address.optJSONArray("zones");
						if (zones != null) {
							ret_time_zone_get.cityArray = new String[zones.length()];
							ret_time_zone_get.utcArray = new String[zones.length()];
							ret_time_zone_get.zoneArray = new String[zones.length()];
							for (int i = 0; i < zones.length(); i++) {
								JSONObject zoneObject = zones.optJSONObject(i);
								String utc = zoneObject.optString("utc");
								// An empty utc leaves utcArray[i] null, and an empty city leaves
								// cityArray[i] null.
								if (!"".equals(utc)) {
									ret_time_zone_get.utcArray[i] = utc;
								}
								String city = zoneObject.optString("city");
								if (!"".equals(city)) {
									ret_time_zone_get.cityArray[i] = city;
									city = AgentUtils.StringFilter(city);
									// localized city name looked up by resource name
									city = "\n" + MResource.getStringValueByName(mApp, "mcs_timezone_" + city);
								}
								// The display entry is the utc text followed by a newline and the
								// localized city name, looked up by a resource name built from the
								// filtered city; without a city it is the utc text alone.
								city = utc + city;
								ret_time_zone_get.zoneArray[i] = city;
							}
						}
					}
				}
				retMessage.obj = ret_time_zone_get;
				retMessage.sendToTarget();
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}";
		sendMsg("ccm_zone_get", msgJson, handlerTimeZoneGetAck);
		MLog.e("Zone getRequest", msgJson);
	}

	public void restore(final mcld_ctx_restore ctx) {
		final mcld_ret_restore ret_restore = new mcld_ret_restore();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleRestoreAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_restore.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_restore;
				retMessage.sendToTarget();
			}
		};
		// keep_extends_cofig is written bare as the backup value.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, backup:" + ctx.keep_extends_cofig + "}";
		sendMsg("ccm_restore", msgJson, handleRestoreAck);
	}

	public void reboot(final mcld_ctx_reboot ctx) {
		final mcld_ret_reboot ret_reboot = new mcld_ret_reboot();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleRebootAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_reboot.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_reboot;
				retMessage.sendToTarget();
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}";
		sendMsg("ccm_reboot", msgJson, handleRebootAck);
	}

	public void snapshot_get(final mcld_ctx_snapshot_get ctx) {
		final mcld_ret_snapshot_get ret_snapshot_get = new mcld_ret_snapshot_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleSnapshotGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_snapshot_get.result = errAdjust(ret_send_msg);
				if (ret_snapshot_get.result == null) {
					SharedPrefsUtils.setParamAddOne(mApp, "snaps_succ_time");
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						ret_snapshot_get.token = jsonObject.optString("token");
						JSONObject jsonObjectUri = jsonObject.optJSONObject("uri");
						ret_snapshot_get.url = jsonObjectUri.optString("url");
					}
				} else {
					SharedPrefsUtils.setParamAddOne(mApp, "snaps_fail_time");
				}
				retMessage.obj = ret_snapshot_get;
				retMessage.sendToTarget();
			}
		};
		// The token goes through AgentUtils.getToken as in play; success and failure counts go to
		// snaps_succ_time and snaps_fail_time.
		String token = AgentUtils.getToken(ctx.token);
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, token:'" + token + "'}";
		sendMsg("ccm_snapshot", msgJson, handleSnapshotGetAck);
	}

	public void audio_get(final mcld_ctx_audio_get ctx) {
		final mcld_ret_audio_get ret_audio_get = new mcld_ret_audio_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMicGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_get.result = errAdjust(ret_send_msg);
				if (ret_audio_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						// The mic conf is an array and only its first element is read, while the
						// speaker conf is a single object.
						JSONArray jsonArrayConf = jsonObject.optJSONArray("conf");
						JSONObject jsonObjectConf = jsonArrayConf.optJSONObject(0);
						ret_audio_get.mic_level = jsonObjectConf.optInt("level");
					}
				}
				retMessage.obj = ret_audio_get;
				retMessage.sendToTarget();
			}
		};

		// speaker level first, then the mic level in a second request
		Handler handleSpeakerGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_get.result = errAdjust(ret_send_msg);
				if (ret_audio_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						// The mic request is sent only after the speaker level was read, so an
						// error at either step ends the chain with one message.
						JSONObject jsonObjectConf = jsonObject.optJSONObject("conf");
						ret_audio_get.speaker_level = jsonObjectConf.optInt("level");

						String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}";
						sendMsg("ccm_mic_get", msgJson, handleMicGetAck);
					} else {
						retMessage.obj = ret_audio_get;
						retMessage.sendToTarget();
					}
				} else {
					retMessage.obj = ret_audio_get;
					retMessage.sendToTarget();
				}
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, token:'ao0'}";
		sendMsg("ccm_speaker_get", msgJson, handleSpeakerGetAck);
	}

	/**
	 * Three steps: ccm_speaker_set with the new speaker level, then ccm_mic_get, then ccm_mic_set
	 * resending the current mic config with only level replaced; any error ends the chain and is
	 * reported through the one Message.
	 */
	public void audio_set(final mcld_ctx_audio_set ctx) {
		final mcld_ret_audio_set ret_audio_set = new mcld_ret_audio_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMicSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_set.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_audio_set;
				retMessage.sendToTarget();
			}
		};

		// reads the current mic config and sends it back with the new level
		Handler handleMicGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_set.result = errAdjust(ret_send_msg);
				if (ret_audio_set.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONArray jsonArrayConf = jsonObject.optJSONArray("conf");
						JSONObject jsonObjectConf = jsonArrayConf.optJSONObject(0);
						JSONObject jsonObjectEntity = jsonObjectConf.optJSONObject("entity");
						// silent, token and the entity fields are copied from the current config,
						// so the mic set differs only in level; the entity object must be present.
						String conf = "{" +
								"silent:'" + jsonObjectConf.optInt("silent") + "'," +
								"token:'" + jsonObjectConf.optString("token") + "'," +
								"level:'" + ctx.mic_level + "'," +
								"entity:{" +
								"use_counts:'" + jsonObjectEntity.optInt("use_counts") + "'," +
								"token:'" + jsonObjectEntity.optString("token") + "', " +
								"name:'" + jsonObjectEntity.optString("name") + "'" +
								"}" +
								"}";

						// force_persistence:1 is sent with both the speaker and mic sets.
						String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, conf:[" + conf + "], force_persistence:1}";
						sendMsg("ccm_mic_set", msgJson, handleMicSetAck);
					} else {
						retMessage.obj = ret_audio_set;
						retMessage.sendToTarget();
					}
				} else {
					retMessage.obj = ret_audio_set;
					retMessage.sendToTarget();
				}
			}
		};

		Handler handleSpeakerSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_set.result = errAdjust(ret_send_msg);
				// The mic is read only after the speaker set succeeded.
				if (ret_audio_set.result == null) {
					String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}";
					sendMsg("ccm_mic_get", msgJson, handleMicGetAck);
				} else {
					retMessage.obj = ret_audio_set;
					retMessage.sendToTarget();
				}
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, conf:{token:'ao0', level:" + ctx.speaker_level + "}, force_persistence:1}";
		sendMsg("ccm_speaker_set", msgJson, handleSpeakerSetAck);
	}

	public void video_get(final mcld_ctx_video_get ctx) {
	}


	public void video_set(mcld_ctx_video_set ctx) {

	}


	/**
	 * Reads network interfaces and DNS with ccm_net_get; with force_scan set to yes it asks only
	 * for the Wi-Fi client item of ra0 with a fresh scan.
	 */
	public void net_get(mcld_ctx_net_get ctx) {
		final mcld_ret_net_get ret_net_get = new mcld_ret_net_get();
		final Message retMessage = ctx.handler.obtainMessage();

		android.os.Handler h = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (ctx.isCancelled) {
				}

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_net_get.result = errAdjust(rsm);

				if (ret_net_get.result == null) {
					JSONObject r = (JSONObject) rsm.obj;
					if (r != null) {
						
						// info is read without a null check; when it has ifs, each entry becomes
						// one mcld_cls_network in the same order.
						JSONObject o = r.optJSONObject("info");

						if (o.has("ifs")) {
							JSONArray ifs = o.optJSONArray("ifs");
							
							int len = ifs.length();
							// networks is sized from ifs, so every slot is filled below even for
							// interfaces that lack phy, ipv4 or Wi-Fi blocks.
							ret_net_get.networks = new mcld_cls_network[len];

							for (int i = 0; i < len; i++) {
								
								mcld_cls_net_info net_info = new mcld_cls_net_info();
								
								
								mcld_cls_network n = new mcld_cls_network();
								JSONObject obj = ifs.optJSONObject(i);
								n.enable = obj.optInt("enabled");
								n.token = obj.optString("token");
								
								if (obj.has("phy"))
								{
									JSONObject conf = obj.optJSONObject("phy").optJSONObject("conf");
									JSONObject info = obj.optJSONObject("phy").optJSONObject("info");
									net_info.mac = info.optString("mac");
									net_info.mode = conf.optString("mode");
									net_info.name = info.optString("name");
									net_info.type = info.optString("type");
									net_info.status = info.optString("stat");
									
									n.net_info = net_info;
								}

								if (obj.has("ipv4")) {
									mcld_cls_ip ip = new mcld_cls_ip();

									JSONObject conf = obj.optJSONObject("ipv4").optJSONObject("conf");
									JSONObject info = obj.optJSONObject("ipv4").optJSONObject("info");

									ip.mode = conf.optString("mode");
									ip.enable = conf.optInt("enabled");
									ip.status = info.optString("stat");

									// For dhcp the current address comes from info.ip; for any
									// other mode the configured static_ip is used when present,
									// else the fields stay unset.
									if (ip.mode.equals("dhcp")) {
										JSONObject ipInfo = info.optJSONObject("ip");
										ip.ip = ipInfo.optString("addr");
										ip.mask = ipInfo.optString("mask");
										ip.gateway = ipInfo.optString("gw");
									} else {
										if (conf.has("static_ip")) {
											JSONObject ipInfo = conf.optJSONObject("static_ip");
											ip.ip = ipInfo.optString("addr");
											ip.mask = ipInfo.optString("mask");
											ip.gateway = ipInfo.optString("gw");
										}
									}

									n.ip_obj = ip;
								}
								
								if (obj.has("wifi_client"))
								{
									JSONObject wifi_client = obj.optJSONObject("wifi_client");
									
									JSONObject wifi_conf = wifi_client.optJSONObject("conf");
									n.use_wifi_enable = wifi_conf.optInt("enabled");
									n.use_wifi_ssid = wifi_conf.optString("ssid");
									n.use_wifi_passwd = wifi_conf.optString("key");
									
									JSONObject wifi_info = wifi_client.optJSONObject("info");
									n.use_wifi_status = wifi_info.optString("stat");
									
									// The access point list is built only when ap_list is present;
									// otherwise n.wifi keeps its default.
									if (wifi_client.has("ap_list"))
									{
										JSONArray ap_list = wifi_client.optJSONArray("ap_list");
										int le = ap_list.length();
										n.wifi = new mcld_cls_wifi[le];
										for (int j = 0; j < le; j++) {
											JSONObject obj_wifi_client = ap_list.optJSONObject(j);
											mcld_cls_wifi wifi = new mcld_cls_wifi();
											
											wifi.connect = obj_wifi_client.optInt("connect");
											wifi.quality = obj_wifi_client.optInt("quality");
											wifi.signal_level = obj_wifi_client.optInt("signal");
											wifi.ssid = obj_wifi_client.optString("ssid");
											wifi.encrypt = obj_wifi_client.optString("encrypt");
											// wps is yes when the key exists at all, whatever its
											// value.
											wifi.wps = obj_wifi_client.has("wps")?"yes":"no";
											n.wifi[j] = wifi;
										}
									}
									
								
								}
								
								if (obj.has("dhcp_srv"))
								{
									mcld_cls_dhcp_srv dhcp_srv = new mcld_cls_dhcp_srv();
									
									JSONObject conf = obj.optJSONObject("dhcp_srv").optJSONObject("conf");
									
									dhcp_srv.enable = conf.optInt("enabled");
									dhcp_srv.gateway = conf.optString("gw");
									dhcp_srv.start_ip = conf.optString("ip_start");
									dhcp_srv.end_ip = conf.optString("ip_end");
									
									n.dhcp_srv_obj = dhcp_srv;
								}

								ret_net_get.networks[i] = n;
							}
						}

						if (o.has("dns")) {
							mcld_cls_dns dns = new mcld_cls_dns();
							JSONObject conf = o.optJSONObject("dns").optJSONObject("conf");
							JSONObject info = o.optJSONObject("dns").optJSONObject("info");

							dns.enable = conf.optInt("enabled");
							dns.mode = conf.optString("mode");
							dns.status = info.optString("stat");
							
							// Live DNS servers from info take precedence over the configured
							// static_dns; only the first two entries are read, and a missing
							// second entry gives an empty string through optString.
							if (info.has("dns"))
							{
								dns.dns = info.optJSONArray("dns").optString(0);
								dns.secondary_dns = info.optJSONArray("dns").optString(1);
							}
							else
							{
								dns.dns = conf.optJSONArray("static_dns").optString(0);
								dns.secondary_dns = conf.optJSONArray("static_dns").optString(1);
							}

							ret_net_get.dns = dns;
						}
					}
				}

				retMessage.obj = ret_net_get;
				retMessage.sendToTarget();

			};
		};

		String msg = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}";

		// Only the exact value yes triggers the scan; null or any other value sends the plain
		// query.
		if (ctx.force_scan != null && ctx.force_scan.equals("yes")) {
			msg += ",token:'ra0', items:['wifi_client'], force_scan:1";
		}

		msg += "}";
		MLog.i("WIFIJSON-->"+msg);

		this.sendMsg("ccm_net_get", msg, h);
	}

	/**
	 * Writes the first interface in ctx.networks plus DNS with ccm_net_set. A disabled interface
	 * sends only its token and enabled:0; an enabled one adds ipv4, then for token ra0 either a
	 * Wi-Fi client block or an adhoc block with a DHCP server range, and finally the DNS block.
	 */
	public void net_set(mcld_ctx_net_set ctx) {
		final mcld_ret_net_set ret_net_set = new mcld_ret_net_set();
		final Message retMessage = ctx.handler.obtainMessage();
		android.os.Handler h = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				
				if (ctx.isCancelled)
					return;

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_net_set.result = errAdjust(rsm);

				if (ret_net_set.result == null) {
					JSONObject r = (JSONObject) rsm.obj;
					if (r != null) {
						ret_net_set.reboot_needed = r.optInt("reboot_needed");
					}
				}

				retMessage.obj = ret_net_set;
				retMessage.sendToTarget();

			};
		};

		// Only networks[0] is used, so the array must hold at least one entry.
		mcld_cls_network n = ctx.networks[0];

		String msg = "";

		if (n.enable == 0) {
			msg = "{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "}, info:{ifs:{token:'" + n.token
					+ "', enabled:0}}}";
		} else {
			mcld_cls_dns dns = ctx.dns;
			mcld_cls_ip ip = n.ip_obj;
			
			msg = "{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "}, info:{ifs:{token:'" + n.token + "', enabled:1";
			
			
			// An ip mode other than dhcp or static adds no ipv4 block.
			if ("dhcp".equals(ip.mode)) {
					msg += ",ipv4:{conf:{mode:dhcp, enabled:1}}";
				} else if ("static".equals(ip.mode)) {
					msg += ",ipv4:{conf:{mode:static, enabled:1, static_ip:{addr:'" + ip.ip + "', gw:'" + ip.gateway + "', mask:'" + ip.mask + "'}}}";
				}
			
			// Only ra0 gets phy settings, and each of its branches ends with the brace that closes
			// ifs; for any other token the else branch adds just that brace.
			if (n.token.equals("ra0"))
			{
				if (n.use_wifi_mode.equals("wificlient")) {
					// ssid and key are escaped because they are single-quoted; use_wifi_mode must
					// not be null because equals is called on it.
					msg += ",phy:{conf:{ mode:'wificlient', mtu:1500}},wifi_client:{conf:{enabled:1, ssid:'" + escapeValue(n.use_wifi_ssid) + "',key:'" + escapeValue(n.use_wifi_passwd) + "'}}}";
				} else {
					msg += ",phy:{conf:{ mode:'adhoc', mtu:1500}}, dhcp_srv:{conf:{enabled:1, ip_start:'" + n.dhcp_srv_obj.start_ip + "', ip_end:\"" + n.dhcp_srv_obj.end_ip + "\" ,gw: \"" + n.dhcp_srv_obj.gateway + "\" }}}";
				}
			}
			else
				msg += "}";
			// The two DNS addresses are sent as a static_dns pair together with the mode, and the
			// final braces close dns, info and the message.
			msg += ",dns:{conf:{enabled:1, mode:'" + dns.mode + "', static_dns:['" + dns.dns + "', '" + dns.secondary_dns + "']}}}}";
		}
		
		// the request may carry the Wi-Fi key, so only the message type is logged
		MLog.e("ccm_net_set");

		this.sendMsg("ccm_net_set", msg, h);
	}

	public void alarm_mask_get(mcld_ctx_alarm_mask_get ctx) {
		final mcld_ret_alarm_mask_get ret_alarm_mask_get = new mcld_ret_alarm_mask_get();
		final Message retMessage = ctx.handler.obtainMessage();

		android.os.Handler h = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				// views is created before the error check, so callers get an empty map even on
				// failure.
				ret_alarm_mask_get.views=new HashMap<Integer, int[]>();
				ret_alarm_mask_get.result = errAdjust(rsm);
				JSONObject r = (JSONObject) rsm.obj;

				if (ret_alarm_mask_get.result == null && rsm.obj != null) {
					
					JSONObject conf = r.optJSONObject("conf");
					ret_alarm_mask_get.enable = conf.optInt("enable");
					ret_alarm_mask_get.matrix_height = conf.optInt("matrix_height");
					ret_alarm_mask_get.matrix_width = conf.optInt("matrix_width");
					
					JSONArray pos = conf.optJSONArray("pos");
					if (pos != null) {
						for (int i = 0; i < pos.length(); i++) {
							JSONObject unitPoint = pos.optJSONObject(i);
							int index = unitPoint.optInt("index");
							JSONArray bits = unitPoint.optJSONArray("bitmap");
						    // Each row holds matrix_width values; bitmap entries missing from the
						    // reply read as 0 through optInt.
						    int[] p=new int[ret_alarm_mask_get.matrix_width];
						    for(int j=0;j<ret_alarm_mask_get.matrix_width;j++){
						    	p[j]=bits.optInt(j);
						    }
							
							ret_alarm_mask_get.views.put(index, p);
						}
					}
				}

				retMessage.obj = ret_alarm_mask_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_motion_mask_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx.sn + "'}}", h);
	}

	public void alarm_mask_set(mcld_ctx_alarm_mask_set ctx) {
		final mcld_ret_alarm_mask_set ret_alarm_mask_set = new mcld_ret_alarm_mask_set();
		final Message retMessage = ctx.handler.obtainMessage();
		android.os.Handler h = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_alarm_mask_set.result = errAdjust(rsm);
				
				retMessage.obj = ret_alarm_mask_set;
				retMessage.sendToTarget();
			}
		};

		// enable 0 sends only conf:{enable:0}; any other value sends the full mask with enable:1.
		if(ctx.enable==0){
			String msg="{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "}, conf:{enable:0}}";
			this.sendMsg("ccm_motion_mask_set", msg, h);
		}else{
			// A zero height or width is replaced by the defaults 9 and 16, and this writes back
			// into the caller's ctx.
			if(ctx.matrix_height==0){
				ctx.matrix_height=9;
			}if(ctx.matrix_width==0){
				ctx.matrix_width=16;
			}
			String msg = "{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "}, conf:{matrix_width:" + ctx.matrix_width+",matrix_height:" + ctx.matrix_height+",enable:1," + "pos:[";
			Iterator it=ctx.views.keySet().iterator();
			while(it.hasNext()){
				Integer obj=(Integer)it.next();
				msg+="{index:"+obj+",bitmap:[";
				// For width 3 and row {1,0,1} at key 2 the loop appends {index:2,bitmap:[1,0,1]},;
				// every row array must hold at least matrix_width values.
				for(int i=0;i<ctx.matrix_width;i++){
					if(i<ctx.matrix_width-1){
						//右边
						msg+=ctx.views.get(obj)[i]+",";
					}else{
						//末尾
						msg+=ctx.views.get(obj)[i]+"]},";
					}
				}
			
			}
			if(ctx.views.size()>0){
				//有图，需要处理字符删除
				msg=msg.substring(0, msg.length()-1);
			}
			msg+=  "]}}";
			MLog.e(msg.toString());
			this.sendMsg("ccm_motion_mask_set", msg, h);
		}
		
	}
	
	public void alarm_curise_get(mcld_ctx_curise_get ctx){
		final mcld_ret_curise_get ret_curise_get = new mcld_ret_curise_get();
		final Message retMessage = ctx.handler.obtainMessage();
		android.os.Handler h = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_curise_get.result = errAdjust(rsm);
				JSONObject r = (JSONObject) rsm.obj;

				if (ret_curise_get.result == null && rsm.obj != null) {
					
					JSONObject curise_info = r.optJSONObject("curise_info");
					JSONArray points=curise_info.optJSONArray("points");
					
					
					ret_curise_get.enable = curise_info.optInt("enable");
					
					
					// Each point keeps enable, index and the x/y position; the array stays unset
					// when points is missing.
					if (points != null) {
						ret_curise_get.cls_curise_points=new mcld_cls_curise_point[points.length()];
						for (int i = 0; i < points.length(); i++) {
							ret_curise_get.cls_curise_points[i]=new mcld_cls_curise_point();
							JSONObject unitPoint = points.optJSONObject(i);
							ret_curise_get.cls_curise_points[i].enable = unitPoint.optInt("enable");
							ret_curise_get.cls_curise_points[i].index = unitPoint.optInt("index");
							ret_curise_get.cls_curise_points[i].x = unitPoint.optInt("x");
							ret_curise_get.cls_curise_points[i].y = unitPoint.optInt("y");
						}
					}
				}

				retMessage.obj = ret_curise_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_curise_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx.sn + "'}}", h);
	
	}
	
	public void alarm_curise_set(mcld_ctx_curise_set ctx){
		final mcld_ret_curise_set ret_curise_set = new mcld_ret_curise_set();
		final Message retMessage = ctx.handler.obtainMessage();
		android.os.Handler h = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_curise_set.result = errAdjust(rsm);
				
				retMessage.obj = ret_curise_set;
				retMessage.sendToTarget();
			}
		};
		// type and index are written as bare values.
		String msg = "{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "},type:"+ctx.type+",index:"+ctx.index+"}";
		this.sendMsg("ccm_curise_set", msg, h);
	}


	/**
	 * Lists recorded segments with ccm_segs_get, reading either the packed segs2 text or the segs
	 * array of objects.
	 */
	public void play_segs_get(final mcld_ctx_play_segs_get ctx_play_segs_get) {
		final mcld_ret_play_segs_get ret_play_segs_get = new mcld_ret_play_segs_get();
		final Message retMessage = ctx_play_segs_get.handler.obtainMessage();

		Handler handlerPlaySegsGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_play_segs_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				if (ret_play_segs_get.result == null && ret_send_msg.obj != null) {
					// A non-empty segs2 takes precedence; the segs array is read only when segs2
					// is missing or empty.
					String segsString = jsonObject.optString("segs2");
					if(null!=segsString&&segsString.length()>0){
                        byte temp[] = null;
						try {
							temp = jsonObject.optString("segs2").getBytes();
                            MLog.e(new String(temp,"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try {
							segsString = new String(temp, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        // packed records of 28 bytes: cid(4) sid(4) stm(8) etm(8) flag(4)
                        int segslength = segsString.length()/28;
                        // The record count is the length divided by 28 and truncated: 56
                        // characters give 2 records, and 60 also give 2 with the last 4 ignored.
                        ret_play_segs_get.list_cls_segs = new mcld_cls_segs[segslength];
                        for (int i = 0; i < segslength; i++) {
                            String segString = segsString.substring(i*28, (i+1)*28);
                            ret_play_segs_get.list_cls_segs[i] = new mcld_cls_segs();
                            // Each field is cut by character offset, turned back into bytes with
                            // getBytes, and decoded by AgentUtils; the two extra log lines print
                            // the cluster id through both converters.
                            ret_play_segs_get.list_cls_segs[i].cluster_id = AgentUtils.byte2int(segString.substring(0,4).getBytes());
                            MLog.e(""+AgentUtils.byte2int(segString.substring(0,4).getBytes()));
                            MLog.e(""+AgentUtils.bytesToInt(segString.substring(0,4).getBytes()));
                            ret_play_segs_get.list_cls_segs[i].seg_id = AgentUtils.byte2int(segString.substring(4,8).getBytes());
                            ret_play_segs_get.list_cls_segs[i].start_time = AgentUtils.byte2long(segString.substring(8,16).getBytes());
                            ret_play_segs_get.list_cls_segs[i].end_time = AgentUtils.byte2long(segString.substring(16,24).getBytes());
                            ret_play_segs_get.list_cls_segs[i].flag = AgentUtils.byte2int(segString.substring(24,28).getBytes());
                        }
					}else{
                    JSONArray segsArray = jsonObject.optJSONArray("segs");

				
					if (segsArray != null) {
						ret_play_segs_get.list_cls_segs = new mcld_cls_segs[segsArray.length()];
						if (segsArray != null) {
							for (int i = 0; i < segsArray.length(); i++) {
								JSONObject segsJsonObject = segsArray.optJSONObject(i);
								ret_play_segs_get.list_cls_segs[i] = new mcld_cls_segs();
								ret_play_segs_get.list_cls_segs[i].cluster_id = segsJsonObject.optInt("cid");
								ret_play_segs_get.list_cls_segs[i].seg_id = segsJsonObject.optInt("sid");
								// Long.decode accepts decimal, 0x or # for hex, and a leading 0
								// for octal; an empty string throws NumberFormatException.
								ret_play_segs_get.list_cls_segs[i].start_time = Long.decode(segsJsonObject.optString("stm"));
								ret_play_segs_get.list_cls_segs[i].end_time = Long.decode(segsJsonObject.optString("etm"));
                                ret_play_segs_get.list_cls_segs[i].flag = segsJsonObject.optInt("f");
							}
						}
					}
					}
				}

				retMessage.obj = ret_play_segs_get;
				retMessage.sendToTarget();
			}
		};

		// The session serial is ctx.sn while the top-level sn names dev_sn; start_time and
		// end_time are single-quoted.
		this.sendMsg("ccm_segs_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_play_segs_get.sn + "'},sn:'" + ctx_play_segs_get.dev_sn + "',start_time:'" + ctx_play_segs_get.start_time + "',end_time:'"
				+ ctx_play_segs_get.end_time + "'}", handlerPlaySegsGetAck);
	}

	public void ipcs_get(final mcld_ctx_ipcs_get ctx_ipcs_get) {
		final mcld_ret_ipcs_get ret_ipcs_get = new mcld_ret_ipcs_get();
		final Message retMessage = ctx_ipcs_get.handler.obtainMessage();

		Handler handlerIpcsGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_ipcs_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				// The cameras list becomes mcld_cls_ipcs entries with serial and online flag.
				if (ret_ipcs_get.result == null && ret_send_msg.obj != null) {
					JSONArray ipcsArray = jsonObject.optJSONArray("ipcs");

					if (ipcsArray != null) {
						ret_ipcs_get.cls_ipcs = new mcld_cls_ipcs[ipcsArray.length()];
						for (int i = 0; i < ipcsArray.length(); i++) {
							JSONObject ipcsJsonObject = ipcsArray.optJSONObject(i);
							ret_ipcs_get.cls_ipcs[i] = new mcld_cls_ipcs();
							ret_ipcs_get.cls_ipcs[i].sn = ipcsJsonObject.optString("sn");
							ret_ipcs_get.cls_ipcs[i].online = ipcsJsonObject.optInt("online");
						}
					}
				}

				retMessage.obj = ret_ipcs_get;
				retMessage.sendToTarget();
			}
		};
		this.sendMsg("ccm_ipcs_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_ipcs_get.sn + "'}}", handlerIpcsGetAck);
	}

	public void box_get(final mcld_ctx_box_get ctx_box_get) {
		final mcld_ret_box_get ret_box_get = new mcld_ret_box_get();
		final Message retMessage = ctx_box_get.handler.obtainMessage();

		Handler handlerBoxGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				// date_infos, ipcs, segs and segs_sdc are each optional and parsed independently
				// from the same reply.
				if (ret_box_get.result == null && jsonObject != null) {
                    MLog.e("boxtime","jsonobject"+jsonObject);
					JSONArray date_infosArray = jsonObject.optJSONArray("date_infos");
					JSONArray ipcsArray = jsonObject.optJSONArray("ipcs");
					JSONArray segsArray = jsonObject.optJSONArray("segs");
                    JSONObject segs_sdcObject = jsonObject.optJSONObject("segs_sdc");

					if (date_infosArray != null) {
						ret_box_get.date_infos = new mcld_cls_date_infos[date_infosArray.length()];
						for (int i = 0; i < date_infosArray.length(); i++) {
							JSONObject boxJsonObject = date_infosArray.optJSONObject(i);
							ret_box_get.date_infos[i] = new mcld_cls_date_infos();
							ret_box_get.date_infos[i].date = boxJsonObject.optInt("date");
							ret_box_get.date_infos[i].info = boxJsonObject.optInt("info");
                            ret_box_get.date_infos[i].flag = boxJsonObject.optInt("f");
						}
					}

					if (ipcsArray != null) {
						ret_box_get.ipcs = new mcld_cls_ipcs[ipcsArray.length()];
						for (int i = 0; i < ipcsArray.length(); i++) {
							JSONObject ipcJsonObject = ipcsArray.optJSONObject(i);
							ret_box_get.ipcs[i] = new mcld_cls_ipcs();
							ret_box_get.ipcs[i].sn = ipcJsonObject.optString("sn");
							ret_box_get.ipcs[i].online = ipcJsonObject.optInt("online");
						}
					}

					if (segsArray != null) {
						ret_box_get.segs = new mcld_cls_segs[segsArray.length()];
						for (int i = 0; i < segsArray.length(); i++) {
							JSONObject segJsonObject = segsArray.optJSONObject(i);
							ret_box_get.segs[i] = new mcld_cls_segs();
							ret_box_get.segs[i].cluster_id = segJsonObject.optInt("cid");
							ret_box_get.segs[i].seg_id = segJsonObject.optInt("sid");
							ret_box_get.segs[i].start_time = Long.decode(segJsonObject.optString("stm"));
							ret_box_get.segs[i].end_time = Long.decode(segJsonObject.optString("etm"));
                            ret_box_get.segs[i].flag = segJsonObject.optInt("f");
						}
					}
                    // encoded segment columns are decoded into parallel arrays
                    if (segs_sdcObject != null) {

                        // record_num is clamped at 0, so a negative count gives empty arrays
                        // instead of a NegativeArraySizeException.
                        int record_num = Math.max(0, segs_sdcObject.optInt("record_num"));
                        ret_box_get.segs_sdc = new mcld_cls_segs[record_num];

                        int dst_cid[] = new int[record_num];
                        int dst_sid[] = new int[record_num];
                        long dst_stm[] = new long[record_num];
                        long dst_etm[] = new long[record_num];
                        int dst_f[] = new int[record_num];

                        String cluster_id = segs_sdcObject.optString("cid");
                        String seg_id = segs_sdcObject.optString("sid");
                        String start_time = segs_sdcObject.optString("stm");
                        String end_time = segs_sdcObject.optString("etm");
                        String flag = segs_sdcObject.optString("f");
                        // A fresh MEncrypt is used for decoding here instead of mMEncrypt.
                        MEncrypt mEncrypt = new MEncrypt();
                        // Each column string is passed with an array of record_num elements; the
                        // loop below then builds one segment per index from the five arrays.
                        mEncrypt.sdcDecode(cluster_id,dst_cid);
                        mEncrypt.sdcDecode(seg_id, dst_sid);
                        mEncrypt.sdcDecode(start_time, dst_stm);
                        mEncrypt.sdcDecode(end_time, dst_etm);
                        mEncrypt.sdcDecode(flag, dst_f);

                        for (int i = 0;i <record_num ;i++) {
                            ret_box_get.segs_sdc[i] = new mcld_cls_segs();
                            ret_box_get.segs_sdc[i].cluster_id = dst_cid[i];
                            ret_box_get.segs_sdc[i].seg_id = dst_sid[i];
                            ret_box_get.segs_sdc[i].start_time = dst_stm[i];
                            MLog.e("dst_stm","dst_stm is " + dst_stm[i]);
                            ret_box_get.segs_sdc[i].end_time = dst_etm[i];
                            ret_box_get.segs_sdc[i].flag = dst_f[i];
                        }
                    }
				}

				retMessage.obj = ret_box_get;
				retMessage.sendToTarget();
			}
		};

		// flag, start_time and end_time are bare numbers here, while play_segs_get sends its times
		// quoted.
		this.sendMsg("ccm_box_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_box_get.sn + "'},sn:'" + ctx_box_get.dev_sn + "',flag:" + ctx_box_get.flag + ",start_time:" + ctx_box_get.start_time
				+ ",end_time:" + ctx_box_get.end_time + "}", handlerBoxGetAck);
	}

	public void box_set(final mcld_ctx_box_set ctx_box_set) {
		final mcld_ret_box_set ret_box_set = new mcld_ret_box_set();
		final Message retMessage = ctx_box_set.handler.obtainMessage();

		Handler handlerBoxSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_set.result = errAdjust(ret_send_msg);

				if (ret_box_set.result == null && ret_send_msg.obj != null) {
				}

				// A non-blank error is also shown as a long Toast on the application context, then
				// reported as usual.
				String msg_temp = ret_box_set.result == null ? "" : ret_box_set.result;

				if (!msg_temp.trim().isEmpty()) {
					Toast.makeText(mApp, ret_box_set.result, Toast.LENGTH_LONG).show();
				}

				retMessage.obj = ret_box_set;
				retMessage.sendToTarget();
			}
		};

		// The session serial is boxSerialNumber and the top-level sn is ipcSerialNumber; cmd is
		// always erase for the given time range.
		this.sendMsg("ccm_box_set", "{sess:{nid:'" + this.getNidBaseSid() + "',sn:'" + ctx_box_set.boxSerialNumber + "'},sn:'" + ctx_box_set.ipcSerialNumber + "',cmd:'erase',start_time:'" + ctx_box_set.start_time
				+ "',end_time:'" + ctx_box_set.end_time + "'}", handlerBoxSetAck);
	}

	public void exsw_get(final mcld_ctx_exsw_get ctx_exsw_get) {
		final mcld_ret_exsw_get ret_exsw_get = new mcld_ret_exsw_get();
		final Message retMessage = ctx_exsw_get.handler.obtainMessage();

		Handler handlerExswGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_exsw_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				// enable is read only on success with a body.
				if (ret_exsw_get.result == null && ret_send_msg.obj != null) {
					ret_exsw_get.enable = jsonObject.optInt("enable");
				}

				retMessage.obj = ret_exsw_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_exsw_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_exsw_get.sn + "'}}", handlerExswGetAck);
	}

	public void exsw_set(final mcld_ctx_exsw_set ctx_exsw_set) {
		final mcld_ret_exsw_set ret_exsw_set = new mcld_ret_exsw_set();
		final Message retMessage = ctx_exsw_set.handler.obtainMessage();

		Handler handlerExswSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_exsw_set.result = errAdjust(ret_send_msg);

				if (ret_exsw_set.result == null && ret_send_msg.obj != null) {
				}

				retMessage.obj = ret_exsw_set;
				retMessage.sendToTarget();
			}
		};

		// enable is written bare.
		this.sendMsg("ccm_exsw_set", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_exsw_set.sn + "'},enable:" + ctx_exsw_set.enable + "}", handlerExswSetAck);
	}

	public void box_login(final mcld_ctx_box_login ctx_box_login) {
		final mcld_ret_box_login ret_box_login = new mcld_ret_box_login();
		final Message retMessage = ctx_box_login.handler.obtainMessage();

		Handler handlerBoxLoginAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_login.result = errAdjust(ret_send_msg);

				if (ret_box_login.result == null && ret_send_msg.obj != null) {
				}

				retMessage.obj = ret_box_login;
				retMessage.sendToTarget();
			}
		};

		// username and password are inserted as they are, without quotes or escaping, together
		// with enable.
		this.sendMsg("ccm_box_login", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_box_login.sn + "'},username:" + ctx_box_login.username + ",password:" + ctx_box_login.password + ",enable:"
				+ ctx_box_login.enable + "}", handlerBoxLoginAck);
	}

	/**
	 * Sends the same ccm_box_login message without credentials, carrying only enable.
	 */
	public void box_login_new(final mcld_ctx_box_login ctx_box_login) {
		final mcld_ret_box_login ret_box_login = new mcld_ret_box_login();
		final Message retMessage = ctx_box_login.handler.obtainMessage();

		Handler handlerBoxLoginAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_login.result = errAdjust(ret_send_msg);

				if (ret_box_login.result == null && ret_send_msg.obj != null) {
				}

				retMessage.obj = ret_box_login;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_box_login", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_box_login.sn + "'},enable:" + ctx_box_login.enable + "}", handlerBoxLoginAck);
	}

	public void box_conf_get(final mcld_ctx_box_conf_get ctx_box_conf_get) {
		final mcld_ret_box_conf_get ret_box_conf_get = new mcld_ret_box_conf_get();
		final Message retMessage = ctx_box_conf_get.handler.obtainMessage();

		Handler handlerBoxConfGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_conf_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				if (ret_box_conf_get.result == null && ret_send_msg.obj != null) {
					JSONObject confObject = jsonObject.optJSONObject("conf");
					if (confObject != null) {
						ret_box_conf_get.enable = confObject.optInt("enable");
						ret_box_conf_get.username = confObject.optString("username");
						ret_box_conf_get.password = confObject.optString("password");
					}

					// connect is read from the top level even when conf is missing.
					ret_box_conf_get.connect = jsonObject.optInt("connect");
				}

				retMessage.obj = ret_box_conf_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_box_conf_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_box_conf_get.sn + "'}}", handlerBoxConfGetAck);
	}

	public void getUpdateInfo(final mcld_ctx_update_info_get ctx) {
		final mcld_ret_update_info_get ret_update = new mcld_ret_update_info_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler mHandlepdateInfoGet = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_update.result = errAdjust(ret_send_msg);
				MLog.e("update", " ret_update.result is" + ret_update.result);
				if (ret_update.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					MLog.e("update", " ret_update.result is" + jsonObject);
					if (jsonObject != null) {
						// info is read without a null check; desc, ver_to, link_url and size
						// become the update text, version, url and file size.
						JSONObject update = jsonObject.optJSONObject("info");

						ret_update.text = update.optString("desc");
						ret_update.version = update.optString("ver_to");
						ret_update.url = update.optString("link_url");
						ret_update.fileSize = update.optInt("size");
						MLog.e("ccvs", "text is " + ret_update.text);
						MLog.e("ccvs", "size is " + ret_update.fileSize);
					}
				}
				retMessage.obj = ret_update;
				retMessage.sendToTarget();
			}
		};

		// sess carries no serial here; ccvs_get_version_req is the same message type
		// application_upgrade_get uses.
		String json = "{sess:{nid:'" + this.getNidBaseSid() + "'}, ver_type:'" + ctx.type + "',ver_from:'" + ctx.version + "',lang:'" + ctx.lan + "'}";
		this.sendMsg("ccvs_get_version_req", json, mHandlepdateInfoGet);
	}




    public void getPdAndFaqInfo(mcld_ctx_faq_info_get ctx) {
        final mcld_ret_faq_info_get ret_faq = new mcld_ret_faq_info_get();
        final Message retMessage = ctx.handler.obtainMessage();


        Handler mHandleFaqGet = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_faq.result = errAdjust(ret_send_msg);
                if (ret_faq.result == null) {

                }

                retMessage.obj = ret_faq;
                retMessage.sendToTarget();
                return;
            }
        };


        // sess carries mode user and the user name as id, plus the spv and appid pairs; only the
        // adjusted result is reported.
        sendMsg("cmipcgw_get_req",
                "{" +
                        "sess:{" +
                        "nid:'" + getNidBaseSid() + "'," +
                        "mode:'user'," +
                        "id:'" + ctx.userName + "'," +
                        "p:[" +
                        "{n:'spv',v:'v1'}," +
                        "{n:'appid',v:'" + this.mApp.getPackageName() + "'}]}}"

                , mHandleFaqGet);

    }

    /**
     * Creates a message queue with mmq_create, stores its qid and subscribes the session to it
     * with ccm_subscribe; calls are throttled by mmq_createCount and mmq_createTime. The caller
     * receives one result, from the subscribe ack or from whichever earlier step failed.
     */
    public void mmq_create(mcld_ctx_mmq_create ctx_mmq_create) {
        final mcld_ret_mmq_create ret_mmq_create = new mcld_ret_mmq_create();
        final Message retMessage = ctx_mmq_create.handler.obtainMessage();

        long signingTime = System.currentTimeMillis();

        // Trace from count 0: the first call sets 1 and stores the time; calls 2 to 6 within 3000
        // ms raise it to 6; a seventh call within 3000 ms of the stored time is refused with
        // accounts.system and sends nothing.
        if (this.mmq_createCount <= 5) {
            this.mmq_createCount++;
            if (this.mmq_createCount <= 1) {
                this.mmq_createTime = signingTime;
            } else {
                long waitTime = signingTime - this.mmq_createTime;
                // A gap over 3000 ms since the stored time resets both fields to 0, the request
                // still goes out, and the next call starts a new window.
                if (waitTime > 3000) {//如果上次waitTime超过3s,则重新计数waitTime
                    this.mmq_createTime = 0;
                    this.mmq_createCount = 0;
                }
            }
        }else{

            // At count 6 after more than 3000 ms both fields are reset and the request goes ahead
            // without counting itself.
            long waitTime = signingTime - this.mmq_createTime;
            if (waitTime <= 3000) {//上次也重试5次以上 并且 间隔<=3s那提示系统错误
                MLog.e("mmq_createCount","result:"+mmq_createCount+" + " + mmq_createTime);
                ret_mmq_create.result = "accounts.system";

                retMessage.obj = ret_mmq_create;
                retMessage.sendToTarget();
                return;
            }else{
                this.mmq_createTime = 0;
                this.mmq_createCount = 0;
            }

        }

        Handler mHandlerMmqCreateAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_mmq_create.result = errAdjust(ret_send_msg);

                if (ret_mmq_create.result == null && ret_send_msg.obj != null) {

                    // ReSetWiteTime_service is posted on the default EventBus as soon as the queue
                    // exists, before the subscription is sent.
                    EventBus.getDefault().post(new SubEvent(), "ReSetWiteTime_service");
                    final JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    Handler mHandlerCcmSubscribeAck = new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                            ret_mmq_create.result = errAdjust(ret_send_msg);

                            retMessage.obj = ret_mmq_create;
                            retMessage.sendToTarget();
                            return;
                        }
                    };

                    if (jsonObject != null) {
                        String mQid = jsonObject.optString("qid");
                        String nid_str = getNidBaseSid();
                        // A null nid means no share key could be found; the result is then
                        // ccms.session.invalid and no subscription is sent.
                        if (nid_str != null) {
                            // The qid is stored for msg_watch, which reads it back before each
                            // mmq_pick.
                            SharedPrefsUtils.setParam(mApp, "qid", mQid);
                            mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();

                            ctx_send_msg.msg_type = "ccm_subscribe";
                            ctx_send_msg.msg_json =
                                    "{" +
                                            "sess:{" +
                                            "nid:'" + nid_str + "'" +
                                            "}" +
                                            "}";

                            ctx_send_msg.handler = mHandlerCcmSubscribeAck;
                            ctx_send_msg.qid = mQid;
                            // send_msg is called directly with the qid set, bypassing sendMsg and
                            // therefore its automatic re-sign-in.
                            send_msg(ctx_send_msg);

                            // Returning here leaves the report to mHandlerCcmSubscribeAck, so the
                            // caller receives exactly one message.
                            return;
                        } else {
                            ret_mmq_create.result = "ccms.session.invalid";
                        }
                    }
                }

                retMessage.obj = ret_mmq_create;
                retMessage.sendToTarget();
                return;
            }
        };


        // The queue is created with timeout:60000.
        sendMsg("mmq_create",
                "{" + "timeout:60000" + "}", mHandlerMmqCreateAck);
    }

    public void notification_get(mcld_ctx_notification_get ctx_notification_get) {
        final mcld_ret_notification_get ret_notification_get = new mcld_ret_notification_get();
        final Message retMessage = ctx_notification_get.handler.obtainMessage();

        Handler handlerCuriseGetAck = new Handler() {
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_notification_get.result = errAdjust(ret_send_msg);
                final JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_notification_get.result == null && ret_send_msg.obj != null) {
                    String typesArray = jsonObject.optString("pub_filter");
                    MLog.e(typesArray);
                    if (typesArray != null) {
                        ret_notification_get.cls_notify_pub_filter = new mcld_cls_notify_pub_filter();
                        // Each flag is true when the pub_filter text contains the word, so a
                        // filter with record and snapshot sets those two and leaves alert false.
                        ret_notification_get.cls_notify_pub_filter.record = typesArray.contains("record");
                        ret_notification_get.cls_notify_pub_filter.alert = typesArray.contains("alert");
                        ret_notification_get.cls_notify_pub_filter.snapshot = typesArray.contains("snapshot");

                    }
                }
                retMessage.obj = ret_notification_get;
                retMessage.sendToTarget();
            }
        };

        sendMsg("ccm_msg_filter_get",
                "{" +
                        "sess:{" +
                        "nid:'" + getNidBaseSid() + "', " +
                        "sn:'" + ctx_notification_get.sn + "'" +
                        "}" +
                        "}", handlerCuriseGetAck);
    }

    public void notification_set(mcld_ctx_notification_set ctx_notification_set) {
        final mcld_ret_notification_set ret_notification_set = new mcld_ret_notification_set();
        final Message retMessage = ctx_notification_set.handler.obtainMessage();

        Handler handlerCuriseSetAck = new Handler() {
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_notification_set.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_notification_set;
                retMessage.sendToTarget();
            }
        };
        List<String> typeList = new ArrayList<>();
        String types = null;

        if (ctx_notification_set.cls_notify_pub_filter.alert) {
            typeList.add("alert");
        }
        if (ctx_notification_set.cls_notify_pub_filter.record) {
            typeList.add("record");
        }
        if (ctx_notification_set.cls_notify_pub_filter.snapshot) {
            typeList.add("snapshot");

        }
        // Types are joined with commas in the fixed order alert, record, snapshot; alert and
        // snapshot give pub_filter:'{type:[alert,snapshot]}'.
        if (typeList.size() > 0) {
            types = typeList.get(0);
        }
        for (int i = 1; i < typeList.size(); i++) {
            types += "," + typeList.get(i);
        }

        // gen_filter is always sent empty; pub_filter is a quoted text holding its own object.
        sendMsg("ccm_msg_filter_set",
                "{" +
                        "sess:{" +
                        "nid:" + getNidBaseSid() + ", " +
                        "sn:" + ctx_notification_set.sn + "}," +
                        "gen_filter:'{type:[]}'," +
                        "pub_filter:'{type:[" + types + "]}'" +
                        "}", handlerCuriseSetAck);
    }


    /**
     * Encrypt password.
     *
     * @param passwd
     */
    public String passwd_encrypt(String passwd) {
        // Delegates with isMD5Pwd false, so the password is MD5-processed before the keyed
        // encryption.
        return passwd_encrypt(passwd, false);
    }

    /**
     * Encrypt password, support md5 pwd or common pwd.
     *
     * @param passwd
     * @param isMD5Pwd true if the passwd is md5 result.
     * @return encrypted password.
     */
    public String passwd_encrypt(String passwd, boolean isMD5Pwd) {
        String passMd5Des = null;
        byte[] passMd5Byte = null;


        if (passwd != null) {

            String share_key;
            // Both keys are read from preferences on every call; the choice follows mIsLocalDev at
            // the moment of the call.
            if (mIsLocalDev) {
                share_key = (String) SharedPrefsUtils.getParam(mApp, "share_local_key");
            } else {
                share_key = (String) SharedPrefsUtils.getParam(mApp, "share_key");
            }

            // An empty key returns null without encrypting, which callers such as
            // account_passwd_set treat as an invalid password.
            if (share_key.length() > 0) {

                try {
                    // ISO-8859-1 maps each character below 256 to exactly one byte.
                    passMd5Byte = passwd.getBytes("ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Input that is already an MD5 result skips md5_ex_encrypt and goes straight to
                // the keyed encryption.
                if (!isMD5Pwd) {
                    passMd5Byte = mMEncrypt.md5_ex_encrypt(passMd5Byte);
                }
                // Logs the byte array's identity string from toString, not its content.
                MLog.e("login encrypt pwd", passMd5Byte.toString());
                // The result is hex text encrypted with the share key bytes.
                passMd5Des = mMEncrypt.mdes_enc_hex(passMd5Byte, share_key.getBytes());
            }
        }

        return passMd5Des;
    }

    public Object pack_load(String name) {
        return null;
    }

    public void pack_save(String name, Object value) {
    }

    /**
     * The ctx handler later receives an mcld_ret_send_msg; most callers reach this through
     * sendMsg, while mmq_create calls it directly for ccm_subscribe.
     */
    public void send_msg(mcld_ctx_send_msg ctx) {
        if (this.mMcldCallSendMsg == null) {
            this.mMcldCallSendMsg = new McldCallSendMsg(this);
        }
        this.mMcldCallSendMsg.sendMsg(ctx);
    }

    /**
     * Encodes a nid from mShareKey, mLid and the next sequence number; only the key-exchange
     * resend in _sendMsg uses it.
     */
    public String getNidBaseLid() {
        if (this.mShareKey == null && reGet_SHARE_KEY().isEmpty()) {

            return null;
        }
        MLog.e("mSid--->", String.valueOf(mSid));
        // Returns null when no key is set and none can be reloaded; otherwise mSeq is raised
        // before encoding.
        return this.mMEncrypt.nid_encode_by_lid(this.mShareKey, this.mLid, ++this.mSeq);
    }

    /**
     * Encodes the session nid from mShareKey, mSid and the next sequence number; nearly every
     * request calls it while building its text.
     */
    public String getNidBaseSid() {
        if (this.mShareKey == null && reGet_SHARE_KEY().isEmpty()) {
            return null;
        }
        MLog.e("mSid--->", String.valueOf(mSid));
        return this.mMEncrypt.nid_encode(this.mShareKey, this.mSid, ++this.mSeq);
    }

    /**
     * Always loads share_local_key, whatever mIsLocalDev says, and keeps it in mShareKey so later
     * calls skip the reload.
     */
    public String reGet_SHARE_KEY() {
        this.mShareKey = String.valueOf(SharedPrefsUtils.getParam(mApp, "share_local_key"));
        return mShareKey;
    }

    /**
     * Cancel request. If no response received yet, the callback will not triggered.
     *
     * @param ctx The request ctx to be canceled.
     */
    public void req_cancel(mcld_ctx ctx) {
        if (ctx != null) {
            // Only sets the flag; the request still runs, and each ack handler that tests the flag
            // drops the reply. Several handlers, such as those of ptz_ctrl, msg_watch and
            // alarm_mask_get, do not act on it.
            ctx.isCancelled = true;
        }
    }

    /**
     * Front door for almost every request: wraps the caller's handler in handleSendMsgAck,
     * registers that wrapper in mReloginCounts with 0 attempts, and passes it to _sendMsg. When
     * the final reply arrives, the entry is removed and the raw mcld_ret_send_msg is forwarded to
     * the caller.
     */
    private void sendMsg(final String msgType, final String msgJson, Handler handler) {
        final Message retMessage = handler.obtainMessage();
        Handler handleSendMsgAck = new Handler() {
            public void handleMessage(Message msg) {
                // Inside the anonymous class hashCode() is the wrapper's own, the same key
                // registered below and looked up in _sendMsg.
                mReloginCounts.remove(hashCode());
                retMessage.obj = msg.obj;
                retMessage.sendToTarget();
            }
        };

        // Registered before sending, so the first session error in _sendMsg finds count 0 and may
        // sign in again.
        mReloginCounts.put(handleSendMsgAck.hashCode(), 0);
        _sendMsg(msgType, msgJson, handleSendMsgAck);
    }

    /**
     * Sends one message and handles its reply. For most types handleSendMsgAck reacts to session
     * errors by signing in again once per sendMsg call, and handleReSigninAck then rebuilds the
     * text with a new nid and calls _sendMsg again. For cacs_query_req, handleSendMsgRetAck
     * instead answers accounts.nid.invalid with a key exchange, and mHandlerCacsDhAck resends with
     * a lid-based nid.
     */
    private void _sendMsg(final String msgType, final String msgJson, final Handler handler) {
        final mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
        final Message retMessage = handler.obtainMessage();

        // Receives the result of the automatic sign-in started below.
        Handler handleReSigninAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
                // A null sign-in result or an error ends the retry: the caller gets the sign-in
                // error, or ccms.session.invalid when there was no result.
                if (ret_sign_in == null || ret_sign_in.result != null) {

                    // For these three errors the stored sign-in data is cleared and
                    // exitLoginRecycle is posted on the default EventBus.
                    if (ret_sign_in != null &&
                            (ret_sign_in.result.equals("accounts.user.unknown") ||
                                    ret_sign_in.result.equals("accounts.pass.invalid") ||
                                    ret_sign_in.result.equals("accounts.user.invalid"))) {

                        //clear sign in info and leave the login state.

                        SharedPrefsUtils.clearSign(mApp);
                        EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
                    }
                    mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();
                    if (ret_sign_in == null) {
                        ret_send_msg.result = "ccms.session.invalid";
                    } else {
                        ret_send_msg.result = ret_sign_in.result;
                        ret_send_msg.ctx_id = ret_sign_in.ctx_id;
                        ret_send_msg.refer = ret_sign_in.refer;
                        ret_send_msg.ret_type = ret_sign_in.ret_type;
                    }

                    retMessage.obj = ret_send_msg;
                    retMessage.sendToTarget();

                    return;
                } else {
                    try {
                        // org.json accepts the single-quoted, unquoted-key text built by the
                        // callers, and toString writes standard JSON, so the resent text keeps its
                        // values in a stricter form.
                        JSONObject json = new JSONObject(msgJson);
                        // The nid sits either inside sess or at the top level; whichever exists is
                        // replaced with a fresh getNidBaseSid value based on the new session.
                        if (json.has("sess")) {
                            json.put("sess", json.optJSONObject("sess").put("nid", getNidBaseSid()));
                        } else if (json.has("nid")) {
                            json.put("nid", getNidBaseSid());
                        }
                        // Encrypted passwords depend on the share key, so a pending ccm_pwd_set
                        // has both recomputed from set_dev_ctx.
                        if ("ccm_pwd_set".equals(msgType) && set_dev_ctx != null) {
                            json.put("user", json.optJSONObject("user").put("old_pwd", passwd_encrypt(set_dev_ctx.old_passwd)).put("pwd", passwd_encrypt(set_dev_ctx.new_passwd)));
                        }
                        // Recursing with the same wrapper keeps its count at 1, so a second
                        // session error goes back to the caller instead of signing in again; a
                        // JSONException here only prints and the caller gets no reply.
                        _sendMsg(msgType, json.toString(), handler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Default reply path: forwards the reply to the wrapper unless it is a session error that
        // may still be retried.
        Handler handleSendMsgAck = new Handler() {
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                String result = errAdjust(ret_send_msg);


                retMessage.obj = ret_send_msg;
                if (result != null) {
                    // Only these six error texts, after errAdjust mapping, count as session
                    // errors.
                    if (result.equals("accounts.sid.invalid") ||
                            result.equals("ccms.session.invalid") ||
                            result.equals("accounts.nid.invalid") ||
                            result.equals("accounts.lid.invalid") ||
                            result.equals("err.mmq.qid.invalid") ||
                            result.equals("InvalidSession")) {

                        // Count 0 means this request has not signed in again yet; it is raised to
                        // 1 first. A missing entry also skips the retry.
                        Integer counts = mReloginCounts.get(handler.hashCode());
                        if (counts != null && counts == 0) {
                            mReloginCounts.put(handler.hashCode(), counts + 1);
                            // mmq_pick gets no re-sign-in: the error goes straight back, though
                            // the count is still raised.
                            if (msgType.equals("mmq_pick")) {
                                retMessage.sendToTarget();
                                return;
                            }
                            mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();
                            ctx_sign_in.user = (String) SharedPrefsUtils.getParam(mApp, "user");
                            ctx_sign_in.passwd = (String) SharedPrefsUtils.getParam(mApp, "pass");
                            ctx_sign_in.srv = (String) SharedPrefsUtils.getParam(mApp, "server");
                            // The stored encrypted flag is cast to Integer, so that preference
                            // must hold an Integer.
                            ctx_sign_in.is_encrypted = (Integer) SharedPrefsUtils.getParam(mApp, "encrypted");
                            ctx_sign_in.handler = handleReSigninAck;
                            sign_in(ctx_sign_in);
                            MLog.e("Relogin ing");
                            return;
                        }
                    }
                }
                // sendToTarget is guarded because sending a Message that is already in use throws
                // IllegalStateException; the exception is only logged.
                try {
                    retMessage.sendToTarget();
                } catch (Exception e) {
                    MLog.e("IllegalStateException", "Handler handleSendMsgAck" + e.getMessage());
                }

            }
        };


        // Handles the cacs_dh_req reply: derives the new share key, parses the lid, and resends
        // the original message with a lid-based nid.
        Handler mHandlerCacsDhAck = new Handler() {
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;


                // A transport error on the exchange goes back to the caller unchanged.
                if (ret_send_msg.result != null) {
                    retMessage.obj = ret_send_msg;
                    retMessage.sendToTarget();
                } else {
                    MLog.i("mHandlerCacsDhAck-->", ret_send_msg.obj.toString());
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        String key_b2a = jsonObject.optString("key_b2a");

                        MLog.i("key_b2a:" + key_b2a);

                        // The share key comes from mDhMod and key_b2a and replaces mShareKey for
                        // every later nid.
                        String share_key = mMEncrypt.dh_get_share_key(mDhMod, key_b2a);
                        mShareKey = share_key;
                        String lid = jsonObject.optString("lid");

                        // The first two characters of lid are skipped and the rest read as base
                        // 16, so xx1f gives 31.
                        mLid = Long.parseLong(lid.substring(2), 16);
                        try {
                            JSONObject json = new JSONObject(msgJson);
                            if (json.has("sess")) {
                                // The resend uses getNidBaseLid, built from mLid, instead of the
                                // sid-based nid.
                                json.put("sess", json.optJSONObject("sess").put("nid", getNidBaseLid()));
                            } else if (json.has("nid")) {
                                json.put("nid", getNidBaseLid());
                            }
                            _sendMsg(msgType, json.toString(), handler);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Reply path for cacs_query_req only.
        Handler handleSendMsgRetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                String result = errAdjust(ret_send_msg);

                retMessage.obj = ret_send_msg;

                if (result != null) {
                    // Only accounts.nid.invalid triggers the exchange; any other error, and any
                    // success, is passed on.
                    if (result.equals("accounts.nid.invalid")) {
                        // A fresh module replaces mDhMod, and its public key is sent with the same
                        // fixed parameters used in notice_get.
                        mDhMod = mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
                        String key_a2b = mMEncrypt.dh_get_public_key(mDhMod);

                        // cacs_dh_req goes through sendMsg, so it gets its own wrapper and its own
                        // relogin count.
                        sendMsg(
                                "cacs_dh_req",
                                "{bnum_prime:'791658605174853458830696113306796803', " +
                                        "root_num:'5' , key_a2b:'" + key_a2b + "', " +
                                        "tid:0}",
                                mHandlerCacsDhAck
                        );
                    } else {
                        retMessage.sendToTarget();
                    }
                } else {
                    retMessage.sendToTarget();
                }
            }
        };
        ctx_send_msg.msg_type = msgType;
        ctx_send_msg.msg_json = msgJson;
        // cacs_query_req takes the key-exchange path; every other type takes the re-sign-in path.
        if ("cacs_query_req".equals(msgType)) {
            ctx_send_msg.handler = handleSendMsgRetAck;
        } else {
            ctx_send_msg.handler = handleSendMsgAck;
        }

        send_msg(ctx_send_msg);
    }

    /**
     * Picks one error text from a reply, in order: the transport result, a top-level result field,
     * then ret.reason, then ret.code, and maps it through AgentUtils.err_adjust. Returns null for
     * a null reply, a reply without JSON, or when no non-empty text is found; every caller treats
     * null as success. A result key, even an empty one, stops the search, so ret is then not
     * examined.
     */
    private String errAdjust(mcld_ret_send_msg ret_send_msg) {

        String adjusted = null;
        String err = null;

        if (ret_send_msg == null) {
            MLog.e("ret_send_msg is null");
        } else {
            if (ret_send_msg.result != null) {
                MLog.e("ret_send_msg return: " + ret_send_msg.result);
                err = ret_send_msg.result;
            } else {

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

                if (jsonObject != null) {
                    if (jsonObject.has("result")) {
                        err = jsonObject.optString("result");
                    } else if (jsonObject.has("ret")) {
                        JSONObject ret = jsonObject.optJSONObject("ret");
                        String reason = ret.optString("reason");
                        String code = ret.optString("code");
                        // An empty reason falls through to code, so {ret:{reason:'',code:'x'}}
                        // yields x.
                        if (reason.length() > 0) {
                            err = reason;
                        } else if (code.length() > 0) {
                            err = code;
                        }
                    }
                }
            }

            // Empty texts are treated as no error and are never passed to err_adjust.
            if (err != null && err.length() > 0) {
                adjusted = AgentUtils.err_adjust(err);
            }
        }



        return adjusted;
    }

}
