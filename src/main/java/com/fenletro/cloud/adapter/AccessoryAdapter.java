/*
 * Lists the accessories of a scene set in a ListView: row count and device data come from
 * scenes.get(1)'s scene_exdevs, and one extra trailing row offers "add accessory". Each device row
 * gets its label and icon from the device type, plus a nested listAdapter of three rows whose
 * 3-bit flags are read at the same device position in scenes 1, 2 and 3, each set bit showing one
 * icon. The refresh overloads swap data and notify the list. The two-argument overload also stores
 * the scene returned by getScene and sizes eventflag once. ischange is only read and written by
 * callers through isChange and setChange.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class AccessoryAdapter extends BaseAdapter {
	private List<mcld_scene> scenes;
	private List<mcld_exdev> list;
	private mcld_scene scene;
	private int[][] eventflag;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Device type codes compared with scene_exdevs type in getView; a device of any other type
	 * gets no label, icon or nickname set.
	 */
	private static int MotionType = 1;
	private static int Emergency_PushType = 5;
	private static int DoorType = 6;
	private int Constant = 7;
	private Boolean ischange = false;

	public AccessoryAdapter(List<mcld_scene> scenes, Context context) {
		mInflater = LayoutInflater.from(context);
		this.scenes = scenes;
		mContext = context;
	}
	/**
	 * 建立新的场景对象
	 * @param primaryscene
	 * @return
	 */
	private mcld_scene clone(mcld_scene primaryscene){
		mcld_scene scene = new mcld_scene();
		scene.scene_exdevs = new ArrayList<mcld_scene_exdev>();
		scene.name = primaryscene.name;
		for(int i=0;i<primaryscene.scene_exdevs.size();i++){
			mcld_scene_exdev exdev = new mcld_scene_exdev();
			exdev.type = primaryscene.scene_exdevs.get(i).type;
			exdev.flag = primaryscene.scene_exdevs.get(i).flag;
			exdev.id = primaryscene.scene_exdevs.get(i).id;
			exdev.name = primaryscene.scene_exdevs.get(i).name;
			scene.scene_exdevs.add(exdev);
		}
		return scene;
	}
	/**
	 * 相对应的数据源发生变化时刷新
	 * @param list
	 * @param scene
	 */
	public void refresh(List<mcld_exdev> list,mcld_scene scene) {
		this.list = list;
		this.scene = scene;
		// eventflag is allocated only on the first call, so its row count stays the size of the
		// first list passed even if later lists differ.
		if(eventflag == null){
			int[] temp = {list.size(),3};
			// Creates an int[list.size()][3] with every entry 0.
			eventflag = (int[][])Array.newInstance(int.class, temp);

		}
		notifyDataSetChanged();
	}
	/**
	 * 初始化数据
	 * @param scenes
	 */
	public void refresh(List<mcld_scene> scenes){
		this.scenes = scenes;
		notifyDataSetChanged();
	}
	/**
	 * 根据场景触发数据确定状态码
	 * @param eventflag
	 * @param position
	 * @return
	 */
	private int getflag(int[][] eventflag,int position){
		// Joins the three row digits into a string and parses it as binary, e.g. {1,0,1} gives
		// "101", which is 5; an entry other than 0 or 1 makes parseInt throw
		// NumberFormatException.
		String s = "";
		for(int i=0;i<3;i++){
			s +=eventflag[position][i];
		}
		MLog.e("exdev","s is "+ s);
		int flag = Integer.parseInt(s,2);
		MLog.e("exdev","flag is : "+flag);
		return flag;
	}

	@Override
	public int getCount() {
		// one extra item for the "add accessory" entry
		return scenes.size() > 0 ? scenes.get(1).scene_exdevs.size() + 1 : 0;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.5, truncated
		// to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 左补0到指定长度
	 * @param str
	 * @param strLength
	 * @return
	 */
	public static String addZeroForNum(String str, int strLength) {
		// Prepends zeros until the length is reached, e.g. ("1", 3) gives "001"; a string already
		// that long or longer is returned unchanged.
		int strLen = str.length();
		while (strLen < strLength) {
			StringBuffer sb = new StringBuffer();
			sb.append("0").append(str);// 左补0
			str = sb.toString();
			strLen = str.length();
		}
		return str;
	}

	@Override
	public Object getItem(int position) {

		// Uses the same device list and numbering as getCount and getView.
		return scenes.get(1).scene_exdevs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// its own nested ListView and listAdapter.
		convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "accessory_item"), null);
		ViewHolder holder = new ViewHolder();
		holder.device = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "device"));
		holder.listView = (ListView) convertView.findViewById(MResource.getViewIdByName(mContext, "listview"));
		holder.txt = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "scene"));
		holder.devicename = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "devicename"));
		holder.devicenick = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "devicenick"));
		convertView.setTag(holder);
		// The index equal to the device count is the trailing add row counted in getCount.
		if (position == scenes.get(1).scene_exdevs.size()) {
			MLog.e("exdev","scenes.get(1).scene_exdevs.size() "+scenes.get(1).scene_exdevs.size());
			holder.devicename.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_add_accessory")));
				holder.listView.setVisibility(View.GONE);
				holder.txt.setVisibility(View.GONE);
				holder.devicenick.setVisibility(View.GONE);
				holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext, "add_attachment"));
				
			RelativeLayout.LayoutParams params1 =  (RelativeLayout.LayoutParams) holder.devicename.getLayoutParams();
			// The margin is passed straight to setMargins, which takes pixels, so 80 is not scaled
			// by dip2px.
			params1.setMargins(0, 80, 0, 0);
			holder.devicename.setLayoutParams(params1);
		} else {
			
			/**
			 * 设置名称
			 */
			final int type = scenes.get(1).scene_exdevs.get(position).type;

			String id = scenes.get(1).scene_exdevs.get(position).id;
			String name = scenes.get(1).scene_exdevs.get(position).name;
			MLog.e("exdev", "name" + name);
			// Scenes 1, 2 and 3 must list their devices in the same order and be at least this
			// long; the three flags line up with listAdapter rows 0, 1 and 2 (quiet, out, active).
			int[] flags = {scenes.get(1).scene_exdevs.get(position).flag,scenes.get(2).scene_exdevs.get(position).flag,scenes.get(3).scene_exdevs.get(position).flag};
			listAdapter adapter = new listAdapter(flags);
			holder.listView.setAdapter(adapter);
			if (type == Emergency_PushType) {
				holder.devicename.setText(mContext.getString(MResource.getStringIdByName(mContext,  "mcs_sos")));
				holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext, "emergency_push"));
				// The nickname falls back to the device id when the name is null or empty; the two
				// branches below repeat this rule.
				if (name != null && !name.equals("")) {
					holder.devicenick.setText(name);
				} else {
					MLog.e("exdevscene", "null");
					holder.devicenick.setText(id);
				}
			} else if (type == DoorType) {
				holder.devicename.setText(mContext.getString(MResource.getStringIdByName(mContext,  "mcs_magnetic")));
				holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext, "door"));
				if (name != null && !name.equals("")) {
					holder.devicenick.setText(name);
				} else {
					MLog.e("exdevscene", "null");
					holder.devicenick.setText(id);
				}
			} else if (type == MotionType) {
				holder.devicename.setText(mContext.getString(MResource.getStringIdByName(mContext,  "mcs_motion_detection")));
				holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext, "scene_move"));
				if (name != null && !name.equals("")) {
					holder.devicenick.setText(name);
				} else {
					MLog.e("exdevscene", "null");
					holder.devicenick.setText(id);
				}
			}

		}


		return convertView;
	}

	class ViewHolder {
		ImageView device;
		ListView listView;
		TextView txt;
		TextView devicename;
		TextView devicenick;

	}

	class ViewHolder1 {
		ImageView view1;
		ImageView view2;
		ImageView view3;
		ImageView view4;
		ImageView view5;
		TextView scenename;
	}

	/**
	 * Nested three-row list for one device, one row per scene flag, each showing up to three event
	 * icons.
	 */
	private class listAdapter extends BaseAdapter{
		private int[] flag;
		/**
		 * Scratch list rebuilt in every getView call so the five holder icons can be addressed by
		 * index.
		 */
		private List<ImageView> views = new ArrayList<ImageView>();
		/**
		 * Resource names ordered by bit position, the first (leftmost) bit mapping to the alert
		 * icon.
		 */
		String[] strings = { "scene_alert_flag", "scene_videotape_flag", "scene_photograph_flag" };
		public listAdapter(int[] flag){
			this.flag = flag;
		}
		public void refresh(int[] flag){
			this.flag = flag;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return flag[position];
		}

		@Override
		public long getItemId(int position) {
			return flag[position];
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder ;
			if (convertView == null) {
				convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "accessory_scene_item"), null);
				holder = new ViewHolder1();
				holder.view1 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext,  "view1"));
				holder.view2 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext,  "view2"));
				holder.view3 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext,  "view3"));
				holder.view4 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext,  "view4"));
				holder.view5 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext,  "view5"));
				holder.scenename = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext,  "scene"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}

			if (position == 0) {
				holder.scenename.setText(mContext.getString(MResource.getStringIdByName(mContext,  "mcs_quiet"))+":");
			} else if (position == 1) {
				holder.scenename.setText(mContext.getString(MResource.getStringIdByName(mContext,  "mcs_out"))+":");
			} else {
				holder.scenename.setText(mContext.getString(MResource.getStringIdByName(mContext,  "mcs_active"))+":");
			}
			views.clear();
			views.add(holder.view1);
			views.add(holder.view2);
			views.add(holder.view3);
			views.add(holder.view4);
			views.add(holder.view5);

			// each bit of the 3-bit flag enables one icon, shown left to right
			String eventflag = addZeroForNum((Integer.toBinaryString(flag[position])), 3);
			int size = 0;
			int i;
			// size counts the icons shown so far, so set bits fill view1, view2 and onward with no
			// gaps.
			for (i = 0; i < 3; i++) {
				if (eventflag.charAt(i) == '1') {
					views.get(size).setVisibility(View.VISIBLE);
					views.get(size).setBackgroundResource(MResource.getDrawableIdByName(mContext,  strings[i]));
					size++;
				}
			}

			return convertView;
		}
		
	}
	/**
	 * Returns the scene last passed to the two-argument refresh, or null before any such call.
	 */
	public mcld_scene getScene(){
		return scene;
	}

	public Boolean isChange(){
		return ischange;
	}
	public void setChange(Boolean b){
		ischange = b;
	}
}
