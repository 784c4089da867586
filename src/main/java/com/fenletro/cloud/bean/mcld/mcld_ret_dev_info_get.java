/*
 * Reply carrying a device's descriptive strings, its sn, an int timeZone and hasexdev. The scene
 * field starts as null, and the int fields start at 0.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_dev_info_get extends mcld_ret {
    public int hasexdev;
    public String scene = null;
    public String mfc;
    public String name;
    public String cap;
    public String type;
    public String ver;
    public String spvVersion;
    public String logo;
    public String model;
    public String pixel;
    public String sn;
    public int timeZone;
    
}
