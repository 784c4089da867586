package com.fenletro.cloud.bean.mcld;

//get	/network	获取当前的网络信息
public class mcld_ctx_net_get extends mcld_ctx {

    /**
     * This sn hides mcld_ctx.sn, so setting one leaves the other unchanged.
     */
    public String sn;
    public String tokens;    //  string	[可选]	String	用于快照，值参考快照token;用于设置时,String为:SD 配置录像到sd参数
    public String force_scan;    //  string	[可选]	只负在快照时使用 "yes"强制扫描Wifi ,"on"不强制扫描Wif 
}
