package com.fenletro.cloud.bean.mcld;

public class mcld_cls_ip {
    public String ip;// string	"192.168.2.107"	IP地址	
    public String mask;// string	"255.255.255.0"	   子网掩码	
    public String gateway;// string	"192.168.2.1"	   网关	
    public String mode;// string	 StaTic/Dhcp	 DHCP(自动获取)或者是静态分配	
    public String status;// string	 connected/unconnected	  [只读]当前实际状态	
    /**
     * Kept as an int, 0 or 1, although the value is a bool.
     */
    public int enable;//bool	      0 不启用ip  1启用ip 
}
