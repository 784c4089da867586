/*
 * Holds one attached device's state as public fields; its id is the key that mcld_exdevs indexes
 * by.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_exdev {
	public int model;
	public String id;
	public int status;
	public String spv_version;
	public String name;
	public String pwd;
	public int type;
	public int wifi_quality;
	public int recordtime;
	public String sd_status;
	public String cloud_status;
	public String eth_status;
	public String alert;
	public String firewall_status;
	public String isUbxCam;
	public Boolean isLoginIn = false;
	public Boolean isEncrypt = false;
}
