/*
 * Integer play states for a media player: uninitialized, opened, playing, paused.
 */
package com.fenletro.cloud.utils;

interface PlayState {
    public final static int MPS_UNINIT  = 0; //状态刚初始化
    public final static int MPS_PREPARE = 1;    //媒体文件（本地文件或网络文件）已打开
    public final static int MPS_PLAYING = 2;    //正在播放媒体文件
    public final static int MPS_PAUSE   = 3; //播放暂停
}
