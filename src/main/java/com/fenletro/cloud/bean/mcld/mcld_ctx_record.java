package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_record extends mcld_ctx {
    /**
     * keep_time is held as a String rather than a number.
     */
    public String keep_time;//string	YWxpdmU=	可选按需保存时间，即是录像到sd卡的时间间隔	
}
