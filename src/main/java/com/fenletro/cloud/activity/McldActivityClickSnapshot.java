/*
 * Shows a series of still pictures for one device and, for the middle steps, a live stream, moving
 * one slot forward each time the user comes back here from the play screen. The step counter
 * arrives as the "click_times" extra and is advanced in onResume. onResume then picks the slot
 * with getCurrentView, requests the picture with getPicture and starts playback with playVideo.
 * Pictures arrive later on mAgentPicGetHandler and are scaled, saved and shown in the current
 * slot; play results arrive on mAgentPlayHandler, which opens a media channel. At step six the
 * four small pictures are stitched into one 2x2 image and saved, the slots are cleared, and the
 * counter restarts at 1; the static McldActivityPlay.mClickTimes, shared with the play screen,
 * decides on each return whether this activity stays or finishes.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * This activity is used to show snapshot if you click snapshot from channel view.
 */
public class McldActivityClickSnapshot extends McldActivity implements
		View.OnClickListener {

	// 双击截屏
	private LinearLayout mDoubleLayout;

	private ImageView mImageViewSave;

	private String iPosition;

	/**
	 * The click snap times
	 */
	private int mClickTimes;

	/**
	 * True only until the first onResume, which tells the initial launch apart from a return from
	 * another screen.
	 */
	private boolean mFirstEnter = true;

	/**
	 * Returns the total size in bytes of the fixed eMMC mount as block count times block size, or
	 * 0 when the directory does not exist; e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000.
	 */
	public static long getEmmcStorageTotalSpace() {
		String path = getEmmcStorageDirectory();
		long totalSpace = 0;

		File file = new File(path);
		if (!file.exists()) {
			totalSpace = 0;
		} else {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			totalSpace = totalBlocks * blockSize;
		}

		return totalSpace;
	}

	public final static String getEmmcStorageDirectory() {
		return "/mnt/emmc";
	}

	/**
	 * Unlike the eMMC variant, this multiplies the available block count, not the total, by the
	 * block size; it returns 0 when the mount point is absent.
	 */
	public static long getSdcard2StorageTotalSpace() {
		String path = getSdcard2StorageDirectory();
		long totalSpace = 0;

		File file = new File(path);
		if (!file.exists()) {
			totalSpace = 0;
		} else {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getAvailableBlocks();
			totalSpace = totalBlocks * blockSize;
		}

		return totalSpace;
	}

	public final static String getSdcard2StorageDirectory() {
		return "/mnt/sdcard";
	}

	/**
	 * Image view and progress bar of the slot the current step works on; getCurrentView sets them
	 * before each request, and the picture handler reads them when its result arrives.
	 */
	private ImageView mCurremtImageView;
	private ProgressBar mCurrentProgressBar;

	private ImageView mImageView0;
	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;
	private ImageView mImageView4;
	private ProgressBar mProgressBar0;
	private ProgressBar mProgressBar1;
	private ProgressBar mProgressBar2;
	private ProgressBar mProgressBar3;
	private ProgressBar mProgressBar4;
	/**
	 * Used to schedule mFinishRunnable three seconds after the play channel closes.
	 */
	final Handler mHandler = new Handler();
	private float mStartX;
	private View mView;
	private Button mButtonBack;
	FileUtils mFileUtils;
	/**
	 * Holds minutes and seconds only, so saved snapshots get names such as "07-42"; a snapshot
	 * taken at the same minute and second of a later hour gets the same name.
	 */
	DateFormat df = new SimpleDateFormat("mm-ss");

	/**
	 * Last scaled picture shown; it is recycled in onDestroy.
	 */
	private Bitmap mBitmap;

	private String mSerialNumber;
	/**
	 * Token of the picture to fetch; when it is null or empty, getPicture sends no request.
	 */
	private String mImg_token;
	// 为"1"时取图请求设置flag
	private String mSpv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		initData();
	}

	@Override
	public void onResume() {

		super.onResume();

		// 如果不是从当前的Activity返回的话，finish当前Activity，返回到上一个Activity
		if (mFirstEnter) {
			// On the first resume the shared counter is cleared, so that only a later change made
			// by the play screen is seen here.
			McldActivityPlay.mClickTimes = 0;
			mFirstEnter = false;
		} else {
			// On a later resume the activity closes if the play screen set the shared counter to
			// 1, or if it was opened with a count of 0 (a single snapshot). Otherwise it advances
			// one step, e.g. 2 becomes 3.
			if (McldActivityPlay.mClickTimes == 1) {
				McldActivityPlay.mClickTimes = 0;
				finish();
				return;
			} else if (mClickTimes == 0) {
				McldActivityPlay.mClickTimes = 0;
				finish();
				return;
			} else {
				McldActivityPlay.mClickTimes = 0;
				++mClickTimes;
			}
		}

		// Step 6 follows steps 2 to 5, which fill the four small slots. Stitching runs only when
		// all four have a drawable, but the slots are cleared and the counter reset to 1 in every
		// case.
		if (mClickTimes == 6) {
			if (mImageView1.getDrawable() != null && mImageView2.getDrawable() != null
					&& mImageView3.getDrawable() != null && mImageView4.getDrawable() != null) {
			// Slots 1 and 2 form the top row and slots 3 and 4 the bottom row; the two rows are
			// then stacked into one image.
			Bitmap upperLeftBitmap = add2BitmapHorizontal(
					((BitmapDrawable) mImageView1.getDrawable()).getBitmap(),
					((BitmapDrawable) mImageView2.getDrawable()).getBitmap());

			Bitmap lowerLeftBitmap = add2BitmapHorizontal(
					((BitmapDrawable) mImageView3.getDrawable()).getBitmap(),
					((BitmapDrawable) mImageView4.getDrawable()).getBitmap());

			Bitmap myBitmap = add2BitmapVertical(upperLeftBitmap,
					lowerLeftBitmap);

			// Sets the cache directory as the last fallback base used by getStorageDirectory
			// before saving.
			mDatePath = mApp.getCacheDir().getPath();

			try {
				// The composite gets a "4to1_" prefix plus 12 random characters, so repeated
				// composites are not written to the same name.
				String mImageToken = "4to1_" + McldActivityPlay.createRandomString(12);// 为合成图片创建名称
				saveBitmap(mApp.CACHE_PATH, mImageToken, myBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}

			// The views are emptied and given the identity matrix, so the next cycle starts with
			// blank slots.
			mImageView0.setImageBitmap(null);

			mImageView1.setImageBitmap(null);
			mImageView1.setImageMatrix(matrix);

			mImageView2.setImageBitmap(null);
			mImageView2.setImageMatrix(matrix);

			mImageView3.setImageBitmap(null);
			mImageView3.setImageMatrix(matrix);

			mImageView4.setImageBitmap(null);
			mImageView4.setImageMatrix(matrix);

			mClickTimes = 1;
		}
		// The slot must be chosen before getPicture, because the picture handler writes to
		// whichever slot is current when the result arrives.
		getCurrentView(mClickTimes);
		getPicture(mClickTimes);
		playVideo(mClickTimes);
	}

	/**
	 * Identity matrix shared by the views; applying it leaves the already scaled bitmaps
	 * unchanged.
	 */
	Matrix matrix = new Matrix();

	private String mDatePath;

	/**
	 * Writes the bitmap as a PNG named picName plus ".PNG" under the directory chosen by
	 * getStorageDirectory, creating only the last directory level if it is missing. PNG is
	 * lossless, so the quality value 100 does not change the output.
	 */
	public void saveBitmap(String SavePath, String picName, Bitmap bm)
			throws IOException {

		String path = getStorageDirectory(SavePath);
		File savePath = new File(path);
		if (!savePath.exists()) {
			savePath.mkdir();
		}
		File f = new File(path + File.separator + picName + SUFFIX);
		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);

		bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		fOut.flush();
		fOut.close();
	}

	private final String SUFFIX = ".PNG";

	/**
	 * 优先存储到SDCARD；SDCARD未挂载时依次尝试SDCARD2、EMMC，最后使用缓存目录
	 */
	public String getStorageDirectory(String savePath) {

		// Uses the primary external storage when its state is MEDIA_MOUNTED. Otherwise it compares
		// the second card's size with Integer.MIN_VALUE; that size is 0 or more, so the comparison
		// holds and the second-card mount is chosen.
		String mSdcardPath = Environment.getExternalStorageDirectory()
				.getPath();

		String state = Environment.getExternalStorageState();
		boolean isSdcardReady = state
				.equals(Environment.MEDIA_MOUNTED);
		String path = null;

		path = isSdcardReady ? mSdcardPath + File.separator + savePath : // SD盘
				(getSdcard2StorageTotalSpace() > Integer.MIN_VALUE ? getSdcard2StorageDirectory()
						+ File.separator + savePath // SD2盘
						: (getEmmcStorageTotalSpace() > Integer.MIN_VALUE ? getEmmcStorageDirectory()
								+ File.separator + savePath
								: // EMMC
								mDatePath + File.separator + savePath // 内存
						));

		return path;
	}

	/**
	 * 通过ContentResolver获取外部资源文件路径
	 */
	private String getFilePathByContentResolver(Context ctx, Uri bmUri) {
		// Returns null for a null URI or when the query does not give exactly one row, and throws
		// IllegalArgumentException when the resolver returns no cursor. Otherwise it reads the
		// MediaStore DATA column; the cursor is closed on both row paths.
		String filePath = null;
		if (null == bmUri) {
			return null;
		}
		Cursor c = ctx.getContentResolver().query(bmUri, null, null, null, null);
		if (c == null) {
			throw new IllegalArgumentException("Query on " + bmUri
					+ " returns null result.");
		}
		if ((c.getCount() != 1) || !c.moveToFirst()) {
			c.close();
			return null;
		} else {
			filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			c.close();
		}
		return filePath;
	}

	/**
	 * Binds the five picture slots and their progress bars by resource name through MResource;
	 * slots 1 to 4 are the ones later stitched into the 2x2 image.
	 */
	private final void initView() {
		setContentView(MResource.getLayoutIdByName(this,
				"activity_snapshotclick"));
		mDoubleLayout = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "double_click"));

		mProgressBar0 = (ProgressBar) findViewById(MResource.getViewIdByName(
				this, "progressBar0"));
		mProgressBar1 = (ProgressBar) findViewById(MResource.getViewIdByName(
				this, "progressBar1"));
		mProgressBar2 = (ProgressBar) findViewById(MResource.getViewIdByName(
				this, "progressBar2"));
		mProgressBar3 = (ProgressBar) findViewById(MResource.getViewIdByName(
				this, "progressBar3"));
		mProgressBar4 = (ProgressBar) findViewById(MResource.getViewIdByName(
				this, "progressBar4"));

		mImageView0 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot0"));
		mImageView1 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot1"));
		mImageView2 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot2"));
		mImageView3 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot3"));
		mImageView4 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot4"));

	}

	/**
	 * Reads the device serial, "spv", image token and starting step from the launching intent. The
	 * step defaults to 0, meaning a single snapshot, and in that case the double-click area is
	 * hidden.
	 */
	private final void initData() {
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mSpv = intent.getStringExtra("spv");
		mImg_token = intent.getStringExtra("img_token");
		mClickTimes = intent.getIntExtra("click_times", 0); // 从0开始

		// 如果不是双击截图，双击截屏布局不显示
		if (mClickTimes == 0) {
			mDoubleLayout.setVisibility(View.GONE);
		}

		mFileUtils = FileUtils.getInstance(McldActivityClickSnapshot.this,
				getFilesDir().getPath());
		MLog.e(mClickTimes + "");
	}

	/**
	 * Receives picture results, where a null result field means success. The image is then scaled
	 * to the current slot's size, saved and shown; when no bitmap came back, the slot gets a
	 * camera logo background instead.
	 */
	Handler mAgentPicGetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			if (ret_pic_get.result == null) {
				mBitmap = (Bitmap) ret_pic_get.img;
				mCurrentProgressBar.setVisibility(View.GONE);

				if (mBitmap != null) {
					// Width and height are scaled separately, so the aspect ratio is not kept;
					// e.g. a 1280x720 picture in a 640x480 view gets factors 0.5 and about 0.667
					// and becomes 640x480.
					float widthscale = mCurremtImageView.getWidth()
							/ (float) mBitmap.getWidth();// 获取缩放比例
					float heightscale = mCurremtImageView.getHeight()
							/ (float) mBitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(widthscale, heightscale);// 按比例缩放
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
							mBitmap.getWidth(), mBitmap.getHeight(), matrix,
							true);
					setImageViewBitmap(mBitmap);
				} else {
					mCurremtImageView.setBackgroundResource(MResource
							.getDrawableIdByName(
									McldActivityClickSnapshot.this,
									"camera_logo"));
				}
			} else {
				showToast(MResource.getStringValueByName(
						McldActivityClickSnapshot.this,
						"mcs_snapshot_failed"));
			}
		}
	};

	/**
	 * Hides the slot's progress bar and sends one asynchronous request for the stored token; the
	 * answer arrives on mAgentPicGetHandler. The parameter is not read.
	 */
	private void getPicture(int mClickTimesCopy) {
		if (mImg_token != null && mImg_token.length() > 0) {
			mCurrentProgressBar.setVisibility(View.GONE);
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = mSerialNumber;
			ctx_pic_get.handler = mAgentPicGetHandler;
			ctx_pic_get.token = mImg_token;

			// The request flag is set to 1 only when "spv" is exactly "1"; otherwise it keeps its
			// default.
			if (mSpv != null && mSpv.equals("1")) {
				ctx_pic_get.flag = 1;
			}
			mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
		}
	}

	/**
	 * Saves under LOCAL_VIDEO with a minute-second name before displaying; a failed save is only
	 * printed, and the image is still shown.
	 */
	private void setImageViewBitmap(Bitmap image) {
		try {
			mFileUtils.saveBitmap(mApp.LOCAL_VIDEO,
					df.format(System.currentTimeMillis()), image);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCurremtImageView.setImageBitmap(image);
		mCurremtImageView.setImageMatrix(matrix);
	}

	/**
	 * Steps 0 and 1 both use slot 0 and steps 2 to 5 use slots 1 to 4; any other value keeps the
	 * previous slot.
	 */
	private void getCurrentView(int mClickTimesCopy) {
		switch (mClickTimesCopy) {
		case 0:
			mCurremtImageView = mImageView0;
			mCurrentProgressBar = mProgressBar0;
			break;
		case 1:
			mCurremtImageView = mImageView0;
			mCurrentProgressBar = mProgressBar0;
			break;
		case 2:
			mCurremtImageView = mImageView1;
			mCurrentProgressBar = mProgressBar1;
			break;
		case 3:
			mCurremtImageView = mImageView2;
			mCurrentProgressBar = mProgressBar2;
			break;
		case 4:
			mCurremtImageView = mImageView3;
			mCurrentProgressBar = mProgressBar3;
			break;
		case 5:
			mCurremtImageView = mImageView4;
			mCurrentProgressBar = mProgressBar4;
			break;

		default:
			break;
		}

	}

	private MediaEngine mMediaEngine;
	private int mChannelIdPlay;
	/**
	 * Most recent play result, written by mAgentPlayHandler.
	 */
	private mcld_ret_play mcld_ret_play_msg = null;

	// 播放视频
	private void playVideo(final int mClickTimesCopy) {
		// Any engine from the previous step is torn down first, channel before engine, so at most
		// one stream runs at a time.
		if (mMediaEngine != null) {
			mMediaEngine.channelDestroy(mChannelIdPlay);
			mChannelIdPlay = 0;
			mMediaEngine.destroy();
			mMediaEngine = null;
		}
		// Only steps 1 to 4 get a stream, each in its own engine view media_engine1 to
		// media_engine4, and flag records the step for a later replay. Step 5 and other values set
		// flag to 0 and play nothing.
		if (mClickTimesCopy >= 1 && mClickTimesCopy <= 4) {
			if (mClickTimesCopy == 1) {
				mMediaEngine = (MediaEngine) findViewById(MResource
						.getViewIdByName(this, "media_engine1"));

				flag = 1;
			} else if (mClickTimesCopy == 2) {
				mMediaEngine = (MediaEngine) findViewById(MResource
						.getViewIdByName(this, "media_engine2"));

				flag = 2;
			} else if (mClickTimesCopy == 3) {
				mMediaEngine = (MediaEngine) findViewById(MResource
						.getViewIdByName(this, "media_engine3"));

				flag = 3;
			} else if (mClickTimesCopy == 4) {
				mMediaEngine = (MediaEngine) findViewById(MResource
						.getViewIdByName(this, "media_engine4"));
				flag = 4;
			}

			if (mMediaEngine == null) {
				flag = 0;
				return;
			}

			// Creates the engine from a small config string holding the licence key and the "fps"
			// setting, in "fit" mode. A return of 0 means failure, and then no play request is
			// sent.
			if (mMediaEngine
					.create("{key:'"
							+ getString(MResource.getStringIdByName(this,
									"mcs_mme_key"))
							+ "', canvas:{fps:"
							+ mApp.GetParam("fps")
							+ "}}", "fit") == 0) {
				showToast("invalid licence key");
				flag = 0;
				return;
			}

			mMediaEngine.addCallback(mMediaEngineCallback);
			mcld_ctx_play ctx_play = new mcld_ctx_play();
			String mProto = (String) mApp.GetParam("proto");

			// An empty "proto" setting falls back to "rtdp", and a profile token of "auto" is sent
			// as "d1".
			if (mProto.length() == 0) {
				mProto = "rtdp";
			}

			ctx_play.sn = mSerialNumber;
			// 设定profile token参数（主/次码流）
			if (mApp.GetParam("profile_token").equals("auto")) {
				ctx_play.token = "d1";
			} else {
				ctx_play.token = (String) mApp.GetParam("profile_token");
			}
			ctx_play.protocol = mProto;
			ctx_play.handler = mAgentPlayHandler;
			// The answer arrives on mAgentPlayHandler, which opens the channel.
			mApp.mAgent.play(ctx_play, null);
		} else {
			flag = 0;
		}
	}

	/**
	 * When the play channel closes, a replay is scheduled after 3 seconds; a close on any other
	 * channel only shows an interruption message, and an invalid licence event shows a message.
	 */
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {

		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				// 视频或音频断开
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mChannelIdPlay) {
					iChlName = "play";
					MLog.i("play break,to replay");
					mHandler.postDelayed(mFinishRunnable, 3 * 1000);
				} else {
					showToast(MResource.getStringValueByName(
							McldActivityClickSnapshot.this,
							"mcs_connection_is_interrupted"));
				}
				MLog.i("channel(" + iChlName + ") destroy");
			} else if (evt.type.equals("license")
					&& evt.code.equals("license.invalid")) {
				// 不合法的licence key
				showToast("Invalid mme license");
			}

			return 0;
		}
	};

	/**
	 * Step whose stream is playing (1 to 4), or 0 when none is playing; mFinishRunnable replays
	 * with it.
	 */
	private int flag;
	/**
	 * Dismisses the progress dialog and keeps the result, then stops if the engine has been torn
	 * down meanwhile. On success it opens a channel on the returned URL with jitter flow control
	 * capped by "butter_time", and mutes the speaker unless the "speaker" setting is true.
	 */
	Handler mAgentPlayHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
			mcld_ret_play_msg = ret_play;
			if (mMediaEngine == null) {
				return;
			}
			if (ret_play.result == null) {
				mChannelIdPlay = mMediaEngine.channelCreate(
						McldActivityClickSnapshot.this,

						// 'istream'码流插播，jitter流控
						"{pic:{position:fit},src:[{url:'"
								+ ret_play.url
								+ "'"
								+ "}],"
								+ " dst:[{url:'data:/',thread:'istream'}],"
								+ "trans:[{flow_ctrl:'jitter', thread:'istream'}],"
								+ "thread:'istream', jitter:{max:"
								+ mApp.GetParam("butter_time")
								+ "}, speaker:{mute:"
								+ ((Boolean) mApp.GetParam("speaker") ? 0 : 1)
								+ "}" + "}");

				// A channel id of 0 or less means the channel could not be opened.
				if (mChannelIdPlay <= 0) {
					showToast("play video failed, please check network");
				}
			} else {
				showToast(ErrorUtils.getError(McldActivityClickSnapshot.this,
						ret_play.result));
			}
		}

	};

	/**
	 * Finish runnable.
	 */
	Runnable mFinishRunnable = new Runnable() {
		// Destroys the closed channel, then replays with the saved step only when the device with
		// this serial is found in the device list as "online"; with flag 0, playVideo only tears
		// down the engine.
		public void run() {
			// 先停止播放视频，再进行下一步操作... ...
			if (mMediaEngine != null) {
				mMediaEngine.channelDestroy(mChannelIdPlay);
				mChannelIdPlay = 0;
			}
			for (int i = 0; i < mApp.mdevslist.size(); i++) {
				if (mSerialNumber != null && mSerialNumber.equals(mApp.mdevslist.get(i).sn)) {
					mcld_dev dev = mApp.mdevslist.get(i);
					if (dev.status.equals("online")) {

						displayProgressDialog();
						playVideo(flag);
						break;
					}
				}
			}
		}
	};

	/**
	 * Releases the shown bitmap and the stream, channel first and then engine, before the
	 * superclass teardown.
	 */
	@Override
	public void onDestroy() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mMediaEngine != null) {
			// 清理窗口流
			mMediaEngine.channelDestroy(mChannelIdPlay);
			mChannelIdPlay = 0;
			mMediaEngine.destroy();
			mMediaEngine = null;
		}

		super.onDestroy();
	}

	/**
	 * The click times.
	 */
	private int mClickCounts;


	/**
	 * Only a click on the back button field finishes the activity; clicks on other views are
	 * ignored.
	 */
	public void onClick(View v) {
		if (v == mButtonBack) {
			finish();
		}
	}

	/**
	 * 横向拼接两张图片，生成一个整体并返回
	 */
	private Bitmap add2BitmapHorizontal(Bitmap first, Bitmap second) {
		// The result is as wide as both pictures together and as tall as the taller one; e.g.
		// 320x180 and 320x240 give 640x240, with the second drawn at x=320 and the uncovered area
		// left transparent.
		int width = first.getWidth() + second.getWidth();
		int height = Math.max(first.getHeight(), second.getHeight());
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, first.getWidth(), 0, null);
		return result;
	}

	/**
	 * 纵向拼接两张图片，生成一个整体并返回
	 */
	private Bitmap add2BitmapVertical(Bitmap first, Bitmap second) {

		// The result is as tall as both pictures together and as wide as the wider one; e.g.
		// 640x240 over 640x240 gives 640x480, with the second drawn at y=240.
		int width = Math.max(first.getWidth(), second.getWidth());
		int height = first.getHeight() + second.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, 0, first.getHeight(), null);
		return result;
	}

}
