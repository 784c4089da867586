/*
 * Shows a password dialog for the device picked in the local device list, signs in to that device
 * over the local network and then opens its detail or playback screen. The confirm button calls
 * Login, which passes a sign-in context to the shared agent held in FragmentManageActivity.
 * mLoginHandler gets the result and, on success, asks for device info. mAgentDevinfoHandler copies
 * that info into the app's local device list and starts the next activity. Cb is set in
 * onCreateView and must exist before any handler runs. Toasts and progress dialogs use either a
 * styled variant or the platform widgets, chosen by the mStyleVimtag resource flag.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.LocalDevlistActivity;
import com.fenletro.cloud.activity.McldActivityBoxInfo;
import com.fenletro.cloud.activity.McldActivityPlay;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.json.JSONObject;

public class VtDialogFragment extends DialogFragment {

	/**
	 * Durations in milliseconds. Only LENGTH_SHORT is used here, as the AppMsg duration in
	 * showToast; LENGTH_LONG_MAX equals Integer.MAX_VALUE.
	 */
	public static final int LENGTH_SHORT = 3000;  
	public static final int LENGTH_LONG = 5000; 
	public static final int LENGTH_LONG_MAX = 2147483647; 

	private Context mContext;

	private TextView mSerialNumberTextView;
	private EditText mPasswordTextEditView;

	private Button sureBtn, cancelBtn;
	private byte[] encryptPassws;
	private String passwd;
	/**
	 * The device being signed in to, read from the app's list in onCreateView. The handlers read
	 * its sn, type and localDevIp and set isLoginIn.
	 */
	public mcld_dev Cb = null;

	/**
	 * Holds the last DialogInterface passed to onCancel or onDismiss, and stays null until one of
	 * them runs. The cancel button and a successful device-info reply dismiss it when it is set.
	 */
	DialogInterface dialogInterface;
	DialogUtil dialogUtil;
	ProgressDialog mProgressDialog = null;

	private mcld_ret_dev_info_get ret_dev_info_get;

	private Toast toast;
	/**
	 * Static, so one AppMsg is shared by every instance; showToast cancels the previous one before
	 * it shows a new one.
	 */
	public static AppMsg appMsg;

	Boolean mStyleVimtag = false;

	/**
	 * Handles a login reply sent as a message. It acts only when getError finds no error and the
	 * JSON body is present, then stores the session id and sequence on the shared agent and opens
	 * the matching screen.
	 */
	Handler mHandlerCacsLoginAck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_send_msg msg_result = (mcld_ret_send_msg) msg.obj;

			String error = getError(msg_result);
			if (error == null) {
				JSONObject obj = (JSONObject) msg_result.obj;
				if (obj != null) {
					// 1. if login success, get session_id and seq.
					String str_sid = obj.optString("sid");
					Cb.isLoginIn = true;
					if (str_sid != null && str_sid.length() > 1) {
						// Drops a two-character prefix and parses the rest as hex, so "0x1f" gives
						// 31. A sid of length 1 or less leaves mSid unchanged.
						FragmentManageActivity.mAgent.mSid = Long.parseLong(str_sid.substring(2), 16);
					}
					FragmentManageActivity.mAgent.mSeq = obj.optInt("seq");
					if ("box".equalsIgnoreCase(Cb.type)) {
						startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", Cb.sn));
					} else {
						startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", Cb.sn)
								.putExtra("FirmwareVersion", getActivity().getIntent().getStringExtra("FirmwareVersion"))
								.putExtra("isLocalDevOperation", true)
								.putExtra("isLocalDevlistPlay", true));
					}
				}
			}
		}
	};

	/**
	 * Read from a static field when the fragment is constructed, so FragmentManageActivity.mApp
	 * must already be set by then.
	 */
	private McldApp mApp = FragmentManageActivity.mApp;
	private String type = null;
	private mcld_ctx_sign_in mCtx = null;
	/**
	 * Handle returned by dh_create in startDh; mHandlerCacsDhAck needs the same handle to derive
	 * the shared key.
	 */
	private int mDhMod = 0;
	/**
	 * Handles the reply to the key-exchange request. On an error it clears the "server"
	 * preference. On success it combines the peer's key_b2a with mDhMod to get the shared key, and
	 * parses lid as hex after its two-character prefix.
	 */
	Handler mHandlerCacsDhAck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_send_msg msg_result = (mcld_ret_send_msg) msg.obj;
			String error = getError(msg_result);
			/* dh handshake fail. */
			if (error != null) {
				SharedPrefsUtils.setParam(mContext, "server", "");
			} else {
				/* cacs_dh_req success. */
				JSONObject obj = (JSONObject) msg_result.obj;
				if (obj != null) {
					String key_b2a = obj.optString("key_b2a");
					MLog.i("key_b2a:" + key_b2a);
					String shareKey = FragmentManageActivity.mAgent.mMEncrypt.dh_get_share_key(mDhMod, key_b2a);
					FragmentManageActivity.mAgent.mShareKey = shareKey;
					String str_lid = obj.optString("lid");
					FragmentManageActivity.mAgent.mLid = Long.parseLong(str_lid.substring(2), 16);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mContext = getActivity();
		if (MResource.getStringValueByName(getActivity(), "mcs_style_vimtag", "false").equals("true")) {
			mStyleVimtag = true;
		}

		// The list must hold an entry at the position LocalDevlistActivity reports, or get throws.
		Cb = mApp.mLocalDevList.get(LocalDevlistActivity.getPosition());
		View view = inflater.inflate(MResource.getLayoutIdByName(getActivity(), "fragment_dialog_vt"), container, false);
		mSerialNumberTextView = (TextView) view.findViewById(MResource.getViewIdByName(getActivity(), "dialogfragment_dev_sn"));
		mSerialNumberTextView.setText(Cb.sn);
		mPasswordTextEditView = (EditText) view.findViewById(MResource.getViewIdByName(getActivity(), "dialogfragment_dev_pass"));
		// Restores the password typed before a configuration change; onSaveInstanceState saved it
		// under "input".
		if (savedInstanceState != null) {
			mPasswordTextEditView.setText(savedInstanceState.getCharSequence("input") == null ? "" : savedInstanceState
					.getCharSequence("input"));
		}
		sureBtn = (Button) view.findViewById(MResource.getViewIdByName(getActivity(), "fragmentdialog_button_sure"));
		sureBtn.setOnClickListener(sureBtnListener);
		cancelBtn = (Button) view.findViewById(MResource.getViewIdByName(getActivity(), "fragmentdialog_button_cancel"));
		cancelBtn.setOnClickListener(cancelBtnListener);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back and outside taps cannot close the dialog, so the cancel button is the only way to
		// leave it.
		this.setCancelable(false);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		dialogInterface = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialogInterface = dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the typed password under the key that onCreateView reads back.
		outState.putString("input", mPasswordTextEditView.getText().toString());
		super.onSaveInstanceState(outState);
	}

	public void showToast(String msg) {
		showToast(false, msg);
	}

	/**
	 * Does nothing if the activity is gone or finishing, or if msg is null or empty. It clears any
	 * current toast first, so only one is shown at a time. With the styled look, a good message
	 * uses the wizard color and any other message uses the alert color.
	 */
	public void showToast(boolean isGoodMsg, String msg) {
		if(getActivity()!=null && !getActivity().isFinishing()) {
			if (TextUtils.isEmpty(msg == null ? "" : msg)) {
				return;
			}
			dismissToast();
			if (mStyleVimtag) {
				int index = LENGTH_SHORT;
				if (appMsg != null) {
					appMsg.cancel();
					appMsg = null;
				}
				int color = MResource.getColorIdByNamecolor(mContext, "alert_vt");
				if(isGoodMsg) {
					color = MResource.getColorIdByNamecolor(mContext, "wizard_vt");
				}
				appMsg = AppMsg.makeText(getActivity(), msg, new AppMsg.Style(index, color));
				appMsg.show();
			} else {
				toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}else{
			MLog.e("The current Activity is destroyed");
		}
	}

	/**
	 * Cancels the current toast of the active style and clears its reference, so the next
	 * showToast builds a fresh one.
	 */
	public void dismissToast() {
		if(getActivity()!=null && !getActivity().isFinishing()) {
			if (mStyleVimtag) {
				if (appMsg != null) {
					appMsg.cancel();
				}
				appMsg = null;
			} else {
				if (toast != null) {
					toast.cancel();
				}
				toast = null;
			}
		}else{
			MLog.e("The current Activity is destroyed");
		}
	}

	/**
	 * Builds a sign-in context that uses the device serial as user and the device IP as server,
	 * and marks the agent as working on a local device. After the request is sent, the context and
	 * its id are stored in McldActivity's static fields as the current request.
	 */
	private void Login(String mUsername,String mPasswd,String mServer,
					   Handler mHandleLogin) {
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = mUsername;
		ctx.passwd = mPasswd;
		ctx.srv = mServer;
		if (mPasswd.equals("amdin")) {
			ctx.passwd = "admin";
		}
		ctx.handler = mHandleLogin;
		ctx.isLocal = true;
		FragmentManageActivity.mAgent.mIsLocalDev = true;
		FragmentManageActivity.mAgent.mSrv = mServer;
		MLog.e("Loging--->", "Local dialog");

		FragmentManageActivity.mAgent.sign_in(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	/**
	 * Wraps a message type and JSON text in a send context; the agent delivers the reply to
	 * handler.
	 */
	private void sendMsg(String msgType, String msgJson, Handler handler) {
		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		ctx.msg_type = msgType;
		ctx.msg_json = msgJson;
		ctx.handler = handler;

		FragmentManageActivity.mAgent.mIsLocalDev = true;
		FragmentManageActivity.mAgent.send_msg(ctx);
	}

	/**
	 * Returns null on success. A transport-level result takes precedence; otherwise the JSON
	 * "result" field, when non-empty, is passed through AgentUtils.err_adjust. When result is
	 * null, obj must be a JSONObject.
	 */
	private String getError(mcld_ret_send_msg msg_result) {
		String err_result = null;
		if (msg_result.result != null) {
			MLog.e("ret_send_msg return " + msg_result.result);
			err_result = msg_result.result;
		} else {
			String result = ((JSONObject) msg_result.obj).optString("result");
			if (result.length() > 0) {
				result = AgentUtils.err_adjust(result);
				err_result = result;
			}
		}
		return err_result;
	}

	/**
	 * Subclasses override handleMsg rather than handleMessage; the base handleMsg does nothing.
	 */
	class AgentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleMsg(msg);
		}

		public void handleMsg(Message msg) {
		}
	}

	Handler mHandleNetGet = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();

			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
			if (ret_net_get.result != null) {

				showToast(ErrorUtils.getError(getActivity(), ret_net_get.result));

			} else {
				for (int i = 0; i < ret_net_get.networks.length; i++) {
					if (ret_net_get.networks[i].token.equals("ra0")) {
						mcld_cls_network nw = ret_net_get.networks[i];
					}
				}
			}
		}
	};

	private boolean isOpenDialog = false;
	/**
	 * Handles the device-info reply. It always closes the progress dialog and clears isOpenDialog,
	 * so the confirm button works again.
	 */
	Handler mAgentDevinfoHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			isOpenDialog = false;
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;

			if (ret_dev_info_get.result == null) {
				if (dialogInterface != null) {
					dialogInterface.dismiss();
				}

				// Only empty lists are guarded; the fields are written into the entry at the
				// current list position.
				if (mApp.mLocalDevList.size() > 0) {
					mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).model = ret_dev_info_get.model;
					mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).ver = ret_dev_info_get.ver;
					mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).mfc = ret_dev_info_get.mfc;
					mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).logo = ret_dev_info_get.logo;

					mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).pixel = ret_dev_info_get.pixel;
					mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).spv_version = ret_dev_info_get.spvVersion;
					MLog.e("SPV", mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).spv_version);
					mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).hasexdev = ret_dev_info_get.hasexdev;
					mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).spv_version = ret_dev_info_get.spvVersion;

					// The device name is refreshed only for devices of type "ipc".
					if (Cb.type.equalsIgnoreCase("ipc")) {
						mApp.mLocalDevList.get(LocalDevlistActivity.getPosition()).name = ret_dev_info_get.name;
					}

					// Box devices open the box-info screen and all others open playback. Both
					// paths pass the firmware version and close this dialog.
					if ("box".equalsIgnoreCase(Cb.type)) {
						startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", Cb.sn)
								.putExtra("FirmwareVersion", ret_dev_info_get.ver).putExtra("isLocalDevOperation", true));
						dismiss();
					} else {
						startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", Cb.sn)
								.putExtra("FirmwareVersion", ret_dev_info_get.ver).putExtra("isLocalDevOperation", true));
						dismiss();
					}
				}
			} else {
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				showToast(ErrorUtils.getError(mContext, ret_dev_info_get.result));
			}
		}
	};

	/**
	 * Handles the sign-in reply. On failure it closes the progress dialog, shows the error and
	 * clears the password field. On success the progress dialog stays open while it saves the
	 * device IP under "server_local" and requests device info, whose reply goes to
	 * mAgentDevinfoHandler.
	 */
	Handler mLoginHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
			MLog.e("Local Dialog Login Result", ret.result);
			if (ret.result != null) {
				dismissProgressDialog();
				isOpenDialog = false;
				showToast(ErrorUtils.getError(mContext, ret.result));
				mPasswordTextEditView.setText("");
			} else {
				Cb.isLoginIn = true;
				SharedPrefsUtils.setParam(mContext, "server_local", Cb.localDevIp);

				mcld_ctx_dev_info_get ctx_dev_info = new mcld_ctx_dev_info_get();
				ctx_dev_info.sn = Cb.sn;
				ctx_dev_info.handler = mAgentDevinfoHandler;
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.dev_info_get(ctx_dev_info);
			}
		}
	};

	private byte[] passByte = null;

	/**
	 * isOpenDialog blocks a second sign-in while one is pending; only the login and device-info
	 * handlers reset it.
	 */
	private View.OnClickListener sureBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			MLog.e("DevIp-->" + Cb.localDevIp);
			passwd = mPasswordTextEditView.getText().toString().trim();
			// The text is trimmed first, so a password made only of spaces counts as blank.
			if (passwd.length() == 0 || passwd.equals("")) {
				showToast(MResource.getStringValueByName(mContext, "mcs_blank_password"));
			}else {
				if (!isOpenDialog) {
					displayProgressDialog(MResource.getStringValueByName(mContext,"mcs_request_send"),false);
					isOpenDialog = true;
					Login(Cb.sn, passwd, Cb.localDevIp, mLoginHandler);
				}
			}
		}
	};

	private View.OnClickListener cancelBtnListener = new View.OnClickListener() {

		// Closes this fragment, then any dialog recorded by onCancel or onDismiss.
		public void onClick(View v) {
			dismiss();
			if (dialogInterface != null) {
				dialogInterface.dismiss();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public interface OnDialogFragmentCallback {
		void onDialogFragmentCallback(String info);
	}

	/**
	 * Creates a key-exchange context from the prime and root 5 sent in the same message. It sends
	 * the local public key as key_a2b in cacs_dh_req, and mHandlerCacsDhAck handles the reply.
	 */
	private void startDh() {
		mDhMod = FragmentManageActivity.mAgent.mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
		String keyA2b = FragmentManageActivity.mAgent.mMEncrypt.dh_get_public_key(mDhMod);
		sendMsg(
						"cacs_dh_req",
						"{bnum_prime:'791658605174853458830696113306796803', "
								+ "root_num:'5' , key_a2b:'"
								+ keyA2b + "', tid:0}", mHandlerCacsDhAck);
	}

	public void displayProgressDialog(String msg) {
		displayProgressDialog(msg, true);
	}

	/**
	 * Reuses an existing dialog and only updates its message. flag sets outside-touch cancel for
	 * the styled dialog only when it is first created; the platform dialog never cancels on an
	 * outside touch. Both can be cancelled with back.
	 */
	public void displayProgressDialog(String msg, boolean flag) {
		if(getActivity()!=null && !getActivity().isFinishing()) {
			if (mStyleVimtag) {
				if (dialogUtil == null) {
					dialogUtil = new DialogUtil(mContext);
					dialogUtil.displayProgressDialog(msg);
					dialogUtil.getAlertDialog().setCanceledOnTouchOutside(flag);
					dialogUtil.getAlertDialog().setCancelable(true);
				} else {
					dialogUtil.displayProgressDialog(msg);
				}
			} else {
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, "", msg, true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(true);
				} else {
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
				}
			}
		}else{
			MLog.e("The current Activity is destroyed");
		}
	}

	/**
	 * Drops the reference after dismissing, so the next displayProgressDialog creates a new
	 * dialog.
	 */
	public void dismissProgressDialog() {
		if(getActivity()!=null && !getActivity().isFinishing()) {
			if (mStyleVimtag) {
				if (dialogUtil != null) {
					dialogUtil.dismissDialog();
				}
				dialogUtil = null;
			} else {
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				mProgressDialog = null;
			}
		}else{
			MLog.e("The current Activity is destroyed");
		}
	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the activities
	 * above it are closed instead of a new copy being stacked.
	 */
	public Intent createIntent(Class<?> cls) {
		return new Intent().setClass(mContext, cls)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	}

	/**
	 * Writes to McldActivity's static fields, so the value is shared across the whole app, not
	 * kept per fragment.
	 */
	public void setCurrentRequest(mcld_ctx ctx){
		McldActivity.mCurrentRequestCtx = ctx;
	}
	public void setRequestId(long id){
		McldActivity.mRequestId = id;
	}

}
