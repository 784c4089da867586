/*
 * Reply subclass that adds a single string field, sn.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_scene_set extends mcld_ret {
    public String sn;
}
