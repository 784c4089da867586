/*
 * Extends mcld_ctx with an enable flag, the matrix width and height, and views, a map from Integer
 * keys to int arrays.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.Map;

public class mcld_ctx_alarm_mask_set extends mcld_ctx {
    public int enable;
    public int matrix_width;
    public int matrix_height;
    public Map<Integer, int[]> views;
}
