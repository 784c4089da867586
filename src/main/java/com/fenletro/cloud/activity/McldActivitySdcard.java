/*
 * Shows the storage card (or, for a "box" device, the hard disk) of one device and lets the user
 * enable it, apply that setting, and repair or format it. mDelayRunnable sends a status request,
 * and mAgentSDcardGetHandler receives the reply, updates the text views and rebuilds mList, then
 * schedules the next request 3000 ms later, so polling runs until the activity finishes. The
 * switch and the apply button send the enable flag through setSdcardinfo. The repair and format
 * rows lead to a confirm dialog, then positive(), then a set request with a ctrl_type. On success
 * a reboot prompt appears, and if accepted reset() reboots the device and returns to
 * FragmentManageActivity. Every request goes to FragmentManageActivity.mAgent when
 * isLocalDevOperation is set, and to mApp.mAgent otherwise.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivitySdcard extends McldActivity implements
		View.OnClickListener, OnConfirmDialogListener {
	private Adapter mAdapter;
	private TextView mTextViewStatus, mTextViewTotalSize, mTextViewUsedSize;
	private SwitcherButton mSwitcherButtonEnable;
	private Button mButtonApply;
	/**
	 * Last status reply; null until the first successful reply and after any empty one. The switch
	 * listener writes enable into it, and setSdcardinfo falls back on it.
	 */
	private mcld_ret_sd_get ret_sd_get;
	private RelativeLayout mRelativeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_sdcard"));
		init();
	}

	/**
	 * Sent as sn with every get, set and reboot request.
	 */
	private String mSerialNumber = null;
	private String mDeviceInfo = null;
	/**
	 * Read once from the intent; it picks the agent for every request in this activity.
	 */
	private Boolean isLocalDevOperation;

	/**
	 * The first poll is posted only after every view and the adapter exist, because the get
	 * handler writes to all of them.
	 */
	private void init() {
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mDeviceInfo = intent.getStringExtra("DeviceInfo");
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation",
				false);
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVimtag = true;
		}
		// The "box" flag also makes an "empty" status show the no-hard-disk text instead of the
		// no-card text.
		if (mDeviceInfo != null && mDeviceInfo.equals("box")) {
			setActivityTitle(getString(MResource.getStringIdByName(this,
					"mcs_hard_disk")));
			mIsBox = true;
		} else {
			setActivityTitle(getString(MResource.getStringIdByName(this,
					"mcs_sdcord")));
		}
		setActivityBackEvent();
		mSwitcherButtonEnable = (SwitcherButton) findViewById(MResource
				.getViewIdByName(McldActivitySdcard.this, "enable"));
		mSwitcherButtonEnable
				.setOnCheckChangeListener(new SwitcherButton.onCheckChangeListener() {

					@Override
					public void OnChanged(SwitcherButton switcherButton, boolean checkState) {
						// isApply is recorded before the null check, so a choice made before any
						// reply still counts in later polls and in setSdcardinfo.
						isApply = checkState;
						if (ret_sd_get == null) {
							showToast(getString(MResource.getStringIdByName(
									McldActivitySdcard.this,
									"mcs_connection_is_interrupted")));
							return;
						}
						// The cached reply is changed so the enable value matches the switch until
						// the next poll replaces it.
						if (checkState) {
							ret_sd_get.enable = 1;
						} else {
							ret_sd_get.enable = 0;
						}
						if (checkState) {
							// Turning on asks for status at once. The get handler drops any
							// pending run before scheduling the next one, so this extra post does
							// not leave two polling loops.
							mHandler.post(mDelayRunnable);
							if (mList.size() > 0) {
								mListView.setVisibility(View.VISIBLE);
							} else {
								mListView.setVisibility(View.GONE);
							}
							mRelativeLayout.setVisibility(View.VISIBLE);
						} else {
							// Turning off hides the rows and the detail layout and cancels the
							// pending poll.
							mListView.setVisibility(View.GONE);
							mRelativeLayout.setVisibility(View.GONE);
							mHandler.removeCallbacks(mDelayRunnable);
						}
					}
				});
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(
				McldActivitySdcard.this, "button_apply"));
		mButtonApply.setOnClickListener(this);

		mTextViewStatus = (TextView) findViewById(MResource.getViewIdByName(
				McldActivitySdcard.this, "status"));
		mTextViewTotalSize = (TextView) findViewById(MResource
				.getViewIdByName(McldActivitySdcard.this, "content"));
		mTextViewUsedSize = (TextView) findViewById(MResource.getViewIdByName(
				McldActivitySdcard.this, "size"));
		mRelativeLayout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(McldActivitySdcard.this, "relative"));
		mListView = (McldListView) findViewById(MResource.getViewIdByName(
				McldActivitySdcard.this, "button_group"));
		mAdapter = new Adapter(McldActivitySdcard.this, mList);
		mListView.setAdapter(mAdapter);
		// This dialog is closed by the first get reply through isDismissPro.
		displayProgressDialog();
		mHandler.post(mDelayRunnable);
	}

	/**
	 * Ids 2 and 3 equal the action values stored in the list rows. The row buttons pass them to
	 * createConfirmDialog, and positive() receives them back.
	 */
	private static final int DIALOG_ID_START = 1;
	private static final int DIALOG_ID_REPAIR = 2;
	private static final int DIALOG_ID_FORMAT = 3;
	private static final int DIALOG_ID_UNINSTALL = 4;

	@Override
	public void onDestroy() { // 关闭定时刷新
		// The get handler also stops rescheduling once isFinishing() is true.
		mHandler.removeCallbacks(mDelayRunnable);
		super.onDestroy();
	}

	/**
	 * RESET_FORMAT is the id of the reboot prompt raised after a repair or format succeeds.
	 */
	private static final int RESET_FORMAT = 5;
	private static final int RESET_REPAIR = 6;
	private static final int SET_SDCARD_WAHT = 7;

	@Override
	public void positive(int id) {
		switch (id) {

		case DIALOG_ID_START:
			break;
		case DIALOG_ID_REPAIR:
			displayProgressDialog();
			setSdcardinfo("repair");
			break;
		case DIALOG_ID_FORMAT:
			displayProgressDialog();
			setSdcardinfo("format");
			break;
		case DIALOG_ID_UNINSTALL:
			break;
		case RESET_FORMAT:
			reset();
			break;
		case RESET_REPAIR:
			reset();
			break;
		case SET_SDCARD_WAHT:
			break;
		default:
			break;
		}
	}

	@Override
	public void negative(int id) {
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			if (ret_sd_get == null) {
				showToast(getString(MResource.getStringIdByName(
						McldActivitySdcard.this,
						"mcs_connection_is_interrupted")));
				return;
			}
			displayProgressDialog();
			setSdcardinfo(null);
		}
	}

	/**
	 * The reply arrives in mAgentRebootHandler, which closes this dialog.
	 */
	private void reset() {
		displayProgressDialog();
		mcld_ctx_reboot ctx_reboot = new mcld_ctx_reboot();
		ctx_reboot.sn = mSerialNumber;
		ctx_reboot.handler = mAgentRebootHandler;
		// The local agent is flagged with mIsLocalDev before each call, just as the get and set
		// paths do.
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.reboot(ctx_reboot);
		} else {
			mApp.mAgent.reboot(ctx_reboot);
		}
	}

	/**
	 * One list row: key is the label, value is the button text, and action is the dialog id the
	 * button opens.
	 */
	private class SdCardMode {
		private String key;
		private String value;
		private int action;

		public SdCardMode() {
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}
	}

	/**
	 * Holds the same list object as mList, so clearing and refilling mList and then calling
	 * notifyDataSetChanged is enough to update the rows.
	 */
	class Adapter extends BaseAdapter {

		private Context context;

		private LayoutInflater layoutInflater;
		private List<SdCardMode> list;

		public Adapter(Context context, List<SdCardMode> list) {
			this.context = context;
			layoutInflater = LayoutInflater
					.from(McldActivitySdcard.this.getApplication());
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SdCardMode mSdcard = list.get(position);
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context,
					"listview_item_button"), null);
			TextView key = (TextView) convertView.findViewById(MResource
					.getViewIdByName(context, "textview_name"));
			Button btn = (Button) convertView.findViewById((MResource
					.getViewIdByName(context, "button1")));
			key.setText(mSdcard.getKey());
			btn.setText(mSdcard.getValue());
			btn.setTextColor(MResource.getColorIdByNamecolor(mApp, "black"));
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Actions 2 and 3 open a confirm dialog with that same id, worded for a disk
					// when mDeviceInfo is "box". Confirming calls positive(2) or positive(3).
					switch (mSdcard.getAction()) {
					case 2:
						if ("box".equals(mDeviceInfo)) {
							createConfirmDialog(2, getString(MResource
									.getStringIdByName(context,
											"mcs_repair_disk_prompt")),
									McldActivitySdcard.this);
						} else {
							createConfirmDialog(2, getString(MResource
									.getStringIdByName(context,
											"mcs_repair_prompt")),
									McldActivitySdcard.this);
						}
						break;
					case 3:
						if ("box".equals(mDeviceInfo)) {
							createConfirmDialog(3, getString(MResource
									.getStringIdByName(context,
											"mcs_format_disk_prompt")),
									McldActivitySdcard.this);
						} else {
							createConfirmDialog(3, getString(MResource
									.getStringIdByName(context,
											"mcs_format_prompt")),
									McldActivitySdcard.this);
						}
						break;
					case 4:
						break;
					default:
						break;
					}
				}
			});
			return convertView;
		}
	}

	private McldListView mListView;
	/**
	 * A null result means the reboot was accepted. The app then goes back to
	 * FragmentManageActivity and clears the activities above it, including this one.
	 */
	Handler mAgentRebootHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_reboot ret_reboot = (mcld_ret_reboot) msg.obj;
			if (ret_reboot.result == null) {
				Intent mIntent = new Intent();
				mIntent.setClass(McldActivitySdcard.this,
						FragmentManageActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			} else {
				MLog.e("ret_reboot return " + ret_reboot.result);
				showToast(ErrorUtils.getError(McldActivitySdcard.this,
						ret_reboot.result));
			}
		}
	};

	/**
	 * Reply to a repair or format request. On success it asks whether to reboot now (RESET_FORMAT)
	 * or later.
	 */
	Handler mAgentRestoreHandler = new Handler() {
		@SuppressWarnings("static-access")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_sd_set ret_sd_set = (mcld_ret_sd_set) msg.obj;
			if (ret_sd_set.result == null) {
				createConfirmDialog(RESET_FORMAT, getString(MResource
						.getStringIdByName(McldActivitySdcard.this,
								"mcs_prompt")), getString(MResource
						.getStringIdByName(McldActivitySdcard.this,
								"mcs_sdcard_reset")), getString(MResource
						.getStringIdByName(McldActivitySdcard.this,
								"mcs_reset_now")), getString(MResource
						.getStringIdByName(McldActivitySdcard.this,
								"mcs_reset_later")),
						McldActivitySdcard.this);
			} else {
				MLog.e("ret_sd_set return " + ret_sd_set.result);
				showToast(ErrorUtils.getError(McldActivitySdcard.this,
						ret_sd_set.result));
			}
		}
	};
	private List<SdCardMode> mList = new ArrayList<SdCardMode>();
	private Handler mHandler = new Handler();

	/**
	 * On failure it polls at once, so the status text and rows are refreshed without waiting up to
	 * 3000 ms.
	 */
	Handler mAgentSdcardSetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_sd_set ret_sd_set = (mcld_ret_sd_set) msg.obj;
			if (ret_sd_set.result == null) {
				showToast(true, MResource.getStringValueByName(
						McldActivitySdcard.this, "mcs_set_successfully"));
			} else {
				showToast(ErrorUtils.getError(McldActivitySdcard.this,
						ret_sd_set.result));
				mHandler.post(mDelayRunnable);
			}
		}
	};

	/**
	 * A null hander means a plain enable set; "repair" or "format" becomes the ctrl_type, and the
	 * reply goes to the restore handler. enable comes from the user's switch choice if there is
	 * one, else from the device's last reply. With neither, the request is dropped and the dialog
	 * closed. Example: switch untouched and last reply enable=1 gives enable=1.
	 */
	private void setSdcardinfo(String hander) {
		mcld_ctx_sd_set ctx_sd_set = new mcld_ctx_sd_set();
		ctx_sd_set.sn = mSerialNumber;
		if (hander == null) {
			ctx_sd_set.handler = mAgentSdcardSetHandler;
		} else {
			ctx_sd_set.handler = mAgentRestoreHandler;
		}
		ctx_sd_set.ctrl_type = hander;
		if (isApply != null) {
			ctx_sd_set.enable = isApply ? 1 : 0;
		} else if (ret_sd_get != null) {
			ctx_sd_set.enable = ret_sd_get.enable;
		} else {
			dismissProgressDialog();
			showToast(getString(MResource.getStringIdByName(
					McldActivitySdcard.this,
					"mcs_connection_is_interrupted")));
			return;
		}
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.sd_set(ctx_sd_set);
		} else {
			mApp.mAgent.sd_set(ctx_sd_set);
		}
		displayProgressDialog();
	}

	/**
	 * Counts non-null replies. Only the first one (count 0) sets the switch from the device.
	 */
	private Integer mGetInfoCounts = 0;
	private Boolean mIsBox = false;
	/**
	 * One request object, reused by every poll; mDelayRunnable refills sn and handler each time.
	 */
	private mcld_ctx_sd_get ctx_sd_get = new mcld_ctx_sd_get();
	/**
	 * Stays null until the user touches the switch.
	 */
	private Boolean isApply; // 开关状态
	private boolean isDismissPro = true; // 在oncreate进来时为true,关闭进度条

	Handler mAgentSDcardGetHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared on the first reply, so later polls never close a dialog opened by a set or
			// reboot request.
			if (isDismissPro) {
				isDismissPro = false;
				dismissProgressDialog();
			}

			// Removing before posting keeps exactly one pending poll, even after extra immediate
			// posts from the switch or a failed set.
			if (!isFinishing()) {
				mHandler.removeCallbacks(mDelayRunnable);
				mHandler.postDelayed(mDelayRunnable, 3000); // 每3000毫秒请求一次本接口更新
			}
			// Rows are rebuilt from scratch on every reply.
			mList.clear();
			ret_sd_get = (mcld_ret_sd_get) msg.obj;
			String status = "";
			// An empty reply leaves no rows and hides the list. ret_sd_get stays null, so apply
			// and the switch show the interrupted toast until a reply arrives.
			if (ret_sd_get == null) {
				MLog.e("get sd failed");
				mAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.GONE);
			} else {
				status = ret_sd_get.status;

				mTextViewStatus.setText(status);
				mTextViewTotalSize.setText(ret_sd_get.capacity + "MB");

				mTextViewUsedSize.setText(ret_sd_get.usage + "MB");
				// "mount" (any case) offers format, and "readonly" or "ro" offers repair and
				// format. "repairing" and "formating" only change the text and offer no row.
				// "empty" picks the disk or card text by mIsBox. Any other status keeps the raw
				// text set above.
				if ("mount".equalsIgnoreCase(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_mounted")));
					SdCardMode sd2 = new SdCardMode();
					sd2.setKey(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_format_input")));
					sd2.setValue(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_format")));
					sd2.setAction(DIALOG_ID_FORMAT);
					mList.add(sd2);
				} else if ("readonly".equals(status) || "ro".equals(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_readonly")));
					SdCardMode sd = new SdCardMode();
					sd.setKey(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_repair")));
					sd.setValue(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_repair")));
					sd.setAction(DIALOG_ID_REPAIR);
					mList.add(sd);
					SdCardMode sd2 = new SdCardMode();
					sd2.setKey(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_format_input")));
					sd2.setValue(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_format")));
					sd2.setAction(DIALOG_ID_FORMAT);
					mList.add(sd2);

				} else if ("repairing".equals(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_sdcard_repairing")));
				} else if ("formating".equals(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_sdcard_formating")));
				} else if ("empty".equalsIgnoreCase(status)) {
					if (mIsBox == true) {
						mTextViewStatus.setText(getString(MResource
								.getStringIdByName(McldActivitySdcard.this,
										"mcs_no_hard_disk")));
					} else {
						mTextViewStatus.setText(getString(MResource
								.getStringIdByName(McldActivitySdcard.this,
										"mcs_no_sdcard")));
					}
				}
				// Example: first reply enable=1 with the switch untouched turns the switch on and
				// shows the views. enable=0 turns it off and hides them whatever isApply holds.
				if (mGetInfoCounts == 0) {
					if (ret_sd_get.enable == 1) {
						if (isApply == null || isApply) {
							mSwitcherButtonEnable.setChecked(true);
							mListView.setVisibility(View.VISIBLE);
							mRelativeLayout.setVisibility(View.VISIBLE);
						}
					} else {
						mSwitcherButtonEnable.setChecked(false);
						mListView.setVisibility(View.GONE);
						mRelativeLayout.setVisibility(View.GONE);
					}
				}
				mGetInfoCounts++;
				// Rows show only if there are some and the user has not switched off. Example:
				// "repairing" gives zero rows, so the list is hidden.
				if (mList.size() > 0) {
					if (isApply == null || isApply) {
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					mListView.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				// The height is recomputed after every rebuild because the row count changes
				// between replies (0, 1 or 2).
				setListViewHeightBasedOnChildren(mListView);
				mListView.setBackgroundResource(MResource.getDrawableIdByName(
						McldActivitySdcard.this, "listview_round"));
			}
		}
	};
	private Boolean mStyleLux = false;
	private Boolean mStyleSereneViewer = false;
	private Boolean mStyleVimtag = false;
	/**
	 * Sends a single status request; the next one is scheduled only by the get handler's reply.
	 */
	final Runnable mDelayRunnable = new Runnable() {
		public void run() {
			ctx_sd_get.sn = mSerialNumber;
			ctx_sd_get.handler = mAgentSDcardGetHandler;
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.sd_get(ctx_sd_get);
			} else {
				mApp.mAgent.sd_get(ctx_sd_get);
			}

		}
	};

}
