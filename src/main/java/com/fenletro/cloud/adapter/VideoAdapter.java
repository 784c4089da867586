/*
 * Fills a GridView with recorded-video messages, each cell showing the message date, a length from
 * the "video_length" field and a thumbnail named by the "img_thumb_token" field. getView tags the
 * thumbnail ImageView with that token and asks mApp.mAgent.pic_get for it with
 * mAgentPicloadHandler as the callback; the handler finds the image in the grid by the same tag
 * and shows the bitmap. The token list from the caller records requested tokens across bindings.
 * The adapter registers itself as the grid's scroll listener, and both scroll callbacks do
 * nothing.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
	private Context context;
	
	public class ViewHolder
	{
		public ImageView mImageViewSnap; //缩略图
		
		public TextView mTextViewDate; // 日期
		
		public TextView mTextViewVideoTime; // 录像时长
	
		
	}
	
	/**
	 * Must be non-null, since getCount and getView read it directly.
	 */
	private List<mcld_msg> list;
	
	private List<String> token;
	
	private LayoutInflater layoutInflater;
	
	/**
	 * Pixel size of the gridview_item_width dimension; getView sets each thumbnail's height to
	 * 9/16 of it.
	 */
	private int mImageHeight;
	
	/** 存储图像的tag TAG */
	String mImageToken;
	
	private int mFirstVisibleItem;
	
	private int mVisibleItemCount;
	
	/** GridView的对象引用 */
	private GridView mGridView;
	
	McldApp mApp;
	
	private infoAdapt.OnListItemClickListener listener;
	
	/** 缩略图获取回调 */
	Handler mAgentPicloadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Runs on the looper of the thread that built the adapter; a reply whose token no cell
			// carries any longer finds no view and is skipped.
			if (msg.obj != null)
			{
				
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;				
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);
				MLog.e("3",ret_pic_get.token);
				if (ret_pic_get.img != null && mImageView != null)
				{
					mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
	};
	
	private boolean isFirstEnter = true;
	
	/**
	 * Replaces any scroll listener the grid had; token is kept by reference, so the caller's list
	 * grows as cells bind.
	 */
	public VideoAdapter(Context c, List<mcld_msg> list,DisplayMetrics dm,GridView gridView,McldApp mcldApp,List<String> token)
	{
		layoutInflater = LayoutInflater.from(c);
		context = c;
		this.list = list;
		mGridView = gridView;
		mApp = mcldApp;
		mImageHeight = context.getResources().getDimensionPixelSize(MResource
				.getDImenIdByNamedimen(context, "gridview_item_width"));
		this.token = token;
		gridView.setOnScrollListener(this);
	}
	
	/**
	 * Turns seconds since the epoch into yyyy-MM-dd HH:mm:ss in Asia/Shanghai, so 0 gives
	 * "1970-01-01 08:00:00". Each call also sets the user.timezone property and the default zone,
	 * which changes every later formatter that uses the default zone.
	 */
	public static String paserTime(long time)
	{
		System.setProperty("user.timezone","Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String times = format.format(new Date(time * 1000));
		return times;
	}
	
	/**
	 * Formats time as milliseconds after midnight UTC, giving a duration: 3725000 gives
	 * "01:02:05"; lengths of 24 hours or more wrap, so 90000000 gives "01:00:00".
	 */
	public static String msToTime(long time)//HH:mm:ss
	{
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		
		String times = formatter.format(time);
		return times;
	}
	
	
	public void refresh(List<mcld_msg> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder; 
		final mcld_msg mcldVideoBean = list.get(position);
		MLog.e(list.size()+"");
		
		
		MLog.e("1",(mcldVideoBean.fields != null ? mcldVideoBean.fields.get("img_thumb_token") : null)+"");
		
		
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_video_item"), null);
			viewHolder.mTextViewDate = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context, "textview_data"));
			viewHolder.mImageViewSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
			viewHolder.mTextViewVideoTime = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context, "video_time"));
			convertView.setTag(viewHolder);
			
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.mTextViewDate.setText(paserTime(mcldVideoBean.date));
		
		// video_length must parse as an int of milliseconds or Integer.parseInt throws; a missing
		// or empty value blanks the label so a recycled cell drops its old duration.
		if (mcldVideoBean.fields!=null && mcldVideoBean.fields.get("video_length")!=null&&((String) mcldVideoBean.fields.get("video_length")).length() != 0)
		{
			viewHolder.mTextViewVideoTime.setText(context.getString(MResource.getStringIdByName(context, "mcs_duration"))+"\ufffd\ufffd" + msToTime(Integer.parseInt((String) mcldVideoBean.fields.get("video_length"))));
		}
		else
		{
			viewHolder.mTextViewVideoTime.setText("");
		}
		
		
		
		// Width -1 is MATCH_PARENT and the height keeps a 16:9 box; 320 px gives 320*9/16 = 180
		// px.
		android.widget.RelativeLayout.LayoutParams linear = new RelativeLayout.LayoutParams(-1,mImageHeight*9/16);
		viewHolder.mImageViewSnap.setLayoutParams(linear);
		
		// A missing or blank token skips the request, so a recycled cell keeps its earlier tag and
		// image.
		if (mcldVideoBean.fields!=null && mcldVideoBean.fields.get("img_thumb_token")!=null && ((String)mcldVideoBean.fields.get("img_thumb_token")).trim().length() != 0)
		{
			// The shared token list records thumbnails already requested, so a token is fetched
			// again only when a recycled cell last showed another one. The token is appended on
			// every bind, so the list holds duplicates.
			if (!token.contains(mcldVideoBean.fields.get("img_thumb_token"))
					|| !mcldVideoBean.fields.get("img_thumb_token").equals(viewHolder.mImageViewSnap.getTag()))
			{
				// Tagged before the request so the handler can match the reply to this view.
				mImageToken = (String) mcldVideoBean.fields.get("img_thumb_token");
				viewHolder.mImageViewSnap.setTag(mImageToken);
				String mSerialNumber = mcldVideoBean.sn;
				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = mSerialNumber;
				ctx_pic_get.handler = mAgentPicloadHandler;
				ctx_pic_get.token = mImageToken;
				mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
			}
			token.add((String) mcldVideoBean.fields.get("img_thumb_token"));
		}
		
		return convertView;
	}
	
	/**
	 * Both callbacks are empty, so scrolling has no effect on thumbnail loading.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
	
}
