/*
 * Reply carrying on-screen text and date settings: int enable flags, date_format, text and
 * time_12h.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_osd_get extends mcld_ret {
	public int date_enable;
    public String date_format;
    public String text;
    public int text_enable;
    public int time_12h;
    public int time_enable;
    public int week_enable;
 }
