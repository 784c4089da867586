/*
 * Lists a device's locally saved videos in a pull-to-refresh grid: in-progress downloads from the
 * app-wide list come first, then finished recordings read back as serialized records whose serial
 * number matches the one passed in. A tap opens the player, and a long press offers deletion of
 * the media, thumbnail and record files. While downloads are running, a handler re-checks the
 * download count every two seconds and rebuilds the grid when it changes. The bool extra
 * "boxlocal" picks which pair of storage directories, for records and for media, every read and
 * delete uses.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class McldActivityLocalResource extends McldActivity {

    private GridView mGridView;
    private PullToRefreshGridView mPullRefreshGridView;
    private TextView mTextViewTitle;
    /**
     * Backing list of the adapter: downloads first, then finished records, so grid positions index
     * into this list.
     */
    private List<McldLocalVideo> mMipcaLocalVideosAll = new ArrayList<McldLocalVideo>();
    /**
     * Finished records for this serial number; getMipcaLocalVideoList only appends, so callers
     * clear it first.
     */
    private List<McldLocalVideo> mLocalVideoInfo = new ArrayList<McldLocalVideo>();
    private LocalVideoAdapt mLocalVideoAdapt;
    private String mSerialNumber;
    private FileUtils fileUtils;
    private String filePathString;

    private PopupWindow mPopupDelete;
    private TextView mTextDelete;
    private int mPosition;
    private McldLocalVideo mSelectedVideo;
    private Boolean isLocalDevOperation;

    private Handler mUpdateDownloadingListHandler = new Handler();

    /**
     * Download-list size last seen; the polling runnable rebuilds the grid only when the live size
     * differs from it.
     */
    private int mDownloadingCount ;
    /**
     * Version flag of the matching device; it stays "0" when the serial number is not found in the
     * chosen device list.
     */
    private String mSpv = "0";
    private boolean mIsBoxLocal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getLayoutIdByName(this, "activity_video"));

        filePathString = getApplicationContext().getFilesDir().getPath();
        fileUtils = FileUtils.getInstance(getApplicationContext(),filePathString);

        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
        mIsBoxLocal = getIntent().getBooleanExtra("boxlocal",false);

        // The device is looked up in the local or the cloud device list depending on how this
        // screen was opened; the first serial-number match wins.
        if (isLocalDevOperation) {
            for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
                if (mApp.mLocalDevList.get(i).sn.equals(mSerialNumber)) {
                    mSpv = mApp.mLocalDevList.get(i).spv_version;
                    break;
                }
            }
        } else {
            for (int i = 0; i < mApp.mdevslist.size(); i++) {
                if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
                    mSpv = mApp.mdevslist.get(i).spv_version;
                    break;
                }
            }
        }

        getMipcaLocalVideoList();
        init();
    }

    /**
     * Each file in the info directory is expected to hold one serialized McldLocalVideo; files
     * that fail to open, read or cast are skipped silently, and only records whose serial number
     * equals mSerialNumber ignoring case are kept.
     */
    public void getMipcaLocalVideoList() {

        String mStorageDirectory ;
        if (mIsBoxLocal) {
            mStorageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
        } else {
            mStorageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
        }

        File mStorageFile = new File(mStorageDirectory);
        // A missing directory leaves the list unchanged, which shows an empty grid when there are
        // no downloads either.
        if (mStorageFile.exists()) {
            String[] subfiles = mStorageFile.list();
            for (int i = 0; i < subfiles.length; i++) {

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(
                            mStorageDirectory + File.separator + subfiles[i]);
                    ObjectInputStream is = new ObjectInputStream(fis);
                    McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is.readObject();

                    if (mipcaLocalVideo.serialNumber.equalsIgnoreCase(mSerialNumber)) {
                        mLocalVideoInfo.add(mipcaLocalVideo);
                    }
                } catch (Exception e) {

                } finally {
                    // The stream is closed in finally, so a file that fails to deserialize is
                    // still released before the next one is read.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

    }

    public void init() {

        mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        mTextViewTitle.setText(getString(MResource.getStringIdByName(this, "mcs_messages")));
        setActivityBackEvent();

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(this,
                "pull_refresh_grid"));
        mGridView = mPullRefreshGridView.getRefreshableView();

        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(MResource.getLayoutIdByName(this, "popup_localdelete"),
                null);
        // The popup is made focusable and given a background drawable so that a touch outside it
        // dismisses it.
        mPopupDelete = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        fixPopupWindow(mPopupDelete);
        mPopupDelete.setBackgroundDrawable(new BitmapDrawable());
        mPopupDelete.setFocusable(true);

        mTextDelete = (TextView) popView.findViewById(MResource.getViewIdByName(this,
                "popup_delete"));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position comes from the combined list, so an index below the download count
                // refers to an in-progress item.
                McldLocalVideo mipcaLocalVideo = mMipcaLocalVideosAll.get(position);
                // A file still being downloaded cannot be played yet, so a toast is shown instead
                // of opening the player.
                if (mApp.mDownlaodingList.contains(mipcaLocalVideo)) {
                    showToast("downloading");
                } else {

                    Intent intent = new Intent(McldActivityLocalResource.this,
                            McldActivityVideoPlay.class);
                    intent.putExtra("boxVideo",mIsBoxLocal);
                    intent.putExtra("SerialNumber", mipcaLocalVideo.serialNumber);
                    intent.putExtra("token", mipcaLocalVideo.videoAddress);
                    intent.putExtra("img_token", mipcaLocalVideo.picAddress);
                    intent.putExtra("Tag", 1);
                    intent.putExtra("isLocalDevOperation", isLocalDevOperation);
                    startActivity(intent);
                }

            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so the normal item click does not also
                // fire. Items still downloading get no delete popup.
                McldLocalVideo mipcaLocalVideo = mMipcaLocalVideosAll.get(position);
                if (!mApp.mDownlaodingList.contains(mipcaLocalVideo)) {
                    // The popup is anchored to the tapped cell, offset a third of its width to the
                    // right and half its height upward.
                    mPopupDelete.showAsDropDown(view, view.getWidth() / 3, -view.getHeight() / 2);
                    mPosition = position;
                    mSelectedVideo = mipcaLocalVideo;

                }
                return true;
            }
        });

        mTextDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupDelete.dismiss();

                McldLocalVideo mipcaLocalVideo = mSelectedVideo;

                boolean result = false;
                // Three files are removed: the video named videoAddress plus picAddress with
                // ".mp4", the thumbnail named picAddress with ".png" in the media directory, and
                // the record file named videoAddress plus picAddress in the info directory.
                String storageDirectory = fileUtils.getStorageDirectory(mIsBoxLocal ? mApp.LOCAL_BOX_VIDEO : mApp.LOCAL_VIDEO);
                String fileNameString = storageDirectory + File.separator + mipcaLocalVideo.videoAddress + mipcaLocalVideo.picAddress + ".mp4";
                File file = new File(fileNameString);
                if (file.exists()) {
                    file.delete();
                }
                fileNameString = storageDirectory + File.separator +  mipcaLocalVideo.picAddress + ".png";
                file = new File(fileNameString);
                if (file.exists()) {
                    file.delete();
                }

                if (mIsBoxLocal) {
                    storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
                } else {
                    storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
                }

                fileNameString = storageDirectory + File.separator + mipcaLocalVideo.videoAddress + mipcaLocalVideo.picAddress ;
                file = new File(fileNameString);
                if (file.exists()) {
                    result = file.delete();
                }

                // Only deleting the record file decides success: when it is absent the toast says
                // "fail" even if the media files were removed.
                if (result) {
                    // mPosition indexes the combined list, so remove by item
                    mLocalVideoInfo.remove(mipcaLocalVideo);
                    // showAllLocalVideo clears and reloads both lists from disk, so the grid
                    // reflects the files left after the deletion.
                    showAllLocalVideo();
                } else {
                    showToast("fail");
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is captured before the first poll, so the runnable rebuilds only after the
        // download list grows or shrinks.
        mDownloadingCount = mApp.mDownlaodingList.size();

        showAllLocalVideo();
        // Polling starts two seconds after every resume and stops by itself once no downloads
        // remain.
        mUpdateDownloadingListHandler.postDelayed(mUpdateDownloadingListRunnable, 2000);

        // For a device whose version flag is "1", or for box storage, the enclosing tab activity
        // gets message 1 on its search handler; this needs the parent to be a
        // McldActivityTabVideo.
        if ("1".equals(mSpv) || mIsBoxLocal) {
            McldActivityTabVideo t = (McldActivityTabVideo) getParent();
            Message message = t.searchHandler.obtainMessage();
            message.what = 1;
            t.searchHandler.sendMessage(message);
        }
    }

    public void showAllLocalVideo() {

        // Both lists are rebuilt from scratch so records deleted or finished since the last pass
        // do not linger.
        mMipcaLocalVideosAll.clear();
        mLocalVideoInfo.clear();
        getMipcaLocalVideoList();

        // A finished record whose picAddress matches an in-progress download is dropped so the
        // same video is not shown twice.
        for (int i = 0; i < mApp.mDownlaodingList.size(); i++) {
            for (int j = 0; j < mLocalVideoInfo.size(); j++) {
                if (mApp.mDownlaodingList.get(i).picAddress
                        .equals(mLocalVideoInfo.get(j).picAddress)) {
                    mLocalVideoInfo.remove(j);
                }
            }

        }

        mMipcaLocalVideosAll.addAll(mApp.mDownlaodingList);
        mMipcaLocalVideosAll.addAll(mLocalVideoInfo);

        // A new adapter is built on each refresh, which resets the measured column width until the
        // next layout pass.
        mLocalVideoAdapt = new LocalVideoAdapt(this, mMipcaLocalVideosAll);

        mGridView.setAdapter(mLocalVideoAdapt);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending callback stops the polling from touching the grid after the
        // activity is gone.
        mUpdateDownloadingListHandler.removeCallbacks(mUpdateDownloadingListRunnable);
        if (mPopupDelete != null) {
            mPopupDelete.dismiss();
            mPopupDelete = null;
        }

    }

    /**
     * Runs on the main thread via the handler, so it can rebuild the adapter directly.
     */
    Runnable mUpdateDownloadingListRunnable = new Runnable() {

        @Override
        public void run() {

            if (mDownloadingCount != mApp.mDownlaodingList.size()) {
                mDownloadingCount = mApp.mDownlaodingList.size();
                showAllLocalVideo();
            }


            if (mApp.mDownlaodingList.size() > 0) {
                mUpdateDownloadingListHandler.postDelayed(mUpdateDownloadingListRunnable, 2000);
            }
        }
    };

    /**
     * On platforms older than Ice Cream Sandwich, the popup's private scroll listener is swapped
     * by reflection for a wrapper that forwards to the original only while the anchor view is
     * still referenced; any reflection failure just leaves the popup unchanged.
     */
    private void fixPopupWindow(final PopupWindow window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Field fAnchor = PopupWindow.class.getDeclaredField("mAnchor");
                fAnchor.setAccessible(true);

                final Field listener = PopupWindow.class
                        .getDeclaredField("mOnScrollChangedListener");
                listener.setAccessible(true);

                ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listener
                        .get(window);

                ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        try {
                            WeakReference<View> mAnchor = (WeakReference<View>) fAnchor.get(window);
                            // If mAnchor has been cleaned up by
                            // dismiss(), abort!
                            if (mAnchor == null || mAnchor.get() == null) {
                                return;
                            }

                            originalListener.onScrollChanged();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                };
                listener.set(window, newListener);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class LocalVideoAdapt extends BaseAdapter {

        private LayoutInflater layoutInflater;
        public Context context;
        public List<McldLocalVideo> mLocalVideoInfo;
        /**
         * Width of a grid cell measured after layout; zero means not yet measured, and thumbnails
         * keep their layout size until then.
         */
        private int mColumnWidth = 0;
        private int mImageHeight = 0;

        public LocalVideoAdapt(Context context, List<McldLocalVideo> mLocalVideoInfo) {
            this.context = context;
            this.mLocalVideoInfo = mLocalVideoInfo;
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mLocalVideoInfo.size();
        }

        public Object getItem(int position) {
            return mLocalVideoInfo.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            McldLocalVideo localVideo = mLocalVideoInfo.get(position);
            if (convertView == null) {

                convertView = layoutInflater.inflate(
                        MResource.getLayoutIdByName(context, "grid_history_item"), null);
                viewHolder = new ViewHolder();
                viewHolder.mTextViewDate = (TextView) convertView.findViewById(MResource
                        .getViewIdByName(context, "video_date"));
                viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource
                        .getViewIdByName(context, "imageview_snap"));

                viewHolder.mImageViewVideo = (ImageView) convertView.findViewById(MResource
                        .getViewIdByName(context, "imageview_video"));

                viewHolder.mTextViewVideoTime = (TextView) convertView.findViewById(MResource
                        .getViewIdByName(context, "video_time"));

                convertView.setTag(viewHolder);

                ViewTreeObserver vto = convertView.getViewTreeObserver();
                // Each newly inflated cell adds a layout listener that reads the first child's
                // width and sets a 16:9 thumbnail height, for example 320 wide gives 320 * 9 / 16
                // = 180 high. notifyDataSetChanged then rebinds the cells with the new size, and
                // the width check stops the listener from looping.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mGridView.getChildCount() > 0) {
                            View iConvertView = mGridView.getChildAt(0);
                            int iNewColumnWidth = iConvertView.getWidth();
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
                // Recycled cells first get the placeholder back so a previous item's thumbnail
                // does not stay when this item has none.
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context,
                        "camera_logo"));
            }

            if (mColumnWidth != 0) {
                viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(
                        mColumnWidth, mImageHeight));
            }
            // date must be a numeric string of a long and duration a numeric string of an int,
            // otherwise parsing throws while the cell is built.
            viewHolder.mTextViewDate.setText(Utils.paserTime(Long.parseLong(localVideo.date)));

            viewHolder.mTextViewVideoTime
                    .setText(Utils.getTimeLength(Integer.parseInt(localVideo.duration)));
            Bitmap mBitmap ;
            if (mIsBoxLocal) {
                mBitmap = fileUtils.getBitmap(mApp.LOCAL_BOX_VIDEO, localVideo.picAddress);
            } else {
                mBitmap = fileUtils.getBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress);
            }


            // The thumbnail is looked up by picAddress in the media directory that matches the box
            // flag; when none is found the placeholder is centered inside the cell.
            if (mBitmap != null) {
                viewHolder.mImageViewSnap.setImageBitmap(mBitmap);
            } else {
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context,
                        "camera_logo"));
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView mTextViewVideoTime;
            public TextView mTextViewDate;
            public ImageView mImageViewSnap, mImageViewVideo;

        }
    }

}
