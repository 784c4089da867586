/*
 * Shows the external devices of one scene as rows with an icon, a name and three toggles for
 * alert, record and snapshot. Each device's flag packs these as three bits, alert 4, record 2 and
 * snapshot 1: getView splits it into a row of eventflag and sets the toggles, and each click flips
 * one bit, rebuilds the number with getflag, writes it back into the device and sets ischange.
 * Only the refresh methods allocate eventflag, so one of them must run before rows are bound.
 * refresh(scene) edits a copy made by clone, while refresh(list, scene) works on the caller's
 * objects; callers read the result through getScene and isChange.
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
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class SceneAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private mcld_scene scene;
	private List<mcld_exdev> list;
	private int[][] eventflag;
	private final static String TAG = "exdev";
	private int Constant = 7;
	private Boolean ischange = false;
	/**
	 * Type codes compared in getView: 1 picks the motion icon, 6 the door icon and 5 the emergency
	 * push icon.
	 */
	private static int MotionType = 1;
	private static int DoorType = 6;
	private static int Emergency_PushType =5;

	/**
	 * Stores references only; eventflag stays null until a refresh call.
	 */
	public SceneAdapter(List<mcld_exdev> list, mcld_scene scene, Context context) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.scene = scene;
		mContext = context;
	}

	/**
	 * Splits a into four bytes, most significant first; for example 0x01020304 gives {1, 2, 3, 4}.
	 */
	public static byte[] intToByteArray1(int a) {
		byte[] result = new byte[] {

		(byte) ((a >> 24) & 0xFF), (byte) ((a >> 16) & 0xFF),

		(byte) ((a >> 8) & 0xFF), (byte) (a & 0xFF) };

		return result;
	}

	/**
	 * Copies the name and, for each device, type, flag, id and name into new objects, so later
	 * flag toggles change only the copy; primaryscene.scene_exdevs must be non-null.
	 */
	private mcld_scene clone(mcld_scene primaryscene) {
		mcld_scene mscene = new mcld_scene();
		mscene.scene_exdevs = new ArrayList<mcld_scene_exdev>();
		// 深度复制 scene
		mscene.name = primaryscene.name;
		for (int i = 0; i < primaryscene.scene_exdevs.size(); i++) {
			mcld_scene_exdev scene_exdev = new mcld_scene_exdev();
			scene_exdev.type = primaryscene.scene_exdevs.get(i).type;
			scene_exdev.flag = primaryscene.scene_exdevs.get(i).flag;
			scene_exdev.id = primaryscene.scene_exdevs.get(i).id;
			scene_exdev.name = primaryscene.scene_exdevs.get(i).name;
			mscene.scene_exdevs.add(scene_exdev);
		}
		return mscene;
	}

	public void refresh(List<mcld_exdev> list, mcld_scene scene) {

		// The caller's list and scene are kept as they are, so click edits write straight into
		// that scene; scene must be non-null.
		this.list = list;
		this.scene = scene;
		// The array only grows: a larger one left from an earlier scene is reused, and getView
		// rewrites the row of each position it binds.
		if (scene.scene_exdevs != null
				&& (eventflag == null || eventflag.length < scene.scene_exdevs.size())) {
			// Allocated when still null or too small, with one row of three bits per device of
			// the scene.
			eventflag = new int[scene.scene_exdevs.size()][3];
		}
		notifyDataSetChanged();
	}

	public void refresh(mcld_scene scene) {

		// With no device list the adapter holds a newly constructed mcld_scene rather than the
		// caller's object.
		this.scene = new mcld_scene();
		if (scene.scene_exdevs != null) {
			this.scene = clone(scene);
		}
		MLog.e(TAG, "refresh");
		if (scene.scene_exdevs != null
				&& (eventflag == null || eventflag.length < scene.scene_exdevs.size())) {
			eventflag = new int[scene.scene_exdevs.size()][3];
		}
		notifyDataSetChanged();
	}

	/**
	 * Joins the three digits of row pos and parses them as binary; for example {1, 1, 0} gives
	 * "110", which is 6.
	 */
	private int getflag(int[][] eventflag, int pos) {
		String flag = "";

		for (int i = 0; i < 3; i++) {
			flag = flag + eventflag[pos][i];
		}

		MLog.e(TAG, "s is " + flag);

		int m = Integer.parseInt(flag, 2);
		MLog.e(TAG, "flag is : " + m);
		return m;

	}

	@Override
	public int getCount() {
		return scene.scene_exdevs != null ? scene.scene_exdevs.size() : 0;
	}

	/**
	 * Left-pads str with '0' until it reaches strLength; ("1", 3) gives "001", and a string
	 * already that long or longer comes back unchanged.
	 */
	public static String addZeroForNum(String str, int strLength) {
		int strLen = str.length();
		if (strLen < strLength) {
			while (strLen < strLength) {
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(str);// 左补0
				str = sb.toString();
				strLen = str.length();
			}
		}
		return str;
	}

	@Override
	public Object getItem(int position) {

		return scene.scene_exdevs.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(
					MResource.getLayoutIdByName(mContext, "scene_exdevlist_item"), null);
			holder = new ViewHolder();

			holder.device = (ImageView) convertView.findViewById(MResource.getViewIdByName(
					mContext, "device"));

			holder.alert = (ImageView) convertView.findViewById(MResource.getViewIdByName(
					mContext, "alert"));

			holder.record = (ImageView) convertView.findViewById(MResource.getViewIdByName(
					mContext, "record"));

			holder.snapshot = (ImageView) convertView.findViewById(MResource.getViewIdByName(
					mContext, "snapshot"));
			holder.devicename = (TextView) convertView
					.findViewById(MResource.getViewIdByName(mContext, "devicename"));
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Integer.toBinaryString drops leading zeros, so flag 5 gives "101", 2 gives "10" and 0
		// gives "0"; the branches below treat the missing high bits as off.
		int flag = scene.scene_exdevs.get(position).flag;
		int type = scene.scene_exdevs.get(position).type;
		String id = scene.scene_exdevs.get(position).id;
		// 十进制转二进制字符数组
		char[] result = Integer.toBinaryString(flag).toCharArray();
		String name = scene.scene_exdevs.get(position).name;
		MLog.e(TAG, "result is" + Integer.toBinaryString(flag));
		MLog.e(TAG, "result is" + addZeroForNum(Integer.toBinaryString(flag), 3));

		// An empty or null name falls back to the device id; types other than 5, 6 and 1 set
		// neither icon nor name, so a recycled row keeps what it showed for its previous device.
		if (type == Emergency_PushType) {
			holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext,
					"emergency_push"));
			if(name == null||name.equals("")){
				MLog.e("exdevscene", "null");
				holder.devicename.setText(id);
				
			}else{
				
				holder.devicename.setText(name);
				
			}
		} else {
			if (type == DoorType) {
				
				holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext,
						"door"));
				if(name == null||name.equals("")){
					MLog.e("exdevscene", "null");
					holder.devicename.setText(id);
				}else{
					holder.devicename.setText(name);
				}
			} else if (type == MotionType) {
				holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext,
						"scene_move"));
				if(name == null||name.equals("")){
					MLog.e("exdevscene", "null");
					holder.devicename.setText(id);
				}else{
					holder.devicename.setText(name);
				}
			}

		}

		MLog.e(TAG, "type" + type);
		// Subtracting 48, the code of '0', turns '0' or '1' into 0 or 1. Flags above 7 or below 0
		// give four or more digits, match no branch and leave the toggles and the eventflag row as
		// they were.
		if (result.length == 3) {
			holder.alert.setSelected(result[0] == '1');
			holder.record.setSelected(result[1] == '1');
			holder.snapshot.setSelected(result[2] == '1');
			eventflag[position][0] = result[0] - 48;// 报警
			eventflag[position][1] = result[1] - 48;// 录像
			eventflag[position][2] = result[2] - 48;// 快照
		} else if (result.length == 2) {
			holder.alert.setSelected(false);
			holder.record.setSelected(result[0] == '1');
			holder.snapshot.setSelected(result[1] == '1');
			eventflag[position][0] = 0;
			eventflag[position][1] = result[0] - 48;
			eventflag[position][2] = result[1] - 48;
		} else if (result.length == 1) {
			holder.alert.setSelected(false);
			holder.record.setSelected(false);
			holder.snapshot.setSelected(result[0] == '1');
			eventflag[position][0] = 0;
			eventflag[position][1] = 0;
			eventflag[position][2] = result[0] - 48;
		}

		// The click stores the new state in column 0 and rebuilds the device's flag from the whole
		// row: a row {0, 1, 1} with flag 3 becomes {1, 1, 1} with flag 7. Each rebind replaces
		// these listeners with ones capturing the new position and holder.
		holder.alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!holder.alert.isSelected()) {
					holder.alert.setSelected(true);
					eventflag[position][0] = 1;
				} else {
					holder.alert.setSelected(false);
					eventflag[position][0] = 0;

				}
				scene.scene_exdevs.get(position).flag = getflag(eventflag, position);
				ischange = true;
			}
		});

		// Same as the alert toggle, for column 1, the bit worth 2.
		holder.record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!holder.record.isSelected()) {
					holder.record.setSelected(true);
					eventflag[position][1] = 1;
				} else {
					holder.record.setSelected(false);
					eventflag[position][1] = 0;

				}
				scene.scene_exdevs.get(position).flag = getflag(eventflag, position);
				ischange = true;
			}
		});

		// Same again for column 2, the bit worth 1.
		holder.snapshot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!holder.snapshot.isSelected()) {
					holder.snapshot.setSelected(true);
					eventflag[position][2] = 1;
				} else {
					eventflag[position][2] = 0;
					holder.snapshot.setSelected(false);

				}

				scene.scene_exdevs.get(position).flag = getflag(eventflag, position);
				ischange = true;
			}
		});

		return convertView;
	}

	/**
	 * This is the caller's object after refresh(list, scene) and the clone after refresh(scene).
	 */
	public mcld_scene getScene() {
		return scene;
	}

	/**
	 * Set by any toggle click and cleared only through setChange.
	 */
	public Boolean isChange() {
		return ischange;
	}

	public void setChange(Boolean bo) {
		ischange = bo;
	}

	class ViewHolder {
		ImageView device;
		ImageView alert;
		ImageView record;
		ImageView snapshot;
		TextView devicename;
	}
}
