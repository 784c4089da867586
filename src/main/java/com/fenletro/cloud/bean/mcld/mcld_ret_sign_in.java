package com.fenletro.cloud.bean.mcld;

/**
 * 账号登入返回码
 *
 */
public class mcld_ret_sign_in extends mcld_ret {
    /**
     * 账号不存在
     */
    public static final String ERR_INVALID_USER = "err.sign_in.user.invalid";

    /**
     * 账号存在，密码错误
     */
    public static final String ERR_INVALID_PASS = "err.sign_in.pass.invalid";

    /**
     * 账号被冻结， 不允许登入
     */
    public static final String ERR_INACTIVE_USER = "err.sign_in.user.inactive";
}
