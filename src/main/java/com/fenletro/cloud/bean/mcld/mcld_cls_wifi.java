package com.fenletro.cloud.bean.mcld;

/**
 * One scanned wireless network; connect is an int flag, 1 when connected.
 */
public class mcld_cls_wifi {
	public String ssid; //string	"ssid"	无线名称	
	public String encrypt; //  string	“wap”     加密方式	
	public int signal_level;//int  
	public int quality;// int 信号质量	
	public int connect; // int 0 or 1	是否连接	
	public String wps; //string	 "yes"   该Wifi是否特持WPS，wps加密、连接	
}
