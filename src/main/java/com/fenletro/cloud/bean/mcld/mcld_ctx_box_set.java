package com.fenletro.cloud.bean.mcld;

//put	/box	绑盒子的丄丅线状态
public class mcld_ctx_box_set  extends mcld_ctx {
    /**
     * ipc_sn names the current camera, while ipcSerialNumber is the camera bound to the box.
     */
    public String ipc_sn; //string	"IPCxxxx"	当前IPC的序列号	
    public String boxSerialNumber;       // string	"BOXxxx"	盒子和当前IPC绑定的盒子序列号	
    public String ipcSerialNumber;       // string	"IPCxxxx"	盒子和当前IPC绑定的摄像头序列号	
    public long start_time;//log	盒子的上线的起始时间戳	
    public long end_time;// long	盒子下线的结束时间戳	
    
}
