package com.fenletro.cloud.bean.mcld;

/**
 * 类描述：场景信息
 */
public class mcld_scene_info {
    
    /**
     * 场景
     */
    public mcld_scene[] scenes;
    
    /**
     * 选择
     * 0x01)部分
     * 0x02)全部
     */
    public String select;
}
