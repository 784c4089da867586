package com.fenletro.cloud.bean.mcld;

import java.util.List;

/**
 * 类描述：场景
 */
public class mcld_scene {
    
    /**
     * 名称
     */
    public String name;
    
    /**
     * 有效
     */
    public int flag;
    
    /**
     * 外设
     */
    public List<mcld_scene_exdev> scene_exdevs;
}
