/*
 * Keeps an ordered list of mcld_exdev records with a map from each id to its list position, so
 * get_exdev_by_id needs one map read and one list read. add deletes any record with the same id
 * before appending, so ids stay unique. del removes the record and rewrites every remaining
 * position. counts follows add, del and reset, so it always equals the list size.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mcld_exdevs {
    private int counts;
    private Map<String, Integer> exdevs_index = new HashMap<String, Integer>();
    private List<mcld_exdev> exdevs=new ArrayList<mcld_exdev>();
    public int load(String filename){
        return 0;
    }
    public int save(String filename){
        return 0;
    }
    public int reset(){
        exdevs.clear();
        exdevs_index.clear();;
        counts=0;
        return 0;
    }
    public int get_exdev_counts(){
        return counts;
    }
    public mcld_exdev get_exdev_by_id(String id){
        if(exdevs_index.containsKey(id))
            return exdevs.get(exdevs_index.get(id));
        else
            return null;
    }
    /**
     * Valid positions run from 0 to get_exdev_counts() minus one; any other value makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public mcld_exdev get_dev_by_index(int index){
        return exdevs.get(index);
    }
    /**
     * A re-added id goes to the end: [X, Y] plus a new X' becomes [Y] and then [Y, X'], with Y at
     * 0 and X' at 1.
     */
    public int add(mcld_exdev dev){
        del(dev.id);
        exdevs.add(dev);
        exdevs_index.put(dev.id,exdevs.indexOf(dev));
        counts++;
        return 0;
    }
    /**
     * An unknown id changes nothing, and the return value is 0 whether or not anything was
     * removed.
     */
    public int del(String id){
        mcld_exdev dev = get_exdev_by_id(id);
        if(dev!=null) {
            if (exdevs.contains(dev)){
              exdevs.remove(dev);
              exdevs_index.remove(dev.id);
              // positions after the removed entry have shifted
              for (int i = 0; i < exdevs.size(); i++)
                  exdevs_index.put(exdevs.get(i).id, i);
              counts--;
            }
        }
        return 0;
    }
}
