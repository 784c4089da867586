/*
 * Reply carrying image settings as ints, plus day_night as a string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_cam_get extends mcld_ret {
	public int brightness;
	public int color_saturation;
	public int contrast;
	public String day_night;
	public int flicker_freq;
	public int flip;
	public int sharpness;
}
