/*
 * Base context for every mcld_ctx_* request. Each constructor call bumps one static counter and
 * stores the result as this instance's id, and the instance also carries a serial number, Handler,
 * reference object, cancel flag and timeout.
 */
package com.fenletro.cloud.bean.mcld;

import android.os.Handler;

public class mcld_ctx {

	// 每个实例依次分配递增的id
	private static long count=0;
	 private long id;
	 
	public  mcld_ctx()
	{
		// The counter starts at 0 and is incremented before being copied, so the first instance
		// gets id 1, the next gets 2, and so on.
		count++;
		 id =count;
	}
	 public long getId() {
	        return id;
	    }
	 
	public String sn;
	public Handler handler;
    public Object   refer;
    public boolean  isCancelled = false;
    public Integer  timeout;
}
