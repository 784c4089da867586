/*
 * Shows one row per scene with three toggles (alert, record and snapshot) for the external device
 * at position index in each scene's scene_exdevs list. Each toggle is one bit of that device's
 * flag: getView splits the flag into binary digits, stores them in the eventflag grid and selects
 * the matching images. Tapping a toggle flips its image and its eventflag cell, rebuilds the flag
 * with getflag and writes it back into the mcld_exdev held by the passed-in list. The tap also
 * sets ischange, which callers read through isChange and reset with setChange. refresh swaps the
 * scene list, and optionally the device index, then redraws.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.List;

public class NewSceneAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<mcld_scene> scene;
	private List<mcld_exdev> list;
	private Boolean ischange = false;
	private int index;
	// 每个场景的报警/录像/抓拍开关位
	private int[][] eventflag = new int[10][10];
	private Context mContext;
	private static int MotionType = 0;// 移动
	private static int Emergency_PushType = 5;// 紧急按键
	private static int DoorType = 6;// 门磁

	public NewSceneAdapter(List<mcld_scene> scene2, int index, Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.scene = scene2;
		this.index = index;
		this.mContext = context;
	}

	/**
	 * * int转换成byte[]
	 */
	public static byte[] intToByteArray1(int iSource) {
		// Splits the int into four bytes, most significant first. For example, 0x01020304 gives
		// {1, 2, 3, 4}, and -1 gives four bytes each equal to -1 (0xFF).
		byte[] bLocalArr = new byte[4];
		bLocalArr[0] = (byte) (iSource >> 24 & 0xFF);
		bLocalArr[1] = (byte) (iSource >> 16 & 0xFF);
		bLocalArr[2] = (byte) (iSource >> 8 & 0xFF);
		bLocalArr[3] = (byte) (iSource & 0xFF);
		return bLocalArr;
	}

	/**
	 * Replaces both the device index and the scene list before redrawing, so every row then reads
	 * the flag of the newly chosen device.
	 */
	public void refresh(int index, List<mcld_scene> scene2) {
		this.index = index;
		this.scene = scene2;
		if (eventflag == null) {
			eventflag = new int[10][10];
		}
		notifyDataSetChanged();

	}

	public void refresh(List<mcld_scene> scene2) {
		this.scene = scene2;
		notifyDataSetChanged();

	}

	/**
	 * Reads columns 0 to 2 of the row as binary digits, most significant first. For example, [1,
	 * 0, 1] gives "101", which parses in base 2 as 5, and [0, 1, 1] gives 3.
	 */
	private int getflag(int[][] eventflag2, int position) {
		String s = "";
		for (int len = 0; len < 3; len++) {
			s += eventflag2[position][len];
		}
		MLog.e("exdev", "s is " + s);
		int flag = Integer.parseInt(s, 2);
		MLog.e("exdev", "flag is : " + flag);
		return flag;
	}

	public int getCount() {
		return scene.size();
	}

	// 高位补零
	public static String addZeroForNum(String str, int strLength) {
		// Left-pads with '0' until the length reaches strLength. For example, ("101", 5) gives
		// "00101", and a string already that long or longer is returned unchanged.
		int strLen = str.length();
		while (strLen < strLength) {
			StringBuffer sb = new StringBuffer();
			sb.append("0").append(str);// 左补0
			str = sb.toString();
			strLen = str.length();
		}
		return str;
	}

	public Object getItem(int position) {
		MLog.e("1");
		return scene.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MLog.e("3");
		if (convertView == null) {
			convertView = mInflater.inflate(
					MResource.getLayoutIdByName(mContext, "parameterset_itm"), null);
			holder = new ViewHolder();
			holder.alert = (ImageView) convertView.findViewById(MResource
					.getViewIdByName(mContext, "alert"));
			holder.record = (ImageView) convertView.findViewById(MResource
					.getViewIdByName(mContext, "record"));
			holder.snapshot = (ImageView) convertView.findViewById(MResource
					.getViewIdByName(mContext, "snapshot"));
			holder.scenename = (TextView) convertView.findViewById(MResource
					.getViewIdByName(mContext, "scenename"));
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Position 0 is labelled quiet mode, 1 active mode, and every later position out mode.
		if (position == 0) {
			holder.scenename.setText(MResource.getStringIdByName(mContext,
					"mcs_quiet_mode"));
		} else if (position == 1) {
			holder.scenename.setText(MResource.getStringIdByName(mContext,
					"mcs_active_mode"));
		} else {
			holder.scenename.setText(MResource.getStringIdByName(mContext,
					"mcs_out_mode"));
		}
		int flag = scene.get(position).scene_exdevs.get(index).flag;
		MLog.e("exdev", "flag is " + flag);

		// Integer.toBinaryString drops leading zeros, so the branches below align the digits to
		// the right. For example, 5 gives "101" (alert and snapshot on), 2 gives "10" (only record
		// on) and 0 gives "0" (all off). A flag above 7 gives four or more digits, matches no
		// branch, and leaves the images and the eventflag row as they were.
		char[] result = Integer.toBinaryString(flag).toCharArray();
		MLog.e("exdev", "flag is " + result.length);
		if (result.length == 3) {
			MLog.e("exdev", "flag is " + result[0]);
			MLog.e("exdev", "flag is " + result[1]);
			MLog.e("exdev", "flag is " + result[2]);

			holder.alert.setSelected((result[0] == '1') ? true : false);
			holder.record.setSelected((result[1] == '1') ? true : false);
			holder.snapshot.setSelected((result[2] == '1') ? true : false);

			// Subtracting '0' turns the character digit into 0 or 1, so getflag can rebuild the
			// flag from this row later.
			eventflag[position][0] = result[0] - '0';

			eventflag[position][1] = result[1] - '0';

			eventflag[position][2] = result[2] - '0';

		} else if (result.length == 2) {
			holder.alert.setSelected(false);
			holder.record.setSelected((result[0] == '1') ? true : false);
			holder.snapshot.setSelected((result[1] == '1') ? true : false);

			eventflag[position][0] = 0;

			eventflag[position][1] = result[0] - '0';

			eventflag[position][2] = result[1] - '0';

		} else if (result.length == 1) {
			holder.alert.setSelected(false);
			holder.record.setSelected(false);
			holder.snapshot.setSelected((result[0] == '1') ? true : false);

			eventflag[position][0] = 0;

			eventflag[position][1] = 0;

			eventflag[position][2] = result[0] - '0';

		}
		// holder is assigned in more than one place above, so this final copy lets the click
		// listeners reach the row's views.
		final ViewHolder holder1 = holder;
		// Each listener captures position, and getView replaces the listeners on every bind, so a
		// recycled view always writes into the scene it currently shows.
		holder.alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!holder1.alert.isSelected()) {
					holder1.alert.setSelected(true);
					eventflag[position][0] = 1;
				} else {
					holder1.alert.setSelected(false);
					eventflag[position][0] = 0;
				}
				// Rebuilds the whole three-bit flag from eventflag rather than flipping one bit,
				// which relies on getView having filled this row first.
				scene.get(position).scene_exdevs.get(index).flag = getflag(
						eventflag, position);
				ischange = true;
			}
		});
		holder.record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!holder1.record.isSelected()) {
					holder1.record.setSelected(true);

					eventflag[position][1] = 1;

				} else {
					holder1.record.setSelected(false);

					eventflag[position][1] = 0;
				}
				scene.get(position).scene_exdevs.get(index).flag = getflag(
						eventflag, position);
				ischange = true;
			}
		});
		holder.snapshot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!holder1.snapshot.isSelected()) {
					holder1.snapshot.setSelected(true);

					eventflag[position][2] = 1;
				} else {
					eventflag[position][2] = 0;

					holder1.snapshot.setSelected(false);
				}
				scene.get(position).scene_exdevs.get(index).flag = getflag(
						eventflag, position);
				ischange = true;

			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView alert;
		ImageView record;
		ImageView snapshot;
		TextView scenename;
	}

	/**
	 * Returns true once any toggle has been tapped since construction or since the last
	 * setChange(false); refresh does not reset it.
	 */
	public Boolean isChange() {
		return ischange;
	}

	public void setChange(Boolean b) {
		this.ischange = b;
	}
}
