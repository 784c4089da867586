/*
 * Fills a grid with one cell per camera from an array of mcld_cls_ipcs, showing its serial number,
 * an online or offline status dot and a snapshot thumbnail. Each bind tags the snapshot ImageView
 * with a token built from the camera's serial and sets a placeholder. It then asks an agent's
 * pic_get for the picture, passing mAgentPicloadHandler. When the result arrives, the handler
 * finds the view by that tag and swaps in the bitmap, so a recycled cell rebound to another camera
 * is not overwritten. A layout listener measures the first cell and sizes thumbnails to 16:9, and
 * serials seen are recorded in the caller-supplied msnList, which refreshBoxinfo clears before
 * swapping arrays.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.List;

public class BoxInfoAdapter extends BaseAdapter
{
    private LayoutInflater layoutInflater;

    Context mContext;

    private GridView mGridView;

    /**
     * Box serial, sent as the sn of every picture request; the per-camera serial appears only in
     * the token.
     */
    String sn_box;
    
    private McldApp mApp;

    /**
     * May be null; getCount and getItem treat null as an empty grid.
     */
    mcld_cls_ipcs[] cls_ipcs;

    /**
     * List owned by the caller; getView appends each camera serial to it at most once.
     */
    private List<String> msnList;
    
    private String mStoragePath;
    
    private String mFolderName;

    public static class ViewHolder
    {
        public ImageView mImageViewSnap;

        public ImageView mImageViewStatus;

        public TextView mTextViewNick;
        
        public RelativeLayout relativeAll;
        
        public RelativeLayout relativeLayout1;
    }

    /* 是否为局域网操作 */
    private Boolean isLocalDevOperation = false;

    /**
     * 获取下载图片的handler
     */
    Handler mAgentPicloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Runs on the looper of the thread that created the adapter. The view lookup by token
            // returns null when no visible cell still carries that token, and the picture is then
            // dropped.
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

    /**
     * Column width in pixels as last measured; 0 means not yet measured, and getView then leaves
     * the snapshot's layout size alone.
     */
    private int mColumnWidth = 0;

    private int mImageHeight = 0;

    private Boolean mStyleLux = false;

    private Boolean mStyleVimtag = false;

    public void refreshBoxinfo(mcld_cls_ipcs[] aCls_ipcs)
    {
        // McldCallGetPic.clearThreadPool runs and msnList is emptied before the array is replaced,
        // so recording of serials starts over for the new array.
        McldCallGetPic.clearThreadPool();
        msnList.clear();
        cls_ipcs = aCls_ipcs;
        notifyDataSetChanged();
    }

    public BoxInfoAdapter(Context context, mcld_cls_ipcs[] aCls_ipcs, McldApp aApp,
            String aSnBox, GridView aGridView, Boolean mIsLocal, List<String> aList)
    {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        mGridView = aGridView;
        sn_box = aSnBox;
        cls_ipcs = aCls_ipcs;
        msnList = aList;
        mApp = aApp;
        isLocalDevOperation = mIsLocal;
        // The vimtag style is chosen only when the string resource equals exactly "true"; any
        // other value keeps the default layout.
        if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true"))
        {
            mStyleVimtag = true;
        }
        mFolderName = mApp.CACHE_PATH;
        mStoragePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + mFolderName;
    }

    public int getCount()
    {
        return cls_ipcs == null ? 0 : cls_ipcs.length;
    }

    public Object getItem(int position)
    {
        return cls_ipcs == null ? null : cls_ipcs[position];
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Indexes the array directly; this is reached only when getCount is above 0, which
        // requires cls_ipcs to be non-null.
        final mcld_cls_ipcs cls_ipc = cls_ipcs[position];

        if (cls_ipc == null)
        {
            return null;
        }

        ViewHolder viewHolder;
        if (convertView == null)
        {
            if (mStyleVimtag)
                convertView = layoutInflater.inflate(
                        MResource.getLayoutIdByName(mContext, "gridview_item_dev_vt"), null);
            else
                convertView = layoutInflater.inflate(
                        MResource.getLayoutIdByName(mContext, "gridview_item_dev"), null);
            viewHolder = new ViewHolder();
            viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource
                    .getViewIdByName(mContext, "imageview_snap"));
            viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource
                    .getViewIdByName(mContext, "imageview_status"));
            viewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource
                    .getViewIdByName(mContext, "textview_info"));
            
            // The vimtag layout shows its second relative layout and replaces the status and
            // nickname views found above with its own, so later binding writes into the vimtag
            // views.
            if (mStyleVimtag){
                viewHolder.relativeAll = (RelativeLayout) convertView.findViewById(MResource
                        .getViewIdByName(mContext, "relativeAll"));
                viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(MResource
                        .getViewIdByName(mContext, "relativeLayout2"));
                viewHolder.relativeLayout1.setVisibility(View.VISIBLE);
                viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource
                        .getViewIdByName(mContext, "imageview_statuslux"));
                viewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource
                        .getViewIdByName(mContext, "textview_infolux"));
            }
                
                
            convertView.setTag(viewHolder);

            // The listener is added once per newly inflated cell, and every such listener measures
            // the same first child of the grid.
            ViewTreeObserver vto = convertView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (mGridView.getChildCount() > 0)
                    {
                        View iConvertView = mGridView.getChildAt(0);
                        int iNewColumnWidth = iConvertView.getWidth();
                        // Width 0 means the cell is not laid out yet; comparing with the stored
                        // width stops the notify and relayout cycle once the size settles.
                        // Example: a 320-pixel column gives 320*9/16 = 180 pixels of image height.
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

        // Before the first measurement the thumbnail keeps the size from its layout file.
        if (mColumnWidth != 0)
        {
            viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth,
                    mImageHeight));
        }
        viewHolder.mTextViewNick.setText(cls_ipc.sn);
        if (cls_ipc.online == 1)
        { // 在线
            viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(mContext,
                    "status_green"));
        }
        else
        { // 离线
            viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(mContext,
                    "status_red"));
        }

        // The camera serial plus a fixed suffix using Integer.MAX_VALUE twice, e.g. serial X gives
        // X_p3_2147483647_2147483647; it must match ctx_pic_get.token so the handler can find this
        // view.
        final String mThumbToken = cls_ipc.sn + "_p3_"
                + Integer.MAX_VALUE + "_" + Integer.MAX_VALUE;

        viewHolder.mImageViewSnap.setTag(mThumbToken);
        // The placeholder is set before the request so a recycled view does not keep another
        // camera's bitmap while its own loads.
        if (mStyleVimtag)
        {
            viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(mContext,
                    "vt_cell_bg"));
            viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        else
        {
            viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(mContext,
                    "camera_logo"));
            viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
        ctx_pic_get.sn = sn_box;
        ctx_pic_get.handler = mAgentPicloadHandler;
        ctx_pic_get.token = mThumbToken;
        ctx_pic_get.flag = 1;

        // Local operation sends the request through the agent held by FragmentManageActivity,
        // addressed to that agent's mSrv; otherwise the app's agent is used. Both pass the app
        // cache path.
        if (isLocalDevOperation)
        {
            ctx_pic_get.localDevIp = FragmentManageActivity.mAgent.mSrv;
            FragmentManageActivity.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        }
        else
        {
            mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        }

        // A linear scan keeps msnList free of duplicates; the same view is returned either way.
        for (int i = 0; i < msnList.size(); i++)
        {
            if (msnList.get(i).equals(cls_ipc.sn))
            {
                return convertView;
            }
        }
        msnList.add(cls_ipc.sn);

        return convertView;
    }
}
