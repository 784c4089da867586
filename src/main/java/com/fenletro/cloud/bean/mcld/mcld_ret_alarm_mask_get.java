/*
 * Reply holding an enable flag, matrix height and width, and a map from Integer keys to int
 * arrays.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.Map;

public class mcld_ret_alarm_mask_get extends mcld_ret {
	public int enable;
    public int matrix_height;
    public int matrix_width;
    public Map<Integer,int[]> views;
}
