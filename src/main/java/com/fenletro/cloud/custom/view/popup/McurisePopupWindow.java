/*
 * Maps the camera settings in a mcld_ret_cam_get onto sliders, a radio group and a flip flag. It
 * maps them back into a mcld_ctx_cam_set whenever the user lets go of a slider, picks a mode or
 * taps flip. All requests leave through the two listeners. The cruise list mPoints is only read
 * here, by the point taps and renewView, so whoever fills it has to call renewView to update the
 * buttons.
 */
package com.fenletro.cloud.custom.view.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The live view's camera settings: brightness, contrast, saturation and sharpness sliders, the
 * day/night mode and the flip, each change sent at once as a cam_set; a reset to the defaults; the
 * picture ratio; and the cruise points. A tap on a free point stores the camera's position there,
 * a tap on a stored point turns the camera to it, and in delete mode a tap removes it.
 */
public class McurisePopupWindow extends PopupWindow {
	public static final int POINT_COUNT = 4;

	public interface OnCamSettingsClickListener {
		void onRatioClick();

		void onCamSettingsClick(mcld_ctx_cam_set ctx_cam_set);

		void onCloseClick();

		void onCamResettingsClick(mcld_ctx_cam_set cam_set);
	}

	public interface OnCurisePopupWindowClickListener {
		void onPopupWindowItemClick(int index, String type);

		void onGetCuriseClick(List<Integer> points);
	}

	/**
	 * button[i] stands for cruise point i + 1, so points are numbered 1 to POINT_COUNT.
	 */
	public Button[] button = new Button[POINT_COUNT];
	public Button button_delete;
	public boolean mShowing;

	private final Activity mActivity;
	/**
	 * The same list object goes to onGetCuriseClick, so the listener can fill it.
	 */
	private final List<Integer> mPoints = new ArrayList<Integer>();
	private final SeekBar mBrightness;
	private final SeekBar mContrast;
	private final SeekBar mSaturation;
	private final SeekBar mSharpness;
	private final RadioGroup mDayNight;
	private final Button mFlip;
	private int mFlipValue;
	private int mFlickerFreq;
	private boolean mDeleting;
	/**
	 * This is true only during initData, so control changes made there are not sent back.
	 */
	private boolean mLoading;
	private OnCamSettingsClickListener mCamSettingsListener;
	private OnCurisePopupWindowClickListener mCuriseListener;

