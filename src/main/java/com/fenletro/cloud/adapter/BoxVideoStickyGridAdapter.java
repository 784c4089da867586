/*
 * Binds recorded segments from a box-attached camera into a grid with sticky per-day headers, and
 * loads each cell's thumbnail asynchronously. refresh and refreshListView turn segments into
 * GridItems keyed by their yyyy-MM-dd start day, number the days through generateHeaderId, sort
 * the list and notify the grid. getView fills a recycled cell, tags its snapshot ImageView with a
 * token and asks an agent for the picture. The agent's reply arrives on mAgentPicloadHandler,
 * which finds the view again by that token. A layout listener keeps thumbnails at 16:9 of the
 * current column width, which it shares through mColumnWidth and mImageHeight.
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
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersSimpleAdapter;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparator;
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

public class BoxVideoStickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private GridItem mGridItem;
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Items actually shown; getCount, getView and both header methods read this list, and
     * generateHeaderId makes it the same object as nonHeaderIdList.
     */
    public List<GridItem> hasHeaderIdList;
    public boolean isFirstEnter = true;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Accumulates every GridItem built by refresh and refreshListView; nothing in this class
     * clears it, so each call adds to what earlier calls added.
     */
    public List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();
    private Calendar calendar2;
    /**
     * Grid whose children are searched by tag when a thumbnail arrives, and whose first child's
     * width drives the thumbnail size.
     */
    private GridView mGridView;

    // 可见的第一个item位置
    private int mFirstVisibleItem;
    // 当前窗口可见item总数
    private int mVisibleItemCount;

    int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * adapter, and pic_get replies posted here run there and may touch views. A reply whose token
     * no longer matches any tagged view in the grid, for example because the cell was recycled for
     * another segment, finds no view and is dropped.
     */
    Handler mAgentPicloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);
                if (ret_pic_get.img != null && mImageView != null) {
                    // FIT_XY replaces the CENTER_INSIDE used for the placeholder so the bitmap
                    // fills the 16:9 box.
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
                }
            }
        };
    };

    private McldApp mApp;
    private String sn_box;
    private String sn_ipc;
    /**
     * Zero until the first layout reports a width; while it is zero, getView leaves the snapshot's
     * layout params alone.
     */
    private int mColumnWidth = 0;
    /**
     * Derived as mColumnWidth * 9 / 16 with integer division, e.g. 320 gives 180 and 100 gives 56.
     */
    private int mImageHeight = 0;

    public BoxVideoStickyGridAdapter(Context context, List<GridItem> hasHeaderIdList, DisplayMetrics dm,
            GridView mGridView, McldApp mApp, String sn_box, String sn_ipc) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.hasHeaderIdList = hasHeaderIdList;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.calendar2 = Calendar.getInstance();
        this.mGridView = mGridView;

        // Each style switch is on only when its string resource value is exactly "true".
        if (MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true")) {
            mStyleLux = true;
        }

        if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;
        }

        this.mApp = mApp;
        this.sn_box = sn_box;
        this.sn_ipc = sn_ipc;
        // Built from the external storage root plus the app's cache folder name, while thumbnail
        // requests are passed mApp.CACHE_PATH directly.
        mFolderName = mApp.CACHE_PATH;
        mStoragePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
    }

    private String mFolderName;
    private boolean isLocalDevOperation = false;

    /**
     * Same as the main constructor, plus a switch that routes thumbnail requests through
     * FragmentManageActivity's agent instead of the app's.
     */
    public BoxVideoStickyGridAdapter(Context context, List<GridItem> hasHeaderIdList, DisplayMetrics dm,
            GridView mGridView, McldApp mApp, String sn_box, String sn_ipc, boolean isLocalDevOperation) {
        this(context, hasHeaderIdList, dm, mGridView, mApp, sn_box, sn_ipc);
        this.isLocalDevOperation = isLocalDevOperation;
    }

    /**
     * 刷新列表, 通知Adapter数据改变了
     */
    public void refreshListView(List<mcld_cls_segs> infoList) {
        // Walks the input from last to first, so input [s0, s1, s2] is appended as s2, s1, s0
        // before sorting.
        for (int i = infoList.size() - 1; i >= 0; i--) {
            // The shared calendar turns start_time in milliseconds into the day string that
            // becomes both the grouping key and the header text.
            calendar2.setTimeInMillis(infoList.get(i).start_time);
            mGridItem = new GridItem(infoList.get(i), mSimpleDateFormat.format(calendar2.getTime()));
            nonHeaderIdList.add(mGridItem);
        }

        // Header ids are reassigned over the whole accumulated list before YMDComparator orders
        // it; because both fields now point at one list, the sort also reorders nonHeaderIdList.
        hasHeaderIdList = this.generateHeaderId(nonHeaderIdList);

        Collections.sort(hasHeaderIdList, new YMDComparator());

        this.notifyDataSetChanged();
    }

    public void refreshListView2(List<GridItem> infoList2) {

        this.notifyDataSetChanged();
    }

    /**
     * Performs the same steps as refreshListView, so either entry point adds segments to the same
     * accumulated list.
     */
    public void refresh(List<mcld_cls_segs> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            calendar2.setTimeInMillis(list.get(i).start_time);
            mGridItem = new GridItem(list.get(i), mSimpleDateFormat.format(calendar2.getTime()));
            nonHeaderIdList.add(mGridItem);
        }

        hasHeaderIdList = this.generateHeaderId(nonHeaderIdList);

        Collections.sort(hasHeaderIdList, new YMDComparator());

        this.notifyDataSetChanged();
    }

    public int getCount() {
        return hasHeaderIdList.size();
    }

    public Object getItem(int position) {
        return hasHeaderIdList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;

    /**
     * Returns a cell bound to the segment at position: date text, alarm icons, duration, a
     * placeholder image, and a thumbnail request whose reply lands later through the tag token.
     * With an empty list nothing is bound and convertView is returned as given, though getCount is
     * then zero.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (hasHeaderIdList.size() != 0) {
            mcld_cls_segs cls_seg = hasHeaderIdList.get(position).getMcld_cls_segs();
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "grid_history_item"), parent,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.mTextViewDate = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                        "video_date"));
                viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,
                        "imageview_snap"));
                viewHolder.mImageViewNew = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,
                        "imageview_new"));
                viewHolder.mImageViewVideo = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,
                        "imageview_video"));
                viewHolder.mTextViewVideoTime = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                        "video_time"));
                viewHolder.mTextViewIndex = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                        "text_index"));
                viewHolder.mImageviewEvent = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,
                        "imageview_event"));
                viewHolder.mImageViewMove = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,
                        "alarm1"));
                viewHolder.mImageViewDoor = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,
                        "alarm2"));
                viewHolder.mImageViewSos = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,
                        "alarm3"));
                convertView.setTag(viewHolder);
                // 列宽变化时按16:9重新计算封面高度
                ViewTreeObserver vto = convertView.getViewTreeObserver();
                // Registered once per inflated cell; it measures the grid's first child rather
                // than this cell, because all columns share one width.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        if (mGridView.getChildCount() > 0) {
                            View iConvertView = mGridView.getChildAt(0);
                            int iNewColumnWidth = iConvertView.getWidth();
                            // Acting only on a nonzero, changed width ends the cycle:
                            // notifyDataSetChanged causes another layout, which sees the same
                            // width and does nothing.
                            if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth) {
                                mColumnWidth = iNewColumnWidth;
                                mImageHeight = mColumnWidth * 9 / 16;
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Applied on every bind, not only at inflation, so cells recycled before the width was
            // known pick up the 16:9 size later.
            if (mColumnWidth != 0) {
                viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
            }
            viewHolder.mTextViewDate.setText(Utils.paserTime(cls_seg.start_time, mApp.timezone));
            if (null != cls_seg.flags) // 防止 空指针异常
            {
                // With a flags list each icon follows its own membership test, so a list holding 8
                // and 16 shows both the move and door icons.
                if (cls_seg.flags.contains(8))// 运动报警
                {
                    viewHolder.mImageViewMove.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mImageViewMove.setVisibility(View.INVISIBLE);
                }
                if (cls_seg.flags.contains(2))// 事件 sdcard 录像
                {
                    viewHolder.mImageviewEvent.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mImageviewEvent.setVisibility(View.INVISIBLE);
                }
                if (cls_seg.flags.contains(16))// 门磁报警
                {
                    viewHolder.mImageViewDoor.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mImageViewDoor.setVisibility(View.INVISIBLE);
                }

                if (cls_seg.flags.contains(32))// 烟雾SOS报警
                {
                    viewHolder.mImageViewSos.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mImageViewSos.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a list the single flag value is compared: move, door and sos need an
                // exact match, while the event icon shows for any value of 8 or more, so flag 16
                // shows event and door, and flag 2 shows none.
                if (cls_seg.flag == 8)// 运动报警
                {
                    viewHolder.mImageViewMove.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mImageViewMove.setVisibility(View.INVISIBLE);
                }
                if (cls_seg.flag >= 8)// 事件 sdcard 录像
                {
                    viewHolder.mImageviewEvent.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mImageviewEvent.setVisibility(View.INVISIBLE);
                }
                if (cls_seg.flag == 16)// 门磁报警
                {
                    viewHolder.mImageViewDoor.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mImageViewDoor.setVisibility(View.INVISIBLE);
                }
                if (cls_seg.flag == 32)// 烟雾SOS报警
                {
                    viewHolder.mImageViewSos.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mImageViewSos.setVisibility(View.INVISIBLE);
                }
            }

            // Both branches set visibility explicitly because the view may be recycled from a cell
            // of the other kind.
            if (!cls_seg.isVideo) {
                viewHolder.mTextViewVideoTime.setVisibility(View.INVISIBLE);
                viewHolder.mImageViewVideo.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mTextViewVideoTime.setVisibility(View.VISIBLE);
                viewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
                // Math.abs keeps the length non-negative even if end_time precedes start_time.
                viewHolder.mTextViewVideoTime
                        .setText(Utils.getTimeLength(Math.abs(cls_seg.end_time - cls_seg.start_time)));
            }
            // The token, built from camera serial, cluster and segment, tags the snapshot view so
            // the handler can find it; a recycled cell gets the new token, so a reply for its old
            // segment finds no view.
            String mThumbToken = sn_ipc + "_p3_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
            viewHolder.mImageViewSnap.setTag(mThumbToken);
            // The placeholder is set before each request so a recycled cell does not show the
            // previous segment's thumbnail while the new one loads.
            if (mStyleVimtag) {
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
            ctx_pic_get.sn = sn_box;

            ctx_pic_get.handler = mAgentPicloadHandler;
            // Must equal the tag set above, since the handler looks the view up with
            // findViewWithTag(token).
            ctx_pic_get.token = sn_ipc + "_p3_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;// format为:
                                                                                             // sn_p3_cluster_id_seg_id
            ctx_pic_get.flag = 1;

            // For local operation the static agent's mIsLocalDev is set before the request; in
            // both branches the request carries the box serial and is passed mApp.CACHE_PATH.
            if (isLocalDevOperation) {
                FragmentManageActivity.mAgent.mIsLocalDev = true;
                FragmentManageActivity.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
            } else {
                mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
            }

        }
        return convertView;
    }

    /**
     * Items sharing a day string share this id, which is how the sticky grid groups them under one
     * header.
     */
    public long getHeaderId(int position) {
        return hasHeaderIdList.get(position).getHeaderId();
    }

    /**
     * Builds or reuses the header view and shows the day string of the item at position; a
     * position past the list's end shows the generic error string. When the vimtag style is off
     * and the list is empty, convertView is returned untouched.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder = null;
        if (mStyleVimtag || hasHeaderIdList.size() != 0) {
            if (null == convertView) {
                mHeaderHolder = new HeaderViewHolder();
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "group_gridview_header"),
                        parent, false);
                mHeaderHolder.mTextView = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                        "gridview_header"));
                convertView.setTag(mHeaderHolder);
            } else {
                mHeaderHolder = (HeaderViewHolder) convertView.getTag();
            }
            if (hasHeaderIdList != null && hasHeaderIdList.size() > position) {
                mHeaderHolder.mTextView.setText(hasHeaderIdList.get(position).getTime());
            } else {
                mHeaderHolder.mTextView.setText(MResource.getStringValueByName(context, "mcs_unknown_error"));
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView mTextViewDate;
        public ImageView mImageViewSnap;
        public ImageView mImageViewNew;
        public ImageView mImageViewVideo;
        public TextView mTextViewVideoTime;
        public TextView mTextViewIndex;
        public ImageView mImageviewEvent;
        public ImageView mImageViewMove;
        public ImageView mImageViewDoor;
        public ImageView mImageViewSos;
    }

    /**
     * Same work as mAgentPicloadHandler but sets the bitmap before the scale type; getView hands
     * mAgentPicloadHandler to the agent, not this one.
     */
    Handler mHandlePicLoad = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);
                if (ret_pic_get.img != null && mImageView != null) {
                    mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        };
    };

    // 存储storage文件绝对路径
    private String mStoragePath;

    /**
     * Numbers days in order of first appearance: day strings A, A, B, A, C give ids 1, 1, 2, 1, 3.
     * The map keeps one id per day however the days interleave. The input list itself is modified
     * and becomes hasHeaderIdList, so sorting it afterwards keeps each item's id.
     */
    private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList) {
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        int mHeaderId = 1;
        for (ListIterator<GridItem> it = nonHeaderIdList.listIterator(); it.hasNext();) {
            GridItem mGridItem = it.next();
            String ymd = mGridItem.getTime();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd).intValue());
            }
        }
        hasHeaderIdList = nonHeaderIdList;
        return hasHeaderIdList;
    }

    public class HeaderViewHolder {
        public TextView mTextView;
    }

    private List<Integer> mClickToOldCounts = new ArrayList<Integer>();
    private String mSpv = "0";

}
