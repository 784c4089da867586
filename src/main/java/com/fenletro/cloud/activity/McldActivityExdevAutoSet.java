/*
 * Edits and saves a device's weekly schedule of 7 days by 24 hours, where each hour holds a mode
 * value from 0 to 3 shown in HourSelectView. On start it requests the current schedule through
 * either the local or the cloud agent, and mAgentScheduleGetHandler unpacks the reply into
 * ModeSelect and pushes it to the view. The three mode layouts choose which mode the user paints
 * onto hours, and the help button and first launch show a locale-specific help dialog. The OK
 * button packs the view's grid two bits per hour into 42 bytes, encodes them to a string and sends
 * it with schedule_set, whose reply goes to mAgentScheduleSetHandler.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_schedule_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_schedule_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_schedule_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_schedule_set;
import com.fenletro.cloud.bean.mcld.mcld_schedule_info;
import com.fenletro.cloud.custom.view.HourSelectView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.media.Mec;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityExdevAutoSet extends McldActivity{
	public static mcld_agent mAgent=null;
	private Dialog myDialog;
	private Button okButton, helpButton,emptyButton;
	private PopupWindow mPopupWindow;
	private LinearLayout outLayout, quietLayout, activeLayout;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private String mSerialNumber;
	private View helpWindow;
	private HourSelectView hourSelectView;
	/**
	 * Read from the intent; true routes both the get and the set request to mApp.mAgent_Local
	 * instead of mApp.mAgent.
	 */
	private Boolean isLocalDevOperation;
	public McldApp mApp = null;
	/**
	 * 格式化字符串，长度不足的时候在前面补0
	 * @param str String需要格式化的字符串
	 * @param strLength int 目标长度
	 * */
	public static String addZeroForNum(String str, int strLength) {
		int strLen = str.length();
		// Prepends one zero per pass until the length is reached; a string already at or above
		// strLength is returned unchanged, e.g. ("101", 5) gives "00101".
		while (strLen < strLength) {
			StringBuffer sb = new StringBuffer();
			sb.append("0").append(str);// 左补0
			str = sb.toString();
			strLen = str.length();
		}
		return str;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 11 dp at density 1.5 is
		// 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Day-by-hour grid [day][hour] that the get handler fills from the device reply and hands to
	 * hourSelectView; cells not covered by the reply stay 0.
	 */
	private int[][] ModeSelect = new int[7][24];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_autoset"));
		mContext = this;
		mApp = (McldApp) getApplicationContext();
		quietLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "quietLayout"));
		outLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "outLayout"));
		activeLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "activeLayout"));
		hourSelectView = (HourSelectView) findViewById(MResource.getViewIdByName(this, "hourselect"));
		okButton = (Button) findViewById(MResource.getViewIdByName(this,"button_ok"));
		helpButton = (Button)findViewById(MResource.getViewIdByName(this,"button_help"));
		emptyButton=(Button)findViewById(MResource.getViewIdByName(this, "button_empty"));
		
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 24; j++) {
				ModeSelect[i][j] = 0;
			}
		}
		init();
		setActivityBackEvent();
		// The reply arrives later in mAgentScheduleGetHandler, which fills the grid; until then
		// the view shows its own initial state.
		getScheduleinfo();
		
	}
	
	private void getScheduleinfo() {
		// The progress dialog is dismissed in mAgentScheduleGetHandler on both the success and the
		// error path.
		displayProgressDialog(false);
		mcld_ctx_schedule_get ctx_find = new mcld_ctx_schedule_get();
		ctx_find.sn = mSerialNumber;
		ctx_find.handler = mAgentScheduleGetHandler;
		if (isLocalDevOperation) {
			mApp.mAgent_Local.schedule_get(ctx_find);
		} else {
			mApp.mAgent.schedule_get(ctx_find);
		}
		setCurrentRequest(ctx_find);
		setRequestId(ctx_find.getId());
	}
	@Override
	public Dialog onCreateDialog(int id){
		// Only id 1, the help dialog, is built; any other id yields null.
		switch(id){
		case 1:
			LayoutInflater factory = LayoutInflater.from(this);
			View viewDialog = factory.inflate(MResource.getLayoutIdByName(this,
					"auto_help"), null);
			ImageView tip = (ImageView)viewDialog.findViewById(MResource.getViewIdByName(mContext, "tip_img"));
			// The help image is chosen by country code CN, TW or US; any other country keeps the
			// image set in the layout.
			if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
				tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help"));
				} else if (getResources().getConfiguration().locale.getCountry().equals("TW")) {
					tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help_tw"));
				}else if(getResources().getConfiguration().locale.getCountry().equals("US")){
					tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help_en"));
				}
			viewDialog.findViewById(MResource.getViewIdByName(mContext, "i_know_btn")).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
					}
				});
			
			// Stored in the field so the button listener above dismisses this same dialog
			// instance.
			myDialog = new Dialog(this,MResource.getStyleIdByName(mContext, "dialog"));
			//将布局设置给Dialog
			myDialog.setContentView(viewDialog);
			break;
		default:
			myDialog = null;
			break;
		}
		return myDialog;
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		
		// The three layouts act as a radio group: quiet starts selected, and each click selects
		// one layout and sets mode 1, 2 or 3 on hourSelectView.
		quietLayout.setSelected(true);
		outLayout.setSelected(false);
		activeLayout.setSelected(false);
		quietLayout.setOnClickListener(new View.OnClickListener() {
			@Override					
			public void onClick(View view) {
				hourSelectView.setmode(1);
				quietLayout.setSelected(true);
				outLayout.setSelected(false);
				activeLayout.setSelected(false);
				
			}
		});
		
		outLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				hourSelectView.setmode(2);
				quietLayout.setSelected(false);
				outLayout.setSelected(true);
				activeLayout.setSelected(false);
				
			}
		});
		
		activeLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				hourSelectView.setmode(3);
				quietLayout.setSelected(false);
				outLayout.setSelected(false);
				activeLayout.setSelected(true);
				
			}
		});

		// 首次进入时显示帮助页面
		if((Boolean)SharedPrefsUtils.getParam(mContext, "auto_help")){
			SharedPrefsUtils.setParam(mContext, "auto_help", false);
			showDialog(1);
		}
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(1);
			}
		});
		
		emptyButton.setOnClickListener(new View.OnClickListener() {//清空选择的时间
			@Override
			public void onClick(View view) {
				hourSelectView.empty();

			}
		});
		
		//保存时间段
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				// Index of the next byte to fill; after the loops it reaches 42.
				int count = 0;
				// 7 days by 24 hours by 2 bits is 336 bits, which is 42 bytes, so each day takes 6
				// bytes of 4 hours each.
				byte []bytes=new byte[7 * 24 / 4];//存储时间段数组
				int input[][] = hourSelectView.getmodeSelect();
				String bits="";
				for (int i = 0; i < 7; i++) {
					for (int j = 0; j < 24; j++) {//input的范围是7*24
			   //对每一小时选择的状态转化为两位二进制数，如0代表00,1代表01,2代表10,3代表11
						if(input[i][j]==0){
							bits+="00";
						}else if(input[i][j]==1){			
							bits+="01";
						}else if(input[i][j]==2){
							bits+="10";
						}else if(input[i][j]==3){
							bits+="11";
						}
						// Example: hours with modes 1, 0, 2, 3 give "01001011", stored as 75; byte
						// index works out to day * 6 + hour / 4.
						if(bits.length()==8){ //每四个小时状态按顺序存储为一个字节
							// parseInt returns 0 to 255, and the byte cast turns values above 127
							// negative, e.g. "11000000" is 192 and is stored as -64; the decoder
							// masks it back with 0xff.
							bytes[count]=(byte) Integer.parseInt(bits,2);//将二进制bits转化为byte数
							MLog.e("Byte","Byte.parseByte(string) is:  "+bytes[count]);
							bits="";
							count++;
						}
					}	
				}
				MLog.e("bytes","bytes is: "+bytes );
				Mec mec = new Mec();
				// The string is produced with the cloud agent's encoder even when the request goes
				// to the local agent.
				String base64 = mApp.mAgent.mMEncrypt.basex_encode(bytes, 0);
				MLog.e("base64", "base64 is:  " + base64);
				mcld_ctx_schedule_set set = new mcld_ctx_schedule_set();
				set.sn = mSerialNumber;
				set.handler = mAgentScheduleSetHandler;
				mcld_schedule_info info = new mcld_schedule_info();
				info.schedule=base64;
				info.degree=3600;
				info.bit=2;
				info.enable=1;
			    set.schedule_info = info;
			    // The progress dialog is dismissed in mAgentScheduleSetHandler whatever the
			    // result.
			    displayProgressDialog(false);
				if (isLocalDevOperation) {
					mApp.mAgent_Local.schedule_set(set);
				} else {
					mApp.mAgent.schedule_set(set);
				}
			}	
			});	
		}
	Handler mAgentScheduleSetHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mcld_ret_schedule_set set = (mcld_ret_schedule_set) msg.obj;
						dismissProgressDialog();
						MLog.e("set.result", "set.result is: " + set.result);
						// A null result means success; otherwise the error code is turned into a
						// message by ErrorUtils.
						if (set.result != null) {
							showToast(ErrorUtils.getError(mContext, set.result));
						}else{
								showToast(true,MResource.getStringValueByName(mContext, "mcs_set_successfully"));
							}
						}
				};
	

	Handler mAgentScheduleGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_schedule_get ret = (mcld_ret_schedule_get) msg.obj;
			MLog.e("ret.result", "ret.result is: " + ret.result);
			dismissProgressDialog();
			// On error the grid and the view are left as they were.
			if (ret.result != null) {
				showToast(ErrorUtils.getError(mContext, ret.result));
			} else {
				mcld_schedule_info scheduleinfo = ret.schedule_info;
				if (scheduleinfo.schedule != null) {
					String base64=scheduleinfo.schedule;
					MLog.e("base64", "base64 is: " + base64);	
					// A null or empty schedule skips decoding, so the view keeps its current
					// state.
					if (base64 != null && base64.length() > 0) {
						int count=0;
						byte[] bytes = mApp.mAgent.mMEncrypt.basex_decode(base64, 0);//将传下来的字符串解码成byte[]
					
					for (int k = 0; k < bytes.length; k++) {
						MLog.e("bytes","bytes is: "+bytes[k]);
						// Masking undoes the sign of bytes above 127, e.g. -64 becomes 192.
						int value = (int) (bytes[k] & 0xff);
						// Every 6 bytes start a new day, so the hour counter restarts at 0.
						if(k%6==0){
							count=0;
						}
						// toBinaryString drops leading zeros, e.g. 75 gives "1001011", so it is
						// padded to "01001011" before splitting into the pairs 01, 00, 10, 11.
						String bits = addZeroForNum(Integer.toBinaryString(value),8);//由每个字节获取自定义的时间段
						for(int i=0;i<bits.length();i=i+2){
							// Byte k belongs to day k / 6 and covers hours (k % 6) * 4 to (k % 6)
							// * 4 + 3, e.g. k = 7 fills day 1, hours 4 to 7.
							ModeSelect[k/6][count] = Integer.parseInt(bits.substring(i,i+2),2);
							MLog.e("ModeSelect[i / 6][count]"," ModeSelect[i / 6][count] is: "+ModeSelect[k / 6][count]);
							count++;
						}
						MLog.e("a","a "+value);
						MLog.e("b","b is :"+bits);
					}
					
					// The whole grid is handed over only after all bytes are decoded.
					hourSelectView.setmodeSelect(ModeSelect);
					}
				}

			}

		}

	};
}
