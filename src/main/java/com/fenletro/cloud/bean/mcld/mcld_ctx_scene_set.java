package com.fenletro.cloud.bean.mcld;

import java.util.List;

/**
 * scene holds one entry and scenes a list; both stay null until set.
 */
public class mcld_ctx_scene_set extends mcld_ctx {

	public int all;//是否修改所有时间 0所有，非０单条
	public String select ; //选择模式（normal，outdoor，night，schedule） 四种情景模式 及排班模式
	public mcld_scene scene; //	string	情景(normal，outdoor，night)	
	public List<mcld_scene> scenes;// mcld_scene	
	

	
}
