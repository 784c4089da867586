package com.fenletro.cloud.bean.mcld;

/**
 * One network interface; the use_wifi fields and the nested objects are optional and stay null
 * unless filled in.
 */
public class mcld_cls_network {
    public int enable;    //  int 0~1[可选]	1:启用该接口设置，0：禁用
    public String token;    //  string	[可选]	String	用于快照，值参考快照token;用于设置时,String为:SD 配置录像到sd参数
    public String use_wifi_status;//string  "没有"      [可选]只读	disconnect  <先决条件：无线接口启用>
    public String use_wifi_ssid;// string	"SD7III"            [可选]  以太网连接才有此属性      
    public String use_wifi_passwd;    // string	               [可选]  仅仅在设置时使用
    public String use_wifi_mode;// string	"dhcp"             [可选]	以太网连接才有此属性     DHCP(自动获取)    static（静态分配）
    
    public int use_wifi_enable;   // int 0 or 1	   [可选]	以太网连接才有此属性       0 使用以太网网口  1 使用无线网口
    public mcld_cls_net_info            net_info;// mcld_cls_net_info            当前连接的网络信息 
    public mcld_cls_dhcp_srv            dhcp_srv_obj; //mcld_cls_dhcp_srv	[可选]U se_wifi,DHCP情况下的网络信息
    public mcld_cls_ip           ip_obj;    //  mcld_cls_ip        IP信息
    /**
     * The scanned wireless list stays null unless it is filled in.
     */
    public mcld_cls_wifi[]       wifi; 
	
}
