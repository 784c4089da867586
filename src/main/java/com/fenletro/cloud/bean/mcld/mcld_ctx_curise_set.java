package com.fenletro.cloud.bean.mcld;

/**
 * Cruise command; index selects preset 1 to 13 and is used with type.
 */
public class mcld_ctx_curise_set extends mcld_ctx {

	public String type;// stop,pre,up,click,set 巡航参数	
	public int index;	//从1~13	预置点编号
	
}
