package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_dewatch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_devs;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ret_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_record;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class mcld_agent {

	public Application mApp = null;
	public mcld_devs mDevs = null;

	private static Handler handleRecordAck = null;
	private static Runnable recordRunnable = null;
	private String mSn;

	public void ptz_ctrl(final mcld_ctx_ptz_ctrl ctx) {
		final mcld_ret_ptz_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ctrl();
		final Message retMessage = ctx.handler.obtainMessage();

		// No cancel check, so the caller is always notified.
		Handler handlePtzCtrlAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_ptz_ctrl.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_ptz_ctrl;
				retMessage.sendToTarget();
			}
		};

		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + escapeValue(ctx.sn)
				+ "'}, trans:{pan_tilt:{x:" + ctx.x + ", y:" + ctx.y
				+ "}}, speed:{pan_tilt:{x:48, y:16}}}";

		sendMsg("ccm_ptz_ctl", msgJson, handlePtzCtrlAck);
	}

	public void exdev_add(final mcld_ctx_exdev_add ctx) {
		final mcld_ret_exdev_add ret_exdev_add = new mcld_ret_exdev_add();
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_exdev_add;

		Handler handleAddExDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_exdev_add.result = errAdjust(ret_send_msg);
					MLog.e("exdev", "ret.result：" + ret_exdev_add.result);
					retMessage.obj = ret_exdev_add;
					retMessage.sendToTarget();
				}
			}
		};

		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + escapeValue(ctx.sn)
				+ "'}, id:'" + escapeValue(ctx.id) + "',model:" + ctx.model + ",timeout:"
				+ ctx.timeout + ",interval:" + ctx.interval + "}";
		sendMsg("ccm_exdev_add", msgJson, handleAddExDevAck);

		// The log masks the nid but prints the other fields unescaped.
		MLog.e("exdev", "add :" + "{sess:{nid:'***', sn:'"
				+ ctx.sn + "'}, id:'" + ctx.id + "‘,model:" + ctx.model
				+ ", timeout:" + ctx.timeout + ",interval:" + ctx.interval + "}");
	}

	public void dev_add(final mcld_ctx_dev_add ctx) {
		final mcld_ret_dev_add ret_dev_add = new mcld_ret_dev_add();
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_dev_add;

		Handler handleAddDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_add.result = errAdjust(ret_send_msg);
					

					// A null result means success. The shared-preference counters record each add
					// success or failure.
					if (ret_dev_add.result == null) {
						SharedPrefsUtils.setParamAddOne(mApp,
								"dev_add_succ_time");
						mcld_dev dev = new mcld_dev();
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							JSONObject info = jsonObject.optJSONObject("info");

							dev.sn = info.optString("sn");
							dev.model = info.optString("model");
							dev.name = info.optString("nick");
							dev.mfc = info.optString("mfc");
							dev.ver = info.optString("img_ver");
							dev.status = info.optString("stat");
							dev.type = info.optString("type");
							dev.ip = info.optString("addr");

							if (info.has("p")) {
								JSONArray param = info.optJSONArray("p");
								Map<String, String> pMap = new HashMap<String, String>();
								for (int i = 0; i < param.length(); i++) {
									JSONObject kv = param.optJSONObject(i);
									pMap.put(kv.optString("n"),
											kv.optString("v"));
								}

								// Each "p" entry is an n/v pair. A repeated name keeps its last
								// value.
								dev.sd_status = pMap.get("s.sdcard");
								// Absent s.maxid or s.minid become -1. A present but non-numeric
								// value makes parseInt throw inside the handler.
								dev.msg_id_max = pMap.containsKey("s.maxid") ? Integer
										.parseInt(pMap.get("s.maxid")) : -1;
								dev.msg_id_min = pMap.containsKey("s.minid") ? Integer
										.parseInt(pMap.get("s.minid")) : -1;
								dev.wifi_status = pMap.get("s.wifs");
								dev.eth_status = pMap.get("s.eifs");
								// wifi_quality keeps its default when s.wifq is absent.
								if (pMap.get("s.wifq") != null)
									dev.wifi_quality = Integer.parseInt(pMap
											.get("s.wifq"));
							}
							
							// The device is added to mDevs only when the success reply carries a
							// JSON body.
							mDevs.add(dev);
						}
					} else {
						SharedPrefsUtils.setParamAddOne(mApp,
								"dev_add_fail_time");
					}

					retMessage.obj = ret_dev_add;
					retMessage.sendToTarget();
				}
			}
		};

		// Unlike the exdev requests, sn here sits outside sess.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "'}, sn:'"
				+ escapeValue(ctx.sn) + "',pwd:'" + escapeValue(passwd_encrypt(ctx.passwd)) + "'}";
		sendMsg("ccm_dev_add", msgJson, handleAddDevAck);
	}

	public void exdev_set(final mcld_ctx_exdev_set ctx) {
		final mcld_ret_exdev_set ret_dev_set = new mcld_ret_exdev_set();
		final Message retMessage = ctx.handler.obtainMessage();
		final String id = ctx.id;

		Handler handleDelDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_set.result = errAdjust(ret_send_msg);
					if (ret_dev_set.result == null) {

					}
					retMessage.obj = ret_dev_set;
					retMessage.sendToTarget();
				}
			}
		};

		// rtime is sent only for recording sets. The log below always prints recordtime.
		if (ctx.isrecord) {
			String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"
					+ escapeValue(ctx.sn) + "'},id:'" + escapeValue(ctx.id) + "',nick:'" + escapeValue(ctx.name)
					+ "',rtime:" + ctx.recordtime + "}";
			sendMsg("ccm_exdev_set", msgJson, handleDelDevAck);
		} else {
			String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"
					+ escapeValue(ctx.sn) + "'},id:'" + escapeValue(ctx.id) + "',nick:'" + escapeValue(ctx.name)
					+ "'}";

			sendMsg("ccm_exdev_set", msgJson, handleDelDevAck);
		}
		MLog.e("exdev_set", "{sess:{nid:'***',sn:'"
				+ ctx.sn + "'},id:'" + ctx.id + "',nick:'" + ctx.name
				+ "',rtime:" + ctx.recordtime + "}");
	}

	public void exdev_del(final mcld_ctx_exdev_del ctx) {
		final mcld_ret_exdev_del ret_dev_del = new mcld_ret_exdev_del();
		final Message retMessage = ctx.handler.obtainMessage();
		final String id = ctx.id;

		Handler handleDelDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_del.result = errAdjust(ret_send_msg);
					if (ret_dev_del.result == null) {

					}
					retMessage.obj = ret_dev_del;
					retMessage.sendToTarget();
				}
			}
		};

		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + escapeValue(ctx.sn)
				+ "'}, id:'" + escapeValue(ctx.id) + "'}";
		sendMsg("ccm_exdev_del", msgJson, handleDelDevAck);
	}

	public void dev_del(final mcld_ctx_dev_del ctx) {
		final mcld_ret_dev_del ret_dev_del = new mcld_ret_dev_del();
		final Message retMessage = ctx.handler.obtainMessage();
		final String sn = ctx.sn;

		Handler handleDelDevAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_del.result = errAdjust(ret_send_msg);
					if (ret_dev_del.result == null) {
					}
					retMessage.obj = ret_dev_del;
					retMessage.sendToTarget();
				}
			}
		};

		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "'}, sn:'" + escapeValue(sn)
				+ "'}";
		sendMsg("ccm_dev_del", msgJson, handleDelDevAck);
	}

	public void msgs_get(final mcld_ctx_msgs_get ctx) {
		final mcld_ret_msgs_get ret_msgs_get = new mcld_ret_msgs_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMsgsGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_msgs_get.result = errAdjust(ret_send_msg);
					if (ret_msgs_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							// optInt yields 0 for missing counters.
							ret_msgs_get.max_id = jsonObject.optInt("max_id");
							ret_msgs_get.min_id = jsonObject.optInt("min_id");
							ret_msgs_get.total = jsonObject.optInt("total");
							ret_msgs_get.bound = jsonObject.optInt("bound");

							// When total is 0, msgs is left unset rather than given an empty
							// array.
							if (ret_msgs_get.total > 0) {
								JSONArray msgsArray = jsonObject
										.optJSONArray("messages");
								if (msgsArray != null) {
									ret_msgs_get.msgs = new mcld_msg[msgsArray
											.length()];
									for (int i = 0; i < msgsArray.length(); i++) {
										mcld_msg msgItem = new mcld_msg();
										JSONObject msgObject = msgsArray
												.optJSONObject(i);
										msgItem.code = msgObject
												.optString("code");
										msgItem.msg_id = msgObject
												.optInt("msg_id");
										msgItem.date = msgObject.optInt("date");
										msgItem.type = msgObject
												.optString("type");
										msgItem.sn = msgObject.optString("sn");
										msgItem.user = msgObject
												.optString("user");
										if (msgObject.has("p")) {
											JSONArray param = msgObject
													.optJSONArray("p");
											HashMap<String, String> pMap = new HashMap<String, String>();
											for (int j = 0; j < param.length(); j++) {
												JSONObject nv = param
														.optJSONObject(j);
												pMap.put(nv.optString("n"),
														nv.optString("v"));
											}
											msgItem.fields = pMap;
										}
										ret_msgs_get.msgs[i] = msgItem;
									}
								}
							}
						}
					}

					retMessage.obj = ret_msgs_get;
					retMessage.sendToTarget();

				}
			}
		};

		StringBuilder msgJson = new StringBuilder();
		msgJson.append("{sess:{nid:'" + getNidBaseSid() + "', sn:'" + escapeValue(ctx.sn)
				+ "'}, flag:0, start:" + ctx.start + ", counts:" + ctx.counts);
		// filter is omitted from the request entirely when null.
		if (ctx.filter != null)
			msgJson.append(", filter:'" + escapeValue(ctx.filter) + "'");
		msgJson.append("}");

		sendMsg("ccm_msg_get", msgJson.toString(), handleMsgsGetAck);
	}

	/**
	 * Reads the current schedule with record_get first, so the record task can be resent with the
	 * same sch block. A "stop" keep_time sends it once with keep:-1. Any other value starts the
	 * repeating runnable.
	 */
	public void record(final mcld_ctx_record ctx) {
		final mcld_ret_record ret_record = new mcld_ret_record();
		final Message retMessage = ctx.handler.obtainMessage();
		final StringBuilder schJson = new StringBuilder();
		mSn = ctx.sn;

		handleRecordAck = new Handler() {
			public void handleMessage(Message msg) {
				// A fresh Message is obtained for each ack because the repeating task delivers
				// many replies. A Message cannot be sent twice.
				Message retMsg = ctx.handler.obtainMessage();
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_record.result = errAdjust(ret_send_msg);
				// An error ack cancels the pending repost. Successful acks keep the loop going and
				// are still reported to the caller.
				if (ret_record.result != null) {
					handleRecordAck.removeCallbacks(recordRunnable);
				}
				retMsg.obj = ret_record;
				retMsg.sendToTarget();
			};
		};

		// The runnable is static and built only on the first call. It keeps that first call's
		// schJson builder but reads mSn, which every call overwrites. It also reads the static
		// handleRecordAck, which every call replaces.
		if (recordRunnable == null) {
			recordRunnable = new Runnable() {
				public void run() {

					String msgJson = "{sess:{nid:'" + getNidBaseSid()
							+ "', sn:'" + escapeValue(mSn) + "'}, task:{sch:"
							+ schJson.toString() + ",keep:60000}}";
					sendMsg("ccm_record_task_set", msgJson, handleRecordAck);
					MLog.e("sn:" + mSn);
					// Reposts itself every 45 s while each request asks for keep:60000. The loop
					// ends only when an error ack or a "stop" call removes the pending callback.
					handleRecordAck.postDelayed(recordRunnable, 45 * 1000);
				}
			};
		}

		Handler handleRecordGetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					// This handler receives record_get's own result type, not an
					// mcld_ret_send_msg.
					mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
					if (ret_record_get.result == null) {
						schJson.append("{enable:'" + ret_record_get.enable
								+ "',full_time:'" + ret_record_get.full_time
								+ "'");
						if (ret_record_get.times != null) {
							schJson.append(",times:[");
							for (int i = 0; i < ret_record_get.times.length; i++) {
								mcld_cls_wtime cls_wtime = ret_record_get.times[i];
								schJson.append("{wday:'" + cls_wtime.wday
										+ "',start:'" + cls_wtime.start_time
										+ "',end:'" + cls_wtime.end_time
										+ "'},");
							}
							// Drops the comma left after the last times entry.
							schJson.deleteCharAt(schJson.length() - 1);
							schJson.append("]");
						}
						schJson.append("}");
						if (ctx.keep_time.equals("stop")) {
							// Cancels any running renewal before sending keep:-1, so no later
							// repost follows the stop.
							handleRecordAck.removeCallbacks(recordRunnable);
							String msgJson = "{sess:{nid:'" + getNidBaseSid()
									+ "', sn:'"
									+ escapeValue(((mcld_ctx_record) ctx).sn)
									+ "'}, task:{sch:" + schJson.toString()
									+ ",keep:-1" + "}}";

							sendMsg("ccm_record_task_set", msgJson,
									handleRecordAck);
						} else {
							handleRecordAck.post(recordRunnable);
						}
					} else {
						ret_record.result = ret_record_get.result;
						retMessage.obj = ret_record;
						retMessage.sendToTarget();
					}
				}
			};
		};

		mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();
		ctx_record_get.sn = ctx.sn;
		ctx_record_get.handler = handleRecordGetAck;
		record_get(ctx_record_get);

	}

	/**
	 * Long-polls the message queue with the qid kept in shared preferences and a 300000 timeout.
	 * Every reply is passed on, whether or not the context was cancelled.
	 */
	public void msg_watch(final mcld_ctx_msg_watch ctx) {
		final mcld_ret_msg_watch ret_msg_watch = new mcld_ret_msg_watch();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMsgWatchAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_msg_watch.result = errAdjust(ret_send_msg);
				if (ret_msg_watch.result == null || ret_send_msg != null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					MLog.e("exdev", "jsonobject is:" + jsonObject);
					if (jsonObject != null && jsonObject.has("items")) {
						JSONArray msgsArray = jsonObject.optJSONArray("items");
						mcld_msg msgItem = null;
						ret_msg_watch.msgs = new mcld_msg[msgsArray.length()];
						for (int i = 0; i < msgsArray.length(); i++) {
							msgItem = new mcld_msg();
							JSONObject msgObject = msgsArray.optJSONObject(i);
							msgItem.code = msgObject.optString("code");
							msgItem.msg_id = msgObject.optInt("msg_id");
							msgItem.date = msgObject.optInt("date");
							msgItem.type = msgObject.optString("type");
							msgItem.sn = msgObject.optString("sn");
							msgItem.user = msgObject.optString("user");
							if (msgObject.has("p")) {
								JSONArray param = msgObject.optJSONArray("p");
								HashMap<String, String> pMap = new HashMap<String, String>();
								for (int j = 0; j < param.length(); j++) {
									JSONObject nv = param.optJSONObject(j);
									pMap.put(nv.optString("n"),
											nv.optString("v"));
								}
								msgItem.fields = pMap;
							}
							ret_msg_watch.msgs[i] = msgItem;
						}
						// an empty item list leaves no message to take the sn from
						if (msgItem != null) {
							// The result's sn is taken from the last item in the list.
							ret_msg_watch.sn = msgItem.sn;
						}
					}
				}

				retMessage.obj = ret_msg_watch;
				retMessage.sendToTarget();
			}
		};

		String mQid = (String) SharedPrefsUtils.getParam(mApp, "qid");
		String msgJson = "{qid:'" + mQid + "', timeout:300000}";

		sendMsg("mmq_pick", msgJson, handleMsgWatchAck);
	}

	public void msg_dewatch(final mcld_ctx_msg_dewatch ctx) {
	}

	/**
	 * Two chained requests fill one result object. ccm_misc_get is sent only after ccm_img_get
	 * succeeds, and the caller gets a single message. If the image request fails, the caller hears
	 * at once.
	 */
	public void cam_get(final mcld_ctx_cam_get ctx) {
		final mcld_ret_cam_get ret_cam_get = new mcld_ret_cam_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMiscGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_cam_get.result = errAdjust(ret_send_msg);
					if (ret_cam_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							ret_cam_get.flip = jsonObject.optJSONObject("info")
									.optInt("flip");
							ret_cam_get.flicker_freq = jsonObject
									.optJSONObject("info").optInt("power_freq");
						}
					}

					retMessage.obj = ret_cam_get;
					retMessage.sendToTarget();
				}
			}
		};

		Handler handleImgGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					// This result is overwritten by the misc reply's result when the chain
					// continues.
					ret_cam_get.result = errAdjust(ret_send_msg);
					if (ret_cam_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							JSONObject confObj = jsonObject
									.optJSONObject("conf");
							ret_cam_get.brightness = confObj
									.optInt("brightness");
							ret_cam_get.contrast = confObj.optInt("contrast");
							ret_cam_get.sharpness = confObj.optInt("sharpness");
							ret_cam_get.day_night = confObj.optString("mode");
							ret_cam_get.color_saturation = confObj
									.optInt("color_saturation");
						}

						sendMsg("ccm_misc_get",
								"{sess:{nid:'" + getNidBaseSid() + "',sn:'"
										+ escapeValue(ctx.sn) + "'}}", handleMiscGetAck);
					} else {
						retMessage.obj = ret_cam_get;
						retMessage.sendToTarget();
					}
				}
			}
		};

		sendMsg("ccm_img_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'"
				+ escapeValue(ctx.sn) + "'},token:'vs0'}", handleImgGetAck);
	}

	/**
	 * Backslashes must be doubled before quotes are escaped. In the other order the backslash
	 * added for a quote would be doubled too, and the quote would end the single-quoted value. A
	 * null value returns null, which string concatenation writes into the request as the text
	 * null.
	 */
	private static String escapeValue(Object value) {
		if (value == null) {
			return null;
		}
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
}
