/*
 * Adapter that fills a GridView with one cell per device in mmcld_dev, showing a nickname or
 * serial, a status icon, alarm markers and a snapshot. getView binds a cell, tags its snapshot
 * view with the device serial and asks mapp.mAgent for a picture, with the result going to
 * mAgentPicLocalLoadHandler. That handler finds the cell by serial, shows the bitmap or a fallback
 * drawable, and then sends a second request whose result reaches mAgentPicloadHandler. Two style
 * flags read from string resources choose between layout variants. The measured width of the first
 * grid child sets a 16:9 snapshot height for every cell.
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
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class IpcAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Device list backing the grid; getView indexes into it directly, and refresh either swaps the
	 * reference or empties it in place.
	 */
	public List<mcld_dev> mmcld_dev;
	private HashMap<Integer,McldAlarmMsg> messageMap;              //存储报警消息数据
	private GridView mGridView;
	private McldApp mapp = null;
	/**
	 * Folder name taken from mapp.CACHE_PATH; getCachePath appends it to the chosen storage root.
	 */
	private String mFolderName;
	/**
	 * Caller-supplied list; every getView call appends the bound serial, so a serial is added
	 * again each time its cell is re-bound.
	 */
	private List<String> mSnList;
	/**
	 * True only when the resource string is exactly "true"; set once in the constructor and
	 * switches to the alternate nickname and status views.
	 */
	private Boolean mStyleLux = false;
	/**
	 * Set the same way; when true getView fills alarm2, alarm3 and mImageViewStatusVt, and the
	 * later Vimtag branches rely on those fields being set.
	 */
	private Boolean mStyleVimtag = false;
	
	public boolean isRefresh = false;

    /**
     * Cached view lookups for one inflated cell, kept as the cell's tag so recycled cells skip
     * findViewById; alarm2, alarm3 and mImageViewStatusVt stay null unless the Vimtag style is on.
     */
    public static class ViewHolder {
		public RelativeLayout relativeAll;
        public TextView mTextViewNick;
        public ImageView mImageViewSnap;
        public ImageView mImageViewStatus;        
        public ImageView mImageViewStatusVt;
        public RelativeLayout relativeLayout1;

        public TextView mTextViewAlarmNum;
        public ImageView mAlarm;
        public ImageView mAlertWizard;

        public ImageView alarm1;
        public ImageView alarm2;
        public ImageView alarm3;
    }

    /**
     * mapp must be non-null, because CACHE_PATH is read from it here and getView calls its agent
     * and alert-time maps.
     */
    public IpcAdapter(Context context, List<mcld_dev> mArrayListIpc, HashMap<Integer,McldAlarmMsg> messageMap,
    		GridView mGridView, DisplayMetrics dm,
    		McldApp mapp, List<String> list) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.mmcld_dev = mArrayListIpc;
        this.mGridView = mGridView;
        this.mapp = mapp;
        this.mFolderName = mapp.CACHE_PATH;
        this.mSnList = list;
        this.messageMap = messageMap;

        this.mStyleLux = MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true");
        this.mStyleVimtag = MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true");
    }
    
    /**
     * Clears pending picture work first. A non-empty list replaces the reference. An empty list
     * empties the current list in place, which also empties whatever list object the adapter was
     * holding.
     */
    public void refresh(List<mcld_dev> mArrayListIpc) {
    	McldCallGetPic.clearThreadPool();
    	if (mArrayListIpc.size() > 0) {
    		mmcld_dev = null;
    		mmcld_dev = mArrayListIpc;
    	} else {
    		mmcld_dev.clear();
    	}
    	
    	this.notifyDataSetChanged();
    }
    
    /**
     * Swaps in the new alarm map and redraws; the old map is simply dropped, not merged.
     */
    public void refreshNum(HashMap<Integer,McldAlarmMsg> mMessagesMap) {
    	this.messageMap = null;
    	this.messageMap = mMessagesMap;
		this.notifyDataSetChanged();
	}

    public int getCount() {
        return mmcld_dev == null ? 0 : mmcld_dev.size();
    }

    public Object getItem(int position) {
        return mmcld_dev == null ? null : mmcld_dev.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Zero means no column width has been measured yet, so getView leaves the snapshot's layout
     * params alone until a listener sets them.
     */
    private int mColumnWidth = 0;
    private int mImageHeight = 0;

    public View getView(int location, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        // location must be a valid index into mmcld_dev at the time the grid asks for the view.
        mcld_dev dev = mmcld_dev.get(location);
        if (convertView == null) {
            convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev"), null);
            viewHolder = new ViewHolder();
            viewHolder.relativeAll=(RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeAll"));
            viewHolder.relativeLayout1=(RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeLayout1"));

            viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
            viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status"));
            viewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_info"));
            
            viewHolder.mAlarm = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "alarm1"));
            viewHolder.mAlertWizard = (ImageView)convertView.findViewById(MResource.getViewIdByName(context, "alert_wizard"));

            // Lux style hides the first overlay, turns the cell background white and repoints
            // relativeLayout1, mImageViewStatus and mTextViewNick at the lux views, so all later
            // writes go to the lux variants.
            if(mStyleLux){
                viewHolder.relativeLayout1.setVisibility(View.GONE);
                viewHolder.relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(context, "white"));
                viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeLayout2"));
                viewHolder.relativeLayout1.setVisibility(View.VISIBLE);
                viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_statuslux"));
                viewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_infolux"));
            }


            if(mStyleVimtag) {
                viewHolder.alarm2 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "alarm2"));
                viewHolder.alarm3 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "alarm3"));
                viewHolder.mImageViewStatusVt = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt"));
            }
            convertView.setTag(viewHolder);

            // Each newly inflated cell registers a listener that measures the first grid child.
            // For a width of 320 the height is 320*9/16 = 180. The inequality test stops a loop:
            // the redraw lays out again, but with the same width nothing changes.
            ViewTreeObserver vto = convertView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (mGridView.getChildCount() > 0) {
                        View iConvertView=mGridView.getChildAt(0);
                        int iNewColumnWidth = iConvertView.getWidth();
                        if ((iNewColumnWidth!=0)&&(iNewColumnWidth != mColumnWidth)) {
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
        if (mColumnWidth != 0) {
            viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
        }
        MLog.e("exdev", "dev.name is " + dev.name);
        // A null or empty name falls back to the serial number.
        if ((dev.name==null) || dev.name.toString().equals("")) {
            viewHolder.mTextViewNick.setText(dev.sn);
        } else {
            viewHolder.mTextViewNick.setText(dev.name.toString());
        }

        // The handlers find this view with findViewWithTag(serial). A recycled cell gets its tag
        // overwritten, so a late result for the previous device no longer matches it.
        viewHolder.mImageViewSnap.setTag(dev.sn);

        // Type is compared after lowercasing. The alarm icon only reacts when ver contains "v3":
        // "start" shows it, "stop" hides it, and any other value leaves it as it was.
        if(dev.type.toLowerCase().equals("ipc")){
    		if (dev.alert!=null && dev.alert.equals("start") && dev.ver.contains("v3")) {
                if(viewHolder.mAlarm.getVisibility()!=View.VISIBLE) {
                    viewHolder.mAlarm.setVisibility(View.VISIBLE);
                }
    		} else if (dev.alert!=null && dev.alert.equals("stop") && dev.ver.contains("v3")) {
                viewHolder.mAlarm.setVisibility(View.INVISIBLE);
    		}
    		
    		if (mStyleVimtag) {
                //如果通知door
                if (dev.alertType != null && dev.alertType.equals("door")) {
                    if (viewHolder.alarm2.getVisibility() != View.VISIBLE) {
                        viewHolder.alarm2.setVisibility(View.VISIBLE);
                    }
                    dev.alertType = null;
                }

                //如果通知sos
                if (dev.alertType != null && dev.alertType.equals("sos")) {
                    MLog.e("alert", "dev.alertType is " + dev.alertType);
                    if (viewHolder.alarm3.getVisibility() != View.VISIBLE) {
                        viewHolder.alarm3.setVisibility(View.VISIBLE);
                    }
                    dev.alertType = null;
                }
            }

            //如果有新消息提示
            if (dev.hasAlert) {
                if (viewHolder.mAlertWizard.getVisibility() != View.VISIBLE) {
                    viewHolder.mAlertWizard.setVisibility(View.VISIBLE);
                    MLog.v("showAlertWizard");
                }
                dev.hasAlert = false;
            }

            //如果有未查看的报警
            if(mapp.mDevLastAlertTime.get(dev.sn)!=null &&
                    mapp.mDevLastAlertTime.get(dev.sn)>0 &&
                    viewHolder.mAlertWizard.getVisibility() != View.VISIBLE) {
                viewHolder.mAlertWizard.setVisibility(View.VISIBLE);
                MLog.v("showAlertWizard");
            }


            //如果上次浏览时间不早于最后报警时间
            if (mapp.mDevHistoryLastWatchedTime.get(dev.sn)!=null &&
                    mapp.mDevLastAlertTime.get(dev.sn)!=null &&
                    mapp.mDevHistoryLastWatchedTime.get(dev.sn) >= mapp.mDevLastAlertTime.get(dev.sn)) {
                if (viewHolder.mAlertWizard.getVisibility() == View.VISIBLE) {
                    viewHolder.mAlertWizard.setVisibility(View.INVISIBLE);
                }
                mapp.mDevLastAlertTime.put(dev.sn, (long) 0);
            }
        }
        
    	// Online hides the Vimtag overlay or shows a green dot. InvalidAuth and Offline show a key
    	// or offline overlay, or a yellow or red dot, and also hide both alarm markers. Any other
    	// status leaves the icons as they were.
    	if (dev.status.equalsIgnoreCase("online")) {
    		if (!mStyleVimtag) {
                viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_green"));
            } else {
                if(viewHolder.mImageViewStatusVt.getVisibility()!=View.GONE){
                    viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
                }
    		}
    	} else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
    		if (!mStyleVimtag) {
                viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_yellow"));
            } else {
                if(viewHolder.mImageViewStatusVt.getVisibility()!=View.VISIBLE){
                    viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                }
                viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
    		}
    		if(viewHolder.mAlarm.getVisibility()==View.VISIBLE){
                viewHolder.mAlarm.setVisibility(View.INVISIBLE);
            }
            if(viewHolder.mAlertWizard.getVisibility()==View.VISIBLE){
                viewHolder.mAlertWizard.setVisibility(View.INVISIBLE);
            }
    	} else if (dev.status.equalsIgnoreCase("Offline")) {
    		if (!mStyleVimtag) {
                viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_red"));
            } else {
                if(viewHolder.mImageViewStatusVt.getVisibility()!=View.VISIBLE){
                    viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                }
                viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
    		}
            if(viewHolder.mAlarm.getVisibility()==View.VISIBLE){
                viewHolder.mAlarm.setVisibility(View.INVISIBLE);
            }
            if(viewHolder.mAlertWizard.getVisibility()==View.VISIBLE){
                viewHolder.mAlertWizard.setVisibility(View.INVISIBLE);
            }
    	}
        // Every bind issues a picture request with flag 2, and its result goes to the local-load
        // handler.
        mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
        ctx_pic_get.sn = dev.sn;
        ctx_pic_get.handler = this.mAgentPicLocalLoadHandler;
        ctx_pic_get.token = "p2_local";
        ctx_pic_get.flag = 2;
        ctx_pic_get.type = dev.type;
        
        
        mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
        
        mSnList.add(dev.sn);
        
        return convertView;
    }

    /**
     * Handles results of the second request and only replaces the image when a bitmap came back,
     * so the fallback or local image stays otherwise.
     */
    Handler mAgentPicloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj!=null)
            {
              mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get)msg.obj;

              ImageView mImageView=(ImageView) mGridView.findViewWithTag(ret_pic_get.sn);
              if(ret_pic_get.img != null && mImageView!=null)
              {
                  mImageView.setImageBitmap((Bitmap)ret_pic_get.img);
                  mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
              }
            }
        }
    };
    
    /**
     * Handles the first, local request. A missing bitmap falls back to the box image for "box"
     * devices, the Vimtag cell background, or the camera logo centred rather than stretched.
     */
    Handler mAgentPicLocalLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj!=null)
            {
              mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get)msg.obj;

              ImageView mImageView=(ImageView) mGridView.findViewWithTag(ret_pic_get.sn);
              if(mImageView!=null)
              {
                  if(ret_pic_get.img != null) {
                      mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
                      mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                  } else {
                      if (ret_pic_get.type.toLowerCase().equals("box")) {
                          mImageView.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
                          mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                      } else if(mStyleVimtag) {
                          mImageView.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
                          mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                      } else {
                          mImageView.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
                          mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                      }
                  }

                 // The follow-up request is sent whether or not a local bitmap was found, but only
                 // when the cell is still on screen; flag is left at its default here.
                 mcld_ctx_pic_get ctx_pic_get= new mcld_ctx_pic_get();        
                 ctx_pic_get.sn=ret_pic_get.sn;
                 ctx_pic_get.handler=mAgentPicloadHandler;        
                 ctx_pic_get.token="p2_xxxxxxxxxx";         
                 ctx_pic_get.type = ret_pic_get.type;
                 
                 mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
              }
            }
        }
    };

    /**
     * Builds the cache folder path under external storage when it is mounted, otherwise under the
     * app's internal cache directory; both are joined to mFolderName with the platform separator.
     */
    private String getCachePath()
    {
        String sdPath = "";
        String sdStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            sdPath = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
        }
        else
        {
            sdPath = context.getCacheDir().getPath() + File.separator + mFolderName;
        }
        return sdPath;
    }
}