	public McurisePopupWindow(Activity activity, mcld_ret_cam_get ret, String sn, String firmwareVersion) {
		super(LayoutInflater.from(activity).inflate(MResource.getLayoutIdByName(activity, "popup_cam_settings"), null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mActivity = activity;
		View view = getContentView();
		mBrightness = (SeekBar) find(view, "seekbar_brightness");
		mContrast = (SeekBar) find(view, "seekbar_contrast");
		mSaturation = (SeekBar) find(view, "seekbar_saturation");
		mSharpness = (SeekBar) find(view, "seekbar_sharpness");
		mDayNight = (RadioGroup) find(view, "radiogroup_day_night");
		mFlip = (Button) find(view, "button_flip");
		button_delete = (Button) find(view, "button_point_delete");
		for (int i = 0; i < POINT_COUNT; i++) {
			final int index = i + 1;
			button[i] = (Button) find(view, "button_point_" + index);
			button[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCuriseListener != null) {
						// Example: with point 2 stored and delete mode off, tapping button 2
						// reports (2, "call"). A free point reports "store" in either mode.
						mCuriseListener.onPopupWindowItemClick(index,
								!mPoints.contains(index) ? "store" : mDeleting ? "delete" : "call");
					}
				}
			});
		}
		button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete mode shows as the button's selected state. It stays on until the button
				// is tapped again or renewView finds no points.
				mDeleting = !mDeleting;
				button_delete.setSelected(mDeleting);
			}
		});
		// Sliders send only when a drag ends, so one move makes one request.
		SeekBar.OnSeekBarChangeListener sliders = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				send();
			}
		};
		mBrightness.setOnSeekBarChangeListener(sliders);
		mContrast.setOnSeekBarChangeListener(sliders);
		mSaturation.setOnSeekBarChangeListener(sliders);
		mSharpness.setOnSeekBarChangeListener(sliders);
		mDayNight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				send();
			}
		});
		mFlip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between 0 and 1; a camera value other than 0 becomes 0 on the first tap.
				mFlipValue = mFlipValue == 0 ? 1 : 0;
				send();
			}
		});
		find(view, "button_ratio").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamSettingsListener != null) {
					mCamSettingsListener.onRatioClick();
				}
			}
		});
		find(view, "button_reset").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamSettingsListener != null) {
					// Only the request is built here; the controls keep their values until
					// initData gets the camera's new state.
					mcld_ctx_cam_set defaults = new mcld_ctx_cam_set();
					defaults.day_night = "auto";
					defaults.contrast = 0x20;
					defaults.color_saturation = 0x10;
					defaults.sharpness = 4;
					// Flicker frequency has no control here, so the value from initData goes into
					// every request, in send as well.
					defaults.flicker_freq = mFlickerFreq;
					mCamSettingsListener.onCamResettingsClick(defaults);
				}
			}
		});
		find(view, "button_close").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamSettingsListener != null) {
					mCamSettingsListener.onCloseClick();
				}
			}
		});
		initData(ret);
	}

	private View find(View view, String name) {
		return view.findViewById(MResource.getViewIdByName(mActivity, name));
	}

	public void setOnCamSettingsClickListener(OnCamSettingsClickListener listener) {
		mCamSettingsListener = listener;
	}

	public void setOnCurisePopupWindowClickListener(OnCurisePopupWindowClickListener listener) {
		mCuriseListener = listener;
		// Hands the new listener the live point list at once, for it to fill.
		listener.onGetCuriseClick(mPoints);
	}

	/** Shows the camera's settings as the device gave them, without sending anything. */
	public void initData(mcld_ret_cam_get ret) {
		mLoading = true;
		mBrightness.setMax(6);
		// Brightness -6 to 6 becomes steps 0 to 6: 2 gives step 4, which send turns back into 4 *
		// 2 - 6 = 2.
		mBrightness.setProgress((ret.brightness + 6) / 2);
		mContrast.setMax(3);
		// Contrast is kept in steps of 0x10: 0x20 gives step 2, and send turns step 2 back into
		// 0x20.
		mContrast.setProgress(ret.contrast / 0x10);
		mSaturation.setMax(0x1f);
		mSaturation.setProgress(ret.color_saturation);
		mSharpness.setMax(7);
		mSharpness.setProgress(ret.sharpness);
		mFlipValue = ret.flip;
		mFlickerFreq = ret.flicker_freq;
		// Any day_night other than night or day, null included, selects auto. The check fires the
		// group's listener, which mLoading silences.
		String name = "night".equalsIgnoreCase(ret.day_night) ? "radio_night" : "day".equalsIgnoreCase(ret.day_night) ? "radio_day" : "radio_auto";
		mDayNight.check(MResource.getViewIdByName(mActivity, name));
		mLoading = false;
	}

	/** Shows which cruise points are stored. */
	public void renewView() {
		for (int i = 0; i < POINT_COUNT; i++) {
			button[i].setBackgroundResource(MResource.getDrawableIdByName(mActivity,
					mPoints.contains(i + 1) ? "shutter_focus" : "shutter_normal"));
		}
		button_delete.setVisibility(mPoints.isEmpty() ? View.GONE : View.VISIBLE);
		if (mPoints.isEmpty()) {
			// With no points left, delete mode is dropped, since its button is now hidden.
			mDeleting = false;
		}
	}

	private void send() {
		if (mLoading || mCamSettingsListener == null) {
			return;
		}
		mcld_ctx_cam_set set = new mcld_ctx_cam_set();
		set.brightness = mBrightness.getProgress() * 2 - 6;
		set.contrast = mContrast.getProgress() * 0x10;
		set.color_saturation = mSaturation.getProgress();
		set.sharpness = mSharpness.getProgress();
		set.flip = mFlipValue;
		set.flicker_freq = mFlickerFreq;
		int checked = mDayNight.getCheckedRadioButtonId();
		// An empty group, with id -1, falls through to auto.
		set.day_night = checked == MResource.getViewIdByName(mActivity, "radio_night") ? "night"
				: checked == MResource.getViewIdByName(mActivity, "radio_day") ? "day" : "auto";
		mCamSettingsListener.onCamSettingsClick(set);
	}

	@Override
	public void dismiss() {
		// Clears the public mShowing flag whichever way the window is dismissed.
		mShowing = false;
		super.dismiss();
	}
}
