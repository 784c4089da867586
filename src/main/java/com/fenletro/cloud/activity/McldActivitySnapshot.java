/*
 * Shows one picture fetched from a device, scaled to the screen, and lets the user toggle an
 * overlay menu and save the picture to the system gallery. onCreate runs initView first, which
 * records the screen size, sets fullscreen flags by orientation and wires the controls. It then
 * runs initData, which reads the intent and, for types 1 and 2 only, asks the local or the cloud
 * agent for the image. The reply handler scales the bitmap, shows it and, after the next layout,
 * tells the image view its usable height by subtracting the status bar. Saving, menu toggling and
 * orientation changes share the mBitmap, isVisiable and mClickCounts fields, and onDestroy
 * recycles the bitmap.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.custom.view.FixImageView;
import com.fenletro.cloud.custom.view.ViewListener;
import com.fenletro.cloud.utils.BitmapUtil;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;

public class McldActivitySnapshot extends McldActivity implements View.OnClickListener {

	private Button mButtonBack;

	private ImageView mImageViewSave;

	private String mSerialNumber;

	private String mSpv;

	private String mImg_token;

	private View screen_layout;

	private RelativeLayout layout_menu;

	private FixImageView dragImageView;// 自己的控件

	public String sdCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * mClickCounts counts successful saves, so the picture is written once per screen. Width and
	 * height are read once in initView and are not updated on rotation.
	 */
	private int mClickCounts = 0, window_width, window_height;

	private int mType;

	private ViewTreeObserver viewTreeObserver;

	/**
	 * Tracks whether layout_menu is shown; isShowMenu flips it and onWindowFocusChanged sets it
	 * back to true.
	 */
	private boolean isVisiable = true;

	/**
	 * Status bar height. It stays 0 until the first layout after the image arrives.
	 */
	private int state_height;

	private Bitmap mBitmap;

	private Boolean isLocalDevOperation;

	/**
	 * 监听快照是否成功的handler
	 */
	Handler mAgentPicGetHandler = new AgentHandler() {
		// A null result means success. img is then cast to Bitmap, and a null image is reported
		// separately below.
		public void handleMsg(Message msg) {
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
            dismissProgressDialog();
			if (ret_pic_get.result == null) {
				mBitmap = (Bitmap) ret_pic_get.img;
				if (null != mBitmap) {
					// mBitmap now holds the scaled bitmap. That is the image that gets saved and
					// later recycled.
					mBitmap = BitmapUtil.getBitmap(mBitmap, window_width,
							window_height);
					dragImageView.setImageBitmap(mBitmap);
					dragImageView.setmActivity(McldActivitySnapshot.this);
					viewTreeObserver = dragImageView.getViewTreeObserver();
					// The listener stays registered and fires on every layout. The state_height
					// check limits the work to layouts where the status bar top is still unknown.
					// If frame.top is 0, as in fullscreen, the check passes again on the next
					// layout.
					viewTreeObserver
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									if (state_height == 0) {
										Rect frame = new Rect();
										getWindow().getDecorView()
												.getWindowVisibleDisplayFrame(
														frame);
										// For example, a window_height of 1920 and a frame.top of
										// 72 give the view a usable height of 1848.
										state_height = frame.top;
										dragImageView.setScreen_H(window_height
												- state_height);
										dragImageView
												.setScreen_W(window_width);
									}
								}
							});
				} else {
					// Shown when the request succeeded but the image was null.
					showToast(MResource.getStringValueByName(McldActivitySnapshot.this, "load_fail")+ ","+ MResource.getStringValueByName(McldActivitySnapshot.this, "mcs_back")+MResource.getStringValueByName(McldActivitySnapshot.this, "mcs_action_retry"));
				}
			} else {
				showToast(MResource.getStringValueByName(McldActivitySnapshot.this, "mcs_snapshot_failed"));
			}
		}
	};
	/**
	 * Set from the "mcs_style_luxcam" string resource; only the value "true" turns it on.
	 */
	private Boolean mStyleLux = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_snopshot"));
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		WindowManager wm = this.getWindowManager();

		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();

		MLog.e("window_width", window_width + "");
		MLog.e("window_height", window_height + "");

		// A screen wider than it is tall is treated as landscape: fullscreen, and layout beyond
		// the window limits. Otherwise both flags are cleared.
		if (window_width > window_height) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags = (lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags = (lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		screen_layout = findViewById(MResource.getViewIdByName(this, "screen_layout"));
		dragImageView = (FixImageView) findViewById(MResource.getViewIdByName(this, "snopshot"));
		layout_menu = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_menu"));

		if(MResource.getStringValueByName(this,"mcs_style_luxcam","false").equals("true")){
			mStyleLux = true;
		}

		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		if (mStyleLux) {
			mButtonBack.setVisibility(View.GONE);
			// mButtonBack is pointed at the alternative button, so onClick's comparison matches
			// whichever back button is visible.
			mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_backlux"));
			mButtonBack.setVisibility(View.VISIBLE);
		}
		mImageViewSave = (ImageView) findViewById(MResource.getViewIdByName(this, "download"));

		screen_layout.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mImageViewSave.setOnClickListener(this);

		// 菜单区域吞掉触摸事件，不传给下层图片
		layout_menu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch.
				return true;
			}
		});

		dragImageView.setOnViewListener(new ViewListener() {

			@Override
			public void OnViewClick() {
				isShowMenu();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 0);
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mSpv = intent.getStringExtra("spv");
		mImg_token = intent.getStringExtra("img_token");
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation",false);
		// Only types 1 and 2 start a request. Any other type leaves the image empty and shows no
		// progress dialog.
		if (2 == mType || 1 == mType) {
			displayProgressDialog();
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = mSerialNumber;
			ctx_pic_get.handler = mAgentPicGetHandler;
			ctx_pic_get.token = mImg_token;
			if (mSpv != null) {
				// Only an spv of "1" sets flag 1. Any other value leaves the request's default
				// flag.
				if (mSpv.equals("1")) {
					ctx_pic_get.flag = 1;
				}
			}
			if (isLocalDevOperation) {
				// The local-device flag on the shared static agent is set before the request and
				// is not reset here.
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.pic_get(ctx_pic_get,
						mApp.CACHE_PATH);
			} else {
				mApp.mAgent.pic_get(
						ctx_pic_get,
						mApp.CACHE_PATH);
			}
			setCurrentRequest(ctx_pic_get);
			setRequestId(ctx_pic_get.getId());

		}
	}

	/**
	 * Each time the window regains focus, the menu is shown and isVisiable is reset to true, so
	 * the next isShowMenu call hides it.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			layout_menu.setVisibility(View.VISIBLE);
			isShowStaus(true);
			isVisiable = true;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == mButtonBack) {
			finish();
		} else if (v == mImageViewSave) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (mBitmap != null) {
					// Only the first tap that reaches this point writes the image. A failed insert
					// undoes the count so the user can retry; later taps after a success only show
					// the "exists" message.
					mClickCounts = mClickCounts + 1;
					if (mClickCounts == 1) {
						// insertImage returns the new content URI as a string, or null when the
						// insert fails.
						String mUri = MediaStore.Images.Media.insertImage(
								this.getContentResolver(), mBitmap, "", "");

						if (mUri == null) {

							showToast(MResource.getStringValueByName(this, "mcs_save_failed"));
							mClickCounts = mClickCounts - 1;
						} else {
							// The content URI is resolved to a file path so a media-scanner
							// broadcast can be sent for that file.
							String mImagePath = getFilePathByContentResolver(
									this, Uri.parse(mUri));

							Intent intent2 = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(new File(mImagePath));
							intent2.setData(uri);
							sendBroadcast(intent2);
							showToast(true,
									MResource.getStringValueByName(this, "mcs_saved_successfully"));
						}
					} else {
						showToast(true, MResource.getStringValueByName(this, "mcs_shotsnop_exists"));
					}
				}
			} else {
				showToast(MResource.getStringValueByName(this, "mcs_no_sdcard"));
			}
		} else if (v == screen_layout) {
			isShowMenu();
		}
	}

	public void isShowMenu() {
		if (isVisiable) {
			layout_menu.setVisibility(View.GONE);
			isShowStaus(false);
		} else {
			layout_menu.setVisibility(View.VISIBLE);
			isShowStaus(true);
		}
		// The flag is flipped after the views change, so it always describes what is currently
		// shown.
		isVisiable = !isVisiable;
	}


	/**
	 * Android calls this only when the activity handles orientation changes itself; otherwise the
	 * activity is recreated and initView sets the flags again. Portrait brings the status bar back
	 * only if the menu is visible, so a hidden menu stays hidden.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.flags = (lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			if (layout_menu.getVisibility() == View.VISIBLE) {
				isShowStaus(true);
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.flags = (lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			isShowStaus(false);
		}
	}

	public void onDestroy() {
		// Recycling releases the scaled bitmap's pixels before the activity is torn down. The
		// field is cleared so nothing uses the recycled bitmap.
		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * returned the picture path
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		if ((c.getCount() == 1) && c.moveToFirst()) {
			filePath = c.getString(c
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		}
		return filePath;
	}
}
