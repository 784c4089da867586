/*
 * Draws the rgba/32 frames of one chosen channel, scaled onto a SurfaceView, on the thread that
 * calls writeSample. start picks the channel and stop clears it, both under the lock that
 * writeSample holds. The holder's callbacks track whether the surface can be locked for drawing.
 */
package com.fenletro.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Draws the rgba/32 frames that Mec hands over on a SurfaceView, scaled to the surface. Only the
 * frames of the channel that start named are drawn.
 */
public class MScreen implements SurfaceHolder.Callback {

	public interface Callback {
		void onScreenSizeChange();
	}

	SurfaceHolder mSurfaceHolder;
	Callback mCallback;
	Bitmap mBitmap = null;
	int mChlId = 0;
	boolean mSurfaceReady = false;

	public MScreen(SurfaceView svDisplay, Callback callback) {
		mCallback = callback;
		mSurfaceHolder = svDisplay.getHolder();
		mSurfaceHolder.addCallback(this);
	}

	public synchronized int start(int chlId, String params) {
		mChlId = chlId;
		return 0;
	}

	/**
	 * Clears only when the named channel is the current one, so stopping an older channel leaves a
	 * newer one running.
	 */
	public synchronized void stop(int chlId) {
		if (mChlId == chlId) {
			mChlId = 0;
		}
	}

	public synchronized void writeSample(int chlId, byte[] data, int width, int height) {
		if (chlId != mChlId || data == null || width <= 0 || height <= 0 || data.length < width * height * 4) {
			return;
		}
		// The bitmap is kept while the frame size stays the same.
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// ARGB_8888 keeps its bytes in R, G, B, A order, so the rgba bytes are copied as they are;
		// the wrap limits the copy to one frame.
		mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, width * height * 4));
		// With no surface, the frame is only kept in the bitmap.
		if (!mSurfaceReady) {
			return;
		}
		Canvas canvas = mSurfaceHolder.lockCanvas();
		// lockCanvas can return null, and that frame is then not drawn.
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			// A null source rectangle takes the whole bitmap, which is stretched over the canvas
			// without keeping its aspect ratio.
			canvas.drawBitmap(mBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mCallback.onScreenSizeChange();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}
}
