/*
 * Reply subclass that adds a single string field, email.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_bind_email extends mcld_ret {
	public String email;
}
