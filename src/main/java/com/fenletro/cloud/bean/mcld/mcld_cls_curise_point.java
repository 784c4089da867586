package com.fenletro.cloud.bean.mcld;

/**
 * One cruise point; x and y are step values, not absolute positions.
 */
public class mcld_cls_curise_point {
    public int index;		//0  配置通道  1~14对应集远通道                
    public int enable;		//int[0,1]	是否启动巡航点	
    public int x;		//int	水平值步长
    public int y;		//int	垂直值步长
}
