/*
 * Keeps a cloud message-queue watch running and turns each batch of received alarm messages into
 * an app broadcast, signing in again or rebuilding the queue when a reply reports an error.
 * Control moves through main-thread Handlers: handleMmqTask asks mApp.mAgent to create the queue,
 * mAgentmmqCreateHandler starts a watch through start_mmq_pickHandler, and mAgentPickHandler
 * schedules the next watch or a recovery step after each reply. Retry delays start at 2500 ms and
 * double per failure. isNormalStatus marks a chain halted for lack of network, which the
 * connectivity receiver resumes. When mStyleVimtag is set, a 60-second check can also download a
 * zipped web bundle on a worker thread and unpack it to external storage.
 */
package com.fenletro.cloud.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notice_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ret_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.cloud.utils.DeleteFolder;
import com.fenletro.cloud.utils.DownloadThread;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Every Handler here uses the no-argument constructor, so it binds to the looper of the thread
 * that creates it; they are built during construction and onCreate, on the service's main thread,
 * and their replies run there.
 */
public class PickService extends Service {

	public class PickBinder extends Binder {
		public PickService getServiceInstance() {
			return PickService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new PickBinder, whose getServiceInstance gives the caller this
		// running service so it can call public methods directly.
		return new PickBinder();
	}
	
	/**
	 * Minimum gap in milliseconds between two changes to the notification's sound and vibrate
	 * settings in showNotifycation.
	 */
	private final long mTickInterval = 1000;
	/**
	 * A plain Message.obtain() also has what 0, so removeMessages with this value clears both
	 * immediate and delayed watch requests.
	 */
	private static final int start_mmq_pickHandler_MessgeWhat = 0;
	private int mDeviceCounts;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private String mNotificationEventTitle;
	private String mNotificationEventText;
	private String mNotificationTickerText;
	/**
	 * Flipped on each alert so that two consecutive ticker texts differ by a trailing space.
	 */
	boolean mOdd = true;
	public List<mcld_dev> mDevsListTemp = new ArrayList<mcld_dev>();
	private String mNotificationSn;
	private String mNotificationInfo;
	public mcld_ctx_update_info_get ctx_update_info_get=new mcld_ctx_update_info_get();
	public mcld_ret_update_info_get ret_update=new mcld_ret_update_info_get();
	private DownloadThread threads[]; //定义下载的线程对象
	private int fileSize;
	private Notification perNotifycation;
	/**
	 * Polled by downloadTask's loop and set true once every download thread reports completion.
	 */
	private Boolean isfinish=false;
	/**
	 * Message code handled by mHandler; the delayed post in onCreate uses the literal 60, which
	 * matches it.
	 */
	private final int udpateWebVersion=60;
	private boolean isPause;
	McldApp mApp = null;
	private McldAlarmMsg alarmMsg;
	private mcld_msg msg;
	private McldAlarmMsg alarmMsgsArray[];	
	List<mcld_msg> msgs = new ArrayList<mcld_msg>();
	private Boolean isWebMobileOrigin;// web代码来源模式
	private BroadcastReceiver receiver;
	boolean mAlreadyAlter;
	/**
	 * Time of the last sound and vibrate update; 0 means none has been applied yet.
	 */
	private long mTickSound;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private Boolean mStyleMipc = false;
	/**
	 * Retry delays in milliseconds for sign-in and queue creation. Each failure doubles them until
	 * they reach 300000 or more, so from 2500 they go 5000, 10000 … 160000, 320000 and then stay
	 * at 320000.
	 */
	private int autoLoginTime = 2500;
	private int mmqCreateTime = 2500;
	/**
	 * False while a retry chain is halted because the network was down; the connectivity receiver
	 * only acts while it is false.
	 */
	private boolean isNormalStatus = true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// initFunction must run first: it builds the handlers and the receiver that getNotice,
		// registerNetReceiver and handleMmqTask use below, and until then those fields are null.
		initFunction();
		MLog.e("PickService oncreate");

		mNotification = new Notification();
		mAlreadyAlter = false;

		mApp = (McldApp)getApplicationContext();
		// While isPause is true, start_mmq_pickHandler may issue watches; onDestroy sets it to
		// false.
		isPause = true;
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
			mStyleVimtag = true;
		}

		if (MResource.getStringValueByName(this, "mcs_style_mipc", "false").equals("true")) {
			mStyleMipc = true;
		}

		// The notice is fetched for mStyleVimtag, or for mStyleMipc only when mApp.isOtherPlay is
		// false.
		if (mStyleVimtag || (mStyleMipc && !mApp.isOtherPlay)) {
			getNotice();
		}

