/*
 * Feeds a GridView of locally found devices, turning each mcld_dev into a tile with name,
 * snapshot, lock icon, alarm count and online status. getView first tries a cached PNG named after
 * the device SN; if the device is an "ipc" whose SN is not yet in mSnList, it also asks
 * FragmentManageActivity.mAgent.pic_get for a snapshot and records the SN so the request goes out
 * once. The reply reaches mAgentPicloadHandler on the main thread, which finds the ImageView
 * tagged with that SN and shows the bitmap. A global-layout listener measures the first grid child
 * and stores a 16:9 size in mColumnWidth/mImageHeight, which getView applies to every snapshot.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 视频通道适配器 IPC
 */
public class IpcAdapterForLocal extends BaseAdapter {
	/**
	 * Holds the views found once per inflated tile; under the luxcam skin the header, status and
	 * name fields are rebound to the lux variants, mTextViewAlarmNum is left null under vimtag,
	 * and mImageViewStatusVt is only bound under vimtag.
	 */
	public static class ViewHolder {
		public RelativeLayout relativeAll;
		public RelativeLayout relativeLayout1;
		public ImageView mImageViewSnap;
		public ImageView mImageViewStatus;
		public TextView mTextViewNick;
		public ImageView mImageViewLock;
		public ImageView mAlarm;
		public TextView mTextViewAlarmNum;
		public ImageView mImageViewStatusVt;
	}

	private LayoutInflater layoutInflater;
	/**
	 * getView indexes this list by position, and refresh may replace it or clear it in place.
	 */
	public List<mcld_dev> mmcld_dev;// 刷新所需通道列表信息
	private Context context;
	private GridView mGridView = null;// 视频列表GridView

	private McldApp mapp = null;
	private String mFolderName; // 文件缓存目录
	private Boolean mStyleLux = false; // luxcam皮肤
	private Boolean mStyleVimtag = false; // vimtag皮肤
	/**
	 * Shared with the caller; each SN is added right after its pic_get request, and getView skips
	 * any SN already present.
	 */
	private List<String> mSnList; // 设备SN列表 //检测是否获取过缩略图
	/**
	 * getView scans every value and counts those whose SN matches the tile's device, ignoring
	 * case.
	 */
	private HashMap<Integer, McldAlarmMsg> messageMap; // 报警消息

