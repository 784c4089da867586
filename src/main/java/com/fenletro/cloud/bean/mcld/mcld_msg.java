package com.fenletro.cloud.bean.mcld;

import java.util.HashMap;

public class mcld_msg {
    public int msg_id;
    public String user;
    public String sn;//发送消息或事件的设备SN号
    public int date;//消息的时间戳
    public String type;
    public String code;
    /**
     * The message's named fields, names and values as text.
     */
    public HashMap<String, String> fields;
}
