/*
 * Runs the camera preview on a SurfaceView and, while scanning is on, feeds frames one at a time
 * to the subclass's processData. startSpot opens the camera on first use and arms a one-shot
 * preview callback. Each frame that yields no text re-arms it, while a hit clears mSpotting and
 * reports to the delegate on the main thread. The preview starts only once the camera is open and
 * the surface exists, whichever happens second. stopCamera releases the camera, so a later
 * startSpot opens it again.
 */
package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

/**
 * A code scanner: the camera's preview under a scan frame. Between startSpot and stopSpot, each
 * preview frame is handed to processData, and the first text read goes to the delegate (which
 * calls startSpot again to read another). A camera that can't be opened is reported to the
 * delegate.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

	public interface Delegate {
		void onScanQRCodeSuccess(String result);

		void onScanQRCodeOpenCameraError();
	}

	public ScanBoxView mScanBoxView;
	protected Delegate mDelegate;
	private final SurfaceView mPreview;
	/**
	 * Bound to the main looper so the delegate hears results on the UI thread, whichever thread
	 * delivered the frame.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Camera mCamera;
	private boolean mSurfaceReady;
	/**
	 * Read in onPreviewFrame and written by the control methods; volatile so a change made on one
	 * thread is seen on another.
	 */
	private volatile boolean mSpotting;

	public QRCodeView(Context context) {
		this(context, null);
	}

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreview = new SurfaceView(context);
		mPreview.getHolder().addCallback(this);
		addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScanBoxView = new ScanBoxView(context);
		mScanBoxView.setVisibility(INVISIBLE);
		addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Reads text from a frame of the preview (NV21), or returns null. */
	protected abstract String processData(byte[] data, int width, int height);

	public void setResultHandler(Delegate delegate) {
		mDelegate = delegate;
	}

	public void showScanRect() {
		mScanBoxView.setVisibility(VISIBLE);
	}

	public void startSpot() {
		mSpotting = true;
		// Camera.open returns null when there is no back-facing camera and throws when the camera
		// can't be opened; both cases end with the error callback and no frame callback armed.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				mCamera = null;
			}
			if (mCamera == null) {
				if (mDelegate != null) {
					mDelegate.onScanQRCodeOpenCameraError();
				}
				return;
			}
			// Does nothing if the surface isn't ready yet; surfaceCreated then starts the preview.
			startPreview();
		}
		// A one-shot callback delivers a single frame, so every decode attempt has to re-arm it.
		mCamera.setOneShotPreviewCallback(this);
	}

	public void stopSpot() {
		mSpotting = false;
		if (mCamera != null) {
			// Disarms the pending frame; a frame already in flight is still dropped by the
			// mSpotting check in onPreviewFrame.
			mCamera.setOneShotPreviewCallback(null);
		}
	}

	public void stopCamera() {
		stopSpot();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		if (mCamera != null && mSurfaceReady) {
			try {
				mCamera.setPreviewDisplay(mPreview.getHolder());
				mCamera.startPreview();
			} catch (Exception e) {
				if (mDelegate != null) {
					mDelegate.onScanQRCodeOpenCameraError();
				}
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!mSpotting || data == null || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		final String result = processData(data, size.width, size.height);
		if (result == null) {
			// No text in this frame, so ask for the next one.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		// Cleared before posting, so later frames are ignored until startSpot is called again.
		mSpotting = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDelegate != null) {
					mDelegate.onScanQRCodeSuccess(result);
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only blocks startPreview; when a new surface is created, surfaceCreated starts the
		// preview again.
		mSurfaceReady = false;
	}
}
