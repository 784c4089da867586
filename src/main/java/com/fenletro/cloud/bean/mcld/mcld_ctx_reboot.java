package com.fenletro.cloud.bean.mcld;

//get	/reboot	重启
//    resp:

public class mcld_ctx_reboot extends mcld_ctx {


}
