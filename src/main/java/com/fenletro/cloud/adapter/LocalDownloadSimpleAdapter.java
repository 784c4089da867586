/*
 * Binds a list of locally downloaded videos to list rows. Each row shows a snapshot, the device
 * nickname or serial number, the recorded duration, the date and the file size read from disk. The
 * constructor keeps the list and the manager button, gets a storage helper rooted at the app's
 * files directory, and seeds the static selectState map with false for each position. getView
 * reads selectState to restore each row's checkbox, and its checkbox listener mirrors checks into
 * McldActivityMyLocalDownloadSimpleDev.isSelect, keyed by position. The manager button's current
 * label decides whether rows show a checkbox or a forward arrow, so rows change only when they are
 * next bound after a relabel.
 */
package com.fenletro.cloud.adapter;

import android.annotation.SuppressLint;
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
import com.fenletro.cloud.activity.McldActivityMyLocalDownloadSimpleDev;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalDownloadSimpleAdapter extends BaseAdapter {

	private McldApp mApp;
	private List<McldLocalVideo> localVideo;
	private TextView mManagerButton;
	/**
	 * Static, so it is shared by every adapter instance and keyed by row position. Each
	 * constructor sets keys 0 to size-1 to false, but keys left by an earlier, longer list stay in
	 * the map.
	 */
	public static Map<Integer, Boolean> selectState = new HashMap<Integer, Boolean>();

	private LayoutInflater layoutInflater;
	private String filePathString;
	private FileUtils fileUtils;
	public boolean mStyleVimtag = false;

	public static class ViewHolder {
		public ImageView imageSnap;
		public TextView deviceSn;
		public TextView size;
		public TextView duration;
		public TextView date;
		public ImageView buttonNext;
		public CheckBox checkbox;
	}

	public LocalDownloadSimpleAdapter(McldApp mApp,
			List<McldLocalVideo> localVideo, TextView mManagerButton) {
		this.mApp = mApp;
		this.localVideo = localVideo;
		// True only when the named string resource is exactly "true"; any other value, or the
		// "false" default, leaves it false.
		mStyleVimtag = "true".equals(MResource.getStringValueByName(mApp, "mcs_style_vimtag", "false")) ? true : false;
		this.mManagerButton = mManagerButton;
		layoutInflater = LayoutInflater.from(mApp);
		filePathString = mApp.getFilesDir().getPath();
		fileUtils = FileUtils.getInstance(mApp, filePathString);
		init();
	}

	@SuppressLint("UseSparseArrays")
	private void init() {
		for (int i = 0; i < localVideo.size(); i++) {
			selectState.put(i, false);
		}

	}

	public int getCount() {

		return localVideo.size();
	}

	public Object getItem(int position) {
		return localVideo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		McldLocalVideo mLocalVideo = localVideo.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(mApp, "local_download_listview_simple_dev_item"),
					null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.imageSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(mApp,
					"image_snap"));

			viewHolder.deviceSn = (TextView) convertView
					.findViewById(MResource.getViewIdByName(mApp, "device_sn"));
			viewHolder.size = (TextView) convertView.findViewById(MResource.getViewIdByName(mApp, "size"));
			viewHolder.duration = (TextView) convertView.findViewById(MResource.getViewIdByName(mApp, "duration"));
			viewHolder.date = (TextView) convertView.findViewById(MResource.getViewIdByName(mApp, "date"));
			viewHolder.buttonNext = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(mApp, "button_next"));
			viewHolder.checkbox = (CheckBox) convertView.findViewById(MResource.getViewIdByName(mApp, "checkbox"));

			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// The listener is attached before setChecked below. When the restored value differs from a
		// recycled checkbox's current state, the listener fires and adds or removes this position
		// in isSelect. Setting it on every bind also replaces the listener left by the row this
		// view showed before, whose captured position is a different row.
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					McldActivityMyLocalDownloadSimpleDev.isSelect.put(position,
							true);

				} else {
					McldActivityMyLocalDownloadSimpleDev.isSelect
							.remove(Integer.valueOf(position));
				}

			}
		});
		// Edit mode is detected by comparing the button's text with the localized "mcs_delete"
		// string. While the button reads that, rows show the checkbox instead of the arrow.
		if (mManagerButton.getText().toString()
				.equals(MResource.getStringValueByName(mApp, "mcs_delete"))) {
			holder.buttonNext.setVisibility(View.GONE);
			holder.checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.buttonNext.setVisibility(View.VISIBLE);
			holder.checkbox.setVisibility(View.GONE);
		}
		Bitmap bitmap = null;

		// Box recordings take their snapshot from the LOCAL_BOX_VIDEO area. A null or false
		// isBoxVideo falls through to LOCAL_VIDEO.
		if (mLocalVideo.isBoxVideo != null && mLocalVideo.isBoxVideo) {
			if (mLocalVideo.isBoxVideo) {
				bitmap = fileUtils.getBitmap(mApp.LOCAL_BOX_VIDEO,
						mLocalVideo.picAddress);
			} else {
				bitmap = fileUtils.getBitmap(mApp.LOCAL_VIDEO,
						mLocalVideo.picAddress);
			}
		} else {

			bitmap = fileUtils.getBitmap(mApp.LOCAL_VIDEO,
					 mLocalVideo.picAddress);
		}
		if (bitmap != null) {
			holder.imageSnap.setImageBitmap(bitmap);
			holder.imageSnap.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			// Without a stored snapshot the cell background drawable is shown, so a recycled row
			// never keeps the previous video's image.
			holder.imageSnap.setImageResource(MResource.getDrawableIdByName(mApp,
					"vt_cell_bg"));
			holder.imageSnap.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		holder.checkbox.setChecked(selectState.get(position));
		String deviceSNString;
		// A non-empty nickname wins. Otherwise the serial number is shown, and a null serial gives
		// the localized unknown text.
		if (mLocalVideo.nickName != null && !"".equals(mLocalVideo.nickName)) {
			deviceSNString = mLocalVideo.nickName;
		} else if (mLocalVideo.serialNumber == null) {
			deviceSNString = MResource.getStringValueByName(mApp,
					"mcs_unknown_error");
		} else {
			deviceSNString = mLocalVideo.serialNumber;
		}
		holder.deviceSn.setText(deviceSNString);

		String duration;
		// duration must be a decimal string for Long.parseLong; only null is mapped to the unknown
		// text.
		if (mLocalVideo.duration == null) {
			duration = MResource.getStringValueByName(mApp, "mcs_unknown_error");
		} else {
			duration = Utils.getTimeLength(Long
					.parseLong(mLocalVideo.duration));
		}
		holder.duration.setText(MResource.getStringValueByName(mApp, "mcs_video_duration") + ":"
				+ duration);

		String time;
		MLog.e("download", "adpter date is " + mLocalVideo.date);
		// matches() requires the whole date to be digits. For example, "1500000000" passes and is
		// multiplied by 1000 before Utils.paserTime, while "2017-01-01" or an empty string shows
		// the unknown text.
		Pattern p = Pattern.compile("[0-9]+");// 创建 Pattern 对象
		Matcher m = p.matcher(mLocalVideo.date);
		if (m.matches()) {
			time = Utils.paserTime(Long.parseLong(mLocalVideo.date) * 1000);
		} else {
			time = MResource.getStringValueByName(mApp, "mcs_unknown_error");
		}
		holder.date.setText(MResource.getStringValueByName(mApp, "mcs_time") + ":" + time);

		String strLength = "";
		String filePathLastString = "";

		if (mLocalVideo.isBoxVideo != null && mLocalVideo.isBoxVideo) {
			filePathLastString = fileUtils
					.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
		} else {
			filePathLastString = fileUtils
					.getStorageDirectory(mApp.LOCAL_VIDEO);
		}
		// The video path is the storage directory, a separator, then videoAddress and picAddress
		// joined and followed by ".mp4". If no file exists there, the size stays empty and becomes
		// the unknown text.
		String fileNameString = filePathLastString + File.separator
				+ mLocalVideo.videoAddress + mLocalVideo.picAddress
				+ ".mp4";
		File file = new File(fileNameString);
		if (file.exists()) {
			long fileSizeLong = file.length();
			strLength = getLengthWithUnit(fileSizeLong);
		}
		if (strLength.equals("")) {
			strLength = MResource.getStringValueByName(mApp, "mcs_unknown_error");
		}
		holder.size.setText(MResource.getStringValueByName(mApp, "mcs_video_size") + ":"
				+ strLength);

		return convertView;
	}

	/**
	 * Picks the unit from thresholds of 1024, 1048576 (1024 squared) and 1073741824 (1024 cubed)
	 * and formats with two decimals. For example, 1536 bytes gives 1536 / 1024 = 1.5, printed as
	 * "1.50K", and 512 bytes gives "512.00B". Because "#" drops a leading zero, 0 bytes prints as
	 * ".00B".
	 */
	private String getLengthWithUnit(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");

		String fileSizeString = "";

		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}

		return fileSizeString;
	}

}
