package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx_appliaction_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_restore;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_tip_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_video_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_application_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_restore;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_tip_get;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Request methods for recording, upgrades, time zones, restore, reboot, snapshots and audio.
 * Each one sends a message and handles the reply in an anonymous Handler.
 */
public class mcld_agent {
	/**
	 * time_zone_get uses this for string lookups and snapshot_get uses it for its counters. It
	 * stays null until assigned from outside.
	 */
	public Application mApp = null;

	public void record_get(final mcld_ctx_record_get ctx) {
		final mcld_ret_record_get ret_record_get = new mcld_ret_record_get();
		// The reply message comes from the caller's handler before the request goes out. Every
		// path sends it once, except the cancelled path, which never sends it.
		final Message retMessage = ctx.handler.obtainMessage();

		// Handler() with no arguments binds to the calling thread's Looper, so every request
		// method here must be called on a thread that has one. The reply is handled on that same
		// thread.
		Handler handleRecordGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A cancelled context gets no reply at all. The caller's handler is simply never
				// notified.
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				// The reply body is read only when errAdjust gives a null result. Any other result
				// is passed back with the data fields left as they were.
				ret_record_get.result = errAdjust(ret_send_msg);
				if (ret_record_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONObject jsonObjectTask = jsonObject.optJSONObject("task");
						JSONObject jsonObjectSch = jsonObjectTask.optJSONObject("sch");
						if (jsonObjectSch != null) {
							if (jsonObjectSch.has("times")) {
								JSONArray jsonArray = jsonObjectSch.optJSONArray("times");
								// The array is sized to the reply's times list. If "times" is
								// absent, ret_record_get.times is not touched. A missing wday,
								// start or end reads as 0.
								ret_record_get.times = new mcld_cls_wtime[jsonArray.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									mcld_cls_wtime cls_wtime = new mcld_cls_wtime();
									JSONObject jo = jsonArray.optJSONObject(i);
									cls_wtime.wday = jo.optInt("wday");
									cls_wtime.start_time = jo.optInt("start");
									cls_wtime.end_time = jo.optInt("end");
									ret_record_get.times[i] = cls_wtime;
								}
							}
							// enable and full_time are read whether or not "times" is present, and
							// a missing key gives 0.
							ret_record_get.enable = jsonObjectSch.optInt("enable");
							ret_record_get.full_time = jsonObjectSch.optInt("full_time");
						}
						// sd_ready sits at the top level of the reply, not inside task.sch.
						ret_record_get.sd_ready = jsonObject.optInt("sd_ready");
					}
				}
				retMessage.obj = ret_record_get;
				retMessage.sendToTarget();
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}";
		sendMsg("ccm_record_task_get", msgJson, handleRecordGetAck);
	}

	public void record_set(final mcld_ctx_record_set ctx) {
		final mcld_ret_record_set ret_record_set = new mcld_ret_record_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleRecordSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_record_set.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_record_set;
				retMessage.sendToTarget();
			}
		};
		StringBuilder sb = new StringBuilder();
		if (ctx.times != null && ctx.times.length > 0) {
			// This fragment starts with a comma because it is spliced in right after full_time.
			// Null or empty times leaves the key out entirely. For example, two entries give
			// ",times:[{wday:1, start:0, end:60},{wday:2, start:0, end:60}]".
			sb.append(",times:[");
			for (int i = 0; i < ctx.times.length; i++) {
				mcld_cls_wtime cls_wtime = ctx.times[i];
				sb.append("{wday:").append(cls_wtime.wday).append(", start:").append(cls_wtime.start_time).append(", end:").append(cls_wtime.end_time).append("},");
			}
			// drop the trailing comma
			sb.deleteCharAt(sb.length() - 1);
			sb.append("]");
		}
		// Keys are unquoted and strings are single-quoted, the same form every request in this
		// class uses.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, task:{sch:{enable:" + ctx.enable + ", full_time:" + ctx.full_time + sb.toString() + "}}}";
		sendMsg("ccm_record_task_set", msgJson, handleRecordSetAck);
	}

	public void upgrade_set(final mcld_ctx_upgrade_set ctx) {
		final mcld_ret_upgrade_set ret_upgrade_set = new mcld_ret_upgrade_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleUpgradeSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_upgrade_set.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_upgrade_set;
				retMessage.sendToTarget();
			}
		};
		// The upgrade source is always 'download'; ctx adds only sn.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, img_src:'download'}";
		sendMsg("ccm_upgrade", msgJson, handleUpgradeSetAck);
	}

	public void upgrade_get(final mcld_ctx_upgrade_get ctx) {
		final mcld_ret_upgrade_get ret_upgrade_get = new mcld_ret_upgrade_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleUpgradeGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_upgrade_get.result = errAdjust(ret_send_msg);
				if (ret_upgrade_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONObject jsonObjectTask = jsonObject.optJSONObject("task");
						// The top-level "stat" is only a fallback. When a "task" object exists,
						// its "stat" replaces it. If neither has one, optString leaves an empty
						// string.
						ret_upgrade_get.status = jsonObject.optString("stat");
						if (jsonObjectTask != null) {
							ret_upgrade_get.status = jsonObjectTask.optString("stat");
						}
						ret_upgrade_get.progress = jsonObject.optInt("progress");
						ret_upgrade_get.ver_current = jsonObject.optString("_cur_ver");
						ret_upgrade_get.ver_valid = jsonObject.optString("_valid_ver");
						ret_upgrade_get.prj_ext = jsonObject.optString("prj_ext");
						ret_upgrade_get.hw_ext = jsonObject.optString("hw_ext");
						ret_upgrade_get.ver_extends = jsonObject.optString("remark");
						ret_upgrade_get.chang_history = jsonObject.optString("changes");
					}
				}
				retMessage.obj = ret_upgrade_get;
				retMessage.sendToTarget();
			}
		};
		// check is sent as a quoted string.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'},check:'" + ctx.check + "'}";
		sendMsg("ccm_upgrade_get", msgJson, handleUpgradeGetAck);
	}

	public void upgrade_tip_get(final mcld_ctx_upgrade_tip_get ctx) {
		final mcld_ret_upgrade_tip_get ret_upgrade_tip_get = new mcld_ret_upgrade_tip_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handlerUpgradeTipGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_upgrade_tip_get.result = errAdjust(ret_send_msg);
				if (ret_upgrade_tip_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						ret_upgrade_tip_get.desc = jsonObject.optString("desc");
					}
				}
				retMessage.obj = ret_upgrade_tip_get;
				retMessage.sendToTarget();
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},ver_type:'" + ctx.ver_type + "',ver_from:'" + ctx.ver_from + "',ver_to:'" + ctx.ver_to + "',lang:'" + ctx.lang + "'}";
		sendMsg("ccvs_get_desc_req", msgJson, handlerUpgradeTipGetAck);
	}

	public void application_upgrade_get(final mcld_ctx_appliaction_upgrade_get ctx) {
		final mcld_ret_application_upgrade_get ret_application_upgrade_get = new mcld_ret_application_upgrade_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handlerApplicationUpgradeGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_application_upgrade_get.result = errAdjust(ret_send_msg);
				if (ret_application_upgrade_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						ret_application_upgrade_get.desc = jsonObject.optString("desc");
						ret_application_upgrade_get.url = jsonObject.optString("url");
					}
				}
				retMessage.obj = ret_application_upgrade_get;
				retMessage.sendToTarget();
			}
		};
		// This differs from upgrade_tip_get: ver_to is not sent, and the reply is read for desc
		// and url only.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},ver_type:'" + ctx.ver_type + "',ver_from:'" + ctx.ver_from + "',lang:'" + ctx.lang + "'}";
		sendMsg("ccvs_get_version_req", msgJson, handlerApplicationUpgradeGetAck);
		MLog.e("ApplicationVersion", msgJson);
	}

	public void time_zone_get(final mcld_ctx_time_zone_get ctx) {
		final mcld_ret_time_zone_get ret_time_zone_get = new mcld_ret_time_zone_get();

		final Message retMessage = ctx.handler.obtainMessage();
		Handler handlerTimeZoneGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_time_zone_get.result = errAdjust(ret_send_msg);
				if (ret_time_zone_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONObject address = jsonObject.optJSONObject("address");
						JSONArray zones = address.optJSONArray("zones");
						if (zones != null) {
							ret_time_zone_get.cityArray = new String[zones.length()];
							ret_time_zone_get.utcArray = new String[zones.length()];
							ret_time_zone_get.zoneArray = new String[zones.length()];
							for (int i = 0; i < zones.length(); i++) {
								JSONObject zoneObject = zones.optJSONObject(i);
								String utc = zoneObject.optString("utc");
								// An empty utc leaves utcArray[i] null. All three arrays keep one
								// slot per zone, so their indexes stay aligned.
								if (!"".equals(utc)) {
									ret_time_zone_get.utcArray[i] = utc;
								}
								String city = zoneObject.optString("city");
								if (!"".equals(city)) {
									// cityArray keeps the city name as received. The filtered form
									// is used only to build the resource name.
									ret_time_zone_get.cityArray[i] = city;
									city = AgentUtils.StringFilter(city);
									// localized city name looked up by resource name
									city = "\n" + MResource.getStringValueByName(mApp, "mcs_timezone_" + city);
								}
								// Each zoneArray entry is utc, then a newline and the localized
								// name. For utc "+08:00" and city "Foo", the entry is "+08:00\n"
								// plus the string named mcs_timezone_ followed by the filtered
								// "Foo". An empty city gives just the utc. An empty utc makes the
								// entry start with the newline.
								city = utc + city;
								ret_time_zone_get.zoneArray[i] = city;
							}
						}
					}
				}
				retMessage.obj = ret_time_zone_get;
				retMessage.sendToTarget();
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}";
		sendMsg("ccm_zone_get", msgJson, handlerTimeZoneGetAck);
		MLog.e("Zone getRequest", msgJson);
	}

	public void restore(final mcld_ctx_restore ctx) {
		final mcld_ret_restore ret_restore = new mcld_ret_restore();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleRestoreAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_restore.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_restore;
				retMessage.sendToTarget();
			}
		};
		// keep_extends_cofig goes in unquoted, as the raw value of backup.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, backup:" + ctx.keep_extends_cofig + "}";
		sendMsg("ccm_restore", msgJson, handleRestoreAck);
	}

	public void reboot(final mcld_ctx_reboot ctx) {
		final mcld_ret_reboot ret_reboot = new mcld_ret_reboot();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleRebootAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_reboot.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_reboot;
				retMessage.sendToTarget();
			}
		};
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}";
		sendMsg("ccm_reboot", msgJson, handleRebootAck);
	}

	public void snapshot_get(final mcld_ctx_snapshot_get ctx) {
		final mcld_ret_snapshot_get ret_snapshot_get = new mcld_ret_snapshot_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleSnapshotGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_snapshot_get.result = errAdjust(ret_send_msg);
				if (ret_snapshot_get.result == null) {
					// The success counter goes up for any null result, even when the body is null.
					// Every non-null result bumps the fail counter. Cancelled replies change
					// neither.
					SharedPrefsUtils.setParamAddOne(mApp, "snaps_succ_time");
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						ret_snapshot_get.token = jsonObject.optString("token");
						JSONObject jsonObjectUri = jsonObject.optJSONObject("uri");
						ret_snapshot_get.url = jsonObjectUri.optString("url");
					}
				} else {
					SharedPrefsUtils.setParamAddOne(mApp, "snaps_fail_time");
				}
				retMessage.obj = ret_snapshot_get;
				retMessage.sendToTarget();
			}
		};
		// The caller's token passes through AgentUtils.getToken before it is quoted into the
		// request.
		String token = AgentUtils.getToken(ctx.token);
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, token:'" + token + "'}";
		sendMsg("ccm_snapshot", msgJson, handleSnapshotGetAck);
	}

	public void audio_get(final mcld_ctx_audio_get ctx) {
		final mcld_ret_audio_get ret_audio_get = new mcld_ret_audio_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMicGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_get.result = errAdjust(ret_send_msg);
				if (ret_audio_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONArray jsonArrayConf = jsonObject.optJSONArray("conf");
						// The mic reply carries "conf" as an array and only its first element is
						// read. The speaker reply carries a single object.
						JSONObject jsonObjectConf = jsonArrayConf.optJSONObject(0);
						ret_audio_get.mic_level = jsonObjectConf.optInt("level");
					}
				}
				retMessage.obj = ret_audio_get;
				retMessage.sendToTarget();
			}
		};

		// speaker level first, then the mic level in a second request
		Handler handleSpeakerGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				// The speaker and mic handlers share one result field, so after a successful
				// speaker step the caller sees the mic request's result.
				ret_audio_get.result = errAdjust(ret_send_msg);
				if (ret_audio_get.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONObject jsonObjectConf = jsonObject.optJSONObject("conf");
						ret_audio_get.speaker_level = jsonObjectConf.optInt("level");

						// The mic level is requested only after a successful speaker reply with a
						// body. Otherwise the reply goes out at once, with mic_level unset.
						String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}";
						sendMsg("ccm_mic_get", msgJson, handleMicGetAck);
					} else {
						retMessage.obj = ret_audio_get;
						retMessage.sendToTarget();
					}
				} else {
					retMessage.obj = ret_audio_get;
					retMessage.sendToTarget();
				}
			}
		};
		// Speaker requests here always address token 'ao0'; audio_set uses the same token.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, token:'ao0'}";
		sendMsg("ccm_speaker_get", msgJson, handleSpeakerGetAck);
	}

	public void audio_set(final mcld_ctx_audio_set ctx) {
		final mcld_ret_audio_set ret_audio_set = new mcld_ret_audio_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleMicSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_set.result = errAdjust(ret_send_msg);
				retMessage.obj = ret_audio_set;
				retMessage.sendToTarget();
			}
		};

		// reads the current mic config and sends it back with the new level
		Handler handleMicGetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_set.result = errAdjust(ret_send_msg);
				if (ret_audio_set.result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if (jsonObject != null) {
						JSONArray jsonArrayConf = jsonObject.optJSONArray("conf");
						JSONObject jsonObjectConf = jsonArrayConf.optJSONObject(0);
						JSONObject jsonObjectEntity = jsonObjectConf.optJSONObject("entity");
						// Only level comes from ctx. silent, token and the entity fields are
						// copied from the current mic config. Numbers are sent quoted here, unlike
						// the unquoted speaker level.
						String conf = "{" +
								"silent:'" + jsonObjectConf.optInt("silent") + "'," +
								"token:'" + jsonObjectConf.optString("token") + "'," +
								"level:'" + ctx.mic_level + "'," +
								"entity:{" +
								"use_counts:'" + jsonObjectEntity.optInt("use_counts") + "'," +
								"token:'" + jsonObjectEntity.optString("token") + "', " +
								"name:'" + jsonObjectEntity.optString("name") + "'" +
								"}" +
								"}";

						// conf is wrapped in an array to match the form the mic get reply returns.
						String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, conf:[" + conf + "], force_persistence:1}";
						sendMsg("ccm_mic_set", msgJson, handleMicSetAck);
					} else {
						retMessage.obj = ret_audio_set;
						retMessage.sendToTarget();
					}
				} else {
					retMessage.obj = ret_audio_set;
					retMessage.sendToTarget();
				}
			}
		};

		Handler handleSpeakerSetAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_audio_set.result = errAdjust(ret_send_msg);
				// The chain is speaker set, then mic get, then mic set. If any step fails, the
				// chain stops and the caller gets that step's result.
				if (ret_audio_set.result == null) {
					String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}}";
					sendMsg("ccm_mic_get", msgJson, handleMicGetAck);
				} else {
					retMessage.obj = ret_audio_set;
					retMessage.sendToTarget();
				}
			}
		};
		// force_persistence:1 is sent with both the speaker and mic set requests.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, conf:{token:'ao0', level:" + ctx.speaker_level + "}, force_persistence:1}";
		sendMsg("ccm_speaker_set", msgJson, handleSpeakerSetAck);
	}

	public void video_get(final mcld_ctx_video_get ctx) {
	}
}
