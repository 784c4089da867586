/*
 * Reply holding four arrays: date infos, ipcs, and two arrays of mcld_cls_segs.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_box_get extends  mcld_ret {
    public mcld_cls_date_infos[] date_infos;
    public mcld_cls_ipcs[] ipcs;
    public mcld_cls_segs[] segs;
    public mcld_cls_segs[] segs_sdc;
}
