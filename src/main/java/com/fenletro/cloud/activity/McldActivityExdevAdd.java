/*
 * Runs the wait screen shown while a camera pairs a new accessory. A 90-second countdown bar runs
 * alongside a poll that asks the device for the accessory's state, through the local or the cloud
 * agent chosen by isLocalDevOperation. Polling starts one second after onCreate, and each reply
 * lands in mAgentExdevGetHandler, which re-queues exdevGetRunnable, opens the naming screen, or
 * shows a failure layout. Two EventBus events, "ExdevAddResult" and "ExdevAddCancle", can end the
 * wait early with a success or failure layout. The isCancle and isTimeout flags are shared by all
 * these paths: they keep the timeout and cancel paths from showing a failure layout twice and stop
 * a pending reply from re-queuing the poll.
 */
package com.fenletro.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.custom.view.WifiCfgSeekBar;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class McldActivityExdevAdd extends McldActivity {

    private Context mContext;
	private WebView webview;
	private TextView textViewtip;
	private int type;
	private String mSerialNumber;
	/**
	 * Values of the "type" extra that init compares against to pick the hint animation, and for
	 * type 6 also the tip text.
	 */
	private static int DoorType = 6,
			Emergency_PushType = 5;
	/**
	 * mDensity holds pixels per countdown second and is used to slide the seconds label along the
	 * bar.
	 */
	private double screenwidth,mDensity;
	private Timer timer;
	private TextView movetext;
	private LinearLayout time_layout,fail_layout1,fail_layout2,add_success_layout,tip_layout;
	private RelativeLayout retry_layout1,retry_layout2,ok_layout;
	private mcld_ctx_exdev_add ctx_exdev_add;
	private WifiCfgSeekBar mRoundProgressBar;
	private Button btn_cancle;
	/**
	 * Seconds left in the countdown. It is set to 90 in init and decremented once a second on the
	 * Timer thread, and -1 signals timeout; both subscribers act only while it is above 0.
	 */
	private int progress;
	private String id;
	public static final String action = "EXDEV_ADD";
	private Boolean isLocalDevOperation;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			MLog.e("exdev","onrecieve");
		}

	};
	private int model;
	private String exdevid;
	private mcld_ctx_exdevs_get ctx_exdevs_get;
	private Handler handler;
	private Boolean hastimeout = true;
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 110 dp at density
	 * 2.0 gives 220.5, which becomes 220.
	 */
	public static int dip2px(Context context,float dpValue){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dpValue*scale+0.5f);
	}
	/**
	 * Receives Timer ticks on the main thread, since the Timer thread cannot touch views: what 0
	 * redraws the bar, and what 1 means the countdown went below zero.
	 */
	Handler mHandlerUpdateProgress = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mRoundProgressBar.setProgress(progress);
				break;
			case 1:
				if(timer != null){
					timer.cancel();
					timer.purge();
					timer = null;
				}
				MLog.e("timeout");

				// The isTimeout check keeps a timeout from redrawing after an earlier failure, and
				// setting isCancle stops a reply still in flight from re-queuing the poll.
				if(!isTimeout){
					isTimeout = true;
					isCancle = true;
					handler.removeCallbacks(exdevGetRunnable);
					tip_layout.setVisibility(View.GONE);
					webview.setVisibility(View.GONE);
					time_layout.setVisibility(View.GONE);
					fail_layout2.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	private Boolean isCancle = false,isTimeout = false;

	/**
	 * Handles each exdevs_get reply from msg.obj; a non-null result means the request failed and
	 * ends the wait with the same layout as a timeout.
	 */
	Handler mAgentExdevGetHandler = new Handler()  {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;
			if (ret_exdevs_get.result != null) {
				tip_layout.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				time_layout.setVisibility(View.GONE);
				fail_layout2.setVisibility(View.VISIBLE);
				isTimeout = true;
				isCancle = true;
				MLog.e("exdev","ret_exdevs_get.result"+ret_exdevs_get.result);
			} else {
				int counts = 0;
				// The count is read from the same agent that exdevGet sent the request to, so the
				// two isLocalDevOperation branches must stay in step.
				mApp.mexdevslist.clear();
				if(isLocalDevOperation){
					counts = mApp.mAgent_Local.mExDevs.get_exdev_counts();
				}else{
					counts = mApp.mAgent.mExDevs.get_exdev_counts();
				}
				MLog.e("exdev","counts is"+counts);
				if (counts== 0) {
					tip_layout.setVisibility(View.GONE);
					webview.setVisibility(View.GONE);
					time_layout.setVisibility(View.GONE);
					fail_layout2.setVisibility(View.VISIBLE);
					isTimeout = true;
					isCancle = true;

				} else if (mApp != null && counts== 1) {

					if(isLocalDevOperation){
						// Status 1 opens the naming screen with the serial, agent choice and
						// exdevid, stopping the timer before finish so no tick arrives afterwards.
						// Status 2 re-polls after 3 seconds unless cancelled. Any other status
						// leaves the screen to the timer or an event.
						if(mApp.mAgent_Local.mExDevs.get_dev_by_index(0).status == 1){
							Intent intent = new Intent(McldActivityExdevAdd.this, McldActivityExdevNick.class);
							intent.putExtra("SerialNumber",mSerialNumber);
							intent.putExtra("isLocalDevOperation",isLocalDevOperation);
							intent.putExtra("exdevid",exdevid);
							startActivity(intent);
							if(timer != null){
								timer.cancel();
								timer.purge();
								timer = null;
							}
							finish();
						}else if(mApp.mAgent_Local.mExDevs.get_dev_by_index(0).status == 2){
							if(!isCancle){
								handler.postDelayed(exdevGetRunnable,3000);
							}
						}
					}else{
						if(mApp.mAgent.mExDevs.get_dev_by_index(0).status == 1){
							Intent intent = new Intent(McldActivityExdevAdd.this, McldActivityExdevNick.class);
							intent.putExtra("SerialNumber",mSerialNumber);
							intent.putExtra("isLocalDevOperation",isLocalDevOperation);
							intent.putExtra("exdevid",exdevid);
							startActivity(intent);
							if(timer != null){
								timer.cancel();
								timer.purge();
								timer = null;
							}
							finish();
						}else if(mApp.mAgent.mExDevs.get_dev_by_index(0).status == 2){
							if(!isCancle){
								handler.postDelayed(exdevGetRunnable,3000);
							}
						}
					}
				}
			}
		}
	};
	/**
	 * Held in a field so the same instance can be posted and later removed with removeCallbacks.
	 */
	Runnable exdevGetRunnable = new Runnable() {

		@Override
		public void run() {
			exdevGet();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 动态设置标题
		setContentView(MResource.getLayoutIdByName(this, "activity_add"));
		mContext = this;
		setActivityTitle(getString(MResource.getStringIdByName(
				mContext, "mcs_add_accessory")));

		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		exdevid = getIntent().getStringExtra("exdevid");
		MLog.e("exdev", "exdevid is : " + exdevid);
		model = getIntent().getIntExtra("model", 0);
		id = getIntent().getStringExtra("id");
		Button mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// isCancle is set before removing the runnable, so a reply already in flight does
				// not re-queue the poll.
				isCancle = true;
				handler.removeCallbacks(exdevGetRunnable);
				finish();
			}
		});
		init();
		handler = new Handler();
		// The countdown has already started inside init; the first poll goes out one second later.
		handler.postDelayed(exdevGetRunnable, 1000);
	}
	/**
	 * Acts only while the countdown is running. It stops the timer and, unless a timeout or cancel
	 * already happened, shows fail_layout1 rather than the fail_layout2 used for timeouts and
	 * errors. The queued poll is not removed here; isCancle only keeps a status-2 reply from
	 * queuing another.
	 */
	@Subscriber(tag="ExdevAddCancle")
	private void ExdevAddCancle(SubEvent event){

		if(progress>0){

			if(timer != null){
				timer.cancel();
				timer.purge();
				timer = null;
			}

			if(!isTimeout&&!isCancle){
				tip_layout.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				time_layout.setVisibility(View.GONE);
				fail_layout1.setVisibility(View.VISIBLE);
				isCancle = true;
			}

		}


	}
	@Subscriber(tag="ExdevAddResult")
	private void ExdevAddReturn(SubEvent event) {
		// Events without an object are ignored, and the rest count only while the countdown is
		// running; the timer is stopped whether the add failed or succeeded.
		if(event.getObject() == null)
			return;
		if(progress>0) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			mcld_ret_exdev_add ret = (mcld_ret_exdev_add) event.getObject();
			if (ret.result != null) {
				// An error shows fail_layout2 with the text ErrorUtils maps from the result and
				// stops polling, unless the wait was already cancelled; a null result shows the
				// success layout.
				if(!isCancle) {
					tip_layout.setVisibility(View.GONE);
					webview.setVisibility(View.GONE);
					time_layout.setVisibility(View.GONE);
					fail_layout2.setVisibility(View.VISIBLE);
					showToast(ErrorUtils.getError(mContext, ret.result));
					isCancle = true;
					handler.removeCallbacks(exdevGetRunnable);
				}
			} else {
				tip_layout.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				time_layout.setVisibility(View.GONE);
				add_success_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds a fresh request on every poll; sn and id select the camera and accessory, and the
	 * reply is delivered to mAgentExdevGetHandler.
	 */
	private void exdevGet() {
		ctx_exdevs_get = new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn = mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevGetHandler;
		ctx_exdevs_get.flag = 3;
		ctx_exdevs_get.id = exdevid;
		ctx_exdevs_get.counts = 10;
		ctx_exdevs_get.start = 0;
		if(isLocalDevOperation){
			mApp.mAgent_Local.exdevs_get(ctx_exdevs_get);
		}else{
			mApp.mAgent.exdevs_get(ctx_exdevs_get);
		}
		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}
	private void init() {
		// 判断类型
		type = getIntent().getIntExtra("type", -1);
		isCancle = false;
		// Matched by the unregister in onDestroy.
		EventBus.getDefault().register(this);
		screenwidth = getResources().getDisplayMetrics().widthPixels;
		// For example, a screen 1080 px wide at density 3.0 gives 110 dp = 330 px, so (1080 - 330)
		// / 90 ≈ 8.33 px per second, and the 90 s position is 750 px from the left.
		mDensity = (screenwidth - dip2px(this,110))/90.0f;
		webview = (WebView) findViewById(MResource.getViewIdByName(this, "gif"));  
		textViewtip = (TextView) findViewById(MResource.getViewIdByName(this, "text_tip"));
		movetext = (TextView) findViewById(MResource.getViewIdByName(this, "movetext"));
		time_layout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "time_layout"));
		tip_layout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "tip_layout"));
		fail_layout1 = (LinearLayout) findViewById(MResource.getViewIdByName(this, "add_fail_layout1"));
		fail_layout2 = (LinearLayout) findViewById(MResource.getViewIdByName(this, "add_fail_layout2"));
		retry_layout1 = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "retry_layout1"));
		retry_layout2 = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "retry_layout2"));
		ok_layout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "ok_layout"));
		add_success_layout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "add_success_layout"));
		mRoundProgressBar = (WifiCfgSeekBar) findViewById(MResource.getViewIdByName(this, "horizontalProgressBar"));
		btn_cancle = (Button)findViewById(MResource.getViewIdByName(this, "button_cancle"));

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel stops the timer and returns to McldActivityExdev with the same serial and
				// agent choice; the queued poll is removed by onDestroy once finish takes effect.
				isCancle = true;
				if(timer != null){
					timer.cancel();
					timer.purge();
					timer = null;
				}
				finish();
				Intent mIntent = createIntent( McldActivityExdev.class);
				mIntent.putExtra("SerialNumber",
						mSerialNumber);
				mIntent.putExtra("isLocalDevOperation",isLocalDevOperation);
				startActivity(mIntent);
			}
		});

		// 根据类型加载gif
		if (type == DoorType) {
			textViewtip.setText(getString(MResource.getStringIdByName(
					mContext, "mcs_add_magnetic")));
			webview.loadDataWithBaseURL(
					null,
					"<center><img src='file:///android_asset/addchange_door.gif' width=\"320\" height=\"170\"></center>",
					"text/html", "utf-8", null);

		} else if (type == Emergency_PushType) {
			webview.loadDataWithBaseURL(
					null,
					"<center><img src='file:///android_asset/addchange_push.gif' width=\"320\" height=\"170\"></center>",
					"text/html", "utf-8", null);

		}
		ok_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// Leads on to the attachment list for the same camera and agent.
				Intent intent = createIntent(McldActivityAttachmentList.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation",isLocalDevOperation);

				startActivity(intent);
			}

		});
		// Both retry buttons only close this screen.
		retry_layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		retry_layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Places the label at the 90 s position before the first tick arrives.
		params.leftMargin = (int) (90.0f * mDensity);
		movetext.setLayoutParams(params);
		movetext.setText(90 + "s");

		mRoundProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){


			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0,int length, boolean user) {

					movetext.setVisibility(View.VISIBLE);


				// This local shadows the field and is read back from the bar itself.
				int progress = arg0.getProgress();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int) (progress * mDensity);
				movetext.setLayoutParams(params);
				movetext.setText(progress + "s");



			}
		});

		progress = 90;
		mRoundProgressBar.setProgress(progress);

		// The first run is immediate, so the bar shows 89 at once. The 90th run reaches 0, and the
		// 91st, about 90 s in, makes progress -1 and sends the timeout message.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				progress --;
				if (progress<0) {
					mHandlerUpdateProgress.sendEmptyMessage(1);
				} else{
					mHandlerUpdateProgress.sendEmptyMessage(0);
				}
			}
		}, 0, 1000);
	}

	@Override
	public void onDestroy() {
		// Tears down every source of callbacks: events, the queued poll and the timer. isCancle is
		// also set so a late reply cannot queue another poll.
		EventBus.getDefault().unregister(this);
		isCancle = true;
		handler.removeCallbacks(exdevGetRunnable);
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onDestroy();
	}
}
