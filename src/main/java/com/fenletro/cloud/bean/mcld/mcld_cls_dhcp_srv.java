package com.fenletro.cloud.bean.mcld;

/**
 * DHCP server range; start_ip and end_ip are dotted IPv4 strings.
 */
public class mcld_cls_dhcp_srv {
    public int enable;
    public String start_ip;//string    "192.168.2.100"    起始IP
    public String end_ip;    //string    "192.168.2.200"    终止IP
    public String gateway;//string    "192.168.1.1"	Use_wifi,DHCP情况下网关地址
}
