/*
 * Hosts a camera preview surface, a video display surface and a status label inside a
 * LinearLayout, and wires them to a Mec core plus camera, microphone, screen or GL renderer, and
 * speaker helpers. Callers call create first, then channelCreate for each channel; each channel's
 * JSON src list decides whether it publishes local capture or plays remote media. Camera and mic
 * frames go through onCameraFrame and onMicFrame into mMec.write on the publish channel. Decoded
 * packs come back through onMecPack to the renderer or screen and to the speaker. channelCreate
 * refuses a second publish or play channel while one is recorded in mPublishChlId or mPlayChlId,
 * and destroy tears all channels down.
 */
package com.fenletro.media;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaEngine extends LinearLayout
	    implements Mec.Callback, MCamera.Callback, MMic.Callback, MScreen.Callback, MRender.Callback {
	
	/**
	 * Receives each Mec event, forwarded by onMecEvent with the channel id rewritten to the local
	 * channel's id; the returned int is ignored.
	 */
	public interface Callback {		
		public int onMediaEngineEvent(MediaEngineEvent evt);
	}
	
	SurfaceView 		mSurfaceViewCapture = null;
	SurfaceView			mSurfaceViewDisplay = null;
	GLSurfaceView       mGLSurfaceViewDisplay = null;
	TextView			mTextViewStatus = null;
	Context				mContext = null;
	/**
	 * "fit" (case-insensitive) makes the canvas follow the surface's aspect ratio; any other
	 * non-null value sends explicit width and height instead.
	 */
	String              mPosition = "fit";
	
	Mec                 mMec = null;
	
	MCamera				mMcamera = null;
	MMic                mMmic = null;
	MScreen             mMscreen = null;
	MRender				mMrender = null;
	MSpeaker            mMspeaker = null;
	
	/**
	 * Per-channel state built from the channelCreate params: which local devices it drives and
	 * whether it publishes or plays.
	 */
	class Channel {
		int mMecChlId;
		JSONObject mJsonObjParams = null;
		
		boolean mEnableCamera = false;
		boolean mEnableMic = false;
		boolean mEnableDisplay = false;
		boolean mEnableSpeaker = false;
		
		boolean mNeedPublish = false;
		boolean mNeedPlay= false;
		
		JSONObject mJsonObjCamParams = null;
		
		String mParams;
		
		/**
		 * Classifies each entry of the "src" array by its url and sets the enable and need flags
		 * from it. The checks read the outer mPublishChlId and mPlayChlId, so a second publisher
		 * or player is already logged here.
		 */
		Channel (Activity activity, String params) {
			mParams = new String(params);
			
			try {
				mJsonObjParams = new JSONObject(params);
				
				JSONArray jsonArraySrc = mJsonObjParams.optJSONArray("src");
				if (jsonArraySrc != null) {
					for (int i=0; i<jsonArraySrc.length(); i++) {
						boolean urlIsData = false, urlIsMic = false, urlIsCam = false;
						
						String url = jsonArraySrc.getJSONObject(i).optString("url");
						if (url == null || url.length() == 0) {
							urlIsData = true;
						} else {
							if (url.startsWith("data://")) {
								urlIsData = true;
							}
							if (url.startsWith("mic://")) {
								urlIsMic = true;
								mEnableMic = true;
							}
							if (url.startsWith("cam://")) {
								urlIsCam = true;
								mEnableCamera = true;
							}
						}
						
						if (urlIsData || urlIsMic || urlIsCam) {
							if (mPublishChlId > 0) {
								MLog.e("Logic error");
							} else {
								mNeedPublish = true;
							}
						} else {
							mEnableDisplay = true;
							mEnableSpeaker = true;
							
							if (mPlayChlId > 0) {
								MLog.e("Logic error");
							} else {
								mNeedPlay = true;
							}
						}
					}
				}
				
				if (mEnableMic) {
					JSONArray jsonArraySrcNew = new JSONArray();
					JSONObject jsonObjSrc = new JSONObject("{url:'data://'}");
					jsonArraySrcNew.put(0, jsonObjSrc);
					mJsonObjParams.put("src", jsonArraySrcNew);
				}
			} catch (JSONException e) {
				MLog.e("Invalid prams");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Keyed by the Mec channel id returned from mMec.chlCreate, which is also the id handed back
	 * to callers.
	 */
	HashMap<Integer, Channel> mMapChannel = new HashMap<Integer, Channel>();
	
	/**
	 * Zero means no publish or play channel; each is set by channelCreate and cleared by
	 * chl__destroy or channelDestroy.
	 */
	int mPublishChlId = 0;
	int mPlayChlId = 0;
	
	Callback   mCallBack = null;
	
	public MediaEngine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    public MediaEngine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaEngine(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Chooses GL or plain display, builds the view tree and creates the helper objects; it must
     * run before create, which uses mMec and mContext.
     */
    private int init(Context context) {
    	mContext = context;
    	
    	// GL display needs API level 8 or later, and is turned off again on the emulator models
    	// "sdk" and "google_sdk".
    	if (Build.VERSION.SDK_INT >= 8) {
    		mEnableGl = true;
    	}
    	if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
    		mEnableGl = false;
    	}
    	
    	RelativeLayout cont = new RelativeLayout(context);
    	cont.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    	this.addView(cont, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	
    	// The capture surface fills the container but stays invisible; tapping it switches camera
    	// via mClickListenerCapture.
    	mSurfaceViewCapture = new SurfaceView(context);
    	RelativeLayout.LayoutParams paramCapture = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	paramCapture.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	cont.addView(mSurfaceViewCapture, paramCapture);
    	mSurfaceViewCapture.setOnClickListener(mClickListenerCapture);
    	mSurfaceViewCapture.setVisibility(View.INVISIBLE);
    	
    	RelativeLayout.LayoutParams paramDisplay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	paramDisplay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
    	paramDisplay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
    	// Only one display surface exists: GLSurfaceView with MRender, or SurfaceView with
    	// MScreen; later code chooses between mMrender and mMscreen by mEnableGl.
    	if (mEnableGl) {
    		mGLSurfaceViewDisplay = new GLSurfaceView(context);
    		cont.addView(mGLSurfaceViewDisplay, paramDisplay);
    	} else {
    		mSurfaceViewDisplay = new SurfaceView(context);
    		cont.addView(mSurfaceViewDisplay, paramDisplay);
    	}

    	mTextViewStatus = new TextView(context);
    	RelativeLayout.LayoutParams paramStatus = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	paramStatus.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
    	cont.addView(mTextViewStatus, paramStatus);

    	mMec = new Mec();
    	if (mEnableGl) {
    		mMrender = new MRender(mGLSurfaceViewDisplay, this);
        	mGLSurfaceViewDisplay.setRenderer(mMrender);
        	// Frames are drawn only on requestRender, which onMecPack calls after each video
        	// sample.
        	mGLSurfaceViewDisplay.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    	} else {
    		mMscreen = new MScreen(mSurfaceViewDisplay, this);
    	}
    	mMcamera = new MCamera(mSurfaceViewCapture, true);
    	mMmic = new MMic();
    	mMspeaker = new MSpeaker();
    	
    	return 0;
    }
	
    /**
     * Builds the container and canvas JSON from the device model, package name and display size,
     * and returns mMec.create's result unchanged; a zero result is logged as failure.
     */
    public int create(String params, String pPosition) {
    	int surfaceWidth = 320;
    	int surfaceHeight = 240;
    	
    	// Only the plain SurfaceView is measured, so in GL mode, or before layout, the canvas
    	// stays 320x240.
    	if (mSurfaceViewDisplay != null && mSurfaceViewDisplay.getWidth() > 0) {
 			surfaceWidth = mSurfaceViewDisplay.getWidth();
    	} 
    	if (mSurfaceViewDisplay != null && mSurfaceViewDisplay.getHeight() > 0) {
    		surfaceHeight = mSurfaceViewDisplay.getHeight();
    	}
    	
    	mPosition = pPosition;
    	
    	String jsonParams = null;
    	// A non-fit position sends explicit width and height, e.g. width:320,height:240.
    	if (mPosition != null && !mPosition.equalsIgnoreCase("fit")) {
    		jsonParams = "{container:{charset:'utf-8',platform:'"
        		  + Build.MANUFACTURER + Build.MODEL
        		  + "',"
        		  + "url:'" + mContext.getPackageName() + "'"
        		  + "},"
        		  + "canvas:{"
        		  + "type:'"
        		  + (mEnableGl ? "yuv/420p" : "rgba/32")
        		  + "',"
        		  + "width:"
	      		  + surfaceWidth
	      		  + ","
        		  + "height:"
	      		  + surfaceHeight
	      		  + ","
	      		  + (mEnableGl ? "vertical_reverse:1," : "")
	      		  + "padding:{align:8}"
        		  + "}"
        		  + "}";
    	} else {
    		// Fit mode sends the ratio as a float; with the 320x240 defaults that is 320f/240f =
    		// 1.3333334. GL mode asks for yuv/420p with vertical_reverse:1, plain mode for
    		// rgba/32.
    		jsonParams = "{container:{charset:'utf-8',platform:'"
          		  + Build.MANUFACTURER + Build.MODEL
          		  + "',"
          		  + "url:'" + mContext.getPackageName() + "'"
          		  + "},"
          		  + "canvas:{"
          		  + "type:'"
          		  + (mEnableGl ? "yuv/420p" : "rgba/32")
          		  + "',"
          		  + (mEnableGl ? "vertical_reverse:1," : "")
          		  + "aspect_tatio:"
          		  + (float)surfaceWidth/(float)surfaceHeight
          		  + ","
          		  + "padding:{align:8}"
          		  + "}"
          		  + "}";
    	}
    	
    	int ret = mMec.create(this, jsonParams, params);
    	if (ret == 0) {
    		MLog.e("fail when mMec.create");
    	}
    	
    	return ret;
    }
    
    /**
     * Destroys every channel, clears the map, stops the status timer for good, then destroys the
     * Mec core; returns 0.
     */
    public int destroy() {
    	Iterator<Map.Entry<Integer, Channel>> iter = mMapChannel.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Channel> entry = iter.next();
			Channel chl = entry.getValue();
			chl__destroy(chl);
		}
		mMapChannel.clear();
		
		// Leaving mTimerStatusRefresh null also stops channelCreate from scheduling status refresh
		// again.
		if (mTimerStatusRefresh != null) {
			mTimerStatusRefresh.cancel();
			mTimerStatusRefresh = null;
			
			MLog.i("mTimerStatusRefresh destroy");
		}
		
		mMec.destroy();
		
    	return 0;
    }
    
    public void addCallback(Callback callBack) {
    	mCallBack = callBack;
    }
    
    /**
     * Toggled between 0 and 1 by each tap on the capture surface.
     */
    int mCameraFront = 0;
    
    /**
     * Returns the new Mec channel id, or -1 on a repeated publish or play, on chlCreate failure,
     * or when an enabled device fails to start. The channel enters mMapChannel only after every
     * enabled device starts.
     */
    public int channelCreate(Activity activity, String params) {
    	MLog.i("channelCreate:" + params);
    	
    	Channel chl = new Channel(activity, params);
    	
    	if (chl.mNeedPublish && mPublishChlId > 0) {
    		MLog.e("repeat publish");
    		return -1;
    	}
    	if (chl.mNeedPlay && mPlayChlId > 0) {
    		MLog.e("repeat play");
    		return -1;
    	}
    	
    	// The params sent to Mec are the possibly rewritten mJsonObjParams, not the raw string.
    	chl.mMecChlId = mMec.chlCreate(chl.mJsonObjParams.toString());
    	if (chl.mMecChlId <= 0) {
    		MLog.e("fail when mMec.chlCreate");
    		return -1;
    	}
    	
    	// Set before the camera and mic start so their first frames already find a publish channel
    	// in onCameraFrame and onMicFrame.
    	if (chl.mNeedPublish) {
    		mPublishChlId = chl.mMecChlId;
    		MLog.i("mPublishChlId:" + mPublishChlId);
    	}
    	
    	// Camera params come from mJsonObjCamParams, passing null when it is unset.
    	if (chl.mEnableCamera) {
    		if (mMcamera.start(activity, this, chl.mJsonObjCamParams != null ? chl.mJsonObjCamParams.toString() : null) != 0) {
    			MLog.e("fail when mMcamera.start");
    			return -1;
    		}
    	}
    	
    	if (chl.mEnableMic) {
    		if (mMmic.start(this, params) != 0) {
    			MLog.e("fail when mMmic.start");
    			return -1;
    		}
    	}
    	
    	// Only the plain SurfaceView path needs per-channel start; the GL renderer receives
    	// samples directly in onMecPack.
    	if (chl.mEnableDisplay) {    	
    		if (!mEnableGl) {
    			if (mMscreen.start(chl.mMecChlId, params) != 0) {
            		MLog.e("fail when mMscreen.start");
        			return -1;        		
        		}
    		}
    		mPlayChlId = chl.mMecChlId;

    		// Replaces any previous refresh task with one posting to mHandlerStatusRefresh every
    		// second after a one-second delay.
    		if (mTimerStatusRefresh != null) {
    			if (mTimerTaskStatusRefresh != null) {
        			mTimerTaskStatusRefresh.cancel();
        			mTimerTaskStatusRefresh = null;
    			}
    			mTimerTaskStatusRefresh = new TimerTask() {
    				@Override
    				public void run() {
	    				Message msg = mHandlerStatusRefresh.obtainMessage();
	    				mHandlerStatusRefresh.sendMessage(msg);
    				}
    			};
        		mTimerStatusRefresh.schedule(mTimerTaskStatusRefresh, 1000, 1000);

        		MLog.i("mTimerStatusRefresh create");
    		}
    	}
    	
    	if (chl.mEnableSpeaker) {
    		if (mMspeaker.start(params) != 0) {
    			MLog.e("fail when mMspeaker.start");
    			return -1;
    		}
    	}
    	
    	mMapChannel.put(chl.mMecChlId, chl);
    	
    	return chl.mMecChlId;
    }
    
    
    /**
     * Stops each device the channel enabled, releases its Mec channel and clears the publish or
     * play id it held; it does not touch mMapChannel.
     */
    private int chl__destroy(Channel chl) {
    	if (chl.mEnableCamera) {
    		mMcamera.stop();
    	}
    	if (chl.mEnableMic) {
    		mMmic.stop();
    	}
    	if (chl.mEnableDisplay) {
    		if (!mEnableGl) {
    			mMscreen.stop(chl.mMecChlId);
    		}
    	}
    	if (chl.mEnableSpeaker) {
    		mMspeaker.stop();
    	}
    	// An id of zero, as set by onMecEvent on "close", skips mMec.chlDestroy.
    	if (chl.mMecChlId > 0) {
    		mMec.chlDestroy(chl.mMecChlId);    		
    	}	
    	if (chl.mNeedPublish) {
    		mPublishChlId = 0;
    	}
    	if (chl.mNeedPlay) {
    		mPlayChlId = 0;
    	}
    	
    	return 0;
    }
    
    /**
     * Returns -1 for an unknown id, otherwise tears the channel down and removes it from the map,
     * returning 0.
     */
    public int channelDestroy(int chl_id) {
    	Channel chl = mMapChannel.get(chl_id);
    	MLog.i("chl_destroy:" + chl_id);
    	
    	if (chl == null) {
    		MLog.i("invalid chl_id:" + chl_id);
    		return -1;
    	}
    	
    	// Destroying the play channel also cancels the status refresh task, though the Timer
    	// itself survives for later channels.
    	if (chl_id == mPlayChlId) {
    		mPlayChlId = 0;
    		
    		if (mTimerTaskStatusRefresh != null) {
    			mTimerTaskStatusRefresh.cancel();
    			mTimerTaskStatusRefresh = null;
    		}
    		
    		MLog.i("mTimerStatusRefresh destroy");
    	}
    	
    	chl__destroy(chl);
    	
    	mMapChannel.remove(chl_id);
		
    	return 0;
    }
    
    /**
     * Passes method and params to each device the channel enabled, then returns Mec's reply; an
     * unknown id returns null.
     */
    public  MediaEngineEvent channelCtrl(int chl_id, String method, String params) {
    	Channel chl = mMapChannel.get(chl_id);
    	MLog.i("channelCtrl:" + chl_id);
    	
    	if (chl == null) {
    		MLog.i("invalid chl_id:" + chl_id);
    		return null;
    	}
    	
    	if (chl.mEnableCamera) {
    		mMcamera.ctrl(method, params);
    	}
    	if (chl.mEnableMic) {
    		mMmic.ctrl(method, params);
    	}
    	if (chl.mEnableDisplay) {
    		if (mEnableGl) {
    			mMrender.ctrl(method, params);
    		}
    	}
    	
    	return mMec.ctrl(chl.mMecChlId, method, params);
    }
    
    //
    // Mec.Callback
    //
    public int onMecEvent(MediaEngineEvent evt) {
    	// Maps the event to the local channel, forwards it to the registered callback, and on a
    	// "close" event destroys that channel.
    	MLog.i("onMecEvent()");
    	
    	// Looked up before the callback runs, so the callback cannot change which channel a
    	// "close" affects.
    	Channel iChl = mMapChannel.get(evt.chl.id);
    	if (mCallBack != null) {
    		if (iChl != null) {
    			evt.chl.id = iChl.mMecChlId;
    		}
    		mCallBack.onMediaEngineEvent(evt);
    	}
    	
    	// Zeroing mMecChlId first makes chl__destroy skip mMec.chlDestroy for a channel Mec has
    	// already closed.
    	if (evt.type.equals("close")) {
    		if (iChl != null) {
    			iChl.mMecChlId = 0;
    		}
    		channelDestroy(evt.chl.id);
    	}
    	
    	return 0;
    }
    
    /**
     * Routes decoded packs by major type: video to the renderer or screen, audio to the speaker;
     * other types are dropped.
     */
    public int onMecPack(MediaEnginePack pack) {
    	if (pack.type.major.equals("video")) {
    		if (mEnableGl) {
    			mMrender.writeSample(pack.chl_id, pack.data, pack.type.video.width, pack.type.video.height);
    			mGLSurfaceViewDisplay.requestRender();
    		} else {
    			mMscreen.writeSample(pack.chl_id, pack.data, pack.type.video.width, pack.type.video.height);
    		}
    	} else if (pack.type.major.equals("audio")) {
    		// The whole data array is taken as the sample length.
    		mMspeaker.writeSample(pack.data, pack.data.length, pack.type.audio.sample_rates);
    	}
    	
    	return 0;
    }
    
    
    
    
    //
    // MCamera.Callback
    // 
    public void onCameraFrame(byte[] buf, int width, int height, int rotation) {
    	// Wraps each camera frame as a "yuv/420sp" video pack, passing the rotation as radians,
    	// and writes it to the publish channel; frames arriving with no publish channel are
    	// dropped and logged.
    	if (mPublishChlId == 0) {
    		MLog.e("invalid mPublishChlId");
    		return;
    	}
    	
    	MediaEnginePack pack = new MediaEnginePack();
    	
    	pack.chl_id = mPublishChlId;
    	pack.data = buf;
    	pack.type = new MediaEnginePackType();
    	pack.type.major = "video";
    	pack.type.sub = "yuv/420sp";
    	pack.type.video = new MediaEngineVideo();
    	pack.type.video.height = height;
    	pack.type.video.width = width;
    	pack.type.video.radians = rotation;
    	
    	if (mMec.write(pack) < 0) {
    		MLog.e("fail when mMec.mec_write");
    	}
    }
    
    
    
    
    //
    // MMic.Callback
    //
    public void onMicFrame(byte[] buf, int buf_size) {
    	// Wraps each mic buffer as a "pcm" audio pack on the publish channel; buf_size is not
    	// used, so the whole array is sent.
    	if (mPublishChlId == 0) {
    		MLog.e("invalid mPublishChlId");
    		return;
    	}
    	
    	MediaEnginePack pack = new MediaEnginePack();
    	
    	pack.chl_id = mPublishChlId;
    	pack.type = new MediaEnginePackType();
    	pack.type.major = "audio";
    	pack.type.sub = "pcm";
    	pack.data = buf;
    			
    	if (mMec.write(pack) < 0) {
    		MLog.e("fail when mMec.mec_write");
    	}
    }
    
    /**
     * Created with the view and reused for every play channel until destroy cancels it.
     */
    Timer mTimerStatusRefresh = new Timer();
    TimerTask mTimerTaskStatusRefresh = null;
    
    long mTotalbytes = 0;
    
    /**
     * Runs on the Looper of the thread that built the view; it returns at once when there is no
     * play channel.
     */
    Handler mHandlerStatusRefresh = new Handler() {
    	public void handleMessage(Message msg) {
    		if (mPlayChlId == 0) {
    			return;
    		}
    	}
    };
    
    
    /**
     * Set once in init and read everywhere to pick the GL or plain display path.
     */
    boolean mEnableGl = false;
    
    //
    // MScreen.Callback
    //
    public void onScreenSizeChange() {
    	// Re-sends the canvas size to Mec on control channel 0 whenever the plain display surface
    	// changes size, using the same fit rule as create.
    	MLog.i("width=" + mSurfaceViewDisplay.getWidth() + ";height=" + mSurfaceViewDisplay.getHeight());

		if (mPosition != null && !mPosition.equalsIgnoreCase("fit")) {
	    	mMec.ctrl(0, "canvas.resize", "{width:" + mSurfaceViewDisplay.getWidth() + ", height:" + mSurfaceViewDisplay.getHeight() + "}");
		} else {
			mMec.ctrl(0, "canvas.resize", "{aspect_tatio:" + (float)mSurfaceViewDisplay.getWidth()/(float)mSurfaceViewDisplay.getHeight() + "}");
		}
		
		mMec.ctrl(0, "canvas.resize", "{aspect_tatio:" + (float)mSurfaceViewDisplay.getWidth()/(float)mSurfaceViewDisplay.getHeight() + "}");
    }
    
    /**
     * GL counterpart of onScreenSizeChange, measuring the GLSurfaceView.
     */
    public void onRenderSizeChange() {
    	MLog.i("width=" + mGLSurfaceViewDisplay.getWidth() + ";height=" + mGLSurfaceViewDisplay.getHeight());
    	
		if (mPosition != null && !mPosition.equalsIgnoreCase("fit")) {
	    	mMec.ctrl(0, "canvas.resize", "{width:" + mGLSurfaceViewDisplay.getWidth() + ", height:" + mGLSurfaceViewDisplay.getHeight() + "}");
		} else {
			mMec.ctrl(0, "canvas.resize", "{aspect_tatio:" + (float)mGLSurfaceViewDisplay.getWidth()/(float)mGLSurfaceViewDisplay.getHeight() + "}");
		}
    }
    
    OnClickListener mClickListenerCapture = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 1 - x flips 0 to 1 and 1 to 0, and the new value goes to the camera as "front=0" or
			// "front=1".
			mCameraFront = 1 - mCameraFront;
			mMcamera.ctrl("set", "front=" + mCameraFront);
		}
    };
}
