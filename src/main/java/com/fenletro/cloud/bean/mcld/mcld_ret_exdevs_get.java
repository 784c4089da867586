package com.fenletro.cloud.bean.mcld;

//查询不需要返回参数
public class mcld_ret_exdevs_get extends mcld_ret {

}
