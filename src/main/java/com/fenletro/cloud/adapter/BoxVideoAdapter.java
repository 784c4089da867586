/*
 * Fills a grid with recorded segments (mcld_cls_segs), one cell per segment. Each cell shows the
 * start time, a duration unless picture mode is on, an event marker in the vimtag style, and a
 * snapshot thumbnail. Thumbnails load asynchronously: getView tags the snapshot view with a token
 * made of the camera serial, cluster id and segment id, sets a placeholder, and calls an agent's
 * pic_get with mAgentPicloadHandler, which later finds the view by that tag and sets the bitmap.
 * Which fields show depends on static radio-button flags read from McldActivityHistory and
 * McldActivityBoxVideo at bind time, so the adapter must be refreshed after they change.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityBoxVideo;
import com.fenletro.cloud.activity.McldActivityHistory;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BoxVideoAdapter extends BaseAdapter
{

    private int mFirstVisibleItem;
    
    private int mVisibleItemCount;
    
    public boolean isFirstEnter = true;

    private LayoutInflater layoutInflater;

    /**
     * Held by reference from the caller; getCount and getItem assume it is non-null.
     */
    private List<mcld_cls_segs> list;

    /**
     * Formats start_time as a millisecond value in the device's default time zone; only the time
     * of day is shown, not the date.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    
    int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

    /**
     * Set only by the eight-argument constructor; chooses which agent fetches thumbnails.
     */
    private boolean isLocalDevOperation = false;

    public class ViewHolder
    {
        public TextView mTextViewDate;

        public ImageView mImageViewSnap;

        public ImageView mImageViewNew;

        public ImageView mImageViewVideo;

        public TextView mTextViewVideoTime;

        public TextView mTextViewIndex;

        public ImageView mImageViewSport;
    }

    private Context context;

    private GridView mGridView;

    private String sn_box;

    private String sn_ipc;

    /**
     * 使用handler作为返回图片下载的回调函数，避免在UI线程里使用同步下载，
     * 收到图片后更新到token对应的视图上
     */
    Handler mAgentPicloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The scale is set to FIT_XY before the bitmap, replacing the CENTER_INSIDE used for
            // the placeholder; a null lookup means the cell has been rebound to another token, so
            // the result is dropped.
            if (msg.obj != null)
            {
                // 更新视图
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;

                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);

                if (ret_pic_get.img != null && mImageView != null)
                {
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
                }
            }
        }
    };

    /**
     * 0 until the first layout pass has measured a cell; shared by every cell.
     */
    private int mColumnWidth = 0;

    private int mImageHeight = 0;

    private Boolean mStyleLux = false;

    private Boolean mStyleVimtag = false;

    private List<Integer> mClickToOldCounts = new ArrayList<Integer>();

    private String mSpv = "0";

    Handler mHandlePicLoad = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.obj != null)
            {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;

                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);

                if (ret_pic_get.img != null && mImageView != null)
                {
                    mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }
    };

    private String mStoragePath;
    
    private String mFolderName;
    
    private McldApp mApp;

    public BoxVideoAdapter(Context aContext, List<mcld_cls_segs> aList, DisplayMetrics dm,
            GridView aGridView, McldApp aApp, String aSnBox, String aSnIpc)
    {
        layoutInflater = LayoutInflater.from(aContext);
        context = aContext;
        list = aList;
        mGridView = aGridView;
        
        // Style flags come from string resources, and only the exact value "true" switches a style
        // on.
        if (MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true"))
        {
            mStyleLux = true;
        }

        if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true"))
        {
            mStyleVimtag = true;
        }
        mApp = aApp;
        sn_box = aSnBox;
        sn_ipc = aSnIpc;
        mFolderName = mApp.CACHE_PATH;
        mStoragePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + mFolderName;
    }
    
    /**
     * Delegates everything else to the seven-argument constructor, then marks requests as local
     * device operations.
     */
    public BoxVideoAdapter(Context aContext, List<mcld_cls_segs> aList, DisplayMetrics dm,
            GridView aGridView, McldApp aApp, String aSnBox, String aSnIpc, boolean isLocalDevOp)
    {
        this(aContext, aList, dm, aGridView, aApp, aSnBox, aSnIpc);
        isLocalDevOperation = isLocalDevOp;
    }

    /**
     * Both refresh methods replace the list reference and redraw; the caller's list is used
     * directly, not copied.
     */
    public void refreshListView(List<mcld_cls_segs> infoList)
    {
        list = infoList;
        notifyDataSetChanged();
    }

    public void refresh(List<mcld_cls_segs> infoList)
    {
        list = infoList;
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
        // Positions beyond the current list size skip all binding.
        if (list.size() > position)
        {
            mcld_cls_segs cls_seg = (mcld_cls_segs) list.get(position);
            ViewHolder viewHolder;

            if (convertView == null)
            {
                // Inflating with the parent and false lets the grid's layout params apply without
                // attaching the view here.
                convertView = layoutInflater.inflate(
                        MResource.getLayoutIdByName(context, "grid_history_item"), parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mTextViewDate = (TextView) convertView.findViewById(MResource
                        .getViewIdByName(context, "video_date"));
                viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource
                        .getViewIdByName(context, "imageview_snap"));
                viewHolder.mImageViewNew = (ImageView) convertView.findViewById(MResource
                        .getViewIdByName(context, "imageview_new"));
                viewHolder.mImageViewVideo = (ImageView) convertView.findViewById(MResource
                        .getViewIdByName(context, "imageview_video"));
                viewHolder.mTextViewVideoTime = (TextView) convertView.findViewById(MResource
                        .getViewIdByName(context, "video_time"));
                viewHolder.mTextViewIndex = (TextView) convertView.findViewById(MResource
                        .getViewIdByName(context, "text_index"));
                viewHolder.mImageViewSport = (ImageView) convertView.findViewById(MResource
                        .getViewIdByName(context, "imageview_event"));

                convertView.setTag(viewHolder);

                ViewTreeObserver vto = convertView.getViewTreeObserver();
                // Added once per newly inflated cell; each listener measures the grid's first
                // child and writes the shared width and height fields.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (mGridView.getChildCount() > 0)
                        {
                            View iConvertView = mGridView.getChildAt(0);
                            int iNewColumnWidth = iConvertView.getWidth();
                            // Example: a first cell 480 pixels wide gives 480*9/16 = 270;
                            // redrawing only when the width changes ends the layout cycle.
                            if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth)
                            {
                                mColumnWidth = iNewColumnWidth;
                                mImageHeight = mColumnWidth * 9 / 16;
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (mColumnWidth != 0)
            {
                viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(
                        mColumnWidth, mImageHeight));
            }
            viewHolder.mTextViewDate.setText("" + formatter.format(cls_seg.start_time));
            if (mStyleVimtag)
            {
                // The event marker shows when either activity's event flag is set or this
                // segment's flag is non-zero, e.g. flag 1 with both activity flags off still shows
                // it.
                if (McldActivityHistory.mRadioBtnEventState
                        || McldActivityBoxVideo.mRadioBtnEventState || cls_seg.flag != 0)
                    viewHolder.mImageViewSport.setVisibility(View.VISIBLE);
                else
                    viewHolder.mImageViewSport.setVisibility(View.INVISIBLE);
            }
            // Picture mode in either activity hides the duration and video icon. Otherwise the
            // duration is the absolute gap between end_time and start_time, so reversed times
            // still give a non-negative length.
            if (McldActivityHistory.mRadioBtnPicState || McldActivityBoxVideo.mRadioBtnPicState)
            {
                viewHolder.mTextViewVideoTime.setVisibility(View.INVISIBLE);
                viewHolder.mImageViewVideo.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.mTextViewVideoTime.setVisibility(View.VISIBLE);
                viewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
                    viewHolder.mTextViewVideoTime.setText(Utils.getTimeLength(Math
                        .abs(cls_seg.end_time - cls_seg.start_time)));
            }

            // E.g. serial A with cluster 5 and segment 12 gives A_p3_5_12; the request token below
            // is built the same way and must stay identical so the handler finds this view.
            final String mThumbToken = sn_ipc + "_p3_" + cls_seg.cluster_id
                    + "_" + cls_seg.seg_id;

                // 因多线程处理conveterview的时候有局部缓存，存在复用混乱的问题，使用tag进行处理
                viewHolder.mImageViewSnap.setTag(mThumbToken);
                
                    // Both styles use CENTER_INSIDE for the placeholder; the handler switches to
                    // FIT_XY when the bitmap arrives.
                    if (mStyleVimtag)
                    {
                        viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(
                                context, "vt_cell_bg"));
                        viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    else
                    {
                        viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(
                                context, "camera_logo"));
                        viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }

                    mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
                    // The request is addressed by box serial; the camera serial appears only in
                    // the token.
                    ctx_pic_get.sn = sn_box;
                    ctx_pic_get.handler = mAgentPicloadHandler;
                    ctx_pic_get.token = sn_ipc + "_p3_"
                            + cls_seg.cluster_id + "_" + cls_seg.seg_id;
                    ctx_pic_get.flag = 1;

                    // Local operation sets mIsLocalDev on the shared FragmentManageActivity agent
                    // before each request, and the flag stays set on that agent after the call.
                    if (isLocalDevOperation)
                    {
                        FragmentManageActivity.mAgent.mIsLocalDev = true;
                        FragmentManageActivity.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
                    }
                    else
                    {
                        mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
                    }

        }

        return convertView;
    }

}
