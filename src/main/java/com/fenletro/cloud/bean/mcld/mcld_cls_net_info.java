package com.fenletro.cloud.bean.mcld;

/**
 * Read-only view of the current connection; every field is a string as reported.
 */
public class mcld_cls_net_info {
    public String mac; //	 string	"58:e8:8b:ab:76:bf"	[只读]物理MAC地址
    public String status;//  string          "v"           [只读]Wifi连接状态
    public String mode;//  string	 "adhoc"	[只读]ap或adhoc模式，在wifi连接成功后显示为AP模式，否则为adhoc模式	
    public String type;//  string	"lan"             [只读]lan或者wifi类型	
    public String name;// string	 "wlan"           [只读]网卡名称
}
