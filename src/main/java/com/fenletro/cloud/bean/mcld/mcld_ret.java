/*
 * Base of every reply type shown here: result text, ret_type, ctx_id and an untyped refer object.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret {
	/**
	 * Error-code strings shared by all reply subclasses.
	 */
	public static final String ERR_NETWORK = "err.network";
	public static final String ERR_TIMEOUT = "err.timeout";
	public static final String ERR_SYSTEM = "err.system";
	
    public String result;
    public String ret_type;
    public long ctx_id;
    public Object refer;
}
