/*
 * Keeps an ordered list of scenes and a map from scene name to list position, so a scene can be
 * looked up by name, plus a list of peripherals for each scene name. add replaces any scene with
 * the same name before appending. del rewrites every position after a removal, so the map keeps
 * pointing at the right list slots. Peripherals can only be attached to a name that is already in
 * the map.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mcld_scenes {
    
    /**
     * 设备索引
     */
    private Map<String, Integer> devs_index = new HashMap<String, Integer>();
    
    /**
     * 场景列表
     */
    private List<mcld_scene> scenes = new ArrayList<mcld_scene>();
    
    /**
     * 外设列表
     */
    private Map<String, List<mcld_scene_exdev>> scene_exdvs = new HashMap<String, List<mcld_scene_exdev>>();
    
    /**
     * 数量
     */
    private int counts;
    
    /**
     * 选择
     * 0x01)部分
     * 0x02)全部
     */
    private String select;
    
    public int reset() {
        scenes.clear();
        devs_index.clear();
        counts = 0;
        return 0;
    }
    
    /**
     * 获取设备数量
     * 
     * @return 设备数量
     */
    public int get_dev_counts() {
        return this.counts;
    }
    
    /**
     * 设置选择值
     * 
     * @param selectV 选择值
     */
    public void setSelect(String selectV) {
        this.select = selectV;
    }
    
    public List<mcld_scene_exdev> get_scene_exdevs_by_name(String name) {
        return (this.scene_exdvs.containsKey(name)) ? this.scene_exdvs.get(name) : null;
    }
    
    public mcld_scene get_scene_by_name(String name) {
        return (this.devs_index.containsKey(name)) ? this.scenes.get(this.devs_index.get(name)) : null;
    }
    
    /*
     * 内部接口
     */
    protected int add_exdv(String name, mcld_scene_exdev exdev) {
        // A name that was never added through add is ignored. The same peripheral object is never
        // appended twice to one scene's list.
        if (devs_index.containsKey(name)) {
            List<mcld_scene_exdev> exdevs = this.scene_exdvs.get(name);
            if (exdevs == null) {
                exdevs = new ArrayList<mcld_scene_exdev>();
                this.scene_exdvs.put(name, exdevs);
            }
            if (!exdevs.contains(exdev)) {
                exdevs.add(exdev);
            }
        }
        
        return 0;
    }
    
    /**
     * Example: adding a second scene named "a" first deletes the old "a", so the list ends up with
     * one "a" at the end and counts shows no net change.
     */
    protected int add(mcld_scene scene) {
        this.del(scene.name);
        scenes.add(scene);
        devs_index.put(scene.name, scenes.indexOf(scene));
        counts++;
        
        return 0;
    }
    
    /**
     * A name that is not present changes nothing. Example: removing "a" from [a,b,c] leaves [b,c],
     * and the loop maps b to 0 and c to 1.
     */
    protected int del(String name) {
        mcld_scene scene = this.get_scene_by_name(name);
        
        if (scene != null && scenes.contains(scene)) {
            scenes.remove(scene);
            devs_index.remove(scene.name);
            // removing shifts the later scenes, so rebuild their indices
            for (int i = 0; i < scenes.size(); i++) {
                devs_index.put(scenes.get(i).name, i);
            }
            counts--;
        }
        
        return 0;
    }
}
