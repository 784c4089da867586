/*
 * On each touch-down, sets the list selector that matches the touched row's position, so the
 * pressed highlight is rounded at the list's top, bottom, both or neither. The event always
 * continues to ListView's normal interception afterwards.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenletro.util.MResource;

/**
 * 按位置切换圆角选择器的listview
 * */

public class MipcaListView extends ListView {

	public MipcaListView(Context context) {
		super(context);
	}

	public MipcaListView(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int itemnum = pointToPosition(x, y);
			
			// pointToPosition returns INVALID_POSITION between or below rows; the selector is then
			// not changed.
			if (itemnum == AdapterView.INVALID_POSITION)
				break;
			else {
				// Example: with a count of 3, row 0 uses the top drawable, row 2 the bottom one
				// and row 1 the center one; with a count of 1, row 0 uses the fully rounded one.
				if (itemnum == 0) {
					if (itemnum == (getAdapter().getCount() - 1)) {
						setSelector(MResource.getDrawableIdByName(getContext(), "listview_round"));
					} else {
						setSelector(MResource.getDrawableIdByName(getContext(), "listview_top_round"));
					}
				} else if (itemnum == (getAdapter().getCount() - 1)) {
					setSelector(MResource.getDrawableIdByName(getContext(), "listview_bottom_round"));
				} else {
					setSelector(MResource.getDrawableIdByName(getContext(), "listview_center_round"));
				}
			}
			
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}
}
