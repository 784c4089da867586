package com.fenletro.cloud.bean.mcld;

public class mcld_cls_wtime {

	public int wday;		//整型  0 ~ 6 代表星期日到星期六
	/**
	 * Counts minutes from 00:00, so 90 means 01:30.
	 */
	public int start_time;	//时间戳，从00：00开始分钟
	public int end_time;   	//int
}
