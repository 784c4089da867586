/*
 * Backs a grid of alarm messages, one cell per McldAlarmMsg, using holder reuse, an unread marker
 * on the first mUnReadCounts cells, and a fixed snapshot size once mColumnWidth is non-zero.
 * Snapshot images arrive through mHandlePicLoad as mcld_ret_pic_get results and are set on the
 * holder found in mViews under the result's token. getImgFromCache checks an in-memory LruCache
 * first, then a PNG file under a folder on external storage. The memory cache holds at most one
 * eighth of the maximum heap, counted in bytes.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterInfoGridView extends BaseAdapter {

	private Context mContext;
	private McldApp mApp;
	private List<McldAlarmMsg> mListMsgs;
	private Map<String, ViewHolder> mViews;
	private int mUnReadCounts;
	private int mColumnWidth = 0;
	private int mImageHeight = 0;
	private String mImageToken;
	private final String mFolderName = "MIPC_CACHE_IMAGE";
	/**
	 * Disk cache files live at external storage root plus this folder, each named by its key with
	 * a ".PNG" suffix.
	 */
	private final String mStoragePath = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ mFolderName;
	private LayoutInflater mLayoutInflater;
	/**
	 * Declared before mMemoryCache, so it already holds one eighth of the maximum heap, in bytes,
	 * when the cache is built.
	 */
	int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

	/**
	 * Keeps only the part within one day and prints no zero padding, e.g. 3,723,000 ms gives
	 * "1:2:3" and 90,000,000 ms (25 hours) gives "1:0:0".
	 */
	public static String formatDuring(long mss) {
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return hours + ":" + minutes + ":" + seconds;

	}

	public static class ViewHolder {
		ImageView mImageViewSnap;
		ImageView mImageViewRecord;
		TextView mTextViewDate;
		ImageView mImageViewUnRead;
	}

	/**
	 * A Handler built with no arguments binds to the constructing thread's Looper, so the adapter
	 * must be created on a thread that has one; messages with a null obj are ignored.
	 */
	Handler mHandlePicLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mcld_ret_pic_get ai = (mcld_ret_pic_get) msg.obj;
				ViewHolder viewHolder = mViews
						.get(ai.token);
				ImageView imageVIew = viewHolder.mImageViewSnap;
				// The bitmap is applied only when both the image and the target view exist, and it
				// is stretched to fill the cell.
				if (ai.img != null && imageVIew != null) {
					imageVIew.setImageBitmap((Bitmap) ai.img);
					imageVIew.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
	};

	public AdapterInfoGridView(Context context, List<McldAlarmMsg> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mListMsgs = list;
		mContext = context;
		mApp = (McldApp) context.getApplicationContext();
		mViews = new HashMap<String, AdapterInfoGridView.ViewHolder>();
	}

	public void refresh(List<McldAlarmMsg> list) {
		mListMsgs = list;
		notifyDataSetChanged();
	}

	public void refreshNewMsgs(List<McldAlarmMsg> list, int unReadCounts) {
		mListMsgs = list;
		mUnReadCounts = unReadCounts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return mListMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) 
	{
		McldAlarmMsg msg = mListMsgs.get(position);
		// Every cell is clickable regardless of message content.
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		McldAlarmMsg msg = mListMsgs.get(position);
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(MResource.getLayoutIdByName(mContext, "gridview_item_history"), null);
			viewHolder = new ViewHolder();
			viewHolder.mImageViewSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(mContext, "iv_gridview_item_snapshot"));
			viewHolder.mImageViewRecord = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(mContext, "iv_gridview_item_record"));
			viewHolder.mTextViewDate = (TextView) convertView
					.findViewById(MResource.getViewIdByName(mContext, "tv_gridview_item_date"));
			viewHolder.mImageViewUnRead = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(mContext, "iv_gridview_item_unread"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (mUnReadCounts != 0) {
			// e.g. with 3 unread, cells 0 to 2 are shown with the unread marker.
			if (position < mUnReadCounts) {
				viewHolder.mImageViewUnRead.setVisibility(View.VISIBLE);
			}
		}
		// Until a column width is set, the snapshot keeps the size from the layout file.
		if (mColumnWidth != 0) {
			viewHolder.mImageViewSnap
					.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth,
							mImageHeight));
		}
		
		return convertView;
	}

	Bitmap getImgFromCache(String url) {
		String imgName = url;
		Bitmap bitmap = null;
		// Disk is read only on a memory miss with storage mounted; a bitmap decoded from disk is
		// returned without being put into mMemoryCache.
		bitmap = mMemoryCache.get(imgName);
		String state = Environment.getExternalStorageState();
		if (null == bitmap && state.equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(mStoragePath + File.separator
					+ imgName + ".PNG");
			if (f.exists()) {
				// Empty files are skipped; unreadable image data leaves the result null because
				// decodeStream returns null.
				if (f.length() > 0) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(f);
						bitmap = BitmapFactory.decodeStream(fis);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closing in finally releases the stream even when decoding throws.
						try {
							if (fis != null) {
								fis.close();
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return bitmap;
	}

	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// The cache size is measured in bytes rather than
			// number of items.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
}
