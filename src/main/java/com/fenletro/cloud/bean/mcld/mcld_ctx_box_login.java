package com.fenletro.cloud.bean.mcld;

//put	/box_login	登录到埋设在摄像头下的盒子，以获取盒子中记录的ir,light,temp,hum
public class mcld_ctx_box_login extends mcld_ctx {
    /**
     * enable is a bare int flag; username and password authenticate to the box.
     */
    public int enable;
    public String username;// string	"box_conf"	盒子登录的用户名	
    public String password;// string	"xxxx"	盒子登录的密码	
    
}
