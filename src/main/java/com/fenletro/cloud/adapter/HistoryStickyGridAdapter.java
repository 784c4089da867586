/*
 * Shows message history as a grid of snapshot cells under sticky headers, one header per calendar
 * day. Incoming messages are wrapped as GridItemOld with a local "yyyy-MM-dd" day key.
 * generateHeaderIdOld then gives each distinct day a header id, and the list is sorted with
 * YMDComparatorOld. getView binds each cell and asks mApp.mAgent.pic_get for its thumbnail. The
 * result returns through mHandlePicLoad, which finds the target ImageView by the token stored as
 * that view's tag. Cell image size comes from the grid's measured column width, which a layout
 * listener updates.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.GridItemOld;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersSimpleAdapter;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparatorOld;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class HistoryStickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	
	//是否第一次进入软件播放历史
	public boolean isFirstEnter=true;
	public List<GridItemOld> nonHeaderIdListOld = new ArrayList<GridItemOld>();
	public  List<GridItemOld> hasHeaderIdListOld;
	private LayoutInflater layoutInflater;
	private Context context;
	private SimpleDateFormat mSimpleDateFormat;
	private Calendar calendar2;
	private GridItemOld mGridItemOld;
	private GridView mGridView;
	/**
	 * Uses the looper of the thread that creates the adapter. A result is matched to a cell only
	 * through the token tag, so a recycled cell that now carries a different token ignores stale
	 * results.
	 */
	Handler mHandlePicLoad = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				ImageView mImageView = (ImageView) mGridView
						.findViewWithTag(ret_pic_get.token);
				if (ret_pic_get.img != null && mImageView != null) {
					mImageView
							.setImageBitmap((Bitmap) ret_pic_get.img);
					mImageView.setScaleType(ScaleType.FIT_XY);
				}
			}
		}
	};
	private int mFirstVisibleItem;

	private int mVisibleItemCount;

	/**
	 * The first mUnReadCounts positions show the "new" badge.
	 */
	private int mUnReadCounts = 0;
	
	/**
	 * Both are 0 until the first layout pass reports a column width; while 0, getView leaves the
	 * snapshot's layout params alone.
	 */
	private int mColumnWidth = 0;
	private int mImageHeight = 0;
	
	private Boolean mStyleLux = false;
	private Boolean mStyleVt = false;
	private String mFolderName;
	private String mStoragePath;
	private McldApp mApp;
	/**
	 * Holds msg_id values of unread items that were clicked, so their badge is hidden on the next
	 * bind.
	 */
	private List<Integer> mClickToOldCounts = new ArrayList<Integer>();
	/**
	 * A value of "1" sets flag = 1 on every picture request; a null spv keeps "0".
	 */
	private String mSpv = "0";
	
	public HistoryStickyGridAdapter(Context context,
			List<GridItemOld> hasHeaderIdList, DisplayMetrics dm, GridView mGridView, McldApp app, String spv) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		hasHeaderIdListOld = hasHeaderIdList;
		// The format gives the day key that groups items under headers, computed in the device's
		// default time zone.
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendar2 = Calendar.getInstance();
		this.mGridView = mGridView;
		
		if (MResource.getStringValueByName(context, "mcs_style_luxcam",
				"false").equals("true")) {
			mStyleLux = true;
		}
		if (MResource.getStringValueByName(context, "mcs_style_vimtag",
				"false").equals("true")) {
			mStyleVt = true;
		}
		
		mApp = app;
		mFolderName  = app.CACHE_PATH;
		if (spv != null) {
			mSpv = spv;
		}
		
		mStoragePath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + mFolderName;
	}

	/**
	 * Appends to nonHeaderIdListOld, so repeated calls accumulate items. Message dates are
	 * seconds, and the cast to long comes before the multiplication so it does not overflow int.
	 * For example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
	 */
	public void refreshListView(List<mcld_msg> infoList, int unReadCounts) {
		mUnReadCounts = unReadCounts;
		for (int i = 0; i < infoList.size(); i++) {
			calendar2.setTimeInMillis((long)infoList.get(i).date* 1000);
			mGridItemOld = new GridItemOld(
					infoList.get(i), mSimpleDateFormat.format(calendar2
							.getTime()));
			nonHeaderIdListOld.add(mGridItemOld);
		}
		// After this call hasHeaderIdListOld and nonHeaderIdListOld are the same list object, so
		// the in-place sort reorders both.
		hasHeaderIdListOld = generateHeaderIdOld(nonHeaderIdListOld);
		Collections.sort(hasHeaderIdListOld, new YMDComparatorOld());
		notifyDataSetChanged();
	}
	
	/**
	 * Once an earlier refresh has aliased the two lists, clearing hasHeaderIdListOld empties
	 * nonHeaderIdListOld too, so this call replaces the content rather than appending. On a first
	 * call it clears the list passed to the constructor instead.
	 */
	public void refresh(List<mcld_msg> list) {
		if (hasHeaderIdListOld.size() != 0) {
			hasHeaderIdListOld.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			calendar2.setTimeInMillis((long)list.get(i).date* 1000);
			mGridItemOld = new GridItemOld(
					list.get(i), mSimpleDateFormat.format(calendar2
							.getTime()));
			nonHeaderIdListOld.add(mGridItemOld);
		}
		hasHeaderIdListOld = generateHeaderIdOld(nonHeaderIdListOld);
		Collections.sort(hasHeaderIdListOld, new YMDComparatorOld());
		notifyDataSetChanged();
	}

	public void refreshListView2(List<GridItemOld> infoList2) {
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return hasHeaderIdListOld.size();
	}
	@Override
	public Object getItem(int position) {
		return hasHeaderIdListOld.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is re-sorted.
		return position;
	}
	public class HeaderViewHolder {
		public TextView mTextView;
	}
	public class ViewHolder {
		public TextView mTextViewDate;
		public ImageView mImageViewSnap;
		public ImageView mImageViewNew;
		public ImageView mImageViewType;
		public TextView mTextViewIndex;
		public ImageView mImageViewVideo;
		public TextView mTextViewVideoTime;

	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final mcld_msg alarmMsg = hasHeaderIdListOld.get(position).getMcld_msg();
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(
					context, "grid_history_item"), null);
			// The lux style inflates a second layout and discards the default one.
			if (mStyleLux) {
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(
						context, "grid_history_itemlux"), null);
			}
			viewHolder = new ViewHolder();
			viewHolder.mTextViewDate = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"video_date"));
			
			viewHolder.mImageViewSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_snap"));
			viewHolder.mImageViewNew = ((ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_new")));
			viewHolder.mImageViewVideo = ((ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_video")));
			viewHolder.mImageViewType = ((ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_video")));
			viewHolder.mTextViewVideoTime = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"video_time"));
			viewHolder.mTextViewIndex = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"text_index"));
			
			convertView.setTag(viewHolder);
			// Each newly inflated cell registers a listener that reads the width of the grid's
			// first child. For example, a width of 320 gives an image height of 320*9/16 = 180.
			// The inequality check stops notifyDataSetChanged from re-triggering itself once the
			// width is stable.
			ViewTreeObserver vto = convertView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(mGridView.getChildCount()>0){
					View iConvertView = mGridView.getChildAt(0);
					int iNewColumnWidth = iConvertView.getWidth();
					if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth) {
						mColumnWidth = iNewColumnWidth;
						mImageHeight = (int) (mColumnWidth * 9 / 16);
						notifyDataSetChanged();
						}
					}
				}
			});
		} else {
			// Resets a recycled cell to the placeholder so the previous item's thumbnail doesn't
			// linger.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.mImageViewSnap.setImageResource(MResource
					.getDrawableIdByName(context, "vt_cell_bg"));
		}
		if (mColumnWidth != 0) {
			// These params assume the snapshot view's parent is a RelativeLayout.
			viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth,mImageHeight));
		}
		
		viewHolder.mTextViewDate.setText(Utils.paserTime((long)alarmMsg.date * 1000, mApp.timezone));

		// video_length is parsed as an int, so a non-numeric value throws NumberFormatException.
		if (alarmMsg.fields!=null && alarmMsg.fields.get("video_length") != null
				&& !alarmMsg.fields.get("video_length").trim().equals("")) {
			viewHolder.mTextViewVideoTime.setText(Utils
					.getTimeLength(Integer.parseInt(alarmMsg.fields
							.get("video_length") + "")));
		} else {
			viewHolder.mTextViewVideoTime.setText("");
		}
		// Within the unread range, the badge is hidden only if this msg_id was recorded by a
		// click.
		if (position < mUnReadCounts) {
			viewHolder.mImageViewNew.setVisibility(View.VISIBLE);
			for (int i = 0; i < mClickToOldCounts.size(); i++) {
				if (mClickToOldCounts.get(i).
						equals(alarmMsg.msg_id)) {
					viewHolder.mImageViewNew.setVisibility(View.GONE);
					break;
				}
			}
		} else {
			viewHolder.mImageViewNew.setVisibility(View.GONE);
		}

		// Only "record" messages, matched case-insensitively, show the video icon; all others also
		// blank the duration text.
		if (alarmMsg.type.equalsIgnoreCase("record")) {
			viewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mImageViewVideo.setVisibility(View.GONE);
			viewHolder.mTextViewVideoTime.setText("");
		}
		//文件名
		if (alarmMsg.fields!=null && alarmMsg.fields.get("img_thumb_token") != null
				&& !alarmMsg.fields.get("img_thumb_token").trim().equals("")) {
			final String mImageToken = alarmMsg.fields.get("img_thumb_token");
			viewHolder.mImageViewSnap.setTag(mImageToken);
		} else if (alarmMsg.fields!=null && alarmMsg.fields.get("img_min_token") != null
				&& !alarmMsg.fields.get("img_min_token").trim()
						.equals("")) {
			final String mImageToken = alarmMsg.fields.get("img_min_token");
			viewHolder.mImageViewSnap.setTag(mImageToken);

		}
		// The placeholder depends on style and is shown until mHandlePicLoad delivers a bitmap.
		if (mStyleVt) {
			viewHolder.mImageViewSnap.setImageResource(MResource
					.getDrawableIdByName(context, "vt_cell_bg"));
			viewHolder.mImageViewSnap.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			viewHolder.mImageViewSnap.setImageResource(MResource
					.getDrawableIdByName(context, "camera_logo"));
			viewHolder.mImageViewSnap.setScaleType(ScaleType.CENTER_INSIDE);
		}
		// Same precedence as the tag above, so the request token matches the tag the handler looks
		// up; it stays null when neither field is set.
		String mImageToken = null;
		if (alarmMsg.fields!=null && alarmMsg.fields.get("img_thumb_token") != null
				&& !alarmMsg.fields.get("img_thumb_token").trim()
						.equals("")) {
			mImageToken = alarmMsg.fields.get("img_thumb_token");
			
		} else if (alarmMsg.fields!=null && alarmMsg.fields.get("img_min_token") != null
				&& !alarmMsg.fields.get("img_min_token").trim()
						.equals("")) {
			mImageToken = alarmMsg.fields.get("img_min_token");
		}
		
		mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
		ctx_pic_get.sn = alarmMsg.sn;
		ctx_pic_get.handler = mHandlePicLoad;
		ctx_pic_get.token = mImageToken;
		if (mSpv.equals("1")) {
			ctx_pic_get.flag = 1;	
		}
		// The request is sent on every bind, including rebinds caused by notifyDataSetChanged, and
		// even with a null token.
		mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
		
		// Clicks do nothing without a non-empty img_token. mThumbToken falls back to img_min_token
		// only when img_thumb_token is null, not when it is empty.
		viewHolder.mImageViewSnap
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (alarmMsg.fields == null
								|| alarmMsg.fields.get("img_token") == null
								|| ((String) alarmMsg.fields
										.get("img_token")).length() == 0) {
							return;
						}
						String mImageToken = alarmMsg.fields
								.get("img_token");
						String mThumbToken = alarmMsg.fields
								.get("img_thumb_token");
						if (mThumbToken == null) {
							mThumbToken = alarmMsg.fields
									.get("img_min_token");
						}
						String mType = alarmMsg.type;
						String mToken = alarmMsg.fields
								.get("video_token");
						String mLength = alarmMsg.fields
								.get("video_length");

						String mDate = alarmMsg.date+"";

						// A record with no length is not marked read; anything else in the unread
						// range is. No refresh happens here, so the badge changes on the next
						// bind.
						if (!(mType.equalsIgnoreCase("record") && (mLength == null || mLength
								.length() == 0))) {
							if (position < mUnReadCounts) {
								mClickToOldCounts.add(alarmMsg.msg_id);
							}
						}

						// With no listener set, a click only records read state.
						if (listener != null) {
							listener.onListItemClick(position, mImageToken,
									mThumbToken, mType, mToken, mLength,
									mDate);
						}
					}
				});
		return convertView;
	}
	
	private OnListItemHistoryClickListener listener;
	
	public interface OnListItemHistoryClickListener {

		public void onListItemClick(int position, String imageToken,
				String thumbToken, String videoType, String videoToken,
				String videoLength, String videoDate);
	}
	
	public void setOnGridItemClickListener(
			OnListItemHistoryClickListener listener) {
		
		this.listener = listener;
	}
	
	
	@Override
	public long getHeaderId(int position) {
		// Ids come from generateHeaderIdOld, so consecutive positions with equal ids share one
		// header.
		return hasHeaderIdListOld.get(position).getHeaderId();
	}
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		// For an empty list, the convertView passed in is returned unchanged and may be null.
		if (hasHeaderIdListOld.size() != 0) {
			if (convertView == null) {
				mHeaderHolder = new HeaderViewHolder();
				convertView = layoutInflater.inflate(
						MResource.getLayoutIdByName(context, "group_gridview_header"),
						parent, false);
				mHeaderHolder.mTextView = (TextView) convertView
						.findViewById(MResource.getViewIdByName(context, "gridview_header"));
				convertView.setTag(mHeaderHolder);
			} else {
				mHeaderHolder = (HeaderViewHolder) convertView.getTag();
			}
			// A position outside the list shows the "mcs_unknown_error" string instead of a date.
			if (hasHeaderIdListOld == null ||hasHeaderIdListOld.size() <= position) {
				mHeaderHolder.mTextView.setText(MResource.getStringValueByName(
						context, "mcs_unknown_error"));
			} else {
				mHeaderHolder.mTextView.setText(hasHeaderIdListOld.get(position)
						.getTime());
			}
		}
		return convertView;
	}

	/**
	 * Walks the list in its current order and gives each first-seen day the next id, starting at
	 * 1. For example, days A, B, A get ids 1, 2, 1. Ids follow insertion order, not date order,
	 * and items are updated in place.
	 */
	private List<GridItemOld> generateHeaderIdOld(List<GridItemOld> nonHeaderIdList) {
		Map<String, Integer> mHeaderIdMap = new HashMap<String,Integer>();
		GridItemOld mGridItemOld;
		String ymd;
		int mHeaderId = 1;
		ListIterator<GridItemOld> it = nonHeaderIdList.listIterator();
		while (it.hasNext()) {
			mGridItemOld = it.next();
			//得到每个的time
			ymd = mGridItemOld.getTime();
			if( !mHeaderIdMap.containsKey(ymd) ){
				mGridItemOld.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderId++;
			}else{
				mGridItemOld.setHeaderId(mHeaderIdMap.get(ymd));
			}
		}
		// Makes the field refer to the input list itself, which produces the aliasing the refresh
		// methods rely on.
		hasHeaderIdListOld = nonHeaderIdList;
		return hasHeaderIdListOld;
	}
}
