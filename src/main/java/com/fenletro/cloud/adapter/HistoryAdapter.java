package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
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
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HistoryAdapter extends BaseAdapter {

	private OnListItemHistoryClickListener listener;
	private LayoutInflater layoutInflater;
	public boolean isFirstEnter = true;
	private Context context;
	/**
	 * One eighth of the max heap, e.g. 256 MB gives 32 MB.
	 */
	int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
	private McldApp mApp;

	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	private String mFolderName;
	private String mStoragePath;

	// 消息列表
	private List<mcld_msg> list;
	// 图片容器
	private GridView mGridView;
	// 消息数
	private int mUnReadCounts = 0;
	// 公共控制参数
	private int mColumnWidth = 0;
	private int mImageHeight = 0;
	private Boolean mStyleLux = false;
	private Boolean mStyleVt = false;
	private List<Integer> mClickToOldCounts = new ArrayList<Integer>();
	private String mSpv = "0";

	// 图像处理
	Handler mHandlePicLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj == null) {
				return;
			} else {
				// 获取图片回应数据
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				// The bitmap lands only on a view whose tag still equals the response token, so a
				// reply for a row that has since been rebound to another message is dropped.
				ImageView mImageView = (ImageView) mGridView
						.findViewWithTag(ret_pic_get.token);
				if (ret_pic_get.img != null && mImageView != null) {
					mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
					// FIT_XY replaces the CENTER_INSIDE used for the placeholder.
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
	};

	public HistoryAdapter(Context context, List<mcld_msg> list,
			DisplayMetrics dm, GridView gridview, McldApp app, String spv) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.mGridView = gridview;

		mStyleLux = false;
		if (MResource.getStringValueByName(context, "mcs_style_luxcam", "false")
				.equals("true")) {
			mStyleLux = true;
		}

		mStyleVt = false;
		if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVt = true;
		}

		mApp = app;
		mFolderName = mApp.CACHE_PATH;

		if (spv != null) {
			mSpv = spv;
		}
		mStoragePath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + mFolderName;
	}

	/**
	 * unreadcount sets how many leading positions can show the new badge.
	 */
	public void refreshListView(List<mcld_msg> mlist, int unreadcount) {
		mUnReadCounts = unreadcount;
		this.list = mlist;
		notifyDataSetChanged();
	}

	public void setOnGridItemClickListener(OnListItemHistoryClickListener l) {
		this.listener = l;
	}

	public void refresh(List<mcld_msg> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final mcld_msg alarmMsg = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					MResource.getLayoutIdByName(context, "grid_history_item"),
					null);

			// The lux layout replaces the default one just inflated.
			if (mStyleLux) {
				convertView = layoutInflater.inflate(MResource
						.getLayoutIdByName(context, "grid_history_itemlux"),
						null);
			}
			viewHolder = new ViewHolder();
			viewHolder.mTextViewDate = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"video_date"));
			viewHolder.mImageViewSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_snap"));
			viewHolder.mImageViewNew = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_new"));
			viewHolder.mImageViewVideo = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_video"));
			viewHolder.mImageViewType = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_video"));
			viewHolder.mTextViewVideoTime = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"video_time"));
			viewHolder.mTextViewIndex = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"text_index"));
			convertView.setTag(viewHolder);

			// 首个格子宽度变化时按 16:9 重新计算图片高度
			ViewTreeObserver vto = (ViewTreeObserver) convertView
					.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Every inflated cell registers a listener, but all of them measure child 0,
					// so they agree on one column width.
					if (mGridView.getChildCount() > 0) {
						final View iConvertView = mGridView.getChildAt(0);
						int iNewColumnWidth = iConvertView.getWidth();
						// Redrawing only on a real, non-zero width change keeps
						// notifyDataSetChanged from looping through repeated layout passes.
						if (iNewColumnWidth != 0
								&& iNewColumnWidth != mColumnWidth) {
							mColumnWidth = iNewColumnWidth;
							// Thumbnails are kept at 16:9, e.g. a 320 px column gives 180 px.
							mImageHeight = mColumnWidth * 9 / 16;
							notifyDataSetChanged();
						}
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled cell is reset to the placeholder before rebinding.
			viewHolder.mImageViewSnap.setImageResource(MResource
					.getDrawableIdByName(context, "vt_cell_bg"));
		}

		// Before the first measured layout the width is 0 and the inflated layout params are kept.
		if (mColumnWidth != 0) {
			viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(
					mColumnWidth, mImageHeight));
		}

		viewHolder.mTextViewDate.setText(Utils.paserTime(alarmMsg.date));
		if (alarmMsg.fields != null
				&& alarmMsg.fields.get("video_length") != null
				&& ((String) alarmMsg.fields.get("video_length")).trim().length() != 0) {
			// video_length must hold decimal integer text, or parseInt throws.
			viewHolder.mTextViewVideoTime.setText(Utils.getTimeLength(Integer
					.parseInt("" + alarmMsg.fields.get("video_length"))));
		} else {
			viewHolder.mTextViewVideoTime.setText("");
		}

		// 设置是否未新消息
		if (position < mUnReadCounts) {
			viewHolder.mImageViewNew.setVisibility(View.VISIBLE);
			for (int i = 0; i < mClickToOldCounts.size(); i++) {
				if (mClickToOldCounts.get(i).equals(alarmMsg.msg_id)) {
					viewHolder.mImageViewNew.setVisibility(View.GONE);
					break;
				}
			}
		} else {
			viewHolder.mImageViewNew.setVisibility(View.GONE);
		}

		// alarmMsg.type must be non-null.
		if (alarmMsg.type.equalsIgnoreCase("record")) {
			viewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mImageViewVideo.setVisibility(View.GONE);
			viewHolder.mTextViewVideoTime.setText("");
		}

		// The thumb token is preferred and the min token is the fallback. With neither, the token
		// stays empty and the view's tag is not changed.
		String mImageToken = "";
		if (alarmMsg.fields != null
				&& alarmMsg.fields.get("img_thumb_token") != null
				&& ((String) alarmMsg.fields.get("img_thumb_token")).trim().length() != 0) {
			mImageToken = (String) alarmMsg.fields.get("img_thumb_token");
			viewHolder.mImageViewSnap.setTag(mImageToken);
		} else {
			if (alarmMsg.fields != null
					&& alarmMsg.fields.get("img_min_token") != null
					&& ((String) alarmMsg.fields.get("img_min_token")).trim().length() != 0) {
				mImageToken = (String) alarmMsg.fields.get("img_min_token");
				viewHolder.mImageViewSnap.setTag(mImageToken);
			}
		}

		// 加载图片资源
		if (mStyleVt) {
			viewHolder.mImageViewSnap.setImageResource(MResource
					.getDrawableIdByName(context, "vt_cell_bg"));
			viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			viewHolder.mImageViewSnap.setImageResource(MResource
					.getDrawableIdByName(context, "camera_logo"));
			viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		// 加载远程预览图片
		mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
		ctx_pic_get.sn = alarmMsg.sn;
		ctx_pic_get.handler = mHandlePicLoad;
		ctx_pic_get.token = mImageToken;
		// flag is set only when the constructor got spv "1". A null spv leaves "0".
		if (mSpv.equals("1")) {
			ctx_pic_get.flag = 1;
		}
		mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
		final String type = alarmMsg.type;
		viewHolder.mImageViewSnap
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks do nothing unless img_token is non-empty.
						if (alarmMsg.fields != null
								&& alarmMsg.fields.get("img_token") != null
								&& ((String) alarmMsg.fields.get("img_token")).length() != 0) {
							String mImageToken = (String) alarmMsg.fields
									.get("img_token");
							String mThumbToken = (String) alarmMsg.fields
									.get("img_thumb_token");
							// Falls back to the min token, so the listener may get null when
							// neither token exists.
							if (mThumbToken == null) {
								mThumbToken = (String) alarmMsg.fields.get("img_min_token");
							}
							String mType = alarmMsg.type;
							String mToken = (String) alarmMsg.fields.get("video_token");
							String mLength = (String) alarmMsg.fields.get("video_length");
							String mDate = alarmMsg.date + "";
							
							// A record whose video_length is empty or missing keeps its new badge
							// after a click.
							if(type.equalsIgnoreCase("record") && (mLength == null || mLength.length()==0)) {
								
							} else {
								if (position < mUnReadCounts) {
									mClickToOldCounts.add(alarmMsg.msg_id);
								}	
							}

							
							if (listener != null) {
								listener.onListItemClick(position, mImageToken, mThumbToken, mType, mToken, mLength, mDate);
							}
						}
					}
				});
		return convertView;
	}

	public void cancelTask() {
	}

	/**
	 * firstVisibleItem + visibleItemCount must not exceed the list size.
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		String mImageToken = null;
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			final mcld_msg alarmMsg = list.get(i);

			if (alarmMsg.fields != null
					&& alarmMsg.fields.get("img_thumb_token") != null
					&& ((String) alarmMsg.fields.get("img_thumb_token")).trim().length() != 0) {
				mImageToken = (String) alarmMsg.fields.get("img_thumb_token");
			} else {
				if (alarmMsg.fields != null
						&& alarmMsg.fields.get("img_min_token") != null
						&& ((String) alarmMsg.fields.get("img_min_token")).trim().length() != 0) {
					mImageToken = (String) alarmMsg.fields.get("img_min_token");
				}

			}

			// 加载远程预览图片
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = alarmMsg.sn;
			ctx_pic_get.handler = mHandlePicLoad;
			ctx_pic_get.token = mImageToken;
			if (mSpv.equals("1")) {
				ctx_pic_get.flag = 1;
			}
			mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
		}

	}

	/**
	 * Holds the cell's child views so getView skips findViewById on recycled cells.
	 */
	public class ViewHolder {
		public TextView mTextViewDate;
		public TextView mTextViewVideoTime;
		public ImageView mImageViewSnap;
		public ImageView mImageViewNew;
		public ImageView mImageViewVideo;
		public ImageView mImageViewType;
		public TextView mTextViewIndex;
	}

	public interface OnListItemHistoryClickListener {
		void onListItemClick(int position, String mImageToken,
				String mThumbToken, String type, String token, String length,
				String date);
	}

}
