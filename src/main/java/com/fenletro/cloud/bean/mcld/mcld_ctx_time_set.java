package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_time_set extends mcld_ctx {


	
    
	public String type;//	 time-Set用户设置时间点 1 ntp(http://cn.pool.ntp.org/zone/cn) 2 http(https://tool.chinaz.com/tools/unixtime.aspx) 3 https(http://www.beijing-time.org/t/time.asp)	
	/**
	 * POSIX time zones count west as positive, so UTC+8 is written CST-8; mind the sign when
	 * converting.
	 */
	public String timezone;//string	UTC+8\nCST-8	可选，注意POSIX定义时区为正西负东，因此最好服务端提供用来显示UTC标准时区	
	public int auto_sync;//bool			
	public String ntp_addr;//string	 time.windows.com	多组地址以;分割,type为ntp时有效
	public int year;//int	    2016(type为time时有效)
	public int  mon;//int	     1(type为time时有效)
	public int day;//	  1(type为time时有效)
	public int hour;//	  0	(type为time时有效)
	public int min;//	  12	(type为time时有效)
	public int sec;//	  12	(type为time时有效)

	
	
}
