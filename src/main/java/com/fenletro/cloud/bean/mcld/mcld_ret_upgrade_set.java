package com.fenletro.cloud.bean.mcld;

/**
 * 固件升级返回码
 */
public class mcld_ret_upgrade_set extends mcld_ret{

}
