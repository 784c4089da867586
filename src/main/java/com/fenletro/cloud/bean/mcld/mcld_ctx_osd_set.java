package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_osd_set extends mcld_ctx {

	public int text_enable;	//是否启用文本输入框		
	public String text;// string	"OSD888"	输入的文本		
	public int date_enable;//	是否启用日期		
	public String date_format;// string
	/**
	 * YYYY-MM-DD日期格式
	 * DD-MM-YYYY 日期格式
	 */		
	public int week_enable;//int 	是否启用显示星期		
	public int time_enable;//	时间使能标志 ，0表示不显示，1显示
	/**
	 * With 0, 13:00 shows as 13:00; with 1, the same time shows as 1:00 PM.
	 */
	public int time_12h;	///0表示24小时格式，1表示12小时格式	
	
	
}
