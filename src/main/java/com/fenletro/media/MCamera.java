/*
 * Drives android.hardware.Camera to deliver preview frames to a Callback, and can also show them
 * on a SurfaceView. start parses JSON options and moves from STATE_INIT to STATE_START;
 * startPreview then opens the chosen camera, sets orientation and preview size, and moves to
 * STATE_PREVIEW. With display enabled, opening waits for surfaceCreated, and surfaceDestroyed
 * drops back to STATE_START so that a new surface restarts preview. Frames arrive in one reused
 * buffer, which onPreviewFrame hands to the callback and then returns to the camera.
 */
package com.fenletro.media;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenletro.util.MLog;

import java.io.IOException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class MCamera implements Camera.PreviewCallback, SurfaceHolder.Callback {
	
	/**
	 * Angles in degrees used by getRotation: FRONT and BACK when CameraInfo cannot be read below
	 * API 9, and FRONT_HTC replacing the front sensor orientation on HTC devices.
	 */
	static final int DEFAULT_DEGREE_FRONT = 0;
	static final int DEFAULT_DEGREE_FRONT_HTC = 270;
	static final int DEFAULT_DEGREE_BACK = 90;
	
	/**
	 * INIT is stopped, START is configured with the camera closed, and PREVIEW is camera open and
	 * streaming.
	 */
	static final int STATE_INIT = 0;
	static final int STATE_START = 1;
	static final int STATE_PREVIEW = 2;
	
	SurfaceHolder mSurfaceHolder = null;
	boolean mEnableDisplay = false;
	
	Callback mCallback = null;
	int mCameraCounts = 0;
	/**
	 * Filled by scanning CameraInfo; both start at 0, and when several cameras share a facing the
	 * last index wins.
	 */
	int mCameraIdFront = 0;
	int mCameraIdBack = 0;
	int mCameraId = 0;
	Camera mCamera = null;
	/**
	 * Quarter turns from 0 to 3 computed by getRotation; also passed to the callback with each
	 * frame.
	 */
	int mRotation = 0;
	/**
	 * Requested size, defaulting to 320 by 320; mPreivewWidth and mPreivewHeight hold the size
	 * actually picked from the camera's list.
	 */
	int mWidth = 0;
	int mHeight = 0;
	int mPreivewWidth = 0;
	int mPreivewHeight = 0;
	byte[] mPreviewBuf = null;
	
	boolean mSurfaceReady = false;
	int mState = 0;
	JSONObject mJsonObjParam = null;
	Activity mActivity = null;
	
	public MCamera (SurfaceView svDisplay, boolean enableDisplay) {
		mEnableDisplay = enableDisplay;
		if (mEnableDisplay) {
			mSurfaceHolder = svDisplay.getHolder();
			mSurfaceHolder.addCallback(this);
			// Push buffers are needed for camera preview on old Android versions and are ignored
			// on newer ones.
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		// getNumberOfCameras and CameraInfo exist only from API level 9.
		if (Build.VERSION.SDK_INT >= 9) {
			mCameraCounts = Camera.getNumberOfCameras();
			for (int i = 0; i < mCameraCounts; i++) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mCameraIdFront = i;
				} else {
					mCameraIdBack = i;
				}
			}
		}
	}
	
	/**
	 * Restarts if already running. On bad JSON it returns -1 with mState at INIT, and it returns 0
	 * even when startPreview is deferred for the surface or fails.
	 */
	public int start(Activity activity, Callback callback, String pParam) {
		mCallback = callback;
		MLog.i("create:" + pParam);
		if (mState > STATE_INIT) {
			stop();
		}
		
		mActivity = activity;
		
		try {
			mJsonObjParam = new JSONObject(pParam);
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		
		mState = STATE_START;
		startPreview();
		return 0;
	}
	
	public int stop() {
		MLog.i("destroy");
		if (mState != STATE_INIT) {
			stopPreview();
			mActivity = null;
			mState = STATE_INIT;
		}
		return 0;
	}
	
	/**
	 * method and params are not read; while previewing, the camera is reopened so that rotation
	 * and size are computed again.
	 */
	public int ctrl(String method,String params) {
		if (mState == STATE_PREVIEW) {
			stopPreview();
			startPreview();
		}
		return 0;
	}
	
	int startPreview() {
		MLog.i("startPreview");
		// With display on, the camera is not opened until surfaceCreated calls back; mState stays
		// START.
		if (mEnableDisplay && !mSurfaceReady) {
			return 0;
		}
		
		if (Build.VERSION.SDK_INT >= 9) {
			// optInt gives 0 for a missing key, so the back camera is the default.
			if (mJsonObjParam.optInt("front") == 1) {
				mCameraId = mCameraIdFront;
			} else {
				mCameraId = mCameraIdBack;
			}
			mCamera = Camera.open(mCameraId);
		} else {
			mCamera = Camera.open();
			if (mCamera == null) {
				MLog.e("fail when Camera.open");
				return -1;
			}
			if (mJsonObjParam.optInt("front") == 1) {
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.set("camera-id", "2");
				mCamera.setParameters(parameters);
			}
		}
		
		if (mCamera == null) {
			MLog.e("fail when Camera.open");
			return -1;
		}
		mRotation = getRotation();
		// setDisplayOrientation takes degrees, so quarter turns are multiplied by 90.
		mCamera.setDisplayOrientation(mRotation*90);
		
		mWidth = mJsonObjParam.optInt("width") > 0 ? mJsonObjParam.optInt("width") : 320;
		mHeight = mJsonObjParam.optInt("height") > 0 ? mJsonObjParam.optInt("height") : 320;
		int dstWidth = mWidth;
		int dstHeight = mHeight;
		int dstArea = 0;
		// With a quarter-turn rotation the sensor frame is sideways to the request, so the target
		// is swapped; for example, 640x480 at rotation 1 is matched as 480x640.
		if (mRotation == 1 || mRotation == 3) {
			dstWidth = mHeight;
			dstHeight = mWidth;
		}
		
		// pick the smallest supported size covering the target, else the largest one
		Camera.Parameters parameters = mCamera.getParameters();
		// The value is a comma-separated list such as 640x480,352x288; tokens without an 'x' are
		// skipped.
		String preview_size_values = parameters.get("preview-size-values");
		StringTokenizer st = new StringTokenizer(preview_size_values, ",");
		int maxWidth = 0;
		int maxHeight = 0;
		int maxArea = 0;
		while (st.hasMoreElements()) {
			String word = st.nextToken();
			int offset = word.indexOf('x');
			if (offset != -1) {
				int width = Integer.parseInt(word.substring(0,offset));
				int height = Integer.parseInt(word.substring(offset+1));
				int area = width*height;
				// Example: target 320x320 with sizes 640x480, 352x288 and 320x240. Only 640x480
				// covers both sides, so it is picked; had none covered, the largest-area size
				// would be used.
				if (width >= dstWidth && height >= dstHeight) {
					if (dstArea == 0 || area < dstArea) {
						mPreivewWidth = width;
						mPreivewHeight = height;
						dstArea = area;
					}
				}
				if (area > maxArea) {
					maxWidth = width;
					maxHeight = height;
					maxArea = area;
				}
			}
		}
		if (mPreivewWidth == 0 || mPreivewHeight == 0) {
			mPreivewWidth = maxWidth;
			mPreivewHeight = maxHeight;
		}
		
		parameters.setPreviewSize(mPreivewWidth, mPreivewHeight);
		MLog.i("mPreivewWidth = " + mPreivewWidth + ", mPreivewHeight = " + mPreivewHeight);
		mCamera.setParameters(parameters);
		
		// Sized as width*height*3/2 bytes, the size of a 4:2:0 frame such as the default NV21
		// format; 320x240 gives 115200.
		mPreviewBuf = new byte[mPreivewWidth*mPreivewHeight*3/2];
		// Only one buffer is queued, so frames arriving while the callback runs are dropped until
		// onPreviewFrame queues it again.
		mCamera.addCallbackBuffer(mPreviewBuf);
        mCamera.setPreviewCallbackWithBuffer(this);
		
		if (mEnableDisplay) {
			try {
				// A failure here is only printed, and preview still starts.
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		mCamera.startPreview();
		mState = STATE_PREVIEW;
	
		return 0;
	}
	/**
	 * Releases the camera but leaves mState at START, so surfaceCreated or ctrl can reopen it;
	 * does nothing unless previewing.
	 */
	int stopPreview() {
		MLog.i("stopPreview");
		if (mState == STATE_PREVIEW) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mState = STATE_START;
		}
		return 0;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		MLog.i("surfaceCreated");
		// Completes a start that was deferred because the surface did not exist yet.
		mSurfaceReady = true;
		if (mState == STATE_START) {
			startPreview();
		}
	}

	/**
	 * The camera is stopped before the surface goes away; mState returns to START so the next
	 * surfaceCreated reopens it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		MLog.i("surfaceDestroyed");
		if (mState == STATE_PREVIEW) {
			stopPreview();
		}
		mSurfaceReady = false;
	}
	
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames after stop, or in any array other than the queued buffer, are ignored.
		if (mState != STATE_PREVIEW || data != mPreviewBuf) {
			return;
		}
		
		if (mCallback != null) {
			mCallback.onCameraFrame(data, mPreivewWidth, mPreivewHeight, mRotation);
		}
        // The buffer is queued again only after the callback returns, so the callback must copy
        // any data it keeps.
        mCamera.addCallbackBuffer(data);
    }

	/**
	 * Returns the camera-to-display rotation in quarter turns. Example: a back camera with sensor
	 * orientation 90 and a display at ROTATION_90 gives (90-90+360)%360=0, so 0. A front camera at
	 * 270 with the display at 0 gives 270, mirrored to (360-270)%360=90, so 1.
	 */
	int getRotation() {
	    int rotation = 0;
	    if (mActivity != null) {
	    	rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
	    }
	    int degrees = 0;
	    switch (rotation) {
	        case Surface.ROTATION_0: degrees = 0; break; 
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
	    }
	
	    int result = 0;
	    if (Build.VERSION.SDK_INT >= 9) {
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(mCameraId, info);
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        	result = (info.orientation + degrees) % 360;
	        	if (Build.MANUFACTURER.equalsIgnoreCase("htc")) {
	        		result = (degrees + DEFAULT_DEGREE_FRONT_HTC) % 360;
	        	}
                result = (360 - result) % 360;  // compensate the mirror
	        } else  {  // back-facing
	            result = (info.orientation - degrees + 360) % 360;
	        }
	    } else {
	    	if (mJsonObjParam.optInt("front") == 1) {
		    	result = (degrees + DEFAULT_DEGREE_FRONT) % 360;
                result = (360 - result) % 360;  // compensate the mirror
	    	} else {
		        result = (DEFAULT_DEGREE_BACK - degrees + 360) % 360;  // default is portrait
	    	}
	    }
	    int resultRotation = 0;
	    // Maps degrees to quarter turns; any other value leaves 0.
	    switch (result) {
	        case 0: resultRotation = 0; break;
	        case 90: resultRotation = 1; break;
	        case 180: resultRotation = 2; break;
	        case 270: resultRotation = 3; break;
	    }
	    return resultRotation;
	}
	
	/**
	 * Receives each frame with the chosen preview size and the rotation in quarter turns; data is
	 * the shared preview buffer.
	 */
	interface Callback {
		void onCameraFrame(byte[] data, int width, int height, int rotate);
	}
}
