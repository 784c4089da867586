package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_restore extends mcld_ctx {
    /**
     * Defaults to 0, a full restore, unless keep_extends_cofig is set.
     */
    public int keep_extends_cofig;//  int	1	0为完全恢复 ，1为恢复扩展配置文件【建议保持原有配置】	
}
