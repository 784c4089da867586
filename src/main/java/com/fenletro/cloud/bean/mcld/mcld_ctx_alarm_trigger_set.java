package com.fenletro.cloud.bean.mcld;

/**
 * Sensitivity 1 is the highest; io_input and io_output take open or off.
 */
public class mcld_ctx_alarm_trigger_set extends mcld_ctx {

    public int sensitivity;                 //int [0,1,2,...N]	报警灵敏度 1为最高
    public int night_sensitivity;           //int 
    public String io_input;//string        "open" or “off”
    public String io_output;//string        "open" or “off”
    
}
