package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class mcld_agent {
	public Application mApp = null;

	public void play_segs_get(final mcld_ctx_play_segs_get ctx_play_segs_get) {
		final mcld_ret_play_segs_get ret_play_segs_get = new mcld_ret_play_segs_get();
		final Message retMessage = ctx_play_segs_get.handler.obtainMessage();

		Handler handlerPlaySegsGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_play_segs_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				if (ret_play_segs_get.result == null && ret_send_msg.obj != null) {
					String segsString = jsonObject.optString("segs2");
					if(null!=segsString&&segsString.length()>0){
                        byte temp[] = null;
						try {
							temp = jsonObject.optString("segs2").getBytes();
                            MLog.e(new String(temp,"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try {
							segsString = new String(temp, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        // packed records of 28 bytes: cid(4) sid(4) stm(8) etm(8) flag(4)
                        int segslength = segsString.length()/28;
                        ret_play_segs_get.list_cls_segs = new mcld_cls_segs[segslength];
                        for (int i = 0; i < segslength; i++) {
                            String segString = segsString.substring(i*28, (i+1)*28);
                            ret_play_segs_get.list_cls_segs[i] = new mcld_cls_segs();
                            ret_play_segs_get.list_cls_segs[i].cluster_id = AgentUtils.byte2int(segString.substring(0,4).getBytes());
                            MLog.e(""+AgentUtils.byte2int(segString.substring(0,4).getBytes()));
                            MLog.e(""+AgentUtils.bytesToInt(segString.substring(0,4).getBytes()));
                            ret_play_segs_get.list_cls_segs[i].seg_id = AgentUtils.byte2int(segString.substring(4,8).getBytes());
                            ret_play_segs_get.list_cls_segs[i].start_time = AgentUtils.byte2long(segString.substring(8,16).getBytes());
                            ret_play_segs_get.list_cls_segs[i].end_time = AgentUtils.byte2long(segString.substring(16,24).getBytes());
                            ret_play_segs_get.list_cls_segs[i].flag = AgentUtils.byte2int(segString.substring(24,28).getBytes());
                        }
					}else{
                    JSONArray segsArray = jsonObject.optJSONArray("segs");

				
					if (segsArray != null) {
						ret_play_segs_get.list_cls_segs = new mcld_cls_segs[segsArray.length()];
						if (segsArray != null) {
							for (int i = 0; i < segsArray.length(); i++) {
								JSONObject segsJsonObject = segsArray.optJSONObject(i);
								ret_play_segs_get.list_cls_segs[i] = new mcld_cls_segs();
								ret_play_segs_get.list_cls_segs[i].cluster_id = segsJsonObject.optInt("cid");
								ret_play_segs_get.list_cls_segs[i].seg_id = segsJsonObject.optInt("sid");
								ret_play_segs_get.list_cls_segs[i].start_time = Long.decode(segsJsonObject.optString("stm"));
								ret_play_segs_get.list_cls_segs[i].end_time = Long.decode(segsJsonObject.optString("etm"));
                                ret_play_segs_get.list_cls_segs[i].flag = segsJsonObject.optInt("f");
							}
						}
					}
					}
				}

				retMessage.obj = ret_play_segs_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_segs_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_play_segs_get.sn + "'},sn:'" + ctx_play_segs_get.dev_sn + "',start_time:'" + ctx_play_segs_get.start_time + "',end_time:'"
				+ ctx_play_segs_get.end_time + "'}", handlerPlaySegsGetAck);
	}

	public void ipcs_get(final mcld_ctx_ipcs_get ctx_ipcs_get) {
		final mcld_ret_ipcs_get ret_ipcs_get = new mcld_ret_ipcs_get();
		final Message retMessage = ctx_ipcs_get.handler.obtainMessage();

		Handler handlerIpcsGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_ipcs_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				if (ret_ipcs_get.result == null && ret_send_msg.obj != null) {
					JSONArray ipcsArray = jsonObject.optJSONArray("ipcs");

					if (ipcsArray != null) {
						ret_ipcs_get.cls_ipcs = new mcld_cls_ipcs[ipcsArray.length()];
						for (int i = 0; i < ipcsArray.length(); i++) {
							JSONObject ipcsJsonObject = ipcsArray.optJSONObject(i);
							ret_ipcs_get.cls_ipcs[i] = new mcld_cls_ipcs();
							ret_ipcs_get.cls_ipcs[i].sn = ipcsJsonObject.optString("sn");
							ret_ipcs_get.cls_ipcs[i].online = ipcsJsonObject.optInt("online");
						}
					}
				}

				retMessage.obj = ret_ipcs_get;
				retMessage.sendToTarget();
			}
		};
		this.sendMsg("ccm_ipcs_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_ipcs_get.sn + "'}}", handlerIpcsGetAck);
	}

	public void box_get(final mcld_ctx_box_get ctx_box_get) {
		final mcld_ret_box_get ret_box_get = new mcld_ret_box_get();
		final Message retMessage = ctx_box_get.handler.obtainMessage();

		Handler handlerBoxGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				if (ret_box_get.result == null && jsonObject != null) {
                    MLog.e("boxtime","jsonobject"+jsonObject);
					JSONArray date_infosArray = jsonObject.optJSONArray("date_infos");
					JSONArray ipcsArray = jsonObject.optJSONArray("ipcs");
					JSONArray segsArray = jsonObject.optJSONArray("segs");
                    JSONObject segs_sdcObject = jsonObject.optJSONObject("segs_sdc");

					if (date_infosArray != null) {
						ret_box_get.date_infos = new mcld_cls_date_infos[date_infosArray.length()];
						for (int i = 0; i < date_infosArray.length(); i++) {
							JSONObject boxJsonObject = date_infosArray.optJSONObject(i);
							ret_box_get.date_infos[i] = new mcld_cls_date_infos();
							ret_box_get.date_infos[i].date = boxJsonObject.optInt("date");
							ret_box_get.date_infos[i].info = boxJsonObject.optInt("info");
                            ret_box_get.date_infos[i].flag = boxJsonObject.optInt("f");
						}
					}

					if (ipcsArray != null) {
						ret_box_get.ipcs = new mcld_cls_ipcs[ipcsArray.length()];
						for (int i = 0; i < ipcsArray.length(); i++) {
							JSONObject ipcJsonObject = ipcsArray.optJSONObject(i);
							ret_box_get.ipcs[i] = new mcld_cls_ipcs();
							ret_box_get.ipcs[i].sn = ipcJsonObject.optString("sn");
							ret_box_get.ipcs[i].online = ipcJsonObject.optInt("online");
						}
					}

					if (segsArray != null) {
						ret_box_get.segs = new mcld_cls_segs[segsArray.length()];
						for (int i = 0; i < segsArray.length(); i++) {
							JSONObject segJsonObject = segsArray.optJSONObject(i);
							ret_box_get.segs[i] = new mcld_cls_segs();
							ret_box_get.segs[i].cluster_id = segJsonObject.optInt("cid");
							ret_box_get.segs[i].seg_id = segJsonObject.optInt("sid");
							ret_box_get.segs[i].start_time = Long.decode(segJsonObject.optString("stm"));
							ret_box_get.segs[i].end_time = Long.decode(segJsonObject.optString("etm"));
                            ret_box_get.segs[i].flag = segJsonObject.optInt("f");
						}
					}
                    // encoded segment columns are decoded into parallel arrays
                    if (segs_sdcObject != null) {

                        int record_num = Math.max(0, segs_sdcObject.optInt("record_num"));
                        ret_box_get.segs_sdc = new mcld_cls_segs[record_num];

                        int dst_cid[] = new int[record_num];
                        int dst_sid[] = new int[record_num];
                        long dst_stm[] = new long[record_num];
                        long dst_etm[] = new long[record_num];
                        int dst_f[] = new int[record_num];

                        String cluster_id = segs_sdcObject.optString("cid");
                        String seg_id = segs_sdcObject.optString("sid");
                        String start_time = segs_sdcObject.optString("stm");
                        String end_time = segs_sdcObject.optString("etm");
                        String flag = segs_sdcObject.optString("f");
                        MEncrypt mEncrypt = new MEncrypt();
                        mEncrypt.sdcDecode(cluster_id,dst_cid);
                        mEncrypt.sdcDecode(seg_id, dst_sid);
                        mEncrypt.sdcDecode(start_time, dst_stm);
                        mEncrypt.sdcDecode(end_time, dst_etm);
                        mEncrypt.sdcDecode(flag, dst_f);

                        for (int i = 0;i <record_num ;i++) {
                            ret_box_get.segs_sdc[i] = new mcld_cls_segs();
                            ret_box_get.segs_sdc[i].cluster_id = dst_cid[i];
                            ret_box_get.segs_sdc[i].seg_id = dst_sid[i];
                            ret_box_get.segs_sdc[i].start_time = dst_stm[i];
                            MLog.e("dst_stm","dst_stm is " + dst_stm[i]);
                            ret_box_get.segs_sdc[i].end_time = dst_etm[i];
                            ret_box_get.segs_sdc[i].flag = dst_f[i];
                        }
                    }
				}

				retMessage.obj = ret_box_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_box_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_box_get.sn + "'},sn:'" + ctx_box_get.dev_sn + "',flag:" + ctx_box_get.flag + ",start_time:" + ctx_box_get.start_time
				+ ",end_time:" + ctx_box_get.end_time + "}", handlerBoxGetAck);
	}

	public void box_set(final mcld_ctx_box_set ctx_box_set) {
		final mcld_ret_box_set ret_box_set = new mcld_ret_box_set();
		final Message retMessage = ctx_box_set.handler.obtainMessage();

		Handler handlerBoxSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_set.result = errAdjust(ret_send_msg);

				if (ret_box_set.result == null && ret_send_msg.obj != null) {
				}

				String msg_temp = ret_box_set.result == null ? "" : ret_box_set.result;

				if (!msg_temp.trim().isEmpty()) {
					Toast.makeText(mApp, ret_box_set.result, Toast.LENGTH_LONG).show();
				}

				retMessage.obj = ret_box_set;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_box_set", "{sess:{nid:'" + this.getNidBaseSid() + "',sn:'" + ctx_box_set.boxSerialNumber + "'},sn:'" + ctx_box_set.ipcSerialNumber + "',cmd:'erase',start_time:'" + ctx_box_set.start_time
				+ "',end_time:'" + ctx_box_set.end_time + "'}", handlerBoxSetAck);
	}

	public void exsw_get(final mcld_ctx_exsw_get ctx_exsw_get) {
		final mcld_ret_exsw_get ret_exsw_get = new mcld_ret_exsw_get();
		final Message retMessage = ctx_exsw_get.handler.obtainMessage();

		Handler handlerExswGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_exsw_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				if (ret_exsw_get.result == null && ret_send_msg.obj != null) {
					ret_exsw_get.enable = jsonObject.optInt("enable");
				}

				retMessage.obj = ret_exsw_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_exsw_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_exsw_get.sn + "'}}", handlerExswGetAck);
	}

	public void exsw_set(final mcld_ctx_exsw_set ctx_exsw_set) {
		final mcld_ret_exsw_set ret_exsw_set = new mcld_ret_exsw_set();
		final Message retMessage = ctx_exsw_set.handler.obtainMessage();

		Handler handlerExswSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_exsw_set.result = errAdjust(ret_send_msg);

				if (ret_exsw_set.result == null && ret_send_msg.obj != null) {
				}

				retMessage.obj = ret_exsw_set;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_exsw_set", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_exsw_set.sn + "'},enable:" + ctx_exsw_set.enable + "}", handlerExswSetAck);
	}

	public void box_login(final mcld_ctx_box_login ctx_box_login) {
		final mcld_ret_box_login ret_box_login = new mcld_ret_box_login();
		final Message retMessage = ctx_box_login.handler.obtainMessage();

		Handler handlerBoxLoginAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_login.result = errAdjust(ret_send_msg);

				if (ret_box_login.result == null && ret_send_msg.obj != null) {
				}

				retMessage.obj = ret_box_login;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_box_login", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_box_login.sn + "'},username:" + ctx_box_login.username + ",password:" + ctx_box_login.password + ",enable:"
				+ ctx_box_login.enable + "}", handlerBoxLoginAck);
	}

	public void box_login_new(final mcld_ctx_box_login ctx_box_login) {
		final mcld_ret_box_login ret_box_login = new mcld_ret_box_login();
		final Message retMessage = ctx_box_login.handler.obtainMessage();

		Handler handlerBoxLoginAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_login.result = errAdjust(ret_send_msg);

				if (ret_box_login.result == null && ret_send_msg.obj != null) {
				}

				retMessage.obj = ret_box_login;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_box_login", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_box_login.sn + "'},enable:" + ctx_box_login.enable + "}", handlerBoxLoginAck);
	}

	public void box_conf_get(final mcld_ctx_box_conf_get ctx_box_conf_get) {
		final mcld_ret_box_conf_get ret_box_conf_get = new mcld_ret_box_conf_get();
		final Message retMessage = ctx_box_conf_get.handler.obtainMessage();

		Handler handlerBoxConfGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_box_conf_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

				if (ret_box_conf_get.result == null && ret_send_msg.obj != null) {
					JSONObject confObject = jsonObject.optJSONObject("conf");
					if (confObject != null) {
						ret_box_conf_get.enable = confObject.optInt("enable");
						ret_box_conf_get.username = confObject.optString("username");
						ret_box_conf_get.password = confObject.optString("password");
					}

					ret_box_conf_get.connect = jsonObject.optInt("connect");
				}

				retMessage.obj = ret_box_conf_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_box_conf_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx_box_conf_get.sn + "'}}", handlerBoxConfGetAck);
	}

	public void getUpdateInfo(final mcld_ctx_update_info_get ctx) {
		final mcld_ret_update_info_get ret_update = new mcld_ret_update_info_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler mHandlepdateInfoGet = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_update.result = errAdjust(ret_send_msg);
				MLog.e("update", " ret_update.result is" + ret_update.result);
				if (ret_update.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					MLog.e("update", " ret_update.result is" + jsonObject);
					if (jsonObject != null) {
						JSONObject update = jsonObject.optJSONObject("info");

						ret_update.text = update.optString("desc");
						ret_update.version = update.optString("ver_to");
						ret_update.url = update.optString("link_url");
						ret_update.fileSize = update.optInt("size");
						MLog.e("ccvs", "text is " + ret_update.text);
						MLog.e("ccvs", "size is " + ret_update.fileSize);
					}
				}
				retMessage.obj = ret_update;
				retMessage.sendToTarget();
			}
		};

		String json = "{sess:{nid:'" + this.getNidBaseSid() + "'}, ver_type:'" + ctx.type + "',ver_from:'" + ctx.version + "',lang:'" + ctx.lan + "'}";
		this.sendMsg("ccvs_get_version_req", json, mHandlepdateInfoGet);
	}
}
