/*
 * Binds an array of alarm segments to cells of a HorizontalListView, each showing a start time and
 * a thumbnail. Every bind tags the cell's ImageView with a token built from sn_ipc, cluster_id and
 * seg_id, then asks mApp.mAgent.pic_get for that picture with mAgentPicloadHandler as the
 * callback. The handler looks the image up by the same tag, so a reply is applied only to a view
 * that still carries its token. A tap on a thumbnail is passed to the registered
 * OnAlarmItemListener with the position and a token without the "_p3_" part.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.custom.view.HorizontalListView;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PlayAlarmAdapter extends BaseAdapter
{
	private Context mContext;
	LayoutInflater inflater;
	
	private int mCurrentNumber;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
	/** Token列表 */
	List<String> mTokenList = new ArrayList<String>();
	mcld_cls_segs cls_segs[];
	private String sn_box;
	private String sn_ipc;
	HorizontalListView mHorizontalListView;
	McldApp mApp;
	private OnAlarmItemListener onAlarmItemListener;
	
	/** 缩略图获取回调 */
	Handler mAgentPicloadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The no-argument Handler constructor ties this to the looper of the thread that built
			// the adapter; msg.obj is cast to mcld_ret_pic_get, and messages without one are
			// ignored.
			if (msg.obj != null)
			{
				
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				
				// A null result means no cell in the list carries this token now, for example
				// because its view was rebound to another segment.
				ImageView mImageView = (ImageView) mHorizontalListView.findViewWithTag(ret_pic_get.token);
				
				if (ret_pic_get.img != null && mImageView != null)
				{
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
				}
			}
		}
	};
	private boolean mStartGetPic=true;
	/**
	 * getView counts bindings in mCurrentNumber up to three below this value.
	 */
	private int mStartNumbe = 0;
	
	/**
	 * cls_segs must be non-null, since getCount reads its length.
	 */
	public PlayAlarmAdapter(Context context,mcld_cls_segs cls_segs[],String sn_box,String sn_ipc,HorizontalListView horizontalListView ,int startNumbe)
	{
		inflater = LayoutInflater.from(context);
		mContext=context;
		this.cls_segs=cls_segs;
		this.sn_box=sn_box;
		this.sn_ipc=sn_ipc;
		this.mHorizontalListView=horizontalListView;
		mStartNumbe = startNumbe;
		mApp=(McldApp)context.getApplicationContext();
	}
	/**
	 * 刷新报警图片列表
	 * 
	 * @param cls_segs
	 */
	public void refreshAlarmList(mcld_cls_segs cls_segs[],int startNumbe)
	{
		// The pool is cleared before the array swap and notifyDataSetChanged, so it comes before
		// the rebinding issues new pic_get requests; mCurrentNumber is not reset, so the binding
		// count carries over.
		McldCallGetPic.clearThreadPool();
		this.cls_segs=cls_segs;
		this.mStartNumbe=startNumbe;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cls_segs.length;
	}

	@Override
	public Object getItem(int position) {
		return cls_segs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final mcld_cls_segs cls_seg = cls_segs[position];
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(MResource.getLayoutIdByName(mContext, "grid_play_alarm"),
					null);
			
			viewHolder.mView=convertView.findViewById(MResource.getViewIdByName(mContext, "v_alarm_background"));
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(mContext, "img_alarm_pic"));
			viewHolder.mTextView = (TextView) convertView
					.findViewById(MResource.getViewIdByName(mContext, "text_alarm_time"));
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		// For sn_ipc "A", cluster 2 and segment 5 the tag is "A_p3_2_5"; it must equal
		// ctx_pic_get.token below for the handler to find this view. The resets that follow clear
		// what a recycled cell showed before its thumbnail arrives.
		viewHolder.mImageView.setTag(sn_ipc + "_p3_"+ cls_seg.cluster_id + "_" + cls_seg.seg_id);
		viewHolder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext, "camera_logo"));
		viewHolder.mImageView.setImageDrawable(null);
		viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		viewHolder.mTextView.setText(formatter.format(cls_seg.start_time));
		
		
		
		viewHolder.mImageView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mStartGetPic = true;
					break;
					/** 抬起 */
				case MotionEvent.ACTION_UP:
					// A release counts as a tap only when both drag deltas reported by the list
					// are under 20, so a swipe ending on a thumbnail is not reported.
					if (Math.abs(mHorizontalListView.getdeltaX()) < 20 && Math.abs(mHorizontalListView.getdeltaY()) < 20)
					{
						if (onAlarmItemListener == null)
						{
							return false;
						}
						// For the example above this token is "A_2_5".
						String mToken = sn_ipc + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
						onAlarmItemListener.onAlarmListener(position, mToken );
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		// With startNumbe 10, the first seven bindings only raise mCurrentNumber and later ones
		// set mStartGetPic; a startNumbe of 3 or less goes straight to the else branch.
		if (mCurrentNumber < mStartNumbe - 3)
		{
			mCurrentNumber++;
		}
		else
		{
			mStartGetPic = true;
		}
		if (mStartGetPic)
		{
			// A new context for each request, separate from the field of the same name.
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = sn_box;
			ctx_pic_get.handler = mAgentPicloadHandler;
			ctx_pic_get.token = sn_ipc + "_p3_"+ cls_seg.cluster_id + "_" + cls_seg.seg_id;
			ctx_pic_get.flag = 1;
			mApp.mAgent.pic_get(ctx_pic_get,mApp.CACHE_PATH);
		}
		return convertView;
	}
	
	public static class ViewHolder
	{
		View mView;
		ImageView mImageView;
		TextView mTextView;
	}
	
	
	
	 public interface OnAlarmItemListener
	 {
		 void onAlarmListener(int nSource, String token);

	}
	
	 public void setOnAlarmItemListener(OnAlarmItemListener onAlarmItemListener)
	{
		this.onAlarmItemListener = onAlarmItemListener;
	}

}
