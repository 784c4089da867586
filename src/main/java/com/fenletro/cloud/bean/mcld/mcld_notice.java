/*
 * Notice record: id, action, num, url, an int notice time, and an untyped HashMap of extra fields.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.HashMap;

public class mcld_notice {
    public String id;
    public String action;
    public String num;
    public String url;
    public int noticeTime;//消息通知时间
    public HashMap fields;
}
