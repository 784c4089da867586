package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

/**
 * The intro's background: the drawable of the current page, with the next one blended over it
 * as far as the swipe has gone (mDegree from 0 to 1).
 */
public class BackGroundImage extends ImageView {
	private List<Drawable> mDrawableLists;
	private int mPosition;
	private float mDegree;

	public BackGroundImage(Context context) {
		super(context);
	}

	public BackGroundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmDrawableLists(List<Drawable> drawables) {
		mDrawableLists = drawables;
		invalidate();
	}

	/**
	 * Setting position or degree doesn't redraw; the view shows them at its next draw.
	 */
	public void setmPosition(int position) {
		mPosition = position;
	}

	public void setmDegree(float degree) {
		mDegree = degree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawableLists == null || mDrawableLists.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		// Modulo wraps the last page into the first. The current page is opaque and the next is
		// drawn at 255 * degree; degree 0.5 gives 127.
		draw(canvas, mDrawableLists.get(mPosition % mDrawableLists.size()), 255);
		draw(canvas, mDrawableLists.get((mPosition + 1) % mDrawableLists.size()), (int) (255 * mDegree));
	}

	private void draw(Canvas canvas, Drawable drawable, int alpha) {
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.setAlpha(alpha);
		drawable.draw(canvas);
	}
}
