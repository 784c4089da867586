/*
 * A toggle switch drawn as one image that shows one of two bitmaps and starts in the checked
 * state. Each tap on the image flips the state through setChecked. That call swaps the bitmap and
 * reports the new value to an optional listener.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenletro.util.MResource;

public class SwitcherButton extends LinearLayout {

	private Context mContext;

	private Bitmap on;
	private Bitmap off;

	private ImageView imageView;

	/**
	 * Starts true, so a new switch shows the switcher bitmap.
	 */
	private boolean isChecked = true;
	private boolean isClick = false;

	private onCheckChangeListener listener;

	public interface onCheckChangeListener {
		public void OnChanged(SwitcherButton v, boolean ischecked);
	}

	public SwitcherButton(Context context) {
		this(context, null);
	}

	public SwitcherButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public void setupView() {
		mContext = getContext();
		on = BitmapFactory.decodeResource(getResources(), MResource.getDrawableIdByName(mContext, "switcher"));
		off = BitmapFactory.decodeResource(getResources(), MResource.getDrawableIdByName(mContext, "switcher1"));
		imageView = new ImageView(mContext);

		// Runs in the constructor, before any listener can be registered, so building the switch
		// never fires OnChanged.
		setChecked(isChecked);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChecked(!isChecked);
			}

		});

		addView(imageView);
	}

	public void setOnCheckChangeListener(onCheckChangeListener l) {
		this.listener = l;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		// Notifies on every call, even when the value is unchanged and when the call comes from
		// code rather than a tap.
		isChecked = checked;
		imageView.setImageBitmap(isChecked ? on : off);
		if (listener != null) {
			listener.OnChanged(this, isChecked);
		}
	}
}
