package com.fenletro.cloud.bean.mcld;

/**
 * 类描述：场景外设
 */
public class mcld_scene_exdev {
    
    /**
     * ID
     */
    public String id;
    
    /**
     * 类型
     */
    public int type;
    
    /**
     * 有效
     */
    public int flag;
    
    /**
     * 名称
     */
    public String name;
}
