/*
 * Serializable record of one local video with public fields; the fixed serialVersionUID keeps
 * serialized copies readable across compatible builds.
 */
package com.fenletro.cloud.bean;

import java.io.Serializable;

public class McldLocalVideo implements Serializable{
	private static final long serialVersionUID = 342130752123497011L;

	public Boolean isBoxVideo;
	
	public String videoAddress;
	
	public String date;

	public String picAddress;
	public String serialNumber;
	public String boxSerialNumber;
	
	public String nickName;
	public String password;
	
	public String duration;
}
