/*
 * Holds one public Android Handler reference, which stays null until a caller assigns it.
 */
package com.fenletro.cloud.bean.mcld;

import android.os.Handler;

/**
 * web端获取版本号类
 */
public class mcld_ret_web_edition {
	
	public Handler mHandlerGetWebEdition = null;

}
