package com.fenletro.cloud.bean.mcld;

/**
 * Reply holding user and email strings plus three int fields, with a toString for logging.
 */
public class mcld_ret_bind_email_query extends mcld_ret {
	public String user;
	public String email;
	public int mobile;
	public int user_type;
	public int active_email;

	@Override
	public String toString() {
		// Strings are wrapped in single quotes and ints are written bare, so a null email prints
		// as email='null'.
		return "mcld_ret_bind_email_query{" +
				"user='" + user + '\'' +
				", email='" + email + '\'' +
				", mobile=" + mobile +
				", user_type=" + user_type +
				", active_email=" + active_email +
				'}';
	}
}
