/*
 * Builds a per-device management menu and routes each menu choice to a sub-screen. onCreate finds
 * the device record by serial number, picks the list view for the current style, and fills
 * mArrayListInfo with entries (label plus action code). Which entries appear depends on online
 * status, device type, firmware capabilities and app settings flags. A tap is dispatched on the
 * entry's action code, mostly through createIntent so each sub-screen gets the same device
 * context. Deletion goes through a confirm dialog, an agent request and mAgentDelDevHandler, which
 * removes the device from the list and returns to FragmentManageActivity.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenletro.cloud.McldCallGetServer;
import com.fenletro.cloud.adapter.ManageAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class McldActivityManage extends McldActivity {
	private LinearLayout msettingAll = null;
	private RelativeLayout relativeAll;
	private ImageView mImageView;
	/**
	 * Serial number of the device whose deletion is in flight. It is set in the dialog's
	 * positive() just before the request, because the handler that posts the removal event runs
	 * later.
	 */
	private String ch_sn ;
	private Button   delete_btn;

	/**
	 * Receives the reply to mApp.mAgent.dev_del, with msg.obj cast to mcld_ret_dev_del. A null
	 * result field means success; a non-null one is an error value turned into text by ErrorUtils.
	 * A null msg.obj only dismisses the progress dialog.
	 */
	Handler mAgentDelDevHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog(); // 无论成功与否，都取消“正在加载”对话框显示

			mcld_ret_dev_del dev_del = (mcld_ret_dev_del) msg.obj;

			if (dev_del != null) {
				if (dev_del.result == null) { // 删除成功!
					Intent it = new Intent();
					it.setClass(McldActivityManage.this, FragmentManageActivity.class);
					// The event is posted before navigating, so the device list can drop the entry
					// tagged "removeDevicetoList" with serial ch_sn.
					EventBus.getDefault().post(new SubEvent(ch_sn), "removeDevicetoList"); // 通知设备列表移除该设备
					// With CLEAR_TOP, an existing FragmentManageActivity in the back stack is
					// reused and the screens above it are removed; finish() also closes this one,
					// so Back cannot return to a deleted device.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					finish();
				} else { // 失败
					showToast(ErrorUtils.getError(McldActivityManage.this, dev_del.result)); // 显示失败信息
				}
			}

		}
	};
	/**
	 * Container for the settings area, hidden when settings.disableSettings is "1".
	 */
	private LinearLayout mSettings_main;

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, views and strings are looked up by resource name through MResource rather than
		// by compiled R ids.
		setContentView(MResource.getLayoutIdByName(this, "activity_manage"));
	

		relativeAll =	 (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relativeAll"));
		
		
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_settings"))); // 标题
		setActivityBackEvent();

		
	
		
		// A style is enabled only when the named string resource equals exactly "true"; any other
		// text leaves the flag false.
		if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true")) {
			mStyleLux = true;
		}
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
			mStyleVimtag = true;
		}

		Intent intent = getIntent();

		// If the extra is absent this is null, no c_dev.sn.equals(null) matches, and mDev stays
		// null, which leads to the settings-driven menu further down.
		mSerialNumber = intent.getStringExtra("SerialNumber");

		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);

		if("Offline".equalsIgnoreCase(intent.getStringExtra("status"))){
			showToast(getString(MResource.getStringIdByName(this, "mcs_device_offline")));
		}
		
		// Local operation searches mApp.mLocalDevList, otherwise mApp.mdevslist. In both cases the
		// first record whose sn matches wins.
		if (isLocalDevOperation) {
			for (mcld_dev c_dev : mApp.mLocalDevList) {
				if (c_dev.sn.equals(mSerialNumber)) {
					mDev = c_dev;
					break;
				}
			}
		} else {
			for (mcld_dev c_dev : mApp.mdevslist) {
				if (c_dev.sn.equals(mSerialNumber)) {
					mDev = c_dev;
					break;
				}
			}
		}

		// The firmware version decides most menu entries through Utils.hasFunction. It comes from
		// the device record when one was found and from the FirmwareVersion extra otherwise.
		if (mDev == null) {
			mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
		} else {
			mFirmwareVersion = mDev.ver;
		}

		mListViewInfo = (McldListView) this.findViewById(MResource.getViewIdByName(this, "listview_info"));
		msettingAll = (LinearLayout) findViewById(MResource.getViewIdByName(this, "sets"));
		
		// Lux and Vimtag styles hide the default list and switch mListViewInfo to
		// listview_infolux. This must happen before the adapter and click listener are attached
		// below, so they bind to the visible list.
		if(mStyleLux || mStyleVimtag){
			
			mListViewInfo.setVisibility(View.GONE);
		mListViewInfo = (McldListView) this.findViewById(MResource.getViewIdByName(this, "listview_infolux"));
		mListViewInfo.setVisibility(View.VISIBLE);
		msettingAll.setVisibility(View.GONE);
		relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(this, "white"));
		
		}
		// Box devices have no "sets" panel.
		if (mDev != null && "box".equalsIgnoreCase(mDev.type)) {
			msettingAll.setVisibility(View.GONE);
		}

		// The adapter is given the same mArrayListInfo that addInfo appends to later. That is why
		// notifyDataSetChanged runs at the end of onCreate.
		adapter = new ManageAdapter(this, mArrayListInfo);
		mListViewInfo.setAdapter(adapter);

		mListViewInfo.setOnItemClickListener(mItemClickListenerManage);
		mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(this, "playsurface"));
		mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this, "message"));
		if (mDev != null && "box".equalsIgnoreCase(mDev.type)) {
			mMessage.setVisibility(View.GONE);
		}
		mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(this, "settings_main"));
		
		
		mImageView =  (ImageView) findViewById(MResource.getViewIdByName(this, "imageViewRed"));
		// The red indicator is shown only while mApp.isShow is true; onPause resets the flag.
		if(mApp.isShow){
			mImageView.setVisibility(View.VISIBLE);
		}
			

		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mMessage.setOnClickListener(mMessageOnClickListener);

		// Each disable flag hides its panel only when it is exactly "1".
		if (mApp.settings.disableVideo.equals("1")) {
			mPlaysurface.setVisibility(View.GONE);
		}

		if (mApp.settings.disableHistory.equals("1")) {
			mMessage.setVisibility(View.GONE);
		}

		if (mApp.settings.disableSettings.equals("1")) {
			mSettings_main.setVisibility(View.GONE);
		}

		// Only the Vimtag layout has a separate delete button; other styles get a
		// MANAGE_ACTION_DEVICE_DELETE list entry instead. The button opens the same confirm dialog
		// by calling onCreateDialog directly.
		if(mStyleVimtag){
			delete_btn	=	  (Button) findViewById(MResource.getViewIdByName(this, "delete_btn"));
			delete_btn.setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onCreateDialog(DIALOG_ID_DELETE);
							
						}
					}
					);
		}
		
		// Three menu sets follow. An online device gets entries gated by firmware functions and
		// type. An offline device gets only About plus delete. Without a device record, entries
		// are gated by mApp.settings flags.
		if (mDev != null) {
			// Matched case-insensitively. Any other status, including null, takes the offline
			// branch.
			if (("online".equalsIgnoreCase(mDev.status))) {
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
				addInfo(MANAGE_ACTION_NICK, getString(MResource.getStringIdByName(this, "mcs_nickname")));
				addInfo(MANAGE_ACTION_DEVICE, getString(MResource.getStringIdByName(this, "mcs_device_admin_password")));// "设置密码"
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.GUEST_PASSWORD)) {
					addInfo(MANAGE_ACTION_GUEST_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_guest_password")));
				}
				
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.NETWORK)) {
					addInfo(MANAGE_ACTION_NETWORK_INFO, getString(MResource.getStringIdByName(this, "mcs_network")));
				}
				
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OSD) && !"box".equalsIgnoreCase(mDev.type)) {
					addInfo(MANAGE_ACTION_OSD, getString(MResource.getStringIdByName(this, "mcs_osd")));
				}
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD)) {
					if (!"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_sdcord")));
					} else {
						addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_hard_disk")));
					}
				}

				// The storage-device entry needs all three conditions: type ipc, the MEMORY
				// function, and spv_version exactly "1".
				if ("ipc".equalsIgnoreCase(mDev.type) && (Utils.hasFunction(mFirmwareVersion, Utils.Function.MEMORY)) 
					&& "1".equals(mDev.spv_version)) {
					MLog.e("###", "mDev.spv_version="+mDev.spv_version);
					// 存储设备
					addInfo(MANAGE_ACTION_MEMORYDEVICE, getString(MResource.getStringIdByName(this, "mcs_storage_device")));
				}


				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.ALARM) && !"box".equalsIgnoreCase(mDev.type)) {
					addInfo(MANAGE_ACTION_ALARM, getString(MResource.getStringIdByName(this, "mcs_alarm")));
				}

			   // For a Vimtag ipc with hasexdev 1, scenes/record/accessory replace motion
			   // notification and the two schedule entries when both developer switches are yes,
			   // or when f_exdev is 1. Example: switches not both yes and f_exdev 0 falls to the
			   // last branch, giving the same three entries as a device without sub-devices.
			   if ("ipc".equalsIgnoreCase(mDev.type) && mDev.hasexdev == 1 && mStyleVimtag) {
				// 子设备显示 场景、子设备、记录
				if(DevelopOptionSingleton.getInstance().mAssignmentSign == Mboolean.yes && DevelopOptionSingleton.getInstance().mSceneSwitch == Mboolean.yes){
					// 子设备显示 场景、子设备、记录
						addInfo(MANAGE_ACTION_SCENE,getString(MResource.getStringIdByName(this, "mcs_scenes")));
					addInfo(MANAGE_ACTION_AUTO,getString(MResource.getStringIdByName(this, "mcs_record")));
					addInfo(MANAGE_ACTION_ATTACHMENT,getString(MResource.getStringIdByName(this, "mcs_accessory")));
				}else if (mStyleVimtag && McldCallGetServer.f_exdev ==1){
					// 子设备显示 场景、记录、子设备，移动通知、预约报警、预约录像不显示
					addInfo(MANAGE_ACTION_SCENE,getString(MResource.getStringIdByName(this, "mcs_scenes")));
					addInfo(MANAGE_ACTION_AUTO,getString(MResource.getStringIdByName(this, "mcs_record")));
					addInfo(MANAGE_ACTION_ATTACHMENT,getString(MResource.getStringIdByName(this, "mcs_accessory")));
				} else{
					if (Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD) && !"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_MOTION_NOTIFICATION,getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
					}
	
					if (Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_ALERT) && !"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_PLAN_ALERT,getString(MResource.getStringIdByName(this, "mcs_scheduled_alerting")));
					}
					if (Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_VIDEO) && !"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_PLAN_VEDIO,getString(MResource.getStringIdByName(this, "mcs_scheduled_recording")));
					}
				}
			  } else {
					
					// Motion notification is gated here by the SDCARD function, not by a
					// notification function of its own.
					if (Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD) && !"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_MOTION_NOTIFICATION,getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
					}
	
					if (Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_ALERT) && !"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_PLAN_ALERT,getString(MResource.getStringIdByName(this, "mcs_scheduled_alerting")));
					}
					if (Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_VIDEO) && !"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_PLAN_VEDIO,getString(MResource.getStringIdByName(this, "mcs_scheduled_recording")));
					}
			  }

				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.DATE_TIME)) {
					addInfo(MANAGE_ACTION_DATE, getString(MResource.getStringIdByName(this, "mcs_date_time")));
				}
				// System is added for every online device, with no firmware check.
				addInfo(MANAGE_ACTION_SYSTEM, getString(MResource.getStringIdByName(this, "mcs_system")));
				
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OTHER) && !"box".equalsIgnoreCase(mDev.type)) {
					addInfo(MANAGE_ACTION_OTHER, getString(MResource.getStringIdByName(this, "mcs_others")));
				}

				
				// Delete is offered online only when the session is not a serial-number or IP
				// login and the firmware reports DELETE.
				if (!mApp.isLoginBySerial && !mApp.isLoginByIP && (Utils.hasFunction(mFirmwareVersion, Utils.Function.DELETE))) {
					if(mStyleVimtag){
						delete_btn.setVisibility(View.VISIBLE);
					}else{
						addInfo(MANAGE_ACTION_DEVICE_DELETE, getString(MResource.getStringIdByName(this, "mcs_delete_camera")));
					}
					
				}
				
			} else {
				// An offline device always gets About and a delete option, whatever the login mode
				// or firmware.
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
				if(mStyleVimtag){
					delete_btn.setVisibility(View.VISIBLE);
				}else{
					addInfo(MANAGE_ACTION_DEVICE_DELETE, getString(MResource.getStringIdByName(this, "mcs_delete_camera")));// 设备离线添加删除按钮
				}
			}

		} else {
			// Each optional entry here appears only when its flag is non-null and not "1". For
			// example, disableSettingsNick null means no nickname entry, and "0" means the entry
			// is shown.
			if (mApp.settings != null) {
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
				if (mApp.settings.disableSettingsNick != null && !mApp.settings.disableSettingsNick.equals("1")) {
					addInfo(MANAGE_ACTION_NICK, getString(MResource.getStringIdByName(this, "mcs_nick")));
				}
				if (mApp.settings.disableSettingsPassword != null && !mApp.settings.disableSettingsPassword.equals("1")) {
					addInfo(MANAGE_ACTION_DEVICE, getString(MResource.getStringIdByName(this, "mcs_device_admin_password")));
					addInfo(MANAGE_ACTION_GUEST_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_guest_password")));
				}

				if (mApp.settings.disableSettingsNetwork != null && !mApp.settings.disableSettingsNetwork.equals("1")) {
					addInfo(MANAGE_ACTION_NETWORK_INFO, getString(MResource.getStringIdByName(this, "mcs_network")));
				}

				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OSD)) {
					addInfo(MANAGE_ACTION_OSD, getString(MResource.getStringIdByName(this, "mcs_osd")));
				}
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD)) {
					addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_sdcord")));
				}
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.ALARM_ACTION)) {
					addInfo(MANAGE_ACTION_ALARM_ACTION, getString(MResource.getStringIdByName(this, "mcs_alarm_action")));
					// The alarm on/off entry needs both ALARM_ACTION firmware support and the
					// mcs_separate_alerton resource set to "true".
					if(MResource.getStringValueByName(this, "mcs_separate_alerton", "false").equals("true")){
						addInfo(MANAGE_ACTION_ACTION_REVOKE, getString(MResource.getStringIdByName(this, "mcs_alert_onoff")));
					}
				}
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_VIDEO)) {
					addInfo(MANAGE_ACTION_PLAN_VEDIO, getString(MResource.getStringIdByName(this, "mcs_scheduled_recording")));
				}
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.DATE_TIME)) {
					addInfo(MANAGE_ACTION_DATE, getString(MResource.getStringIdByName(this, "mcs_date_time")));
				}

				// 升级、重启、重置未全部禁用时显示系统项
				if (!"1".equals(mApp.settings.disableSettingsUpgrate) || !"1".equals(mApp.settings.disableSettingsReboot)
						|| !"1".equals(mApp.settings.disableSettingsReset)) {
					// "1".equals treats null as not disabled. For example, upgrade "1", reboot "1"
					// and reset null still adds System.
					addInfo(MANAGE_ACTION_SYSTEM, getString(MResource.getStringIdByName(this, "mcs_system")));
				}
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OTHER)) {
					addInfo(MANAGE_ACTION_OTHER, getString(MResource.getStringIdByName(this, "mcs_others")));
				}
				// Without a device record, motion notification is gated by the OTHER function.
				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OTHER)) {
					addInfo(MANAGE_ACTION_MOTION_NOTIFICATION,getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
				}
				
			}
		}

		// Runs after the last addInfo, so the adapter and the height calculation both see the
		// final entry count.
		adapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(mListViewInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Intent createIntent(Class<?> cls) {
		// Base intent for most menu targets: serial number, local-operation flag, and firmware
		// version under the key "mFirmwareVersion".
		return super.createIntent(cls).putExtra("SerialNumber", mSerialNumber)
				.putExtra("isLocalDevOperation", isLocalDevOperation).putExtra("mFirmwareVersion", mFirmwareVersion);
	}

	/**
	 * Action codes stored in each McldInfoCb and switched on in mItemClickListenerManage. They
	 * must stay distinct, or two entries would open the same screen.
	 */
	static final int MANAGE_ACTION_DEVICE_INFO = 1;
	static final int MANAGE_ACTION_DEVICE = 2;
	static final int MANAGE_ACTION_NETWORK_INFO = 3;
	static final int MANAGE_ACTION_RECORD = 4;
	static final int MANAGE_ACTION_SYSTEM = 5;
	static final int MANAGE_ACTION_ALARM = 6;
	static final int MANAGE_ACTION_SDCARD = 7;
	static final int MANAGE_ACTION_MEDIA = 8;
	static final int MANAGE_ACTION_OSD = 9;
	static final int MANAGE_ACTION_ALARM_ACTION = 10;
	static final int MANAGE_ACTION_DATE = 11;
	static final int MANAGE_ACTION_OTHER = 12;
	static final int MANAGE_ACTION_NICK = 13;
	static final int MANAGE_ACTION_PLAN_VEDIO = 14;
	static final int MANAGE_ACTION_GUEST_PASSWORD = 15;
	static final int MANAGE_ACTION_ACTION_REVOKE = 16;
	static final int MANAGE_ACTION_DEVICE_DELETE = 17;
	static final int MANAGE_ACTION_NOTIFICATION = 18;
	static final int MANAGE_ACTION_MEMORYDEVICE = 19;
	static final int MANAGE_ACTION_PLAN_ALERT = 20;//计划布防
	static final int MANAGE_ACTION_MOTION_NOTIFICATION = 21;//动体通知
	static final int MANAGE_ACTION_SCENE = 22;//场景
	static final int MANAGE_ACTION_AUTO = 23;//记录
	static final int MANAGE_ACTION_ATTACHMENT = 24;//子设备列表

	/**
	 * Backing list shared with the adapter. The order of addInfo calls is the display order, and a
	 * click position indexes straight into it.
	 */
	ArrayList<McldInfoCb> mArrayListInfo = new ArrayList<McldInfoCb>();
	private ManageAdapter adapter;
	private McldListView mListViewInfo;
	private String mSerialNumber = null;
	/**
	 * Boxed; the primitive from getBooleanExtra is autoboxed on assignment.
	 */
	private Boolean isLocalDevOperation;
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;

	private String mFirmwareVersion;
	private mcld_dev mDev;
	/**
	 * Dialog id shared by showDialog, onCreateDialog and removeDialog for the delete confirmation.
	 */
	private static final int DIALOG_ID_DELETE = 2;
	private int mCurrentPosition = 0;// 当前listview的位置
	private Boolean mStyleLux = false; // 光助风格
	private Boolean mStyleVimtag = false;// vimtag风格

	public AdapterView.OnItemClickListener mItemClickListenerManage = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The clicked position is stored, then used as an index into mArrayListInfo to get
			// that row's action code.
			mCurrentPosition = position;
			McldInfoCb Cb = mArrayListInfo.get(mCurrentPosition);

			switch (Cb.getmAction()) {
				case MANAGE_ACTION_DEVICE:
					// 修改设备IPC密码
					startActivity(createIntent(McldActivityModifyIpcPwd.class));
					break;
				case MANAGE_ACTION_NETWORK_INFO:
					// 网络设置
					startActivity(createIntent(McldActivityNetworkTab.class));
					break;

				case MANAGE_ACTION_ACTION_REVOKE: // 报警开关
					startActivity(createIntent(McldActivityActionRevoke.class));
					break;
				case MANAGE_ACTION_SYSTEM:
					// System builds its own intent instead of using createIntent. It adds
					// spvVersion only when the device record exists and uses CLEAR_TOP.
					Intent intent = new Intent(McldActivityManage.this, McldActivitySystem.class);
					intent.putExtra("SerialNumber", mSerialNumber); // 序列号
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					if (mDev != null) {
						intent.putExtra("spvVersion", mDev.spv_version);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;

				case MANAGE_ACTION_OSD:
					startActivity(createIntent(McldActivityOsd.class));
					break;

				case MANAGE_ACTION_NICK:
					startActivity(createIntent(McldActivityNick.class));
					break;

				case MANAGE_ACTION_SDCARD:
					// Needs the device record, because the lower-cased type (for example "BOX"
					// becomes "box") is passed as DeviceInfo.
					if (mDev != null) {
						startActivity(createIntent(McldActivitySdcard.class).putExtra("DeviceInfo", mDev.type.toLowerCase()));
					}
					break;
				case MANAGE_ACTION_DEVICE_DELETE:
					// The list-entry path to deletion: showDialog leads to onCreateDialog with
					// DIALOG_ID_DELETE.
					showDialog(DIALOG_ID_DELETE);
					break;
				case MANAGE_ACTION_DEVICE_INFO:
					startActivity(createIntent(McldActivityDevinfo.class));
					break;
				case MANAGE_ACTION_ALARM:
					startActivity(createIntent(McldActivityAlarm.class));
					break;
				case MANAGE_ACTION_ALARM_ACTION:
					startActivity(createIntent(McldActivityAlarmAction.class));
					break;
				case MANAGE_ACTION_GUEST_PASSWORD:
					startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", 1));
					break;
				case MANAGE_ACTION_DATE:
					startActivity(createIntent(McldActivityDateAndTime.class));
					break;
				case MANAGE_ACTION_OTHER:
					startActivity(createIntent(McldActivityOther.class));
					break;
				case MANAGE_ACTION_PLAN_VEDIO:
					startActivity(createIntent(McldActivityPlanVideo.class));
					break;

				case MANAGE_ACTION_NOTIFICATION:
					startActivity(createIntent(McldActivityNotification.class));
					break;
				case MANAGE_ACTION_MEMORYDEVICE:
					startActivity(createIntent(McldActivityMemoryDevice.class));
					break;

				case MANAGE_ACTION_PLAN_ALERT://计划布防独立
					// Built by hand, so no firmware version extra is forwarded. The plan_alert
					// value of 1 selects the alert mode of the shared plan screen.
					Intent mIntent = new Intent(McldActivityManage.this,McldActivityPlanVideo.class);
					mIntent.putExtra("SerialNumber", mSerialNumber);
					mIntent.putExtra("plan_alert", 1);//判断是报警还是录像
					mIntent.putExtra("isLocalDevOperation", isLocalDevOperation);
					mIntent.putExtra("plan_alert", 1);
					startActivity(mIntent);
					break;
				case MANAGE_ACTION_MOTION_NOTIFICATION:
					startActivity(createIntent(McldActivityManageMotionNotification.class));
					break;
				case MANAGE_ACTION_SCENE: // 场景
					// createIntent already carries these two keys; putting them again replaces
					// them with the same values.
					startActivity(createIntent(McldActivityExdevScenes.class)
							.putExtra("SerialNumber", mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					break;
				case MANAGE_ACTION_AUTO: // 记录
					startActivity(createIntent(McldActivityExdevRecord.class)
							.putExtra("SerialNumber", mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					break;
				case MANAGE_ACTION_ATTACHMENT: // 子设备列表
					startActivity(createIntent(McldActivityExdev.class)
							.putExtra("SerialNumber", mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					break;
				default:
					break;
			}
		}
	};

	// 界面播放
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only when the device record is known. Box devices open the box info screen and
			// others open the player; both finish this menu.
			if (v == mPlaysurface) {
				if (mDev != null) {
					if ("box".equalsIgnoreCase(mDev.type)) {
						Intent intents = new Intent(McldActivityManage.this,McldActivityBoxInfo.class);
						intents.putExtra("SerialNumber", mSerialNumber);
						intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intents);
						finish();
					} else {
						Intent intents = new Intent(McldActivityManage.this,McldActivityPlay.class);
						intents.putExtra("SerialNumber", mSerialNumber);
						intents.putExtra("FirmwareVersion", mFirmwareVersion);

						intents.putExtra("isLocalDevOperation", isLocalDevOperation);

						intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intents);
						finish();
					}

				}
			}
		}
	};

	// 消息
	View.OnClickListener mMessageOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same rule as the play panel: box devices go to box info, others to the video tab,
			// and this screen finishes.
			if (v == mMessage) {
				if (mDev != null) {
					Intent intents;
					if ("box".equalsIgnoreCase(mDev.type)) {
						intents = new Intent(McldActivityManage.this, McldActivityBoxInfo.class);
					} else {
						intents = new Intent(McldActivityManage.this, McldActivityTabVideo.class);
					}

					intents.putExtra("SerialNumber", mSerialNumber);
					intents.putExtra("FirmwareVersion", mFirmwareVersion);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intents.putExtra("isLocalDevOperation", isLocalDevOperation);
					startActivity(intents);
					finish();
				}
			}
		}
	};

	/** 添加设备信息条 */
	private void addInfo(int action, String name) {
		// Appends one row with no duplicate check, so calling it twice with one action shows two
		// rows.
		McldInfoCb Cb = new McldInfoCb();
		Cb.setmName(name);
		Cb.setmAction(action);
		mArrayListInfo.add(Cb);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_DELETE: // "删除确定"对话框
			String iPromptInfo;
			iPromptInfo = getString(MResource.getStringIdByName(this, "mcs_delete_device"))
					+ ((mDev.name != null && mDev.name.length() > 0) ? mDev.name : mDev.sn) + "?";
			createConfirmDialog(iPromptInfo, new OnConfirmDialogListener() {
				@Override
				public void positive(int id) {
					// The progress dialog stays up until mAgentDelDevHandler receives the reply
					// and dismisses it, whether or not the deletion succeeded.
					displayProgressDialog();
					mcld_ctx_dev_del ctx = new mcld_ctx_dev_del();

					ctx.sn = mDev.sn;
					ch_sn	=	mDev.sn;
					// The agent reports the result through this handler, so the reply is processed
					// in handleMessage above.
					ctx.handler = mAgentDelDevHandler;
					mApp.mAgent.dev_del(ctx);
					// The dialog is removed rather than dismissed, so the next request rebuilds it
					// with the current device name.
					removeDialog(DIALOG_ID_DELETE);
				}

				@Override
				public void negative(int id) {
					// Cancelling only drops the dialog; no request is sent and ch_sn is left
					// unchanged.
					removeDialog(DIALOG_ID_DELETE);
				}
			});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag means a later onCreate will not make imageViewRed visible unless
		// mApp.isShow has been set true again.
		mApp.isShow = false;
	}
}