		registerNetReceiver();
		// The app version, with any "-debug" text removed (for example "abc-debug" becomes "abc"),
		// is stored as the current web version before any update check compares against it.
		DevelopOptionSingleton.getInstance().setWebVersion(getApplicationContext(), mApp.mVersionName.replace("-debug", ""));
		// Starts the chain at the queue-creation step.
		handleMmqTask.sendMessage(Message.obtain());


		if (mStyleVimtag) {
			// 60S后检查Web版本
			mHandler.sendEmptyMessageDelayed(60, 60 * 1000);
		}
	}


	//接收子设备关联信息
	@Subscriber(tag = "ExdevAddReturn")
	private void ExdevAddReturn(SubEvent event){
		mcld_ret_exdev_add ret_exdev_add =(mcld_ret_exdev_add) event.getObject();
		MLog.e("exdev", "exdevpicservice");
		EventBus.getDefault().post(new SubEvent("ExdevAddReturn",ret_exdev_add), "ExdevAddReturn");
	}

	@Override
	public void onDestroy() {
		// Drops the pending web-version check so it cannot fire after the service is gone.
		mHandler.removeMessages(60);

		super.onDestroy();
		MLog.e("PickService destroy");
		EventBus.getDefault().unregister(this);
		unRegisterNetReceiver();
		// Queued pick messages that still arrive will then skip issuing a new msg_watch.
		isPause = false;
	}

	private McldAlarmMsg parseObject(mcld_msg msg) {
		// Copies each field of the server message into a new McldAlarmMsg, turning date into a
		// string by concatenation; the result is also kept in alarmMsg.
		alarmMsg = new McldAlarmMsg();
		int msg_id = msg.msg_id;
		String sn = msg.sn;
		String code = msg.code;
		String type = msg.type;
		String date = msg.date + "";
		String user = msg.user;
		HashMap fields = msg.fields;
		alarmMsg.setMsg_id(msg_id);
		alarmMsg.setSn(sn);
		alarmMsg.setCode(code);
		alarmMsg.setDate(date);
		alarmMsg.setType(type);
		alarmMsg.setUser(user);
		alarmMsg.setHashMap(fields);
		return alarmMsg;
	}

	/**
	 * A null array gives null and an empty array gives an empty result. The new array also
	 * replaces alarmMsgsArray on every call.
	 */
	private McldAlarmMsg[] parseObjectArray(mcld_msg[] msg) {
		if (msg == null)
			return null;
		alarmMsgsArray = new McldAlarmMsg[msg.length];
		for (int i = 0; i < msg.length; i++) {
			alarmMsgsArray[i] = new McldAlarmMsg();
			int msg_id = msg[i].msg_id;
			String sn = msg[i].sn;
			String code = msg[i].code;
			String type = msg[i].type;
			String date = msg[i].date + "";
			String user = msg[i].user;
			HashMap fields = msg[i].fields;
			alarmMsgsArray[i].setMsg_id(msg_id);
			alarmMsgsArray[i].setSn(sn);
			alarmMsgsArray[i].setCode(code);
			alarmMsgsArray[i].setDate(date);
			alarmMsgsArray[i].setType(type);
			alarmMsgsArray[i].setUser(user);
			alarmMsgsArray[i].setHashMap(fields);
		}
		return alarmMsgsArray;
	}

	/**
	 * 发送通知
	 * 
	 * @param b
	 *            通知信息
	 */
	private void showNotification(Bundle b) {
		// mAlreadyAlter starts true and is cleared only when an alert has a known code and a msgId
		// not found in mApp.messageMap, so only new alerts post a notification.
		mAlreadyAlter	   = true;
		mNotification.icon = MResource.getMipmapIdByName(this, "icon");
		long when = System.currentTimeMillis();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = MResource.getMipmapIdByName(this,"icon");
		mNotification.when = when;
		mNotificationManager = (NotificationManager) mApp.getSystemService(NOTIFICATION_SERVICE);

		mDeviceCounts = 0;
		// Reads the list under the "bundle" key, the same key that mAgentPickHandler uses when it
		// broadcasts.
		List<McldAlarmMsg> msgg = (List<McldAlarmMsg>) b.getSerializable("bundle");
		if (msgg != null) {
			McldAlarmMsg msg[] = (McldAlarmMsg[]) msgg.toArray(new McldAlarmMsg[0]);
			if (msg != null) {
				for (int i = 0; i < msg.length; i++) {
					String msgCode = msg[i].getCode();
					String msgType = msg[i].getType();
					String msgSn = msg[i].getSn();
					int    msgId = msg[i].getMsg_id();
					mcld_dev dev = getIpcCbById(msgSn);
					// The "sn" entry of the message's field map is shown in parentheses for door
					// and sos alerts.
					String exdevSn = (String) msg[i].getHashMap().get("sn");
					MLog.e("exdev", "Sn:" + exdevSn);
					if (dev == null) {
						MLog.e("dev null");
					}

					// Only messages of type "alert" count; a motion alert also needs a nonzero
					// msgId before it can notify.
					if (msgType.equalsIgnoreCase("alert")) {
						mDeviceCounts++;
						mNotificationSn = msgSn;
						if (msgCode.equalsIgnoreCase("motion_alert") && msgId != 0 
								&& !mApp.messageMap.containsKey(msgId)) {
							mAlreadyAlter = false;
							mNotificationInfo =  getResources().getString(MResource.getStringIdByName(mApp, "mcs_motion"));
							mNotificationEventText = mNotificationSn + ":" + mNotificationInfo;
						}

						if (msgCode.equalsIgnoreCase("io_alert")
								&& !mApp.messageMap.containsKey(msgId)) {
							mAlreadyAlter = false;
							mNotificationInfo =  getResources().getString(MResource.getStringIdByName(mApp, "mcs_io"));
							mNotificationEventText = mNotificationSn + ":" + mNotificationInfo;
						}
						if (msgCode.equalsIgnoreCase("door")
								&& !mApp.messageMap.containsKey(msgId)) {
							mNotificationInfo =  getResources().getString(MResource.getStringIdByName(mApp, "mcs_magnetic"));
							mAlreadyAlter = false;
							mNotificationEventText = mNotificationSn + ":" + mNotificationInfo+"("+exdevSn+")";
						}
						if (msgCode.equalsIgnoreCase("sos")) {
							MLog.e("exdev", "sos");
							if (!mApp.messageMap.containsKey(msgId)) {
								mNotificationInfo = getResources().getString(MResource.getStringIdByName(mApp, "mcs_sos"));
								mAlreadyAlter = false;
								mNotificationEventText = mNotificationSn + ":"
										+ mNotificationInfo + "(" + exdevSn+")";
							}
						}
						// Built even when no code matched, in which case mNotificationInfo still
						// holds the text from an earlier alert.
						mNotificationTickerText = mNotificationSn + ":" + mNotificationInfo + (mOdd ? " " : "");
						mNotificationEventTitle = getResources().getString(MResource.getStringIdByName(mApp, "mcs_app_name"));
						mOdd = !mOdd;

						if (!mAlreadyAlter) {
							MLog.e("notifycation start");
							showNotifycation(mApp,(Boolean)mApp.GetParam("notifycation_sound"), (Boolean)mApp.GetParam("notifycation_vibrate"));
							mAlreadyAlter = true;
						}
					}
				}
			}
		}

	}

	/**
	 * 重置重新登录和创建mmq的等待时间为初始值2500ms
	 */
	@Subscriber(tag = "ReSetWiteTime_service")
	public void reSetWiteTime(SubEvent event) {
		// Puts both retry delays back to their starting value, so the next failure waits 5000 ms.
		autoLoginTime = 2500;
		mmqCreateTime = 2500;
	}

	/**
	 * 重启该app
	 */
	@Deprecated
	private void restartApplication() {
		// Brings the app's launcher activity to the front, clearing any activities above it.
		final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 报警信息发送
	 * 
	 * @param context
	 * @param sound
	 *            声音
	 * @param vibrate
	 *            震动
	 */
	private void showNotifycation(Context context, boolean sound, boolean vibrate) {
		long tickCurrent = System.currentTimeMillis();

		// The sound and vibrate settings change only on the first call or when at least 1000 ms
		// have passed. With the last change at 10000 ms, a call at 10400 keeps the old settings
		// and one at 11000 replaces them. A clock that moved backwards also keeps them.
		if ((mTickSound == 0) || ((tickCurrent > mTickSound) && (tickCurrent - mTickSound >= mTickInterval))) {
			// The sound is the raw resource named "msg" plus the stored ringtone parameter; a
			// parameter of 2 gives "msg2".
			mNotification.sound = sound ? Uri.parse("android.resource://" + context.getPackageName() + "/" + MResource.getRawIdByName(context, "msg" + mApp.GetParam("ringtone"))) : null;
			mNotification.defaults = vibrate ? Notification.DEFAULT_VIBRATE : 100;
			mTickSound = tickCurrent;
		}

		mNotification.when = tickCurrent;
		mNotification.tickerText = mNotificationTickerText;
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		// Opens the main fragment screen when mStyleVimtag is set or the user is logged in, and
		// the sign-in screen otherwise.
		if (mStyleVimtag || mApp.isLogin) {
			i.setClass(context, FragmentManageActivity.class);
		} else {
			i.setClass(context, McldActivitySignIn.class);
		}

		// NEW_TASK is needed because this intent comes from a service context rather than an
		// activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent.getActivity(context, 0, i, 0);
		mNotification.icon = MResource.getDrawableIdByName(this, "icon_notification");
		MLog.e("notification start");
		// The fixed id 4 makes each new alarm replace the previous notification instead of adding
		// another.
		mNotificationManager.notify(4, mNotification);
	}

	public PickService() {
		// Starting at 0 makes the first showNotifycation call always apply sound and vibrate.
		mTickSound = 0;
	}

	/**
	 * All of these are built in initFunction; the agent replies through them on the main thread,
	 * and they pass control to each other to form the retry chain.
	 */
	Handler mAgentPickHandler;
	Handler handleMmqTask;
	Handler handleSigninAck;
	Handler handleSiginTask;
	Handler start_mmq_pickHandler;
	Handler mAgentmmqCreateHandler;
	Handler mNoticeGetHandler;
	

	/**
	 * 根据sn，在设备列表中得到其对应的设备
	 */
	private mcld_dev getIpcCbById(String id) {
		// Matches sn without regard to case and returns the first match; it returns null when the
		// list is empty or nothing matches.
		if (!mApp.mdevslist.isEmpty()) {
			for (mcld_dev mcld_dev : mApp.mdevslist) {
				if (mcld_dev.sn.equalsIgnoreCase(id)) {
					return mcld_dev;
				}
			}
		}
		return null;
	}

	private void getNotice() {
		mcld_ctx_notice_get ctx_notice_get = new mcld_ctx_notice_get();
		ctx_notice_get.user = mApp.userName;
		// The reply comes back to mNoticeGetHandler, which may show the notice dialog.
		ctx_notice_get.handler = mNoticeGetHandler;

		mApp.mAgent.notice_get(ctx_notice_get);

	}
	public void registerNetReceiver()
	{
		IntentFilter  mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// receiver is created in initFunction, so this has to run after it.
		registerReceiver(receiver,mFilter);
	}

	public void unRegisterNetReceiver()
	{
		// Must pair with registerNetReceiver; Android throws IllegalArgumentException for a
		// receiver that is not registered.
		unregisterReceiver(receiver);
	}
	private void initFunction(){

		// Issues one msg_watch whose reply goes to mAgentPickHandler. With no network it halts by
		// clearing isNormalStatus and leaves the restart to the connectivity receiver.
		start_mmq_pickHandler = new Handler (){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isPause) {
					if(mApp.checkNetworkStatus()){
						mcld_ctx_msg_watch ctx_msg_watch = new mcld_ctx_msg_watch();
						ctx_msg_watch.handler = mAgentPickHandler;
						mApp.mAgent.msg_watch(ctx_msg_watch);
						MLog.e("PickService start msg_watch!");
					}else{
						isNormalStatus=false;
						MLog.e("isNormalStatus--->:",String.valueOf(isNormalStatus));
					}
				}
			}

		};


		// Registers the @Subscriber methods; onDestroy unregisters them.
		EventBus.getDefault().register(this);
		//处理重新登录结果的handler
		handleSigninAck = new Handler (){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
				// A null result means sign-in succeeded: the sign-in delay drops to 5000 ms and
				// queue creation starts again.
				if ((ret_sign_in != null) && (ret_sign_in.result == null)) {
					autoLoginTime = 5000;
					MLog.e("mmq restart");
					handleMmqTask.sendMessage(Message.obtain());
				} else if((ret_sign_in != null) && (ret_sign_in.result .equals("accounts.user.unknown") ||
						ret_sign_in.result .equals("accounts.pass.invalid") ||
						ret_sign_in.result .equals("accounts.user.invalid")
				)){
					// The server rejected the stored account, so the saved sign-in is cleared,
					// listeners get "exitLoginRecycle", and the service stops itself instead of
					// retrying.
					SharedPrefsUtils.clearSign(mApp);
					EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
					stopSelf();
				}else{

					if(mApp.checkNetworkStatus()){
						// Any other failure retries sign-in after the doubled delay: a first
						// failure from 2500 waits 5000 ms, the next 10000 ms, and so on.
						handleSiginTask.sendMessageDelayed(Message.obtain(), autoLoginTime = autoLoginTime >= 300000? autoLoginTime:autoLoginTime*2);
					}else{
						isNormalStatus=false;
						MLog.e("isNormalStatus--->:",String.valueOf(isNormalStatus));
					}

					MLog.e("re_sign_in fail"+(ret_sign_in !=null ? ret_sign_in.result : null)+"--->","handleSiginTask.sendMessageDelayed_reSign witeTime:"+autoLoginTime);
				}
			}

		};

		handleSiginTask = new Handler(){
			public void handleMessage(Message m) {
				super.handleMessage(m);
				mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();
				// The stored user and pass are cast to String and encrypted to Integer, so they
				// must have been saved with those types.
				ctx_sign_in.user = (String) SharedPrefsUtils.getParam(mApp, "user");
				ctx_sign_in.passwd = (String) SharedPrefsUtils.getParam(mApp, "pass");
				ctx_sign_in.is_encrypted = (Integer) SharedPrefsUtils.getParam(mApp, "encrypted");
				ctx_sign_in.handler = handleSigninAck;

				// An empty user or password, or the literal "admin" for either, counts as no
				// usable credentials. The service then clears the saved sign-in and stops rather
				// than signing in.
				if(ctx_sign_in.user.isEmpty() || "admin".equals(ctx_sign_in.user)
						||ctx_sign_in.passwd.isEmpty() || "admin".equals(ctx_sign_in.passwd)){

					SharedPrefsUtils.clearSign(mApp);
					EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
					stopSelf();
				}else{
					mApp.mAgent.sign_in(ctx_sign_in);
					MLog.e("pick signin again!");
				}

			}
		};

		// Handles the queue-creation reply. On success it records iMmqCreated and starts watching;
		// on failure it picks re-sign-in or a delayed recreate.
		mAgentmmqCreateHandler = new Handler (){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_mmq_create ret_mmq_create = (mcld_ret_mmq_create) msg.obj;
				if ((ret_mmq_create != null) && (ret_mmq_create.result == null)) {
					mmqCreateTime = 5000;
					// iMmqCreated tells the connectivity receiver whether to resume at watch or at
					// creation.
					mApp.iMmqCreated = true;
					MLog.e("mAgentmmqCreateHandler finished--->", "start_mmq_pick()");
					start_mmq_pickHandler.sendMessage(Message.obtain());
				} else {
					mApp.iMmqCreated = false;
					// Session or login-id errors mean the session itself is invalid, so the next
					// step is signing in again, which then recreates the queue.
					if(ret_mmq_create != null && (ret_mmq_create.result .equals("accounts.sid.invalid") ||
							ret_mmq_create.result .equals("ccms.session.invalid") ||
							ret_mmq_create.result .equals("accounts.nid.invalid") ||
							ret_mmq_create.result .equals("accounts.lid.invalid")) ){
						MLog.e("auto Login Handler run. max = 30000!");
						if(mApp.checkNetworkStatus()){
							MLog.e("mmq pick fail="+ret_mmq_create.result+"--->","handleSiginTask_reSign");
							handleSiginTask.sendMessage(Message.obtain());
							MLog.e("msghandleSiginTask");
						}else{
							isNormalStatus=false;
							MLog.e("isNormalStatus--->:",String.valueOf(isNormalStatus));
						}
					}else{
						if (mApp.checkNetworkStatus()) {
							// Other failures retry creation after the doubled delay; 5000 after a
							// success becomes 10000 on the next failure.
							handleMmqTask.sendMessageDelayed(Message.obtain(), mmqCreateTime = mmqCreateTime >= 300000? mmqCreateTime:mmqCreateTime*2);
							MLog.e("handleMmqTask.sendMessageDelayed_wite_mmqCreateTime=--->:",String.valueOf(mmqCreateTime));
						}else{
							isNormalStatus=false;
							MLog.e("isNormalStatus--->:",String.valueOf(isNormalStatus));
						}
					}
				}
			}

		};

		// Creates the queue when the network is up; otherwise it marks the queue as not created
		// and halts, so the receiver later restarts from this step.
		handleMmqTask = new Handler(){

			public void handleMessage(Message m) {
				super.handleMessage(m);
				if(mApp.checkNetworkStatus()){
					MLog.e("handleMmqTask run createMmq");
					mcld_ctx_mmq_create ctx_mmq_create = new mcld_ctx_mmq_create();
					ctx_mmq_create.handler = mAgentmmqCreateHandler;
					mApp.mAgent.mmq_create(ctx_mmq_create);
				}else{
					mApp.iMmqCreated = false;
					isNormalStatus=false;
					MLog.e("isNormalStatus--->:",String.valueOf(isNormalStatus));
				}
			}
		};

		// Each reply schedules exactly one follow-up: another watch, a queue recreate, or a
		// re-sign-in, which keeps the loop going.
		mAgentPickHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_msg_watch ret_msg_watch = (mcld_ret_msg_watch) msg.obj;
				// Clears any queued or delayed watch requests, such as the 330000 ms duplicate
				// retry, so the follow-up below is the only one pending.
				start_mmq_pickHandler.removeMessages(start_mmq_pickHandler_MessgeWhat);
				if (ret_msg_watch == null) {
					MLog.e("ret_msg_watch=null--->","start_mmq_pick()");
					start_mmq_pickHandler.sendMessage(Message.obtain());
				} else if (ret_msg_watch.result == null) {
					isNormalStatus=true;
					MLog.e("isNormalStatus--->:",String.valueOf(isNormalStatus));
					MLog.e("ret_msg_watch.result=null--->","start_mmq_pick()");
					// The next watch is requested before the messages are handled, so a failure
					// while broadcasting does not stop the loop.
					start_mmq_pickHandler.sendMessage(Message.obtain());
					try {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						McldAlarmMsg[] mcldMsgs = null;
						if (ret_msg_watch.msgs != null) {
							mcldMsgs = parseObjectArray(ret_msg_watch.msgs);
							// The parsed messages go out as a list under "bundle" on
							// mApp.mBroadcastAction; an empty msgs array gives an empty list, and
							// a null one sends nothing.
							List<McldAlarmMsg> data_bundle = Arrays.asList(mcldMsgs);
							if (data_bundle != null) {
								bundle.putSerializable("bundle", (Serializable) data_bundle);
								intent.putExtras(bundle);
								intent.setAction(mApp.mBroadcastAction);
								sendBroadcast(intent);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					//mmq pick 失败，根据错误重新登录、重建mmq或再次pick
					MLog.e("mmq pick fail",ret_msg_watch.result);
					// Session errors lead to a fresh sign-in, which rebuilds the queue after it
					// succeeds.
					if(ret_msg_watch.result .equals("accounts.sid.invalid") ||
							ret_msg_watch.result .equals("ccms.session.invalid") ||
							ret_msg_watch.result .equals("accounts.nid.invalid") ||
							ret_msg_watch.result .equals("accounts.lid.invalid") ){
						MLog.e("auto Login Handler run. max = 30000!");
						if(mApp.checkNetworkStatus()){
							MLog.e("mmq pick fail="+ret_msg_watch.result+"--->","handleSiginTask_reSign");
							handleSiginTask.sendMessage(Message.obtain());
							MLog.e("msghandleSiginTask");
						}else{
							isNormalStatus=false;
							MLog.e("isNormalStatus--->:",String.valueOf(isNormalStatus));
						}

					}else{
						// Network, timeout or unknown queue-id errors recreate the queue at once,
						// without the doubling delay.
						if(ret_msg_watch.result .equals("err.network") ||
								ret_msg_watch.result .equals("err.mmq.qid.invalid") ||
								ret_msg_watch.result .equals("err.timeout") ){
							if(mApp.checkNetworkStatus()){
								MLog.e("ret_msg_watch.result="+ret_msg_watch.result,"handleMmqTask_sendMessge");
								handleMmqTask.sendMessage(Message.obtain());
							}else{
								isNormalStatus=false;
								MLog.e("isNormalStatus--->:",String.valueOf(isNormalStatus));
							}

						}else if(ret_msg_watch.result .equals("err.mmq.pick.duplicate")){
							// A duplicate pick waits 330000 ms before watching again. Clearing
							// isNormalStatus lets a connectivity change in the meantime restart
							// sooner.
							isNormalStatus=false;
							MLog.e("ret_msg_watch.result="+ret_msg_watch.result+"_wite_330000--->","start_mmq_pick()");
							start_mmq_pickHandler.sendEmptyMessageDelayed(start_mmq_pickHandler_MessgeWhat,330000);
						}else {
							MLog.e("ret_msg_watch.result="+ret_msg_watch.result+"--->","start_mmq_pick()");
							// Any other error simply watches again right away.
							start_mmq_pickHandler.sendMessage(Message.obtain());
						}
					}

				}
			}
		};


		// When there are no notices, it clears mApp.NOTIFICATION_URL to "". Otherwise it builds a
		// dialog holding a WebView with a close button in the top-right corner and loads the first
		// notice.
		mNoticeGetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_notice mcld_notice_ret = (mcld_ret_notice) msg.obj;
				MLog.e("mcld_notice_ret return " + (mcld_notice_ret != null ? mcld_notice_ret.result : null));

				if ((mcld_notice_ret == null) || (mcld_notice_ret.notices == null) || mcld_notice_ret.notices.length == 0) {
					mApp.NOTIFICATION_URL = "";
					return;
				}
				final Dialog dialog = new Dialog(PickService.this.getApplicationContext(), MResource.getStyleIdByName(
						PickService.this.getApplicationContext(),
						"dialog"));

				WebView mWebView = new WebView(PickService.this.getApplicationContext());
				RelativeLayout web_rel = new RelativeLayout(PickService.this.getApplicationContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				ImageView btn_close = new ImageView(PickService.this.getApplicationContext());
				btn_close.setLayoutParams(params);
				// The rule and margins are set on the same params object already given to
				// btn_close, and they are passed again to addView.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = 40;
				params.topMargin = 40;
				btn_close.setImageResource(MResource.getDrawableIdByName(
						PickService.this.getApplicationContext(),
						"close_icon"));
				btn_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				web_rel.addView(mWebView);
				web_rel.addView(btn_close, params);
				dialog.setContentView(web_rel);
				// A system-alert window type lets a dialog built on the application context appear
				// without an activity; Android requires the overlay permission for this type.
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

				WebSettings mWebSettings = mWebView.getSettings();
				mWebSettings.setDomStorageEnabled(true);
				mWebSettings.setJavaScriptEnabled(true);
				mWebSettings.setAllowFileAccess(true);
				mWebSettings.setBuiltInZoomControls(false);
				// Followed links open in an outside activity and close the dialog, SSL errors
				// cancel the load, and the dialog appears only when onPageFinished fires.
				mWebView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						return true;
					}

					@Override
					public void onReceivedSslError(WebView view,
												   SslErrorHandler handler, SslError error) {
						handler.cancel();
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						dialog.show();
					}
				});
				// Only the first notice is shown, even when the server returns several.
				mWebView.loadUrl(mcld_notice_ret.notices[0].url);
			}

		};

		// On a connectivity change, once the network is back and a chain had halted, it resumes at
		// watch when a queue exists and at creation otherwise.
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {


				if(mApp.checkNetworkStatus() && !isNormalStatus) {
					isNormalStatus = true;
					if (!mApp.iMmqCreated) {
						handleMmqTask.sendMessage(Message.obtain());
						MLog.e("BroadcastReceiver_checkNetworkStatus() && !isNormalStatus--->",isNormalStatus+"; handleMmqTask");
					} else {
						start_mmq_pickHandler.sendMessage(Message.obtain());
						MLog.e("BroadcastReceiver_checkNetworkStatus() && !isNormalStatus--->",isNormalStatus+"; start_mmq_pickHandler");
					}
				}
			}
		};
	}


	//----------------------------------------------------WebView加载--------------------------------------------------------------------------//
	//----------------------------------------------------WebView加载--------------------------------------------------------------------------//
	//----------------------------------------------------WebView加载--------------------------------------------------------------------------//
	//----------------------------------------------------WebView加载--------------------------------------------------------------------------//

	Handler mHandlerGetWebEdition=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ret_update=(mcld_ret_update_info_get) msg.obj;
			MLog.e("request-mHandlerGetWebEdition",ret_update.url);
			if (ret_update.result==null) {
				MLog.e("request-mHandlerGetWebEditionSize",ret_update.fileSize+"");
				if (!ret_update.version.replace("www.","").equals(DevelopOptionSingleton.getInstance().getWebVersion(getApplicationContext()))||
						!DevelopOptionSingleton.getInstance().getWebFolderExists(getApplicationContext())
						) {
					MLog.e("load-web-file");
					downFile(ret_update.url,ret_update.version);
				}
			}
		}
	};

	Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the udpateWebVersion message triggers a request, and only when the assignment
            // sign is yes and the web-mobile-origin option is not yes; every message logs the
            // current version.
            if(msg.what == udpateWebVersion && DevelopOptionSingleton.getInstance().getmAssignmentSign(mApp) == Mboolean.yes
                    && DevelopOptionSingleton.getInstance().getmWebMobileOrigin(mApp)!=Mboolean.yes){
                MLog.e("request-load-zip");
                ctx_update_info_get.type = "web_mobile";
                // The stored version goes to the server so it can reply with an update, handled by
                // mHandlerGetWebEdition.
                ctx_update_info_get.version = DevelopOptionSingleton.getInstance().getWebVersion(getApplicationContext());
                //根据当前版本号向后台请求web更新信息
                ctx_update_info_get.handler=mHandlerGetWebEdition;
                mApp.mAgent.getUpdateInfo(ctx_update_info_get);
            }
            MLog.e("Web_Version-->",DevelopOptionSingleton.getInstance().getWebVersion(getApplicationContext()));
        }
    };

	public void downFile(String url,String version){
		String path = Environment.getExternalStorageDirectory()
				.getPath()+"/Vimtag_WebView_DownloadZip/";

		File file = new File(path);
		MLog.e("file-path-->",path);
		// An existing download folder is passed to DeleteFolder.DeleteFile, and a missing one is
		// created.
		if (file.exists()) {
			DeleteFolder.DeleteFile(file);
		}else{
			file.mkdir();
		}

		MLog.e("loadUrl-->",url);
		// The file name is the text after the last '/' of ret_update.url, so ".../pkg/web.zip"
		// gives "web.zip"; from mHandlerGetWebEdition this is the same URL as url.
		String loadFileName=ret_update.url.substring(ret_update.url.lastIndexOf('/')+1);
		MLog.e("loadFileName-->",loadFileName);
		int threadNum=1;
		String filepath=path+loadFileName;
        downloadTask task=new PickService.downloadTask(url, threadNum, filepath,version);
		task.start();
	}

	/**
	 * Runs the download off the main thread, starting threadNum DownloadThread workers that each
	 * fetch one block into fileZip, then unpacks the zip once the workers complete.
	 */
	class downloadTask extends Thread {
		private String downloadUrl;// 下载链接地址
		public String version;
		public File fileZip;
		private int threadNum;// 开启的线程数
		private String filePath;// 保存文件的路径
		private int blockSize;// 每一个线程下载的大小

		public downloadTask(String downloadUrl, int threadNum, String fileptah,String version) {
			this.downloadUrl = downloadUrl;
			this.threadNum = threadNum;
			this.filePath = fileptah;
			this.version=version;
		}

		@Override
		public void run() {
			threads = new DownloadThread[threadNum];// 根据线程数设置下载的数组
			URL url;
			try {
				url = new URL(downloadUrl);
				URLConnection conn = url.openConnection();
				// getContentLength returns -1 when the size is unknown; a size of 0 or less makes
				// the task return without downloading.
				fileSize = conn.getContentLength();// 根据响应获取文件大小
				MLog.e("ccvs","filesize is " + fileSize);
				if (fileSize > 0) {
					// 设置每条线程下载的大小，在这里我只是简单的将文件大小除以线程数,设置每块的大小
					blockSize = (fileSize % threadNum) == 0 ? fileSize / threadNum: (fileSize / threadNum + 1);		
					fileZip = new File(filePath);
				} else {
					return;
				}
				for (int i = 0; i < threads.length; i++) {// 循环设置线程下载的范围
					// Each worker gets a 1-based index, which fixes the block it fetches.
					threads[i] = new DownloadThread(url, fileZip, blockSize,i+1);
					threads[i].setName("Thread:" + i);
					threads[i].start();// 线程启动
				}
				// Spins until every worker reports complete. With the single thread used here, the
				// pass that first sees it complete unzips once and ends the loop.
				while(!isfinish){
					isfinish=true;
					int downloadedAllSize = 0;
					for (int i = 0; i < threads.length; i++) {
						downloadedAllSize += threads[i].getDownloadLength();
						if (!threads[i].isCompleted()) {
							isfinish=false;
						}else{
							MLog.e("finish<-->");

							String unZipPath=Environment.getExternalStorageDirectory()
									.getPath()+"/Vimtag_WebView/";
							MLog.e("unZipPath-->",unZipPath);
							MLog.e("filePathZip-->",filePath);
							UnZipFolder(filePath,unZipPath,version);
						}
					}
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				MLog.e("IOException-->");
				e.printStackTrace();
			} catch (Exception e) {
				MLog.e("unZipException");
				e.printStackTrace();
			}


		}
	}

	/**
	 * Clears the output folder, then writes each entry with the version prefix in its name
	 * replaced by the fixed folder name. Names containing "/." are skipped, as are entries whose
	 * path would resolve outside the output folder. Files are copied in 2048-byte chunks.
	 */
	public void UnZipFolder(String zipFileString, String outPathString,String version) throws Exception {
		MLog.e("execute-unZipFile",outPathString);
		File file2=new File(outPathString);
		if (file2.exists()) {
			DeleteFolder.DeleteFile(file2);
		}
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName().toString();
			szName =szName.replace(version, "Vimtag_WebView");
			MLog.e("szName-->",szName);

			if (szName.contains("/.")) {
				continue;
			}
			if (zipEntry.isDirectory()) {
				//获取部件的文件夹名
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(outPathString + File.separator + szName);
				// Checks where the entry's path resolves to, so names with ".." that point outside
				// the output folder are not created.
				if (!isInsideFolder(file2, folder)) {
					continue;
				}
				folder.mkdirs();
			} else {
				File file = new File(outPathString + File.separator + szName);
				if (!isInsideFolder(file2, file)) {
					continue;
				}
				file.createNewFile();
				// 获取文件的输出流
				FileOutputStream out = new FileOutputStream(file);
				int len;

				byte[] buffer = new byte[2048];
				// 读取（字节）字节到缓冲区
				while ((len = inZip.read(buffer)) != -1) {
					// 从缓冲区（0）位置写入（字节）字节
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
		// The new version and folder flag are recorded only after every entry is written. An
		// exception earlier leaves the old values, so the next check downloads again.
		DevelopOptionSingleton.getInstance().setWebVersion(getApplicationContext(), version.replace("www.",""));
        DevelopOptionSingleton.getInstance().setWebFolderExists(getApplicationContext(), true);
		MLog.e("inZip-finish",version.replace("www.",""));
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The separator suffix keeps
	 * a sibling such as "out2" from passing as inside "out".
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	//----------------------------------------------------WebView加载--------------------------------------------------------------------------//
	//----------------------------------------------------WebView加载--------------------------------------------------------------------------//
	//----------------------------------------------------WebView加载--------------------------------------------------------------------------//
    
}
