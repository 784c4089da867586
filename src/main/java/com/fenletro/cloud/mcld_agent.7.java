package com.fenletro.cloud;
import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_cls_curise_point;
import com.fenletro.cloud.bean.mcld.mcld_cls_dhcp_srv;
import com.fenletro.cloud.bean.mcld.mcld_cls_dns;
import com.fenletro.cloud.bean.mcld.mcld_cls_ip;
import com.fenletro.cloud.bean.mcld.mcld_cls_net_info;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_video_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class mcld_agent {

	public void video_set(mcld_ctx_video_set ctx) {

	}


	public void net_get(mcld_ctx_net_get ctx) {
		final mcld_ret_net_get ret_net_get = new mcld_ret_net_get();
		final Message retMessage = ctx.handler.obtainMessage();

		android.os.Handler h = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (ctx.isCancelled) {
				}

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_net_get.result = errAdjust(rsm);

				if (ret_net_get.result == null) {
					JSONObject r = (JSONObject) rsm.obj;
					if (r != null) {
						
						JSONObject o = r.optJSONObject("info");

						if (o.has("ifs")) {
							JSONArray ifs = o.optJSONArray("ifs");
							
							int len = ifs.length();
							ret_net_get.networks = new mcld_cls_network[len];

							for (int i = 0; i < len; i++) {
								
								mcld_cls_net_info net_info = new mcld_cls_net_info();
								
								
								mcld_cls_network n = new mcld_cls_network();
								JSONObject obj = ifs.optJSONObject(i);
								n.enable = obj.optInt("enabled");
								n.token = obj.optString("token");
								
								if (obj.has("phy"))
								{
									JSONObject conf = obj.optJSONObject("phy").optJSONObject("conf");
									JSONObject info = obj.optJSONObject("phy").optJSONObject("info");
									net_info.mac = info.optString("mac");
									net_info.mode = conf.optString("mode");
									net_info.name = info.optString("name");
									net_info.type = info.optString("type");
									net_info.status = info.optString("stat");
									
									n.net_info = net_info;
								}

								if (obj.has("ipv4")) {
									mcld_cls_ip ip = new mcld_cls_ip();

									JSONObject conf = obj.optJSONObject("ipv4").optJSONObject("conf");
									JSONObject info = obj.optJSONObject("ipv4").optJSONObject("info");

									ip.mode = conf.optString("mode");
									ip.enable = conf.optInt("enabled");
									ip.status = info.optString("stat");

									if (ip.mode.equals("dhcp")) {
										JSONObject ipInfo = info.optJSONObject("ip");
										ip.ip = ipInfo.optString("addr");
										ip.mask = ipInfo.optString("mask");
										ip.gateway = ipInfo.optString("gw");
									} else {
										if (conf.has("static_ip")) {
											JSONObject ipInfo = conf.optJSONObject("static_ip");
											ip.ip = ipInfo.optString("addr");
											ip.mask = ipInfo.optString("mask");
											ip.gateway = ipInfo.optString("gw");
										}
									}

									n.ip_obj = ip;
								}
								
								if (obj.has("wifi_client"))
								{
									JSONObject wifi_client = obj.optJSONObject("wifi_client");
									
									JSONObject wifi_conf = wifi_client.optJSONObject("conf");
									n.use_wifi_enable = wifi_conf.optInt("enabled");
									n.use_wifi_ssid = wifi_conf.optString("ssid");
									n.use_wifi_passwd = wifi_conf.optString("key");
									
									JSONObject wifi_info = wifi_client.optJSONObject("info");
									n.use_wifi_status = wifi_info.optString("stat");
									
									if (wifi_client.has("ap_list"))
									{
										JSONArray ap_list = wifi_client.optJSONArray("ap_list");
										int le = ap_list.length();
										n.wifi = new mcld_cls_wifi[le];
										for (int j = 0; j < le; j++) {
											JSONObject obj_wifi_client = ap_list.optJSONObject(j);
											mcld_cls_wifi wifi = new mcld_cls_wifi();
											
											wifi.connect = obj_wifi_client.optInt("connect");
											wifi.quality = obj_wifi_client.optInt("quality");
											wifi.signal_level = obj_wifi_client.optInt("signal");
											wifi.ssid = obj_wifi_client.optString("ssid");
											wifi.encrypt = obj_wifi_client.optString("encrypt");
											wifi.wps = obj_wifi_client.has("wps")?"yes":"no";
											n.wifi[j] = wifi;
										}
									}
									
								
								}
								
								if (obj.has("dhcp_srv"))
								{
									mcld_cls_dhcp_srv dhcp_srv = new mcld_cls_dhcp_srv();
									
									JSONObject conf = obj.optJSONObject("dhcp_srv").optJSONObject("conf");
									
									dhcp_srv.enable = conf.optInt("enabled");
									dhcp_srv.gateway = conf.optString("gw");
									dhcp_srv.start_ip = conf.optString("ip_start");
									dhcp_srv.end_ip = conf.optString("ip_end");
									
									n.dhcp_srv_obj = dhcp_srv;
								}

								ret_net_get.networks[i] = n;
							}
						}

						if (o.has("dns")) {
							mcld_cls_dns dns = new mcld_cls_dns();
							JSONObject conf = o.optJSONObject("dns").optJSONObject("conf");
							JSONObject info = o.optJSONObject("dns").optJSONObject("info");

							dns.enable = conf.optInt("enabled");
							dns.mode = conf.optString("mode");
							dns.status = info.optString("stat");
							
							if (info.has("dns"))
							{
								dns.dns = info.optJSONArray("dns").optString(0);
								dns.secondary_dns = info.optJSONArray("dns").optString(1);
							}
							else
							{
								dns.dns = conf.optJSONArray("static_dns").optString(0);
								dns.secondary_dns = conf.optJSONArray("static_dns").optString(1);
							}

							ret_net_get.dns = dns;
						}
					}
				}

				retMessage.obj = ret_net_get;
				retMessage.sendToTarget();

			};
		};

		String msg = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}";

		if (ctx.force_scan != null && ctx.force_scan.equals("yes")) {
			msg += ",token:'ra0', items:['wifi_client'], force_scan:1";
		}

		msg += "}";
		MLog.i("WIFIJSON-->"+msg);

		this.sendMsg("ccm_net_get", msg, h);
	}

	public void net_set(mcld_ctx_net_set ctx) {
		final mcld_ret_net_set ret_net_set = new mcld_ret_net_set();
		final Message retMessage = ctx.handler.obtainMessage();
		android.os.Handler h = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				
				if (ctx.isCancelled)
					return;

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_net_set.result = errAdjust(rsm);

				if (ret_net_set.result == null) {
					JSONObject r = (JSONObject) rsm.obj;
					if (r != null) {
						ret_net_set.reboot_needed = r.optInt("reboot_needed");
					}
				}

				retMessage.obj = ret_net_set;
				retMessage.sendToTarget();

			};
		};

		mcld_cls_network n = ctx.networks[0];

		String msg = "";

		if (n.enable == 0) {
			msg = "{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "}, info:{ifs:{token:'" + n.token
					+ "', enabled:0}}}";
		} else {
			mcld_cls_dns dns = ctx.dns;
			mcld_cls_ip ip = n.ip_obj;
			
			msg = "{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "}, info:{ifs:{token:'" + n.token + "', enabled:1";
			
			
			if ("dhcp".equals(ip.mode)) {
					msg += ",ipv4:{conf:{mode:dhcp, enabled:1}}";
				} else if ("static".equals(ip.mode)) {
					msg += ",ipv4:{conf:{mode:static, enabled:1, static_ip:{addr:'" + ip.ip + "', gw:'" + ip.gateway + "', mask:'" + ip.mask + "'}}}";
				}
			
			if (n.token.equals("ra0"))
			{
				if (n.use_wifi_mode.equals("wificlient")) {
					msg += ",phy:{conf:{ mode:'wificlient', mtu:1500}},wifi_client:{conf:{enabled:1, ssid:'" + n.use_wifi_ssid + "',key:'" + n.use_wifi_passwd + "'}}}";
				} else {
					msg += ",phy:{conf:{ mode:'adhoc', mtu:1500}}, dhcp_srv:{conf:{enabled:1, ip_start:'" + n.dhcp_srv_obj.start_ip + "', ip_end:\"" + n.dhcp_srv_obj.end_ip + "\" ,gw: \"" + n.dhcp_srv_obj.gateway + "\" }}}";
				}
			}
			else
				msg += "}";
			msg += ",dns:{conf:{enabled:1, mode:'" + dns.mode + "', static_dns:['" + dns.dns + "', '" + dns.secondary_dns + "']}}}}";
		}
		
		// the request may carry the Wi-Fi key, so only the message type is logged
		MLog.e("ccm_net_set");

		this.sendMsg("ccm_net_set", msg, h);
	}

	public void alarm_mask_get(mcld_ctx_alarm_mask_get ctx) {
		final mcld_ret_alarm_mask_get ret_alarm_mask_get = new mcld_ret_alarm_mask_get();
		final Message retMessage = ctx.handler.obtainMessage();

		android.os.Handler h = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_alarm_mask_get.views=new HashMap<Integer, int[]>();
				ret_alarm_mask_get.result = errAdjust(rsm);
				JSONObject r = (JSONObject) rsm.obj;

				if (ret_alarm_mask_get.result == null && rsm.obj != null) {
					
					JSONObject conf = r.optJSONObject("conf");
					ret_alarm_mask_get.enable = conf.optInt("enable");
					ret_alarm_mask_get.matrix_height = conf.optInt("matrix_height");
					ret_alarm_mask_get.matrix_width = conf.optInt("matrix_width");
					
					JSONArray pos = conf.optJSONArray("pos");
					if (pos != null) {
						for (int i = 0; i < pos.length(); i++) {
							JSONObject unitPoint = pos.optJSONObject(i);
							int index = unitPoint.optInt("index");
							JSONArray bits = unitPoint.optJSONArray("bitmap");
						    int[] p=new int[ret_alarm_mask_get.matrix_width];
						    for(int j=0;j<ret_alarm_mask_get.matrix_width;j++){
						    	p[j]=bits.optInt(j);
						    }
							
							ret_alarm_mask_get.views.put(index, p);
						}
					}
				}

				retMessage.obj = ret_alarm_mask_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_motion_mask_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx.sn + "'}}", h);
	}

	public void alarm_mask_set(mcld_ctx_alarm_mask_set ctx) {
		final mcld_ret_alarm_mask_set ret_alarm_mask_set = new mcld_ret_alarm_mask_set();
		final Message retMessage = ctx.handler.obtainMessage();
		android.os.Handler h = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_alarm_mask_set.result = errAdjust(rsm);
				
				retMessage.obj = ret_alarm_mask_set;
				retMessage.sendToTarget();
			}
		};

		if(ctx.enable==0){
			String msg="{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "}, conf:{enable:0}}";
			this.sendMsg("ccm_motion_mask_set", msg, h);
		}else{
			if(ctx.matrix_height==0){
				ctx.matrix_height=9;
			}if(ctx.matrix_width==0){
				ctx.matrix_width=16;
			}
			String msg = "{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "}, conf:{matrix_width:" + ctx.matrix_width+",matrix_height:" + ctx.matrix_height+",enable:1," + "pos:[";
			Iterator it=ctx.views.keySet().iterator();
			while(it.hasNext()){
				Integer obj=(Integer)it.next();
				msg+="{index:"+obj+",bitmap:[";
				for(int i=0;i<ctx.matrix_width;i++){
					if(i<ctx.matrix_width-1){
						//右边
						msg+=ctx.views.get(obj)[i]+",";
					}else{
						//末尾
						msg+=ctx.views.get(obj)[i]+"]},";
					}
				}
			
			}
			if(ctx.views.size()>0){
				//有图，需要处理字符删除
				msg=msg.substring(0, msg.length()-1);
			}
			msg+=  "]}}";
			MLog.e(msg.toString());
			this.sendMsg("ccm_motion_mask_set", msg, h);
		}
		
	}
	
	public void alarm_curise_get(mcld_ctx_curise_get ctx){
		final mcld_ret_curise_get ret_curise_get = new mcld_ret_curise_get();
		final Message retMessage = ctx.handler.obtainMessage();
		android.os.Handler h = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_curise_get.result = errAdjust(rsm);
				JSONObject r = (JSONObject) rsm.obj;

				if (ret_curise_get.result == null && rsm.obj != null) {
					
					JSONObject curise_info = r.optJSONObject("curise_info");
					JSONArray points=curise_info.optJSONArray("points");
					
					
					ret_curise_get.enable = curise_info.optInt("enable");
					
					
					if (points != null) {
						ret_curise_get.cls_curise_points=new mcld_cls_curise_point[points.length()];
						for (int i = 0; i < points.length(); i++) {
							ret_curise_get.cls_curise_points[i]=new mcld_cls_curise_point();
							JSONObject unitPoint = points.optJSONObject(i);
							ret_curise_get.cls_curise_points[i].enable = unitPoint.optInt("enable");
							ret_curise_get.cls_curise_points[i].index = unitPoint.optInt("index");
							ret_curise_get.cls_curise_points[i].x = unitPoint.optInt("x");
							ret_curise_get.cls_curise_points[i].y = unitPoint.optInt("y");
						}
					}
				}

				retMessage.obj = ret_curise_get;
				retMessage.sendToTarget();
			}
		};

		this.sendMsg("ccm_curise_get", "{sess:{nid:'" + this.getNidBaseSid() + "', sn:'" + ctx.sn + "'}}", h);
	
	}
	
	public void alarm_curise_set(mcld_ctx_curise_set ctx){
		final mcld_ret_curise_set ret_curise_set = new mcld_ret_curise_set();
		final Message retMessage = ctx.handler.obtainMessage();
		android.os.Handler h = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				mcld_ret_send_msg rsm = (mcld_ret_send_msg) msg.obj;

				ret_curise_set.result = errAdjust(rsm);
				
				retMessage.obj = ret_curise_set;
				retMessage.sendToTarget();
			}
		};
		String msg = "{sess:{nid:" + this.getNidBaseSid() + ", sn:" + ctx.sn + "},type:"+ctx.type+",index:"+ctx.index+"}";
		this.sendMsg("ccm_curise_set", msg, h);
	}

}
