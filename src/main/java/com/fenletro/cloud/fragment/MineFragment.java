/*
 * Builds the personal "mine" screen: it inflates a layout looked up by name, binds its rows and
 * makes each row open an activity. The login-dependent parts are redrawn by checkLoginState, which
 * runs from onResume and whenever the fragment is shown again. That method reads mApp.isLogin, the
 * "pd_faq" preference, the developer-option singleton and the server flags f_ticket and f_log.
 * Logout takes two steps: confirming the dialog posts an "exitLoginRecycle" event, and an
 * "exit_handle" event later resets the views and tells the host with onArticleSelected(0). The
 * host activity must implement OnHeadlineSelectedListener, and the EventBus registration made in
 * onCreateView is released in onDestroy.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallGetServer;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.LocalDevlistActivity;
import com.fenletro.cloud.activity.McldActivityFaq;
import com.fenletro.cloud.activity.McldActivityMyLocalDownload;
import com.fenletro.cloud.activity.McldActivityMyOrder;
import com.fenletro.cloud.activity.McldActivityOption;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityTroubleShooting;
import com.fenletro.cloud.activity.McldActivityUserFeedback;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog.OnSweetClickListener;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 个人
 */
public class MineFragment extends DialogFragment {

	/**
	 * A new instance is made on each showExitDialog call; the dialog callbacks dismiss through
	 * this field, so it must be set before they fire.
	 */
	private DialogUtil dialogUtil;

	private View mBaseView;
	private Context mContext;
	public McldApp mApp = null;
	/**
	 * mRelativeLayoutLogin and mLayoutLogin are both looked up with the id "layout_login" in
	 * findView.
	 */
	private RelativeLayout mRelativeLayoutLogin, mLayoutLogin,
			mLayoutLocalDevice, mLayoutFaq, mLayoutExit, mLocalDownload,
			mLayoutSetting, mLayoutFeedback, mLayoutMyOrder,
			mLayoutTroubleShooting;
	private TextView mUserName;
	private ImageView mVimtagIcon;

	private boolean isLogin = false;

	// 定义一个常量
	private final static int SIGIN_REQ_CODE = 9;

	private String mSn, mMine;

	// 定义一个接口
	public interface OnHeadlineSelectedListener {
		public void onArticleSelected(int position);
	}

