/*
 * Extends mcld_ctx with an enable integer and a ctrl_type action string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_sd_set extends mcld_ctx {

    public int enable;///启用或禁用SD卡
    public String ctrl_type;//控制动作，挂载mount，卸载umount,只有卸载之后才允许拔卡	
    
}
