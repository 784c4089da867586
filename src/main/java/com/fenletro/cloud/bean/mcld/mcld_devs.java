/*
 * Keeps an ordered list of mcld_dev records and a map from each record's sn to its list position,
 * so a lookup by sn takes one map read and one list read. add first deletes any record with the
 * same sn and then appends the new one. del removes a record and renumbers the map. counts rises
 * with add, falls with del and is set to zero by reset, so it stays equal to the list size.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mcld_devs {
    private int counts;
    private Map<String, Integer> devs_index = new HashMap<String, Integer>();
    private List<mcld_dev> devs=new ArrayList<mcld_dev>();
    public int load(String filename){
        return 0;
    }
    public int save(String filename){
        return 0;
    }
    public int reset(){
        devs.clear();
        devs_index.clear();;
        counts=0;
        return 0;
    }
    public int get_dev_counts(){
        return counts;
    }
    public mcld_dev get_dev_by_sn(String sn){
        if(devs_index.containsKey(sn))
            return devs.get(devs_index.get(sn));
        else
            return null;
    }
    /**
     * The index is a list position from 0 to get_dev_counts() minus one; ArrayList.get throws
     * IndexOutOfBoundsException outside that range.
     */
    public mcld_dev get_dev_by_index(int index){
        return devs.get(index);
    }
    /**
     * Replacing a device moves it to the end: with [A, B] and a new B', del leaves [A], the append
     * gives [A, B'], and B' maps to 1.
     */
    public int add(mcld_dev dev){
        del(dev.sn);
        devs.add(dev);
        devs_index.put(dev.sn,devs.indexOf(dev));
        counts++;
        return 0;
    }
    /**
     * An sn that is not in the map leaves the list, the map and counts unchanged; the method
     * returns 0 in both cases.
     */
    public int del(String sn){
        mcld_dev dev = get_dev_by_sn(sn);
        if(dev!=null) {
            if (devs.contains(dev)){
              devs.remove(dev);
              devs_index.remove(dev.sn);
              // positions after the removed entry have shifted
              for (int i = 0; i < devs.size(); i++)
                  devs_index.put(devs.get(i).sn, i);
              counts--;
            }
        }
        return 0;
    }
}
