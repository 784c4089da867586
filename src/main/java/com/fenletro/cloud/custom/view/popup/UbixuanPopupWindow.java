/*
 * Shows the purifier's mode and fan speed from a mcld_ret_ubx_get and sends each user change as a
 * mcld_ctx_ubx_set through one listener. A radio button's place in its group picks its mode name
 * from MODES, and fan steps 0 to 7 stand for speeds 0.1 to 0.8. initData raises mLoading so that
 * checking a button while loading sends nothing.
 */
package com.fenletro.cloud.custom.view.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.util.MResource;

/**
 * The air purifier settings of the live view: the blowing direction (dir_0, left, right, hor,
 * dir_1) and the fan speed (0.1 to 0.8), each change sent at once.
 */
public class UbixuanPopupWindow extends PopupWindow {
	/**
	 * The n-th radio button in the group stands for MODES[n], both when sending and when loading,
	 * so their order must match.
	 */
	static final String[] MODES = { "dir_0", "left", "right", "hor", "dir_1" };

	public interface OnUbxCamSettingsClickListener {
		void onCancelClick();

		void onPurifyModeClick(mcld_ctx_ubx_set ubxSet);

		void onFanClick(mcld_ctx_ubx_set ubxSet);
	}

	public boolean mShowing;

	private final Activity mActivity;
	private final RadioGroup mModes;
	private final SeekBar mFan;
	private boolean mLoading;
	private OnUbxCamSettingsClickListener mListener;

	public UbixuanPopupWindow(Activity activity, mcld_ret_ubx_get ret, String sn, String firmwareVersion) {
		super(LayoutInflater.from(activity).inflate(MResource.getLayoutIdByName(activity, "popup_ubx_settings"), null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mActivity = activity;
		View view = getContentView();
		mModes = (RadioGroup) view.findViewById(MResource.getViewIdByName(activity, "radiogroup_mode"));
		mFan = (SeekBar) view.findViewById(MResource.getViewIdByName(activity, "seekbar_fan"));
		// Eight steps, one per tenth of fan speed.
		mFan.setMax(7);
		mModes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId -1 means the group was cleared, which gives no mode to send.
				if (!mLoading && mListener != null && checkedId != -1) {
					mcld_ctx_ubx_set set = new mcld_ctx_ubx_set();
					set.mode = MODES[group.indexOfChild(group.findViewById(checkedId))];
					mListener.onPurifyModeClick(set);
				}
			}
		});
		mFan.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// This is called only when a drag ends, never by setProgress, so initData needs no
				// guard here.
				if (mListener != null) {
					mcld_ctx_ubx_set set = new mcld_ctx_ubx_set();
					// Example: step 4 sends "0.5" and step 7 sends "0.8".
					set.wind_speed = "0." + (seekBar.getProgress() + 1);
					mListener.onFanClick(set);
				}
			}
		});
		view.findViewById(MResource.getViewIdByName(activity, "button_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancelClick();
				}
			}
		});
		initData(ret);
	}

	public void setOnUbxCamSettingsClickListener(OnUbxCamSettingsClickListener listener) {
		mListener = listener;
	}

	/** Shows the mode and fan speed that the device has, without sending anything. */
	public void initData(mcld_ret_ubx_get ret) {
		mLoading = true;
		for (int i = 0; i < MODES.length; i++) {
			if (MODES[i].equals(ret.mode)) {
				// A mode not in MODES checks nothing and leaves the earlier choice.
				mModes.check(mModes.getChildAt(i).getId());
			}
		}
		try {
			// "0.5" gives 5 tenths and so step 4.
			mFan.setProgress(Math.round(Float.parseFloat(ret.wind_speed) * 10) - 1);
		} catch (RuntimeException e) {
			mFan.setProgress(0);
		}
		mLoading = false;
	}

	@Override
	public void dismiss() {
		mShowing = false;
		super.dismiss();
	}
}
