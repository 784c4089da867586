/*
 * Plain holder of three integer fields: date, flag and info, with no behaviour.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_date_infos {
    public int date;
    public int flag;
    public int info;
}
