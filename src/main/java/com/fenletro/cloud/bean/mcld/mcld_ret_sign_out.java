package com.fenletro.cloud.bean.mcld;

/**
 * 账号登出返回码
 */
public class mcld_ret_sign_out extends mcld_ret{
}
