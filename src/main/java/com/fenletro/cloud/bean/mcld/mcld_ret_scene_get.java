/*
 * Reply holding a list of mcld_scene entries and a select string.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.List;

public class mcld_ret_scene_get extends mcld_ret {
    public List<mcld_scene> scenes;
    public String select;
}
