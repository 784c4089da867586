/*
 * Reply subclass that adds two strings: faq and pd.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_faq_info_get extends mcld_ret
{
    public String faq;
    public String pd;
}
