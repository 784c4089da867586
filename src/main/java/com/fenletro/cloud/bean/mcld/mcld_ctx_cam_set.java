package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_cam_set extends mcld_ctx {

	/**
	 * Contrast takes only four steps: 0x0, 0x10, 0x20 and 0x30, that is 0, 16, 32 and 48.
	 */
	public int contrast;// int	共四档	0x0,0x10,0x20,0x30	对比度	
	public int flip;// int	0,1	0水平翻转，1垂直翻转
	public String day_night;// [day,night,auto]	自动白天；时白天；自动晚上	
	public int brightness;// int	-6,-4,-2,0,2,4,6	亮度	
	public int sharpness;// int 0-7 8档	锐度	
	public int flicker_freq;// int 	0x0-0x5	0开  ,50HZ  0x2  60HZ  0x4 户外模式。	
	public int color_saturation;// int	范围局　0x0~0x1f	饱和度	

}
