/*
 * Plays back one recorded clip from a device, downloads it to a local file, and draws a seek bar
 * that marks snapshot segments and previews their thumbnails while the user drags. Intent extras
 * read in initLocalData supply the clip's start and end times, tokens and segment lists, so
 * onCreate runs that before it builds the seek bar bands or creates the engines. Playback asks the
 * agent for a stream URL, opens a MediaEngine channel on it, and polls that channel once a second
 * through PlayTask, which hands speed and progress to main-thread handlers. Pause and seek destroy
 * the channel and restart on a segment token, keeping the elapsed offset in mPlayedTimeLength.
 * Downloads use a second engine whose channel writes to a file, polled every 1.5 seconds by
 * downloadTimerTask.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.ProgressItem;
import com.fenletro.cloud.custom.view.RoundProgressBar;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityBoxVideoPlay extends McldActivity implements OnSeekBarChangeListener, OnClickListener {
    /**
     * Set true in onDestroy so that a playback response arriving afterwards does not schedule a
     * new PlayTask; pause, stop and seek set it back to false.
     */
    boolean mReturn = false ;
    /**
     * Record of this clip for the local video store; initLocalData fills it, and each download
     * tick saves it again with the current duration.
     */
    McldLocalVideo localVideo = new McldLocalVideo();
    
    /* callback for pic get */
    @SuppressLint("HandlerLeak")
    Handler mAgentPicGetHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Receives the clip thumbnail requested in onCreate; a null result field means
            // success, and only then is a non-null image shown, fitted to the centre.
            mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
            if (ret_pic_get != null) {
                if (ret_pic_get.result==null) {
                    if (ret_pic_get.img != null) {
                        mThumbImage.setImageBitmap((Bitmap) ret_pic_get.img);
                        mThumbImage.setScaleType(ScaleType.FIT_CENTER);
                    }
                }
            }
        };
    };

    
    
    /**
     * Runs on the main thread and puts the speed text built by PlayTask on screen, because
     * PlayTask runs on a Timer thread and must not touch views.
     */
    Handler mSpeedHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                mPlaySpeedTextView.setText(msg.obj.toString());
            }
        }
    };
    
    
    /**
     * Returning true consumes every touch on the menu and seek bar layouts, so taps on them stop
     * there and do not reach the full-screen layout's listener, which would toggle the menu.
     */
    OnTouchListener mOnTouchListenerMenu = new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    
    
    com.fenletro.media.MediaEngine.Callback mDownloadMediaEngineCallback = new MediaEngine.Callback() {
        
        @Override
        public int onMediaEngineEvent(MediaEngineEvent evt) {
            // Logs download engine events; when the closing channel is the current download
            // channel it is logged under the name "play".
            if (evt.type.equals("close")) {
                String iChlName = (evt.chl.id)+"";
                if (evt.chl.id == mDownloadChannelId) {
                    iChlName = "play";
                }
                MLog.i("channel(" + iChlName + ") destroy");
            }
            MLog.i("channel(" + evt.chl.id + ", type="+evt.type+") destroy");
            return 0;
        }
    };
    
    int mUnusedCount = 0;
    
    private MediaEngine mMediaEngine = null;
    private MediaEngine mDownloadMediaEngine = null;
    /**
     * A channel id of 0 means no channel is open; a create call that returns 0 or less is treated
     * as a failure.
     */
    private int mChannelId = 0;
    private int mDownloadChannelId = 0;
    
    private FileUtils fileUtils;
    
    private CheckBox mPlayVideo;
    private CheckBox mCheckBoxSpeaker;
    private RelativeLayout mLayoutSeekBar;
    private TextView mPlayBackStartTime;
    private TextView mPlayBackEndTime;
    
    
    /**
     * Logs when a channel of the playback engine closes, naming the current playback channel
     * "play".
     */
    MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
        @Override
        public int onMediaEngineEvent(MediaEngineEvent evt) {
            if (evt.type.equals("close")) {
                String iChlName = (evt.chl.id)+"";
                if (evt.chl.id == mChannelId) {
                    iChlName = "play";
                }
                MLog.i("channel(" + iChlName + ") destroy");
            }
            return 0;
        }
    };
    /**
     * 0 means the current channel started at the clip start, so its played_duration is the whole
     * elapsed time; 1 means it was restarted after a pause or seek, so PlayTask adds
     * mPlayedTimeLength to it.
     */
    private int mIsVideoPlayPauseOrNot = 0;
    private String iPosition;
    /**
     * mSerialNumberBox addresses agent requests; mSerialNumberIpc falls back to it when the
     * "SerialNumber2" extra is absent and prefixes thumbnail tokens, and sn_ipc holds the same
     * value for segment play tokens.
     */
    private String mSerialNumberBox = null;
    private String mSerialNumberIpc = null;
    private String sn_ipc;
    /**
     * Whole-clip token from the "token" extra; used for the first play, for downloads, and in the
     * local file name.
     */
    private String mThumbToken = null;
    private String mImageToken = null;
    private ImageView mThumbImage;
    private Bitmap mThumbnail;
    /**
     * initLocalData binds both fields to the same text_downloadspeed view, so showing or hiding
     * either one affects the other.
     */
    private TextView mPlaySpeedTextView ,mDownloadspeedTextView;
    private Button mStartPlay;
    private RoundProgressBar mRoundProgressBar;
    /**
     * Created in initLocalData; each PlayTask is scheduled on it, and onDestroy cancels it.
     */
    private Timer mPlaySpeedTimer;
    
    /**
     * Receives the stream URL requested by playVideo; on success it replaces any open channel with
     * one for that URL and starts a new PlayTask, and on error it shows the text ErrorUtils maps
     * the result to.
     */
    Handler mAgentPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_playback ret_play = (mcld_ret_playback) msg.obj;
     
            if(ret_play.result == null) {
 
                // The channel reads the stream URL into an in-memory destination, buffers at least
                // the "butter_time" setting, and sets mute to 0 when the "speaker" setting is true
                // and to 1 otherwise.
                String jsonParamsPlayBack = "{pic:{position:'" + iPosition + "'" + "},"
                        + 

                "src:[" + "{" + "url:'"
                        + ret_play.url + "'" + "}"
                        + "], dst:[{url:'data:/',thread:'istream'}], trans:[{flow_ctrl:'delay', thread:'istream'}],"

                        + "thread:'istream', delay:{buf:{min:" + mApp.GetParam("butter_time") + "}}, speaker:{mute:" 
                         + (((Boolean)mApp.GetParam("speaker") == true) ? 0 : 1) + "}" 

                        + "}";

           // The old channel and its poller are cleared first, so only one channel is open and
           // only one PlayTask queries it.
           if(mChannelId > 0){
           	mMediaEngine.channelDestroy(mChannelId);
           }
      	   	if (mPlayTask != null){
           		mPlayTask.cancel();
           	}
				
			// The same JSON goes to channelCreate and to the "play" control.
			mChannelId = mMediaEngine.channelCreate(McldActivityBoxVideoPlay.this, jsonParamsPlayBack);
                mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
                // A non-positive id means no channel was made; PlayTask is still scheduled below,
                // and on its first run it sees mChannelId at 0 or less and cancels itself.
                if(0 >= mChannelId) {
                    showToast("play video failed, please check network");
                }


           // Locks the handler object while checking mReturn. A TimerTask can be scheduled only
           // once, so each response makes a new PlayTask; the 20 ms delay and 1000 ms period give
           // a first query almost at once and then one each second.
           synchronized(this){
           		if(!mReturn){
               		mPlayTask = new PlayTask();
               		mPlaySpeedTimer.schedule(mPlayTask, 20, 1000);
           		}
           }

            }else{
                showToast(ErrorUtils.getError(McldActivityBoxVideoPlay.this, ret_play.result));
            }
          
        };
    };


    /**
     * Turns mPlayedDurationTotal, written by PlayTask, into the elapsed-time label and the seek
     * bar position on the main thread; the bar spans 0 to 1,000,000.
     */
    Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long mPlayedTime= mPlayBackVideoStartTime + mPlayedDurationTotal;
            mPlayBackStartTime.setText(Utils.paserTime(mPlayedTime,mApp.timezone)); 
            // Example: with mVideoLength 600000 and mPlayedDurationTotal 150000,
            // 150000/600000*1000000 gives 250000, a quarter of the bar.
            mProgresTemp = (int) (((float)(mPlayedDurationTotal)/mVideoLength)*1000000);
             if(mProgress != mProgresTemp && mProgress <= 1000000)
             {
                 mProgress = mProgresTemp;
                 mPlayBackProgressBar.setProgress(mProgress);
                 MLog.e("mProgress:"+mProgress);
             }
             
             // Play within 500 of the clip end counts as finished: the bar is shown full, the
             // channel is stopped, and the screen goes back to its start state with the thumbnail,
             // the start button and progress 0. mStartBtnClicked is set before the uncheck so the
             // checkbox listener does not treat it as a pause.
             if(mVideoLength <= mPlayedDurationTotal + 500)
             {
                 mPlayBackStartTime.setText(Utils.paserTime(mVideoLength,mApp.timezone)); 
                 mPlayBackProgressBar.setProgress(1000000) ;
                 mProgress = 0;
                 stopPlayVideo();
                 mStartBtnClicked = true;
                 mPlayVideo.setChecked(false);
                 mStartPlay.setVisibility(View.VISIBLE);
                 mStartPlay.setOnClickListener(McldActivityBoxVideoPlay.this);
                 mMediaEngine.setVisibility(View.INVISIBLE);
                 mThumbImage.setVisibility(View.VISIBLE);
                 mCheckBoxSpeaker.setVisibility(View.VISIBLE);
                 mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);                 
                 mPlayBackProgressBar.setProgress(0);
                 mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime,mApp.timezone));
                 // With the count back at 0, the next start press or check takes the first-play
                 // path with the whole-clip token.
                 mPlayBackCount = 0;
             }
             

            
        };
    };


    /**
     * Elapsed time at the last pause or seek; added to the new channel's played_duration while
     * mIsVideoPlayPauseOrNot is 1.
     */
    private long mPlayedTimeLength =0;
    private PlayTask mPlayTask;
    private String mCurrentPlayVideoToken = null;
    /**
     * From the "localdev" extra; when true, picture and playback requests go through
     * FragmentManageActivity's agent with its local-device flag set, otherwise through the app
     * agent.
     */
    private boolean isLocalDevOperation = false;

    OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if (v == mCheckBoxSpeaker) {
                // Saving the choice in the "speaker" setting makes later channels start with the
                // same mute state; the running channel gets value 1 when the speaker is off and 0
                // when it is on.
                mSpeakerOn = isChecked;
                mApp.SetParam("speaker", mSpeakerOn);

                String jsonParams = "{value:" + (mSpeakerOn ? 0 : 1) + "}";

                mMediaEngine.channelCtrl(mChannelId, "speaker.mute", jsonParams);

            } else if (v == mPlayVideo) {
                if (isChecked) {
                	
                	// mStartBtnClicked marks a check made by code after playback was already
                	// started (start button, seek); the listener then only clears the flag and
                	// shows the video view instead of starting a second playback.
                	if(mStartBtnClicked) {
							mStartBtnClicked = false;
							mMediaEngine.setVisibility(View.VISIBLE);
                    	} 
                	else if(mPlayBackCount == 0) {  // PlayBack cout 0
                		
						// First check with nothing played yet: hide the thumbnail and the start
						// button, show the bar, and request the whole clip.
						mStartPlay.setVisibility(View.GONE);	
						mThumbImage.setVisibility(View.GONE);
                   	mLayoutSeekBar.setVisibility(View.VISIBLE);
						displayProgressDialog();
						playVideo(mThumbToken);
						mPlayBackCount++;
					} else if( mStartBtnClicked) {
						mStartBtnClicked = false;
					} else  {  // resume
						 // Any later user check resumes from the segment that holds the elapsed
						 // time.
						 resumePlayVideo();
					}
				} else {
					// An uncheck made by code, as at the end of the clip, only clears the flag; a
					// user uncheck or one from onPause pauses, which destroys the channel.
					if(mStartBtnClicked) {
						mStartBtnClicked = false;
					} else {
						displayProgressDialog();
						pausePlayVideo();
						mStartPlay.setVisibility(View.VISIBLE);
						mMediaEngine.setVisibility(View.INVISIBLE);
					}
				}
            }

        }
    };

    private RelativeLayout mRelativeLayout;
    /**
     * Pixel offsets that PlayBackProgressBar computes to place the snapshot icon over the seek bar
     * thumb; onConfigurationChanged reuses them.
     */
    private int mIconPaddingLeft = 0,mRightOffset = 0,mSeekOffset = 0,mIconHalfOffset =0;
    private LinearLayout mLinearLayout;
    private LinearLayout mRLinearlayout;
    private RelativeLayout mIconLayout;
    private ImageView mIconImage;
    private TextView shotTextView;
    private RelativeLayout mRelativeLayoutMenu,mRelativeLayoutAll;
    private TextView mCurrentDateTv;
    private ImageView mCloseTip;
    private LinearLayout mLayoutVoice;
    private boolean mSpeakerOn = false;
    private ImageView mDownload ;
    private RelativeLayout mDownloadTipLayout;
    private boolean mIsdownload =false;
    private boolean  mIsBoxVideo = false;
    /**
     * Set just before code checks or unchecks mPlayVideo, so the listener can tell that change
     * apart from a user tap; the listener clears it.
     */
    private boolean mStartBtnClicked = false;
    Button mDownSuccessButton,mBack ;
    /**
     * After a finished download, the success button puts the screen back to idle with the download
     * and start buttons visible.
     */
    View.OnClickListener mSuccessDownloadButtonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         
            mDownload.setVisibility(View.VISIBLE);
            mStartPlay.setVisibility(View.VISIBLE);
            mDownSuccessButton.setVisibility(View.GONE);
            mDownloadspeedTextView.setVisibility(View.GONE);    
            
        }
    };
    
    
    private int mQuarterOffset = 0;
    private int screenWidth = 0;
    private int mIconPadding = 0;
    /**
     * mProgressCount is the download percentage. mPlayBackCount is 0 until the first start and
     * again after the clip ends, which selects the first-play path.
     */
    private int mProgressCount,mPlayBackCount = 0;
    /**
     * mProgress is the last bar value set from playback, in millionths of the clip.
     */
    private int mProgress,mProgresTemp= 0;
    /**
     * Speed text built by downloadTimerTask on its timer thread and shown by changeViewHandler.
     */
    private String mDownloadSpeed = "";
    private String mPlayBuferSpeed = "";
    /**
     * Applies download state from downloadTimerTask on the main thread: 0 means finished (show the
     * success button, close the channel), 1 updates the ring and the speed text, 2 means failed
     * (passes localVideo to deletefile, closes the channel, shows a failure toast).
     */
    Handler changeViewHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mRoundProgressBar.setVisibility(View.GONE);
                    mStartPlay.setVisibility(View.VISIBLE);
                    mDownSuccessButton.setVisibility(View.VISIBLE);
                    mDownloadspeedTextView.setVisibility(View.GONE);
                    closeChannelID();
                    break;
                case 1:
                    mRoundProgressBar.setProgress(mProgressCount);
                    mDownloadspeedTextView.setText(mDownloadSpeed);
                    break;
                case 2:
                    mDownload.setVisibility(View.VISIBLE);
                    mRoundProgressBar.setVisibility(View.GONE);
                    mStartPlay.setVisibility(View.VISIBLE);
                    mDownloadspeedTextView.setVisibility(View.GONE);
                    mLocalVideoUtils.deletefile(localVideo);
                    closeChannelID();
                    showToast(getString(MResource.getStringIdByName(McldActivityBoxVideoPlay.this, "mcs_fail")));
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Snapshot segments from the "snapshot_segs" extra, or an empty list when it is absent; they
     * set the coloured bands and the thumbnail previews.
     */
    private List<mcld_cls_segs> snapshot_segs = new ArrayList<mcld_cls_segs>();
    private LocalVideoUtils mLocalVideoUtils;
    /**
     * Static and public, so its contents are shared by every instance; seek and resume look up
     * play segments here and find none while it is empty.
     */
    public static List<mcld_cls_segs> temp_today = new ArrayList<mcld_cls_segs>();
    
    /**
     * Progress range of the segment checked last in SnapshotShow's loop; the layout touch listener
     * uses it to decide whether to show the icon again.
     */
    private int mSnapshotStartProgress = 0;
    private int mSnapshotEndProgress = 0;
    /**
     * False while the menu is hidden, so dragging then shows no preview.
     */
    private boolean isShowSnapshot = true;
    /**
     * True from the start of a user drag until the seek is handled in onStopTrackingTouch.
     */
    private boolean isSliding = false;
    /**
     * Time when a playback update first landed inside a snapshot range, or 0; used to hide the
     * icon after 3 seconds.
     */
    private long starMsValue = 0;

    View.OnTouchListener mOnTouchListenerLayoutAll = new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MLog.i("Layout touch action:" + event.getAction());
            // When the "Tag" extra is 1, touches are consumed without toggling anything.
            if (getIntent().getIntExtra("Tag", 0) != 1) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    float mLastX = event.getRawX();

                    // Only a tap whose up X equals its down X toggles the menu; any sideways
                    // movement, even one pixel, is ignored.
                    if(mLastX == mStartX) {
                        if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
                             mCurrentDateTv.setVisibility(View.VISIBLE);
                             mRelativeLayoutMenu.setVisibility(View.VISIBLE);
                             if(mStyleVimtag) {
                                 isShowStaus(true);
                             }
                             mLayoutSeekBar.setVisibility(View.VISIBLE);
                             isShowSnapshot = true;
                             
                             // When the menu is shown again, the icon comes back only if the bar
                             // is inside the range that SnapshotShow checked last; at progress 0
                             // it stays hidden.
                             if(mPlayBackProgressBar.getProgress() == 0) {
                                 mIconLayout.setVisibility(View.INVISIBLE);
                             } else if(mPlayBackProgressBar.getProgress() >= mSnapshotStartProgress && 
                                     (mPlayBackProgressBar.getProgress() <= mSnapshotEndProgress)) {
                                    mIconLayout.setVisibility(View.VISIBLE);
                             } 
                          } else {
                             mCurrentDateTv.setVisibility(View.GONE);
                             mRelativeLayoutMenu.setVisibility(View.GONE);
                             if(mStyleVimtag) {
                                 isShowStaus(false);
                             }
                             mLayoutSeekBar.setVisibility(View.GONE);
                             mIconLayout.setVisibility(View.INVISIBLE);
                             isShowSnapshot = false;
                             
                          }
                    }
                  
                    break;
                default:
                    break;
                }
            }

            // Returning true on ACTION_DOWN is what lets this listener receive the ACTION_UP that
            // follows.
            return true;
        }
    };

    /**
     * Hides the menu and, when the style flag is set, calls isShowStaus(false) as well.
     */
    final Runnable mRunnableMenuHide = new Runnable() {

        @Override
        public void run() {
            mRelativeLayoutMenu.setVisibility(View.GONE);
            if(mStyleVimtag) {
                isShowStaus(false);
            }
        }
    };
    
    SimpleDateFormat mSimpleDateFormat;
    Calendar mCalendar;
    String mCurrentDateStr;
    
    /**
     * Clip bounds from the "bundle" extra; mVideoLength is end minus start and stays 0 when the
     * bundle is missing. A bar value p maps to start + p*length/1000000.
     */
    private long mPlayBackVideoStartTime = 0;
    private long mVideoLength = 0;
    private long mUnusedTime = 0;
    private long mPlayBackVideoEndTime = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(MResource.getLayoutIdByName(this, "activity_boxvideo_playback"));
        // Box clips and other clips are stored in different directories; storageDirectory must be
        // set before initPlayBackProgressBar, because initLocalData builds localDirectPath from
        // it.
        fileUtils = FileUtils.getInstance(this,getFilesDir().getPath());
        mLocalVideoUtils = new LocalVideoUtils(fileUtils,mApp);
        mIsBoxVideo = getIntent().getBooleanExtra("isBoxVideo", false);
        if(mIsBoxVideo){
            storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
        }else {
            storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
        }
        
        // Order matters: initPlayBackProgressBar loads the intent extras through initLocalData,
        // and initDataToSeekbar needs those segments and the clip length.
        initPlayBackProgressBar();
        initDataToSeekbar();
        WindowWidth();
        setActivityBackEvent();
        
        mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine"));
        boolean mChlFull = ((Boolean) mApp.GetParam("fullscreen")).booleanValue();
        createMediaEngine();
        mDownloadMediaEngine = new MediaEngine(this);
        // The download engine gets the same key and fps as the playback engine; a create result of
        // 0 means the key was rejected, and then none of the views below are bound or wired.
        if (mDownloadMediaEngine.create("{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "', canvas:{fps:"
                + mApp.GetParam("fps") + "}}", iPosition) == 0) {
            showToast("invalid licence key");
        } else {
            mDownloadMediaEngine.addCallback(mDownloadMediaEngineCallback);
            mDownloadTipLayout = (RelativeLayout)findViewById(MResource.getViewIdByName(mApp, "local_download_tip_layout"));
            mCloseTip = (ImageView)findViewById(MResource.getViewIdByName(mApp, "tip_close"));
            mDownload = (ImageView)findViewById(MResource.getViewIdByName(this, "download") );
            mLayoutSeekBar = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_progress"));
            mLayoutSeekBar.setOnTouchListener(mOnTouchListenerMenu);
            mStartPlay = (Button) findViewById(MResource.getViewIdByName(this, "startplay"));
            mStartPlay.setOnClickListener(this);
            mPlayVideo = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_play"));

            mPlayVideo.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mThumbImage = (ImageView) findViewById(MResource.getViewIdByName(this, "snopshot"));
            mLayoutVoice = (LinearLayout) findViewById(MResource.getViewIdByName(this, "voice_layout"));

            mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));

            mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
            // Restores the saved speaker choice; if this changes the box's state, the listener
            // runs, stores the value again and sends speaker.mute for channel id 0.
            mSpeakerOn = (boolean) mApp.GetParam("speaker");
            mCheckBoxSpeaker.setChecked(mSpeakerOn);
            

            // Requests the clip thumbnail by the image token; the result arrives in
            // mAgentPicGetHandler.
            mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
            
            ctx_pic_get.sn = localVideo.serialNumber;
            ctx_pic_get.token = localVideo.picAddress;
            ctx_pic_get.handler = mAgentPicGetHandler;
            if(isLocalDevOperation) {
                FragmentManageActivity.mAgent.mIsLocalDev = true;
                FragmentManageActivity.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
            } else {
                mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
            }

           

            if (mThumbnail != null) {
                mThumbImage.setImageBitmap(mThumbnail);
                mThumbImage.setScaleType(ScaleType.FIT_CENTER);
            }

            mDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  
                    // Without Wi-Fi the user is asked first: the positive button opens Wi-Fi
                    // settings and does not download, the negative one downloads anyway.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (!wifiNetInfo.isConnected()) {
                        createConfirmDialog(
                                0,
                                MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "mcs_phone_not_connect_wifi"),
                                null,
                                MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "mcs_action_config_wifi"),
                                MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "mcs_action_skip"),
                                new OnConfirmDialogListener() {

                                    @Override
                                    public void positive(int id) {
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }

                                    @Override
                                    public void negative(int id) {
                                      downloadVideo();

                                    }
                                });
                    } else {
                        downloadVideo();
                    }
                }
            });
           
            
            ShowCurrentDate();
            SnapshotCache() ;

        }
    }
    private float mStartX;

    /**
     * Formats the clip start as yyyy-MM-dd in the device's default time zone, while the time
     * labels use mApp.timezone.
     */
    public void ShowCurrentDate() {

        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mPlayBackVideoStartTime);
        mCurrentDateStr = mSimpleDateFormat.format(mCalendar.getTime());

        mCurrentDateTv = (TextView) findViewById(MResource.getViewIdByName(this, "current_date_tv"));
        mCurrentDateTv.setText(mCurrentDateStr);

    }

    /**
     * Binds the seek bar, loads the intent data, and adds the inflated snapshot icon view into
     * icon_layout, whose left padding later moves the icon along the bar.
     */
    public void initPlayBackProgressBar() {

        mPlayBackProgressBar = ((CustomSeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_playprogress")));
        mPlayBackProgressBar.setOnSeekBarChangeListener(this);
        initLocalData();
        mLinearLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "linearlayout1"));
        mRLinearlayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "linearlayout2"));
        mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "icon_layout"));
        
        View view =(View)LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "snapshot_view"), null);
        mIconLayout = (RelativeLayout) view.findViewById(MResource.getViewIdByName(this, "snapshot_layout"));

        mRelativeLayout.addView(mIconLayout);
        mIconImage = (ImageView) view.findViewById(MResource.getViewIdByName(this, "icon_image"));
        shotTextView = (TextView) view.findViewById(MResource.getViewIdByName(this, "snapshot_time"));
        mIconImage.setOnClickListener(this);
        // Runs once with the starting bar value, so the icon is hidden unless that value falls
        // inside a snapshot range.
        SnapshotShow(mPlayBackProgressBar.getProgress(),this);
    }
   
    /**
     * Places the icon again when the window gains focus, because view widths are 0 until layout
     * has run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PlayBackProgressBar();
    }

    
    private CustomSeekBar mPlayBackProgressBar;
    /**
     * Moves the snapshot icon above the seek bar thumb by setting icon_layout's left padding from
     * the bar value, the bar and icon sizes, and three correction offsets.
     */
    @SuppressLint("DrawAllocation")
    public synchronized void PlayBackProgressBar() {

        // The divisions are integer ones, so each value is truncated before Math.rint; for
        // example, paddingLeft 20 at progress 250000 gives mSeekOffset 5.
        mSeekOffset = new Double(Math.rint(
                mPlayBackProgressBar.getPaddingLeft() * mPlayBackProgressBar.getProgress() / 1000000)).intValue();

        if (mPlayBackProgressBar.getProgress() <= 500000) {
            mQuarterOffset = new Double(
                    Math.rint(mPlayBackProgressBar.getPaddingLeft() / 4 * (1000000 - mPlayBackProgressBar.getProgress()) / 1000000))
                    .intValue();
        }
        if (mPlayBackProgressBar.getProgress() >= 500000) {
            mQuarterOffset = new Double(
                    Math.rint(mPlayBackProgressBar.getPaddingLeft() / 4 * (mPlayBackProgressBar.getProgress()) / 1000000)).intValue();
        }
        // This unconditional line sets the value used below, replacing what the two branches above
        // set: paddingLeft/4 scaled by progress, for example 20/4*250000/1000000 = 1.
        mQuarterOffset = new Double(
                Math.rint(mPlayBackProgressBar.getPaddingLeft() / 4 * (mPlayBackProgressBar.getProgress()) / 1000000)).intValue();
        // Example: an icon 60 wide at progress 250000 gives 30*250000/1000000 = 7.
        mIconHalfOffset = new Double(Math.rint(mIconLayout.getWidth() / 2 * (mPlayBackProgressBar.getProgress()) / 1000000))
                .intValue();
        // At progress 0 the icon's centre sits on the start of the track: the left layout's width
        // plus the bar padding, less half the icon.
        if (mPlayBackProgressBar.getProgress() == 0) {          
            mIconPaddingLeft = mLinearLayout.getWidth() + mPlayBackProgressBar.getPaddingLeft() - mIconLayout.getWidth() / 2;
        } else if (mPlayBackProgressBar.getProgress() <= 500000) {          
            // Example at 250000 with left layout 100, padding 20, bar width 800 and icon 60:
            // 100+20+200-30-7+20+1 = 304.
            mIconPaddingLeft = mLinearLayout.getWidth()
                    + mPlayBackProgressBar.getPaddingLeft()
                    + new Double(Math.rint(mPlayBackProgressBar.getWidth() * (mPlayBackProgressBar.getProgress()) / 1000000))
                            .intValue() - mIconLayout.getWidth() / 2 - mIconHalfOffset + (mSeekOffset) * 4 + (mQuarterOffset);
        }
        // At exactly 500000 both branches run and this one wins, taking away twice the quarter
        // offset instead of adding it.
        if (mPlayBackProgressBar.getProgress() >= 500000) {
            mIconPaddingLeft = mLinearLayout.getWidth()
                    + mPlayBackProgressBar.getPaddingLeft()
                    + new Double(Math.rint(mPlayBackProgressBar.getWidth() * (mPlayBackProgressBar.getProgress()) / 1000000))
                            .intValue() - mIconLayout.getWidth() / 2 - mIconHalfOffset + (mSeekOffset) * 4 - (mQuarterOffset * 2);
        }

        mRelativeLayout.setPadding(mIconPaddingLeft, 2, 2, 1);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets the fullscreen flag and calls isShowStaus(false); portrait clears the
        // flag and calls isShowStaus(true) only while the menu is visible.
        int orientation = newConfig.orientation;
        WindowWidth();
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &=~ WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
             if(mRelativeLayoutMenu.getVisibility() == View.VISIBLE) {
                 isShowStaus(true);
             }
          
        }else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            isShowStaus(false);
        }
        
        // At progress 0 the full computation runs; otherwise the track width is taken as
        // screenWidth less the two side layouts, and the correction offsets from the last
        // PlayBackProgressBar call are reused.
        if(mPlayBackProgressBar.getProgress() == 0) {
            PlayBackProgressBar();
        } else {
            if( mPlayBackProgressBar.getProgress() <= 500000){        
                mIconPadding = new Double(Math.rint( mLinearLayout.getWidth() - 
                        mIconLayout.getWidth() / 2+
                        (screenWidth - mLinearLayout.getWidth() - mRLinearlayout.getWidth())*mPlayBackProgressBar.getProgress() / 1000000 )
                ).intValue() + mPlayBackProgressBar.getPaddingLeft() - mIconHalfOffset  + (mSeekOffset)*4 + mQuarterOffset ;

            } 
            if( mPlayBackProgressBar.getProgress() >= 500000){

                mIconPadding = new Double(Math.rint( mLinearLayout.getWidth() - 
                        mIconLayout.getWidth() / 2+ 
                        (screenWidth - mLinearLayout.getWidth() - mRLinearlayout.getWidth())*mPlayBackProgressBar.getProgress() / 1000000 )
                        ).intValue() + mPlayBackProgressBar.getPaddingLeft() - mIconHalfOffset  + (mSeekOffset)*4 - (mQuarterOffset * 2) ;
            } 
            mRelativeLayout.setPadding(mIconPadding, 2, 2, 1);
        }
        
     
        mRightOffset = screenWidth - mLinearLayout.getWidth() +mRLinearlayout.getWidth()+ mPlayBackProgressBar.getPaddingLeft() + mPlayBackProgressBar.getPaddingRight();      
       
        
      
    }
   
    /**
     * Stores the display width in pixels; called on create and on each configuration change.
     */
    public void WindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        
    }

    
    /**
     * Finds the first snapshot segment whose progress range holds the given value, then either
     * times out or shows its preview; if no segment matches, the icon ends up hidden.
     */
    public void SnapshotShow(int progress,final Context context) {
        for(final mcld_cls_segs seg :snapshot_segs) {
            // Example: clip start 1000, length 60000 and a segment from 16000 to 22000 give the
            // range 250000 to 350000.
            mSnapshotStartProgress =   new Double(Math.rint((seg.start_time - mPlayBackVideoStartTime) * 1000000 / mVideoLength)).intValue() ;
            mSnapshotEndProgress =  new Double(Math.rint((seg.end_time - mPlayBackVideoStartTime) * 1000000 / mVideoLength)).intValue();
            
            if(progress >= mSnapshotStartProgress && (progress <= mSnapshotEndProgress)) {
                // When the bar is moved by playback rather than a drag, the icon stays until 3
                // seconds after the bar entered a range, then hides and the timer starts over.
                if(!isSliding){
                    if(starMsValue == 0) {
                        starMsValue = System.currentTimeMillis();
                    }
                    if((System.currentTimeMillis() - starMsValue) >3000) { 
                        mIconLayout.setVisibility(View.INVISIBLE);
                        starMsValue = 0;
                    }
                  
                  
                } else if(isShowSnapshot){
                    // During a drag with the menu shown, the icon shows the segment's start time
                    // and its p3 thumbnail is requested with flag 1.
                    mIconLayout.setVisibility(View.VISIBLE);
                    shotTextView.setText(Utils.paserTime(seg.start_time,mApp.timezone));
                    Handler mAgentPicloadHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if(msg.obj != null) {
                                // The bitmap is set only when a different segment's image is on
                                // screen; a null message shows the default cell background.
                                if(seg.start_time != mCurrentPicDisplay) {
                                     mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                                     mIconImage.setImageBitmap((Bitmap) ret_pic_get.img);
                                     mCurrentPicDisplay = seg.start_time;
                                }
                            
                             } else {
                                 mIconImage.setImageResource(MResource.getDrawableIdByName(context,"vt_cell_bg"));
                            }
                            
                        }
                            
                         
                    };
                    mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
                    ctx_pic_get.sn = mSerialNumberBox;
                    ctx_pic_get.handler = mAgentPicloadHandler;
                    ctx_pic_get.token = mSerialNumberIpc+"_p3_"+seg.cluster_id+"_"+seg.seg_id;
                    ctx_pic_get.flag = 1;
                    
                    mApp.mAgent.pic_get(ctx_pic_get,mApp.CACHE_PATH);
                }
                // Stops at the first match, so when ranges overlap the earliest segment in the
                // list wins.
                break;
           } else {
               // Each segment checked before a match resets the image and hides the icon.
               mIconImage.setImageResource(MResource.getDrawableIdByName(context,"vt_cell_bg"));
               mIconLayout.setVisibility(View.INVISIBLE);        
           }
            
        }    

    }
    
    /**
     * Start time of the segment whose thumbnail is in mIconImage; repeated drag events on the same
     * segment leave the bitmap alone.
     */
    private long mCurrentPicDisplay;
    
    /**
     * Requests the p3 thumbnail of every snapshot segment with flag 1 and mApp.CACHE_PATH; the
     * responses are received but not used here.
     */
    public void SnapshotCache() {
        Handler mAgentPicloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.obj != null) {
                    mcld_ret_pic_get obj = (mcld_ret_pic_get) msg.obj;
                }
            }
        };
        mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
        for (final mcld_cls_segs seg : snapshot_segs) {
            ctx_pic_get.sn = mSerialNumberBox;
            ctx_pic_get.handler = mAgentPicloadHandler;
            ctx_pic_get.token = mSerialNumberIpc + "_p3_" + seg.cluster_id + "_" + seg.seg_id;
            ctx_pic_get.flag = 1;

            mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        }

    }


    private ProgressItem mProgressItem;
    private ArrayList<ProgressItem> progressItemList;
    
    
    /**
     * Builds alternating background and snapshot bands, each sized in millionths of the clip
     * length. Example: start 0, length 100, segments 10-20 and 50-60, end 100 give 100000 bg,
     * 100000 snap, 300000 bg, 100000 snap, 400000 bg. An empty list gives no bands.
     */
    private void initDataToSeekbar() {
        progressItemList = new ArrayList<ProgressItem>();
        if (snapshot_segs.size() > 0) {
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = new Double(
                    Math.rint((snapshot_segs.get(0).start_time - mPlayBackVideoStartTime) * 1000000 / mVideoLength)).intValue();
            mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
            progressItemList.add(mProgressItem);

            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = new Double(
                    Math.rint((snapshot_segs.get(0).end_time - snapshot_segs.get(0).start_time) * 1000000L / mVideoLength)).intValue();
            mProgressItem.color = MResource.getColorIdByNamecolor(this, "snapshot");
            progressItemList.add(mProgressItem);
            for (int i = 1; i < snapshot_segs.size(); i++) {

                mProgressItem = new ProgressItem();
                mProgressItem.progressItemPercentage = new Double(Math.rint(
                        (snapshot_segs.get(i).start_time - snapshot_segs.get(i - 1).end_time) * 1000000L / mVideoLength))
                        .intValue();
                mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
                progressItemList.add(mProgressItem);

                mProgressItem = new ProgressItem();
                mProgressItem.progressItemPercentage = new Double(
                        Math.rint((snapshot_segs.get(i).end_time - snapshot_segs.get(i).start_time) * 1000000L / mVideoLength))
                        .intValue();

                mProgressItem.color = MResource.getColorIdByNamecolor(this, "snapshot");
                progressItemList.add(mProgressItem);
            }

            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = new Double(Math.rint(
                    (mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size() - 1).end_time) * 1000000 / mVideoLength))
                    .intValue();
            mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
            // The trailing background band is added only when the last segment ends before the
            // clip end.
            if ((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size() - 1).end_time) != 0) {
                progressItemList.add(mProgressItem);
            }
            
          
        }
 
        mPlayBackProgressBar.initData(progressItemList);

        mPlayBackProgressBar.invalidate();
    }

   

    private void downloadVideo() {

        // Tells onDestroy that a download timer may need cancelling.
        mIsdownload = true;
        displayProgressDialog();
        // This also hides the download speed view, which is the same view, until a successful
        // response shows it again.
        mPlaySpeedTextView.setVisibility(View.GONE);
        if (mChannelId > 0) {
            mMediaEngine.channelDestroy(mChannelId);
        }

        mcld_ctx_playback ctx_playback = new mcld_ctx_playback();

        ctx_playback.sn = mSerialNumberBox;
        ctx_playback.token = mThumbToken;
        // Downloads always request rtdp, while playVideo uses the "proto" setting.
        ctx_playback.protocol = "rtdp";

        ctx_playback.handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                dismissProgressDialog();
                mcld_ret_playback ret_playback = (mcld_ret_playback) msg.obj;

                if (ret_playback != null) {
                    if (ret_playback.result == null) {

                        mStartPlay.setVisibility(View.GONE);
                        mLayoutSeekBar.setVisibility(View.GONE);
                        mDownload.setVisibility(View.GONE);
                        mRoundProgressBar.setVisibility(View.VISIBLE);
                        mDownloadspeedTextView.setVisibility(View.VISIBLE);

                  
                        // Writes the stream to localDirectPath, muted, with no audio track and no
                        // canvas.
                        String jsonParams = "{src:[{url:'" + ret_playback.url + "'}], dst:[{url:'file://" + localDirectPath
                                + "',thread:'channel'}]," + "speaker:{mute:'1'}, audio:{type:'none'},thread:'channel',canvas:'none'}";

                        mDownloadChannelId = mDownloadMediaEngine
                                .channelCreate(McldActivityBoxVideoPlay.this, jsonParams);
                        // A failed channel create restores the idle controls.
                        if (mDownloadChannelId <= 0) {
                            showToast(MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "download_failed"));
                            mStartPlay.setVisibility(View.VISIBLE);
                            mLayoutSeekBar.setVisibility(View.VISIBLE);
                            mDownload.setVisibility(View.VISIBLE);
                            mRoundProgressBar.setVisibility(View.GONE);
                            mDownloadspeedTextView.setVisibility(View.GONE);
                            
                        } else {
                            mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "play", jsonParams);
                            // The thumbnail record is saved as soon as the download starts.
                            if(mIsBoxVideo){
                                mLocalVideoUtils.saveBoxVideoPicture(localVideo,mThumbnail);
                            }else {
                                mLocalVideoUtils.savePicture(localVideo,mThumbnail);
                            }
                            // Daemon timer; its 1500 ms period matches the 1.5 divisor in the
                            // speed calculation.
                            mDownloadTimer = new Timer(true);
                            mDownloadTimer.schedule(new downloadTimerTask(), 50, 1500);

                        }

                    } else {
                        MLog.e("ret_alarm_trigger_get return " + ret_playback.result);
                        showToast(MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "download_failed"));
                    }
                }
            };
        };
        if(isLocalDevOperation) {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.playback(ctx_playback);
        } else {
            mApp.mAgent.playback(ctx_playback);
        }
        // The download tip is shown only when the style flag is set; its close button hides it.
        if(mStyleVimtag) {
            mDownloadTipLayout.setVisibility(View.VISIBLE);
        } 
        mCloseTip.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                mDownloadTipLayout.setVisibility(View.GONE);
            }
        });
    
    }
    

    private void initLocalData() {

        mDownloadspeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));

        mDownSuccessButton = (Button) findViewById(MResource.getViewIdByName(this, "download_statuss"));
        mDownSuccessButton.setOnClickListener(mSuccessDownloadButtonClickListener);
        mPlayBackStartTime = (TextView) findViewById(MResource.getViewIdByName(this, "text_starttime"));
        mPlayBackEndTime = (TextView) findViewById(MResource.getViewIdByName(this, "text_endtime"));
        mRoundProgressBar = (RoundProgressBar) findViewById(MResource.getViewIdByName(this, "roundProgressBar2"));
        mPlayBackProgressBar.setOnSeekBarChangeListener(this);
        mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
        
        mRelativeLayoutMenu = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_menu"));
        mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);
        mRelativeLayoutAll = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "linearlayout_total"));
        mRelativeLayoutAll.setOnTouchListener(mOnTouchListenerLayoutAll);
        
         // Reads the launch extras that set the segments, serials, clip bounds and tokens for the
         // rest of the activity.
         Intent intent = getIntent();
         Serializable value;

         value = intent.getSerializableExtra("snapshot_segs");

         // Keeps the empty list when the extra is absent.
         snapshot_segs = (List<mcld_cls_segs>) (value != null ? value : snapshot_segs);

         mSerialNumberBox = intent.getStringExtra("SerialNumber");
         mSerialNumberIpc = intent.getStringExtra("SerialNumber2");
         isLocalDevOperation = intent.getBooleanExtra("localdev", false);
         if(mSerialNumberIpc == null) {
             mSerialNumberIpc = mSerialNumberBox;
         }
         sn_ipc = mSerialNumberIpc;
         
         Bundle temp_spliced_today = intent.getBundleExtra("bundle");
         if(temp_spliced_today != null) {         
           mPlayBackVideoStartTime = temp_spliced_today.getLong("start_time");
           mPlayBackVideoEndTime = temp_spliced_today.getLong("end_time");
           mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime,mApp.timezone)); 
           mPlayBackEndTime.setText(Utils.paserTime(mPlayBackVideoEndTime,mApp.timezone)); 
           // Stays 0 without the bundle, and every progress mapping divides by it.
           mVideoLength = mPlayBackVideoEndTime - mPlayBackVideoStartTime;
         }

         mThumbToken = intent.getStringExtra("token");
         mImageToken = intent.getStringExtra("img_token");
          mDate = intent.getStringExtra("date");
          mDuration = intent.getStringExtra("duration");
         localVideo.boxSerialNumber = mSerialNumberBox;
          if(mIsBoxVideo) {
              localVideo.isBoxVideo = true;
          }
         localVideo.serialNumber = mSerialNumberIpc;
         localVideo.date = mDate;
         localVideo.picAddress = mImageToken;
         localVideo.videoAddress = mThumbToken;
         // The file name joins both tokens: tokens "a" and "b" give storageDirectory/ab.mp4.
         localDirectPath = storageDirectory + File.separator + mThumbToken + mImageToken+ ".mp4";
         // Non-daemon timer that runs PlayTask.
         mPlaySpeedTimer = new Timer();   
         

    }
    private String mDate;
    private String mDuration;
    private String localDirectPath;
    private String storageDirectory;
    /**
     * Polls the playback channel from the timer thread and passes speed text and progress to
     * main-thread handlers.
     */
    class PlayTask extends TimerTask {
        /**
         * Kept per task, so the first tick of each new task reports every byte received so far as
         * speed.
         */
        long mTotalBytes = 0;
        Message msg = null;
        Message msgUpdate = null ;
        
        @Override
        public void run() {
            // Stops polling when no channel is open.
            if (mChannelId <= 0) {
                this.cancel();
            } else {
               
                MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", "{}");

                if (event != null && event.data != null) {
                    JSONObject jsonEvent;
                    try {
                        jsonEvent = new JSONObject(event.data);
                        long total_bytes = jsonEvent.optLong("total_bytes");
                        long is_p2p = jsonEvent.optLong("p2ping");
                        long length = jsonEvent.optLong("played_duration");
                        long buffer_percent = jsonEvent.optLong("buffer_percent");
                        long is_buffering = jsonEvent.optLong("buffering");

                        
                        // A lowercase "kB" marks a channel whose p2ping value is positive.
                        String unit = is_p2p > 0 ? "kB" : "KB";
                        if (total_bytes >= mTotalBytes) {
                            // Example: 204800 new bytes since the last tick gives 200, shown as
                            // "200KB", or as "(45%)200KB" while buffering at 45 percent. If the
                            // byte count goes down, nothing is posted and the old baseline stays.
                            long kbps = (total_bytes - mTotalBytes) / 1024;
                           msg = mSpeedHandler.obtainMessage();
                           msg.obj = (is_buffering > 0 ? "(" + buffer_percent + "%)" : "") + kbps + unit;
                           mSpeedHandler.sendMessage(msg);
                           mTotalBytes = total_bytes;
                        }

                       // Progress is updated only when not buffering and once played_duration is
                       // nonzero.
                       if(is_buffering <= 0) {

                           if(length != 0 ) {
                               if(mIsVideoPlayPauseOrNot == 0) {
                                   mPlayedDurationTotal = length ;
                              } else {
                                   // Example: paused at 40000, then the new channel reports 5000,
                                   // which gives 45000.
                                   mPlayedDurationTotal = mPlayedTimeLength + length ;
                               }
                              
                             mPlayedDurationTemp = length;
                             msgUpdate = mUpdateProgressHandler.obtainMessage();
                             mUpdateProgressHandler.sendMessage(msgUpdate);
                          }
                          if(mPlayedDurationTotal >= mVideoLength) {
                              
                          }
                       }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    private long mPlayedDurationTemp = 0 ;
    private long mPlayedDurationTotal = 0 ;
    Timer mDownloadTimer = null;
    
    /**
     * Polls the download channel every 1.5 seconds, saves the record, and posts state codes 0, 1
     * or 2 to changeViewHandler.
     */
    public class downloadTimerTask extends TimerTask {
        /**
         * readytimes counts ticks waited at 99 percent; starttimes counts ticks with 0 percent
         * progress.
         */
        int readytimes = 0 ;
        int starttimes = 0 ;
        float startpercent = 0;
        long mTotalBytes = 0;
        Message msg = null;
        MediaEngineEvent mediaEngineEvent = null;
        
        @Override
        public void run() {

          
          mediaEngineEvent = mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "query", "{}");
            try {
               if(mediaEngineEvent != null) {
                  // Without data the tick ends and no message is posted.
                  if(mediaEngineEvent.data == null) {
                      return;
                  }
                  
                JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);
                  // getString throws when the key is missing; the catch then falls through to the
                  // state logic below with the previous values.
                  String downloadTime = jsonObject.getString("played_duration");
                  long total_bytes = jsonObject.optLong("total_bytes");
                  long is_p2p = jsonObject.optLong("p2ping");
                  String unit = is_p2p > 0 ? "kB" : "KB";

                  long kbps = 0;
                  if (total_bytes >= mTotalBytes) {
                      // Example: 1536000 new bytes gives 1536000/1024 = 1500, then 1500/1.5 =
                      // 1000, shown as "1000KB".
                      kbps = (long) ((total_bytes - mTotalBytes) / 1024 / 1.5);
                  }
                  mDownloadSpeed = kbps + unit ;
                  mTotalBytes = total_bytes;
                  // Percent of played_duration over the "duration" extra, for example 30 of 60
                  // gives 50.
                  mProgressCount = (int) ((Float.parseFloat(downloadTime) / Float.parseFloat(mDuration)) * 100);
                 startpercent = (Float.parseFloat(downloadTime) / Float.parseFloat(mDuration)) * 100;
                 
                  // Each tick rewrites the stored record with the current duration.
                  localVideo.duration = downloadTime;            
                 if(mIsBoxVideo) {
                     mLocalVideoUtils.saveBoxVideo(localVideo);
                 }else {
                     mLocalVideoUtils.saveVideo(localVideo);
                 }

               }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            

      
                if (mProgressCount < 100) {
                    // On the sixth tick at 0 percent, failure is reported and the task is
                    // cancelled; the branch below still runs on that tick, so a code 1 follows.
                    if (startpercent == 0) {

                         starttimes++;
                         if (starttimes > 5) {
                             this.cancel();
                             msg = changeViewHandler.obtainMessage();
                             msg.what = 2;
                             changeViewHandler.sendMessage(msg);
                         }
                    }
                   if ((mProgressCount < 99) && (mPlayBackCount >= 0)) {
                       msg = changeViewHandler.obtainMessage();
                       msg.what = 1 ;
                       changeViewHandler.sendMessage(msg);
                    } else {
                        // Between 99 and 100 percent, three ticks are waited out and completion is
                        // reported on the fourth.
                        if(readytimes<3) {
                            readytimes++;

                           
                        } else {
                            msg = changeViewHandler.obtainMessage();
                            msg.what = 0 ;
                            changeViewHandler.sendMessage(msg);
                            this.cancel();
                       
                        }

                    }

                } else {
                    // 100 percent or more completes at once.
                    msg = changeViewHandler.obtainMessage();
                    msg.what = 0 ;
                    changeViewHandler.sendMessage(msg);

                    this.cancel();

                   
              }
            
  
        }
    }
    
    /**
     * Resetting the id to 0 makes later calls, such as from onDestroy after a finished download,
     * do nothing.
     */
    public void closeChannelID() {
       if(mDownloadChannelId !=0) {
           mDownloadMediaEngine.channelDestroy(mDownloadChannelId);
           mDownloadChannelId = 0;
       }
    }

    /**
     * Requests a stream URL for the token; mAgentPlayHandler opens the channel when it arrives.
     */
    private void playVideo(String token) {
        mCurrentPlayVideoToken = token;
        mDownload.setVisibility(View.GONE);
        mMediaEngine.setVisibility(View.VISIBLE);
        mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
        String mProto = (String) mApp.GetParam("proto");
        // An empty "proto" setting falls back to rtdp.
        if (0 == mProto.length()) {
            mProto = "rtdp";
        }
        ctx_playback.sn = mSerialNumberBox;
        ctx_playback.token = token;
        ctx_playback.protocol = mProto;
        ctx_playback.handler = mAgentPlayHandler;
        if(isLocalDevOperation) {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.playback(ctx_playback);
        } else {
            mApp.mAgent.playback(ctx_playback);
        }
    }

    /**
     * Restarts this activity with the same intent and no transition animation.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        if (mPlayVideo != null) {
            // Checking the box makes the listener resume playback, or start the first play if
            // nothing has played yet.
            mPlayVideo.setChecked(true);
        }
        super.onRestart();
    }

    @Override
    public void onPause() {
        if (mPlayVideo != null) {
            // Unchecking the box pauses through the listener, unless mStartBtnClicked is set at
            // that moment.
            mPlayVideo.setChecked(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The poller is cancelled before the channel is destroyed, and mReturn blocks any playback
        // response that arrives later from starting a new one.
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        mReturn = true;
        if (mPlaySpeedTimer != null) {
            mPlaySpeedTimer.cancel();
            mPlaySpeedTimer.purge();
            mPlaySpeedTimer = null;
        }

        channelDestroy();
        mMediaEngine.destroy();
        // The download timer exists only after a download started.
        if(mIsdownload) {
            if (mDownloadTimer != null) {
                mDownloadTimer.cancel();
                mDownloadTimer = null;
            }
        }
        closeChannelID();
        mDownloadMediaEngine.destroy();
        super.onDestroy();
    }

    private void channelDestroy() {
        // Destroys the channel even when the id is 0, then marks none as open.
        mMediaEngine.channelDestroy(mChannelId);
        mChannelId = 0;
    }
    
   @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for setProgress calls during playback, so the icon follows the
        // thumb in both cases.
        MLog.e("progress touchChanged");
        PlayBackProgressBar();
        SnapshotShow(progress,this);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        MLog.e("seekBar start touch");
        // While this is true, SnapshotShow shows previews instead of timing the icon out.
        isSliding = true;

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Example: clip start 1000, length 60000 and progress 500000 give 1000 + 30000 = 31000,
        // and mPlayedTimeLength becomes 30000.
        long temp_time = mPlayBackVideoStartTime + (seekBar.getProgress() * mVideoLength / 1000000);

        mcld_cls_segs segToContinuePlay = findLastVideoSeg(temp_time);

        if (segToContinuePlay == null) {

            MLog.e("Didn't find video seg.");

        } else {
            displayProgressDialog();
            mMediaEngine.setVisibility(View.GONE);
            mThumbImage.setVisibility(View.VISIBLE);
            if (mPlayTask != null) {
                mPlayTask.cancel();
                mPlayTask = null;
            }
            mReturn = false ;
            channelDestroy();
            mStartPlay.setVisibility(View.GONE);
            mThumbImage.setVisibility(View.GONE);
            mPlayedTimeLength = seekBar.getProgress() * mVideoLength / 1000000;

            // Play tokens for segments have no "_p3_" part, unlike thumbnail tokens.
            final String mThumbTokenTmp = sn_ipc + "_" + segToContinuePlay.cluster_id + "_" + segToContinuePlay.seg_id;

            MLog.e("mThumbToken:" + mThumbTokenTmp);

            // From here on PlayTask adds mPlayedTimeLength to the channel's played_duration.
            mIsVideoPlayPauseOrNot = 1;
            // If the box is unchecked, it is checked with mStartBtnClicked set, so the listener
            // only shows the video view and does not start another play.
            if(mPlayVideo.isChecked()) {
                mStartBtnClicked = false;
            } else {
                 mStartBtnClicked = true;
                mPlayVideo.setChecked(true);
            }
            playVideo(mThumbTokenTmp);
            isSliding = false;
            
        }
       
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == MResource.getViewIdByName(this, "icon_image")) {
            if(v.getId() == MResource.getViewIdByName(this, "icon_image")) {
                for(final mcld_cls_segs seg :snapshot_segs) {
                    // Finds the segment by comparing its formatted start time with the icon label,
                    // then opens the snapshot screen with that segment's p0 token.
                    if(Utils.paserTime(seg.start_time,mApp.timezone).equals(shotTextView.getText())) {
                        String mMaxThumbToken =  mSerialNumberIpc+"_p0_"+seg.cluster_id+"_"+seg.seg_id;
                       Intent intent = new Intent(this,McldActivitySnapshot.class);
                       intent.putExtra("SerialNumber", mSerialNumberBox);
                       intent.putExtra("img_token", mMaxThumbToken);
                       intent.putExtra("FileName", "snapshot_latest");
                       intent.putExtra("type", 1);
                       intent.putExtra("spv", "1");
                       intent.putExtra("isLocalDevOperation", isLocalDevOperation);
                       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       startActivity(intent);
                       break;
                    
                 }
               }
            }
        } else {
            // Start button: the first press plays the whole clip, after a pause or seek it resumes
            // from the segment, and otherwise it plays the whole clip from the start.
            if(mPlayBackCount == 0){
               mStartPlay.setVisibility(View.GONE);   
               mThumbImage.setVisibility(View.GONE);
               mLayoutSeekBar.setVisibility(View.VISIBLE);
               displayProgressDialog();
               playVideo(mThumbToken);
           } else if(mIsVideoPlayPauseOrNot == 1) {
               resumePlayVideo();
           } else {
               mStartPlay.setVisibility(View.GONE);   
               mThumbImage.setVisibility(View.GONE);
               mLayoutSeekBar.setVisibility(View.VISIBLE);
               displayProgressDialog();
               playVideo(mThumbToken);
           }
         // Checking the box with mStartBtnClicked set makes the listener only show the video view
         // instead of starting a second playback.
         mPlayBackCount++;
         mStartBtnClicked = true;
         mPlayVideo.setChecked(true);
        }
           
    }

    /**
     * Creates the playback engine with the key and fps; a result of 0 means the key was rejected
     * and no callback is added.
     */
    private void createMediaEngine() {

        if (mMediaEngine.create("{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "', canvas:{fps:"
                + mApp.GetParam("fps") + "}}", iPosition) == 0) {
            showToast("invalid licence key");
        } else {
            mMediaEngine.addCallback(mMediaEngineCallback);
            mMediaEngine.channelDestroy(mChannelId);
        }
    }

    /**
     * Resumes at the segment that holds clip start plus elapsed time; when none is found it only
     * logs, and the start button stays hidden.
     */
    private void resumePlayVideo() {
        mStartPlay.setVisibility(View.GONE);
        mMediaEngine.setVisibility(View.VISIBLE);
        mThumbImage.setVisibility(View.GONE);
        long mVideoPlayedlength = mPlayBackVideoStartTime + mPlayedDurationTotal;
        mcld_cls_segs segToContinuePlay = findLastVideoSeg(mVideoPlayedlength);
        if (segToContinuePlay == null) {
            MLog.e("Didn't find video seg.");
            String mCurrentPlayVideoToken = this.mCurrentPlayVideoToken;
        } else {
            final String mThumbTokenTmp = sn_ipc + "_" + segToContinuePlay.cluster_id + "_" + segToContinuePlay.seg_id;
            displayProgressDialog();
            playVideo(mThumbTokenTmp);
        }
    }

    /**
     * Returns the first temp_today entry starting at or after the given time, or the last entry if none
     * does. Returns null when the time is 0 or less, past the clip end, or temp_today is empty.
     * temp_today is static, so its contents outlive this activity.
     */
    private mcld_cls_segs findLastVideoSeg(long time) {
        mcld_cls_segs segToContinuePlay = null;
        if (time > 0 && time <= (mPlayBackVideoStartTime + mVideoLength) && temp_today.size() != 0){
            // A time exactly at the clip end resets the screen like a finished clip and returns
            // null.
            if(time != (mPlayBackVideoStartTime + mVideoLength)) {
                int tmp = temp_today.size() - 1;
                for(int i = 0 ; i<temp_today.size();i++) {
                    // Example: segments starting at 1000, 20000 and 40000 with time 25000 pick
                    // index 2; time 50000 matches none and keeps the last index.
                    if(temp_today.get(i).start_time -  time >= 0) {
                        tmp = i;
                        break;
                    }
                }
                segToContinuePlay = temp_today.get(tmp);
                return segToContinuePlay;
            } else {
                mPlayBackStartTime.setText(Utils.paserTime(mVideoLength,mApp.timezone)); 
                mPlayBackProgressBar.setProgress(1000000) ;
                 mProgress = 0;
                 stopPlayVideo();
                 mStartBtnClicked = true;
                 mPlayVideo.setChecked(false);
                 mStartPlay.setVisibility(View.VISIBLE);
                 mStartPlay.setOnClickListener(McldActivityBoxVideoPlay.this);
                 mThumbImage.setVisibility(View.VISIBLE);
                 mCheckBoxSpeaker.setVisibility(View.VISIBLE);
                 mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener); 
                mPlayBackProgressBar.setProgress(0);
                mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime,mApp.timezone)); 
            }
        }
        return segToContinuePlay;
    }

    private void stopPlayVideo() {
        // Back to 0 so the next PlayTask treats played_duration as time from the clip start.
        mIsVideoPlayPauseOrNot = 0;
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        mReturn = false;
        channelDestroy();

    }

    private void pausePlayVideo() {
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        mReturn = false ;
        channelDestroy();
        // Example: pausing at 40000 stores 40000, which the next channel's played_duration is
        // added to.
        mPlayedTimeLength = mPlayedDurationTotal;
        dismissProgressDialog();
        mIsVideoPlayPauseOrNot = 1;
        mStartPlay.setVisibility(View.VISIBLE);
        mStartPlay.setOnClickListener(this);
        mThumbImage.setVisibility(View.VISIBLE);


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity straight away instead of passing the key to the
                // default handling.
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

}
