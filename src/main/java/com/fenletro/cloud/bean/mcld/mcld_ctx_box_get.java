package com.fenletro.cloud.bean.mcld;

//put	/box_log	获取一段时间内的日志
//    resp:

public class mcld_ctx_box_get  extends mcld_ctx {
    /**
     * Ten-digit values such as 1467168136 are second-based timestamps held as long.
     */
    public long start_time;//long	1467168136	日志开始的时间戳	
    public long end_time;//long	1467168136	日志结束的时间戳	
    public String dev_sn;//string	"SDxxxx"	井下设备的序列号	
    public int flag;//int	词条启动的位置	
    
    
}