	public IpcAdapterForLocal(Context context, List<mcld_dev> mArrayListIpc, HashMap<Integer, McldAlarmMsg> messageMap,
			GridView mGridView, DisplayMetrics dm, McldApp mapp, List<String> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.mmcld_dev = mArrayListIpc;
		this.mGridView = mGridView;
		this.mapp = mapp;
		this.mFolderName = mapp.CACHE_PATH;
		this.mSnList = list;
		this.messageMap = messageMap;

		// Both skin flags are read once from string resources; if both are true, the lux rebinding
		// and the vimtag branches both apply.
		if (MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true"))
			mStyleLux = true;
		if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true"))
			mStyleVimtag = true;
	}

	/**
	 * A non-empty list replaces the held reference, while an empty one clears the currently held
	 * list in place, which may be the list the caller passed in; either way the grid is redrawn.
	 */
	public void refresh(List<mcld_dev> mArrayListIpc) {
		if (mArrayListIpc.size() > 0) {
			this.mmcld_dev = mArrayListIpc;
		} else {
			mmcld_dev.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the whole alarm map and redraws, so every tile's count is recomputed from the new
	 * map.
	 */
	public void refreshNum(HashMap<Integer, McldAlarmMsg> mMessagesMap) {
		this.messageMap = mMessagesMap;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mmcld_dev == null ? 0 : mmcld_dev.size();
	}

	@Override
	public Object getItem(int position) {
		return mmcld_dev == null ? null : mmcld_dev.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only for a newly inflated tile; a recycled tile reuses the holder
		// stored in its tag.
		if (convertView == null) {
			/* 绑定布局文件 */
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev"), null);

			viewHolder = new ViewHolder();

			viewHolder.relativeAll = (RelativeLayout) convertView
					.findViewById(MResource.getViewIdByName(context, "relativeAll"));

			viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(
					MResource.getViewIdByName(context, "relativeLayout1"));

			viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(
					MResource.getViewIdByName(context, "imageview_snap"));
			viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(
					MResource.getViewIdByName(context, "imageview_status"));
			viewHolder.mImageViewLock = (ImageView) convertView.findViewById(
					MResource.getViewIdByName(context, "imageview_lock"));
			viewHolder.mTextViewNick = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context, "textview_info"));
			if (!mStyleVimtag)
				viewHolder.mTextViewAlarmNum = (TextView) convertView.findViewById(
						MResource.getViewIdByName(context, "alarm_number"));
			viewHolder.mAlarm = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "alarm1"));

			// luxcam skin: hides the first header block, whitens the background and points the
			// holder at the lux header, status and name views, so the code below writes to them
			// unchanged.
			if (mStyleLux) {
				viewHolder.relativeLayout1.setVisibility(View.GONE);
				viewHolder.relativeAll.setBackgroundResource(
						MResource.getColorIdByNamecolor(context, "white"));
				viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(
						MResource.getViewIdByName(context, "relativeLayout2"));
				viewHolder.relativeLayout1.setVisibility(View.VISIBLE);
				viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(
						MResource.getViewIdByName(context, "imageview_statuslux"));
				viewHolder.mTextViewNick = (TextView) convertView
						.findViewById(MResource.getViewIdByName(context, "textview_infolux"));
			}
			if (mStyleVimtag){
				viewHolder.mImageViewStatusVt = (ImageView) convertView.findViewById(
						MResource.getViewIdByName(context, "imageview_status_vt"));
			}
			
			convertView.setTag(viewHolder);

			// Each inflated tile adds its own listener, and every one of them rechecks the first
			// grid child on each layout pass.
			ViewTreeObserver vto = convertView.getViewTreeObserver();

			// 布局完成后按首个子项宽度重新计算缩略图尺寸
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mGridView.getChildCount() > 0) {
						View iConvertView = mGridView.getChildAt(0);
						int iNewColumnWidth = iConvertView.getWidth();
						// Only a new non-zero width triggers a redraw, so the notifyDataSetChanged
						// below does not keep re-firing this listener; e.g. a width of 320 gives a
						// height of 320*9/16 = 180.
						if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth) {
							mColumnWidth = iNewColumnWidth;
							mImageHeight = mColumnWidth * 9 / 16; // 图片以16:9的比例显示
							notifyDataSetChanged();
						}
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
			// A recycled tile still shows the previous device's alarm count, so it is blanked
			// before refilling.
			if (!mStyleVimtag)
				viewHolder.mTextViewAlarmNum.setText("");
		}

		/* 填充数据显示 */
		if ((mmcld_dev.size() > location)) {
			mcld_dev dev = mmcld_dev.get(location);
			// Before the first measurement the width is 0, and the snapshot keeps the size from
			// the layout file.
			if (mColumnWidth != 0) {
				viewHolder.mImageViewSnap.setLayoutParams(
						new RelativeLayout.LayoutParams((int) mColumnWidth, (int) mImageHeight));
			}

			// 设备名称
			if (dev.name != null && !dev.name.toString().equals(""))
				viewHolder.mTextViewNick.setText(mmcld_dev.get(location).name.toString());
			else
				viewHolder.mTextViewNick.setText(mmcld_dev.get(location).sn);

			// 缩略图
			viewHolder.mImageViewSnap.setTag(dev.sn);

			// The SN tag set just above is what mAgentPicloadHandler later matches with
			// findViewWithTag; a cached image is stretched to fill the tile.
			Bitmap bitmap = this.getImgFromCache(dev.sn);
			if (null != bitmap) {
				viewHolder.mImageViewSnap.setImageBitmap(bitmap);
				viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
				// The lock icon is hidden only when the agent holds a local password for this SN;
				// otherwise key_not_valid is shown, the same rule as in the no-image branch.
				if (FragmentManageActivity.mAgent.mLocalDevEncryptPasswd
						.containsKey(dev.sn)) {
					viewHolder.mImageViewLock.setVisibility(View.GONE);
				} else {
					viewHolder.mImageViewLock.setVisibility(View.VISIBLE);
					viewHolder.mImageViewLock
							.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
					viewHolder.mImageViewLock.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			} else {
				// Without a cached image, a device whose type is "box" gets the box placeholder
				// and any other type gets the camera logo.
				if (dev.type.toLowerCase().equals("box")) {
					viewHolder.mImageViewSnap.setImageResource(
							MResource.getDrawableIdByName(context, "img_box"));
				} else {
					viewHolder.mImageViewSnap.setImageResource(
							MResource.getDrawableIdByName(context, "camera_logo"));
				}
				viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (FragmentManageActivity.mAgent.mLocalDevEncryptPasswd
						.containsKey(dev.sn)) {
					viewHolder.mImageViewLock.setVisibility(View.GONE);
				} else {
					viewHolder.mImageViewLock.setVisibility(View.VISIBLE);
					viewHolder.mImageViewLock
							.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
					viewHolder.mImageViewLock.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}

			// 根据本地推送数据显示报警条数的文本框
			if (!mStyleVimtag) {
				// Collects every alarm message whose SN equals this device's SN, ignoring case,
				// and only its size is used.
				List<McldAlarmMsg> subMsgList = new ArrayList<McldAlarmMsg>();
				Iterator<Integer> itera = messageMap.keySet().iterator();
				while (itera.hasNext()) {
					McldAlarmMsg msg = messageMap.get(itera.next());
					if (msg.getSn().equalsIgnoreCase(dev.sn)) {
						subMsgList.add(msg);
					}
				}
				// 更换SN 清除Num显示
				if (subMsgList.size() != 0) {
					viewHolder.mTextViewAlarmNum.setVisibility(View.VISIBLE);
					// Single-digit counts get two spaces on each side and larger ones one, e.g. 3
					// becomes "  3  " and 12 becomes " 12 ".
					if (subMsgList.size() < 10) {
						viewHolder.mTextViewAlarmNum.setText("  " + subMsgList.size() + "  ");
					} else {
						viewHolder.mTextViewAlarmNum.setText(" " + subMsgList.size() + " ");
					}
				} else {
					viewHolder.mTextViewAlarmNum.setVisibility(View.GONE);
				}
			}
			
			// V3的alert为start时，显示未读状态
			if (null != dev.alert && dev.alert.equals("start") && dev.ver.contains("v3")) {
				viewHolder.mAlarm.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mAlarm.setVisibility(View.INVISIBLE);
			}

			// 在线/离线状态
			if (dev.status.equalsIgnoreCase("online")) {
				if (!mStyleVimtag)
					viewHolder.mImageViewStatus
							.setImageResource(MResource.getDrawableIdByName(context, "status_green"));
				else
					viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
			} else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
				if (!mStyleVimtag)
					viewHolder.mImageViewStatus
							.setImageResource(MResource.getDrawableIdByName(context, "status_yellow"));
				else {
					viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
					viewHolder.mImageViewStatusVt
							.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
				}
				viewHolder.mAlarm.setVisibility(View.INVISIBLE);
			} else if (dev.status.equalsIgnoreCase("Offline")) {
				if (!mStyleVimtag)
					viewHolder.mImageViewStatus
							.setImageResource(MResource.getDrawableIdByName(context, "status_red"));
				else {
					viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
					viewHolder.mImageViewStatusVt
							.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
				}
				viewHolder.mAlarm.setVisibility(View.INVISIBLE);
			}

			/* 是否IPC */
			if (dev.sn.equals("") || dev.sn.length() == 0 || (!dev.type.equalsIgnoreCase("ipc")))
				return convertView;

			/* 是否加载过SNAP */
			for (int i = 0; i < mSnList.size(); i++) {
				if (mSnList.get(i).equals(dev.sn))
					return convertView;
			}

			// The request carries the SN, the local IP and the handler that receives the result.
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();

			ctx_pic_get.sn = dev.sn;// 设备SN(wakeup)
			ctx_pic_get.localDevIp = dev.localDevIp;
			ctx_pic_get.handler = mAgentPicloadHandler;
			ctx_pic_get.token = "p2_xxxxxxxxxx";

			// mIsLocalDev is set on the shared agent before each pic_get call, and the SN is
			// recorded after the call.
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
			mSnList.add(dev.sn);
		}
		return convertView;
	}

	/**
	 * Runs on the main looper; if no view in the grid carries the SN tag any more, or img is null,
	 * the result is dropped.
	 */
	Handler mAgentPicloadHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.sn);
				if (ret_pic_get.img != null && mImageView != null) {
					mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
			return;
		}
	};

	/**
	 * Both stay 0 until the layout listener measures the first child, and both are shared by all
	 * tiles.
	 */
	private int mColumnWidth = 0;
	private int mImageHeight = 0;

	/**
	 * 从缓存读取设备缩略图
	 */
	Bitmap getImgFromCache(String fileName) {
		Bitmap bitmap = null;
		// Reads only while external storage is mounted, and otherwise returns null so placeholders
		// are shown; empty files are skipped, and a failed decode or read leaves null.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(getCachePath() + File.separator + fileName + ".PNG");
			if (file.exists() && file.length() > 0) {
				FileInputStream stream = null;
				try {
					stream = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(stream);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return bitmap;
	}
	/**
	 * When external storage is mounted the folder sits under its root; otherwise it sits under the
	 * app's internal cache directory.
	 */
	private String getCachePath() {
		String state = Environment.getExternalStorageState();
		String path = context.getCacheDir().getPath() + File.separator + mFolderName;
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			path = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
		}
		return path;
	}
}