	// 声明一个监听者
	OnHeadlineSelectedListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mApp = (McldApp) mContext.getApplicationContext();
		mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext,
				"fragment_mine"), null);

		// findView must run before init, because init attaches listeners to the fields findView
		// assigns.
		findView();
		init();
		EventBus.getDefault().register(this);
		return mBaseView;
	}

	private void init() {

		mLayoutLocalDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),LocalDevlistActivity.class);
				intent.putExtra("mine", true);
				startActivity(intent);

			}
		});

		mRelativeLayoutLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						McldActivitySignIn.class);
				intent.putExtra("mine", true);
				// The sign-in result is not read in onActivityResult; the new login state is
				// picked up when onResume calls checkLoginState on return.
				startActivityForResult(intent, SIGIN_REQ_CODE);
			}
		});

		mLayoutFaq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), McldActivityFaq.class);
				startActivity(intent);

			}
		});
		mLayoutSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						McldActivityOption.class);
				// The option screen receives the user name as it stands in the application object
				// right now.
				intent.putExtra("username", mApp.userName);
				startActivity(intent);
			}
		});
		mLocalDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						McldActivityMyLocalDownload.class);
				startActivity(intent);
			}
		});
		mLayoutFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						McldActivityUserFeedback.class);
				startActivity(intent);
			}
		});
		
		mLayoutTroubleShooting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						McldActivityTroubleShooting.class);
				startActivity(intent);
				

			}
		});
		mLayoutMyOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						McldActivityMyOrder.class);
				startActivity(intent);
			}
		});
	}

	private void findView() {

		mRelativeLayoutLogin = (RelativeLayout) mBaseView
				.findViewById(MResource.getViewIdByName(mContext,
						"layout_login"));
		mLayoutLogin = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "layout_login"));
		mUserName = (TextView) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "txt_login"));
		mVimtagIcon = (ImageView) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "vimtag_icon"));
		mLayoutExit = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "layout_exit"));
		mLayoutLocalDevice = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "layout_local_device"));
		mLayoutFaq = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "layout_help"));
		mLayoutSetting = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "rl_setting"));
		mLocalDownload = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "layout_local_download"));
		mLayoutFeedback = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "layout_feedback"));
		mLayoutMyOrder = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "layout_my_order"));
		// This only hides the row at creation, when both developer options are yes and f_ticket is
		// not 1. checkLoginState later applies its own rule and may show it again.
		if (DevelopOptionSingleton.getInstance().mAssignmentSign == Mboolean.yes
				&& DevelopOptionSingleton.getInstance().mUserFeedbackSwitch == Mboolean.yes) {
			if (McldCallGetServer.f_ticket != 1) {
				mLayoutFeedback.setVisibility(View.GONE);
			}
		}
		
		mLayoutTroubleShooting = (RelativeLayout) mBaseView.findViewById(MResource
				.getViewIdByName(mContext, "layout_trouble_shooting"));
		// The trouble-shooting row stays visible only when f_log is exactly 1; checkLoginState
		// applies the same rule again on every refresh.
		if (McldCallGetServer.f_log != 1) {
			mLayoutTroubleShooting.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Fragments switched with show/hide get no onResume, so the login state is also refreshed each
	 * time the fragment becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			checkLoginState();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkLoginState();

	}

	/**
	 * Logged in: the exit row gets its listener and is shown, the name is displayed and the login
	 * row stops being clickable, so tapping it no longer opens sign-in. Logged out: the exit, FAQ
	 * and order rows are hidden.
	 */
	public void checkLoginState() {
		if (mApp.isLogin) {
			mLayoutExit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showExitDialog();
				}
			});

			// FAQ and My Order are only shown again when the stored value equals "true" and FAQ is
			// currently GONE. If FAQ is already visible, neither row is changed.
			if (((String) SharedPrefsUtils.getParam(mContext, "pd_faq"))
					.equals("true")) {
				if (mLayoutFaq.getVisibility() == View.GONE) {
					mLayoutFaq.setVisibility(View.VISIBLE);
					mLayoutMyOrder.setVisibility(View.VISIBLE);
				}
			}

			mLayoutExit.setVisibility(View.VISIBLE);
			mUserName.setText(mApp.userName);
			mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(
					getActivity(), "vt_unlogin_icon"));
			mRelativeLayoutLogin.setClickable(false);
		} else {
			mLayoutExit.setVisibility(View.GONE);
			mUserName.setText(MResource.getStringValueByName(getActivity(),
					"mcs_click_login"));
			mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(
					getActivity(), "vt_login_icon"));
			mRelativeLayoutLogin.setClickable(true);
			mLayoutFaq.setVisibility(View.GONE);
			mLayoutMyOrder.setVisibility(View.GONE);
		}

		// Feedback is shown when both developer options are yes, or when f_ticket is 1. Example:
		// options yes/no with f_ticket 1 shows it; options yes/yes with f_ticket 0 also shows it,
		// even though findView hid it at creation.
		if ((DevelopOptionSingleton.getInstance().mAssignmentSign == Mboolean.yes
				&& DevelopOptionSingleton.getInstance().mUserFeedbackSwitch == Mboolean.yes)
				|| McldCallGetServer.f_ticket == 1) {
			mLayoutFeedback.setVisibility(View.VISIBLE);
		} else {
			mLayoutFeedback.setVisibility(View.GONE);
		}
		if (McldCallGetServer.f_log != 1) {
			mLayoutTroubleShooting.setVisibility(View.GONE);
		} else {
			mLayoutTroubleShooting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The cast fails fast, throwing a ClassCastException whose message names the activity, so a
	 * wrong host fails at attach time rather than at logout.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnHeadlineSelectedListener");
		}
	}

	/*
	 * 退出登录确认提示框
	 */
	public void showExitDialog() {
		// The first callback only dismisses the dialog; the second posts the logout event and then
		// dismisses it.
		dialogUtil = new DialogUtil(mContext);
		dialogUtil.displayWarningDialog(MResource.getStringValueByName(mContext,
				"mcs_prompt"), MResource.getStringValueByName(mContext,
				"mcs_prompt_exit"), MResource.getStringValueByName(mContext,
				"mcs_ok"), true, MResource.getStringValueByName(mContext,
				"mcs_cancel"), new OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				dialogUtil.dismissDialog();
			}
		}, new OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				exitLoginRecycle();
				dialogUtil.dismissDialog();
			}
		});
	}

	/*
	 * 清空资源
	 */
	public void exitLoginRecycle() {
		// No views change here; the screen is only reset when an "exit_handle" event arrives.
		EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
	}

	/**
	 * Mirrors the logged-out branch of checkLoginState but leaves the feedback and
	 * trouble-shooting rows alone. It also tells the host with position 0.
	 */
	@Subscriber(tag = "exit_handle")
	public void exit_handle(SubEvent event) {
		mLayoutExit.setVisibility(View.GONE);

		mUserName.setText(MResource.getStringValueByName(getActivity(),
				"mcs_click_login"));
		mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(
				getActivity(), "vt_login_icon"));
		mRelativeLayoutLogin.setClickable(true);
		mCallback.onArticleSelected(0); // Logout is 0

		mLayoutFaq.setVisibility(View.GONE);
		mLayoutMyOrder.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// Unregistering here balances the register call in onCreateView, so the bus stops
		// delivering events to a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
