/*
 * Reply with io_input and io_output strings and two int sensitivity values.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_alarm_trigger_get extends mcld_ret {
	public String io_input;
    public String io_output;
    public int night_sensitivity;
    public int sensitivity;
}
