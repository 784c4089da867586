/*
 * Extends mcld_ctx with mode and wind_speed, both held as strings.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_ubx_set extends mcld_ctx {

	public String mode;	// dir_0,left,right,hor,dir_1
	public String wind_speed;// wind_speed值[0.1,0.2,0.3,0.4,0.5,0.6,0.7,0.8]转速	

	

}
