/*
 * Lists devices that have locally downloaded videos, one row per SN in devHaveLocalVideo, showing
 * the newest video's snapshot, its nickname or the SN, and the video count from accountMap. Each
 * row shows either an enter arrow or a checkbox, chosen by whether mManagerButton's text equals
 * the "mcs_delete" string. Checkbox display state comes from the static selectState keyed by
 * position, which init sets to false when the adapter is built. User ticks are written to
 * McldActivityMyLocalDownload.isSelect keyed by SN.
 */
package com.fenletro.cloud.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.McldActivityMyLocalDownload;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地已下载通道
 *
 */
public class LocalDownloadAdapter extends BaseAdapter {

	public static class ViewHolder {
		public CheckBox checkbox; // 选择框
		public ImageView imageSnap; // 缩略图
		public TextView deviceSn; // 设备名字宇SN
		public TextView videoCount; // 本地视频个数
		public ImageView buttonNext; // 进入按钮
		public TextView catalogCount;
	}
	/**
	 * Static, so it is shared by every instance; getView unboxes the value for each position, so
	 * every row position needs an entry, which init supplies.
	 */
	public static Map<Integer, Boolean> selectState = new HashMap<Integer, Boolean>();
	private Context context;
	private McldApp mApp;
	/**
	 * Row order and count; every SN here must also be a key in accountMap and localVideoForPic,
	 * because getView unboxes and dereferences those lookups directly.
	 */
	private List<String> devHaveLocalVideo;// 有本地视频的设备
	private Map<String, Integer> accountMap; // 设备对应的本地视频个数
	private Map<String, McldLocalVideo> localVideoForPic; // 设备对应的最新的一个本地视频
	private LayoutInflater layoutInflater;
	private FileUtils fileUtils;
	private String filePathString;
	/**
	 * Its current text decides per row whether the checkbox or the enter arrow is shown.
	 */
	private TextView mManagerButton;
	public boolean mStyleVimtag = false;

	public LocalDownloadAdapter(Context context, McldApp mApp, List<String> devHaveLocalVideo,
			Map<String, Integer> accountMap, Map<String, McldLocalVideo> localVideoForPic, TextView mManagerButton) {
		super();
		this.context = context;
		this.mApp = mApp;
		this.devHaveLocalVideo = devHaveLocalVideo;
		this.accountMap = accountMap;
		this.localVideoForPic = localVideoForPic;
		this.mManagerButton = mManagerButton;
		mStyleVimtag =  "true".equals(MResource.getStringValueByName(context, "mcs_style_vimtag", "false"));
		this.layoutInflater = LayoutInflater.from(context);
		// FileUtils is set up over the app's files directory, where getView loads each row's
		// snapshot.
		filePathString = mApp.getFilesDir().getPath();// 设备中的位置
		fileUtils = FileUtils.getInstance(mApp, filePathString);
		init();
	}

	@SuppressLint("UseSparseArrays")
	private void init() { // 初始化状态
		// Marks positions 0 to size-1 unchecked; any higher keys left by an earlier, longer list
		// stay in the static map.
		for (int i = 0; i < devHaveLocalVideo.size(); i++) {
			selectState.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return devHaveLocalVideo.size();
	}

	@Override
	public Object getItem(int position) {
		return devHaveLocalVideo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String devSerialNumber = devHaveLocalVideo.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(MResource.getLayoutIdByName(context, "local_download_listview_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.imageSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "image_snap"));
			viewHolder.deviceSn = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context, "device_sn"));
			viewHolder.videoCount = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context, "vedio_count"));
			viewHolder.buttonNext = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "button_next"));
			viewHolder.checkbox = (CheckBox) convertView.findViewById(MResource.getViewIdByName(context, "checkbox"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A recycled row gets a new listener bound to its current SN before setChecked runs, so
		// the restored state cannot update the previous device's entry in isSelect.
		viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					McldActivityMyLocalDownload.isSelect.put(devSerialNumber, true);
				} else {
					McldActivityMyLocalDownload.isSelect.remove(devSerialNumber);
				}
			}
		});

		// The row is in selection mode exactly when the manager button currently reads the delete
		// label.
		if (mManagerButton.getText().toString().equals(MResource.getStringValueByName(context, "mcs_delete"))) {
			viewHolder.buttonNext.setVisibility(View.GONE);
			viewHolder.checkbox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.buttonNext.setVisibility(View.VISIBLE);
			viewHolder.checkbox.setVisibility(View.GONE);
		}

		viewHolder.checkbox.setChecked(selectState.get(position));
		
		int currentDevCount = accountMap.get(devSerialNumber); // 当前设备的视频数
		viewHolder.videoCount.setText(currentDevCount+ " " + MResource.getStringValueByName(context, "mcs_video_number"));

		McldLocalVideo localVideo = localVideoForPic.get(devSerialNumber);
		Bitmap picBitmap;
		// A null or false isBoxVideo loads from LOCAL_VIDEO, and true loads from LOCAL_BOX_VIDEO.
		if (localVideo.isBoxVideo != null && localVideo.isBoxVideo) {
			if (localVideo.isBoxVideo) {
				picBitmap = fileUtils.getBitmap(mApp.LOCAL_BOX_VIDEO, localVideo.picAddress);
			} else {
				picBitmap = fileUtils.getBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress);
			}
		} else {
			picBitmap = fileUtils.getBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress);
		}
		// Without a snapshot, the vimtag skin shows a stretched cell background and other skins
		// show the centred camera logo.
		if (picBitmap != null) {
			viewHolder.imageSnap.setImageBitmap(picBitmap);
			viewHolder.imageSnap.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			if (mStyleVimtag){
				viewHolder.imageSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
				viewHolder.imageSnap.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				viewHolder.imageSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
				viewHolder.imageSnap.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}


		// A null or empty nickname falls back to the serial number.
		if (localVideo.nickName==null || localVideo.nickName.equals("")||localVideo.nickName.length()==0) {
			viewHolder.deviceSn.setText(devSerialNumber); // 设备SN号
		} else {
			viewHolder.deviceSn.setText(localVideo.nickName); // 设备别名

		}
		return convertView;
	}
}
