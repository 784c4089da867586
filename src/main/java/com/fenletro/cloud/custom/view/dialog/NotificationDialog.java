package com.fenletro.cloud.custom.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog holding the caller's view, in the given style. A width or height of 0 keeps the
 * window's own size for that side.
 */
public class NotificationDialog extends Dialog {

	public NotificationDialog(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Only positive sizes apply, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) also leave the
		// style's size. Sizes are in pixels.
		if (width > 0) {
			params.width = width;
		}
		if (height > 0) {
			params.height = height;
		}
		getWindow().setAttributes(params);
	}
}
