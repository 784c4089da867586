package com.fenletro.cloud.bean.mcld;

/**
 * DNS settings; the addresses, status and mode are all optional strings.
 */
public class mcld_cls_dns {
    public int   enable;//int     0  禁止DNS自动获取  1  开启DNS自动获取
    public String dns;//string   "192.168.1.5"【可选】  DNS地址
    public String secondary_dns;//string	"192.168.2.5"【可选】	   备用DNS地址
    public String status;//string	"unused"【可选】	 DNS实际状态	
    public String mode;//string    "dhcp"   【可选】         DHCP(自动获取)    static（静态分配）
}
