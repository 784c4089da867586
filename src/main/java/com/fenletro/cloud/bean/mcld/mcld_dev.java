/*
 * Holds one device's reported state as public fields: identity and address strings, status
 * strings, alert and login flags, and a window of message ids. The sn field is the key that
 * mcld_devs uses to store, find and replace records, so one mcld_devs never keeps two records with
 * the same sn. The boxed Boolean flags start as false rather than null, so unboxing them in a
 * condition does not throw unless some code sets them to null.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_dev {
	public String ver;
	public String cap;
	public int wifi_quality;
	public String ip;
	public String pub_ip;
	public String name;
	public String type;
	public String mfc;
	public String model;
	public String pixel;
	public String exsw_status;
	public String battery_status;
	public String wifi_status;
	public String sd_status;
	public String cloud_status;
	public String eth_status;
	public int hasexdev;
	public String firewall_status;
	public String sersor_status;
	public String location;
	public String clickString;
	public String spv_version;
	public String logo;
	public String scene;
	public Boolean hasAlert = false;
	public Boolean sosAlert = false;
	public Boolean doorAlert = false;
	public String alert;
	public String alertType = null;
	public Boolean ismotion = false;
	public Boolean isLoginIn = false;
	public Boolean isEncrypt = false;

	public int player_counts;

	public Boolean mHideAlertWizard = false;

	public String exdevsn = null;
	
	public String localDevIp;

	public String isUbxCam;
	
	public String sn;

	public String url;
	public int msg_id_min; // 当前拉取消息的最小值
	public int msg_id_cur; // 当前拉取到的消息 ID
	public int msg_id_max; // 消息 ID 的最大值
	public String status;
	public String uptime; // 开机时间
}
