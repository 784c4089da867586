/*
 * Extends mcld_ctx with the username, ver_from, ver_type and lang strings for an upgrade query.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_appliaction_upgrade_get extends mcld_ctx {
    public String username;
    public String ver_from;
    public String ver_type; //stable or beta
    public String lang;         //中文传zh_CN,英文传en_US         
}
