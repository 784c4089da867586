/*
 * Serializable record of one segment: its cluster and segment ids, a flag, a start and end time
 * held as longs, a flags list, and an isVideo marker that starts false.
 */
package com.fenletro.cloud.bean.mcld;

import java.io.Serializable;
import java.util.List;

public class mcld_cls_segs implements Serializable {
    public int cluster_id;
    public int seg_id;
    public int flag;
    public long start_time;
    public long end_time;
    public boolean isVideo = false;
    public List<Integer> flags;
}
