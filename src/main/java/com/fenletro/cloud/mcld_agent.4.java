package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_wifi_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_wifi_get;
import com.fenletro.util.MLog;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method builds one JSON command and hands it to sendMsg. The reply comes back on a Handler,
 * is copied into a ret object, and is posted once to ctx.handler. Nothing is posted when ctx is
 * cancelled. The Handlers are created with no Looper argument, so they bind to the calling
 * thread's Looper, and these methods must be called from a thread that has one.
 */
public class mcld_agent {

    mcld_ctx_passwd_set set_dev_ctx = null;

    public void cam_set(final mcld_ctx_cam_set ctx) {
        final mcld_ret_cam_set ret_cam_set = new mcld_ret_cam_set();
        // Obtained before sending so that the reply handler can fill in and post this one message.
        final Message retMessage = ctx.handler.obtainMessage();
        // A second step, sent only after the image settings succeed. Either path sends retMessage
        // exactly once, because a Message must not be sent twice.
        Handler handleMiscSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    do {
                        ret_cam_set.result = errAdjust(ret_send_msg);

                    } while (false);

                    retMessage.obj = ret_cam_set;
                    retMessage.sendToTarget();
                }
            }
        };

        Handler handleImgSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_cam_set.result = errAdjust(ret_send_msg);

                    // A null result is the success case. Only then is the flip and power frequency
                    // step sent; any error is reported right away and the second step is skipped.
                    if (ret_cam_set.result == null) {
                        sendMsg("ccm_misc_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ((mcld_ctx_cam_set) ctx).sn + "'}, info:{flip:" + ctx.flip + ", power_freq:" + ctx.flicker_freq + "}}",
                                handleMiscSetAck);
                    } else {
                        retMessage.obj = ret_cam_set;
                        retMessage.sendToTarget();
                    }
                }
            }
        };

        // The image settings go first and the misc settings are chained from their reply, so the
        // two commands never run at the same time.
        sendMsg("ccm_img_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},token:'vs0',conf:{mode:'" + ctx.day_night + "',brightness:'" + ctx.brightness + "',color_saturation:'" + ctx.color_saturation + "',contrast:'" + ctx.contrast + "',sharpness:'" + ctx.sharpness + "'}}", handleImgSetAck);
    }

    public void ubx_get(final mcld_ctx_ubx_get ctx) {
        final mcld_ret_ubx_get ret_ubx_get = new mcld_ret_ubx_get();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleUbxGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_ubx_get.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_ubx_get;
                    retMessage.sendToTarget();
                }
            }
        };

        // The doubled backslashes put \r\n escapes into the JSON text, so once the device parses
        // it the command ends with CR LF. The same holds for the other ccm_uart_set commands.
        String ubxJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=query,filter=stat\\r\\n'}";
        sendMsg("ccm_uart_set", ubxJson, handleUbxGetAck);
    }

    public void ubx_fan_set(final mcld_ctx_ubx_set ctx) {
        final mcld_ret_ubx_set ret_ubx_set = new mcld_ret_ubx_set();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleUbxFanSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_ubx_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_ubx_set;
                    retMessage.sendToTarget();
                }
            }
        };
        sendMsg("ccm_uart_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=fan,value=" + ctx.wind_speed + "\\r\\n'}", handleUbxFanSetAck);
    }

    public void ubx_purify_mode_set(final mcld_ctx_ubx_set ctx) {
        final mcld_ret_ubx_set ret_ubx_set = new mcld_ret_ubx_set();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleUbxModeSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_ubx_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_ubx_set;
                    retMessage.sendToTarget();
                }
            }
        };
        sendMsg("ccm_uart_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=purify_mode,value=" + ctx.mode + "\\r\\n'}", handleUbxModeSetAck);
    }

    // 云台垂直方向控制
    public void ptz_ubx_ctrl(final mcld_ctx_ptz_ubx_ctrl ctx) {
        final mcld_ret_ptz_ubx_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ubx_ctrl();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleUbxZMotorSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // This handler has no isCancelled check, so the reply is delivered even after the
                // request is cancelled.
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_ptz_ctrl.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_ptz_ctrl;
                retMessage.sendToTarget();
            }
        };
        // Only z is moved; x and y are sent as 0 with a fixed speed of 48 and 16.
        sendMsg("ccm_ptz_ctl", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, trans:{pan_tilt:{x:0, y:0,z:" + ctx.z + "}}, speed:{pan_tilt:{x:48, y:16}}}", handleUbxZMotorSetAck);
    }

    // Reads the device capabilities that concern smart wifi and sound configuration
    public void smart_wifi_get(final mcld_ctx_wifi_get ctx_wifi_get) {
        final mcld_ret_wifi_get ret_wifi_get = new mcld_ret_wifi_get();
        final Message retMessage = ctx_wifi_get.handler.obtainMessage();
        Handler handleSmartWifiCfgSetAck = new Handler() {
            @SuppressWarnings("boxing")
            @Override
            public void handleMessage(Message msg) {
                if (!ctx_wifi_get.isCancelled) {
                    JSONObject jsonObject;
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_wifi_get.result = errAdjust(ret_send_msg);
                    // The capability string is read only on success; on error the flags keep their
                    // initial values.
                    if (ret_wifi_get.result == null) {
                        jsonObject = ((JSONObject) ret_send_msg.obj);
                        if (jsonObject.has("cap")) {
                            String mSmartWifiInfo = jsonObject.optString("cap");
                            if (mSmartWifiInfo != null) {
                                // Each flag becomes "1" only when its key is followed by ":1"; a
                                // missing key or any other value gives "0".
                                if (mSmartWifiInfo.contains("wfc:1")) {
                                    ret_wifi_get.smart_wifi = "1";
                                } else {
                                    ret_wifi_get.smart_wifi = "0";
                                }
                                if (mSmartWifiInfo.contains("snc:1")) {
                                    ret_wifi_get.snc = "1";
                                } else {
                                    ret_wifi_get.snc = "0";
                                }
                                if (mSmartWifiInfo.contains("qrc:1")) {
                                    ret_wifi_get.qrc = "1";
                                } else {
                                    ret_wifi_get.qrc = "0";
                                }
                                if (mSmartWifiInfo.contains("wfcnr:1")) {
                                    ret_wifi_get.wfcnr = "1";
                                } else {
                                    ret_wifi_get.wfcnr = "0";
                                }

                                if (mSmartWifiInfo.contains("sncf:")) {
                                    String sncf = "";
                                    // Skips the five characters of "sncf:" so the value starts
                                    // right after the colon, and ends at the next comma or,
                                    // failing that, at the closing brace.
                                    int index = mSmartWifiInfo.lastIndexOf("sncf:") + 5;
                                    int last_index = mSmartWifiInfo.indexOf(",", index);
                                    if (last_index <= 0) {
                                        last_index = mSmartWifiInfo.indexOf("}", index);
                                    }
                                    ret_wifi_get.sncf = mSmartWifiInfo.substring(index, last_index);
                                    if (ret_wifi_get.sncf.contains("r")) {
                                        sncf = AgentUtils.StringFilterCustom("[^0-9]", ret_wifi_get.sncf);

                                        ret_wifi_get.trans_mode = 1;
                                        // The digits are split into two halves and each is scaled
                                        // by 100; for "r1623" the digits are "1623", giving 1600
                                        // and 2300. With an odd count the longer half is the
                                        // second, so "16230" gives 1600 and 23000.
                                        int high = Integer.valueOf(sncf.substring(0, sncf.length() / 2)) * 100;
                                        int low = Integer.valueOf(sncf.substring(sncf.length() / 2)) * 100;
                                        // The two halves can come in either order, so the smaller
                                        // one always becomes mVoiceLowFreq.
                                        if (high > low) {
                                            ret_wifi_get.mVoiceLowFreq = low;
                                            ret_wifi_get.mVoiceHighFreq = high;
                                        } else {
                                            ret_wifi_get.mVoiceLowFreq = high;
                                            ret_wifi_get.mVoiceHighFreq = low;
                                        }
                                    } else if ("1623".equals(ret_wifi_get.sncf)) {
                                        ret_wifi_get.mVoiceHighFreq = 2300;
                                        ret_wifi_get.mVoiceLowFreq = 1600;
                                    }
                                } else {
                                    // An empty sncf means the device reports no sncf entry.
                                    ret_wifi_get.sncf = "";
                                }
                            }
                            MLog.e("ret_wifi_get.smart_wifi=" + ret_wifi_get.smart_wifi);
                        }
                    }
                    retMessage.obj = ret_wifi_get;
                    retMessage.sendToTarget();
                }
            }
        };
        // The reply's "cap" string holds the comma-separated capability flags parsed above.
        sendMsg("ccm_cap_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_wifi_get.sn + "'}}", handleSmartWifiCfgSetAck);
    }

    // Sends a capability query; the reply is ignored
    public void spray_ctl(final mcld_ctx spray_ctx) {
        Handler handlerSprayCtxAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        sendMsg("ccm_cap_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + spray_ctx.sn + "'}}", handlerSprayCtxAck);
    }

    public void dev_info_get(final mcld_ctx_dev_info_get ctx) {
        final mcld_ret_dev_info_get ret_dev_info_get = new mcld_ret_dev_info_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleDevInfoGetAck = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (!ctx.isCancelled) {
                    JSONObject jsonObject;
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_dev_info_get.result = errAdjust(ret_send_msg);

                    if (ret_dev_info_get.result == null) {
                        jsonObject = (JSONObject) ret_send_msg.obj;
                        MLog.e("exdev", "jsonobject is:" + jsonObject);
                        // optString gives an empty string for a missing key, so these fields are
                        // never null.
                        ret_dev_info_get.sn = jsonObject.optString("sn");
                        ret_dev_info_get.ver = jsonObject.optString("img_ver");
                        ret_dev_info_get.name = jsonObject.optString("nick");
                        if (jsonObject.has("p")) {
                            JSONArray param = jsonObject.optJSONArray("p");

                            // 存储所有键值对  
                            Map<String, String> pMap = new HashMap<String, String>();
                            for (int i = 0; i < param.length(); i++) {
                                JSONObject pObject = (JSONObject) param.optJSONObject(i);
                                // Parameter names become map keys, so a repeated name keeps its
                                // last value, and a name that never appears reads back as null
                                // below.
                                pMap.put(pObject.optString("n"), pObject.optString("v"));
                            }
                            // Each of these is null when the device sends no entry of that name.
                            ret_dev_info_get.mfc = pMap.get("s.mfc");
                            ret_dev_info_get.model = pMap.get("model");
                            ret_dev_info_get.logo = pMap.get("s.logo");
                            ret_dev_info_get.pixel = pMap.get("p0");
                            ret_dev_info_get.spvVersion = pMap.get("s.spv");
                            MLog.e("ccm_dev_info_get_ack", "pMap.get(timezone) is " + pMap.get("timezone"));
                            if (pMap.containsKey("timezone")) {
                                // A plain integer is taken as is; anything else is read as a zone name
                                Pattern p = Pattern.compile("^((-\\d+)|(0+))$");
                                Pattern unp = Pattern.compile("^\\d+$");
                                Matcher m = p.matcher(pMap.get("timezone"));
                                Matcher unm = unp.matcher(pMap.get("timezone"));
                                // The pattern matches a negative number, all zeros or unsigned
                                // digits; the value is then parsed as a whole number of hours.
                                if (m.matches() || unm.matches()) {
                                    ret_dev_info_get.timeZone = Integer.parseInt(pMap.get("timezone"));
                                } else {
                                    // The first three and last three characters are dropped, so a
                                    // value like "UTC-5:00" becomes "Etc/GMT-5".
                                    // TimeZone.getTimeZone returns GMT for an ID it does not know,
                                    // which yields 0.
                                    TimeZone tz = TimeZone.getTimeZone("Etc/GMT" + pMap.get("timezone").substring(3, pMap.get("timezone").length() - 3));
                                    // Etc/GMT zones have no daylight saving, and their sign is
                                    // inverted, so "Etc/GMT-5" has a raw offset of +5 hours and
                                    // gives 5. Integer division drops any half hour.
                                    ret_dev_info_get.timeZone = (tz.getRawOffset() - tz.getDSTSavings()) / (60 * 60 * 1000);
                                }

                            } else {
                                // This is -1 only when "p" is present without a timezone entry.
                                // Without "p" the field is not set here.
                                ret_dev_info_get.timeZone = -1;
                            }
                            ret_dev_info_get.scene = pMap.containsKey("s.scene") ? pMap.get("s.scene") : null;
                            // When s.exdev is absent the value is -1, otherwise it is parsed as an
                            // integer.
                            ret_dev_info_get.hasexdev = pMap.containsKey("s.exdev") ? Integer.parseInt(pMap.get("s.exdev")) : -1;
                            MLog.e("exdev", "ret_dev_info_get" + ret_dev_info_get.hasexdev);
                        }
                    }

                    retMessage.obj = ret_dev_info_get;
                    retMessage.sendToTarget();
                }
            }
        };
        sendMsg("ccm_dev_info_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}", handleDevInfoGetAck);
    }

    /**
     * Uses the older request name, and reads spv and type from the top level of the reply instead
     * of the "p" list. Timezone, scene and exdev are not filled in.
     */
    public void dev_info_get_old(final mcld_ctx_dev_info_get ctx) {
        final mcld_ret_dev_info_get ret_dev_info_get = new mcld_ret_dev_info_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleDevInfoGetAck = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (!ctx.isCancelled) {
                    JSONObject jsonObject;
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_dev_info_get.result = errAdjust(ret_send_msg);

                    if (ret_dev_info_get.result == null) {
                        jsonObject = (JSONObject) ret_send_msg.obj;
                        MLog.e("exdev", "jsonobject is:" + jsonObject);
                        ret_dev_info_get.sn = jsonObject.optString("sn");
                        ret_dev_info_get.ver = jsonObject.optString("img_ver");
                        ret_dev_info_get.name = jsonObject.optString("nick");

                        ret_dev_info_get.spvVersion = jsonObject.optString("spv");
                        ret_dev_info_get.type = jsonObject.optString("type");
                    }

                    retMessage.obj = ret_dev_info_get;
                    retMessage.sendToTarget();
                }
            }
        };

        sendMsg("CcmGetDeviceRequest", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}", handleDevInfoGetAck);
    }

    public void name_set(final mcld_ctx_name_set ctx) {
        final mcld_ret_name_set ret_name_set = new mcld_ret_name_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleNameSet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_name_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_name_set;
                    retMessage.sendToTarget();
                }
            }
        };

        sendMsg("ccm_nick_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}, nick:'" + ctx.name + "'}", handleNameSet);
    }

    public void dev_passwd_set(final mcld_ctx_passwd_set ctx) {
        final mcld_ret_passwd_set ret_passwd_set = new mcld_ret_passwd_set();
        final Message retMessage = ctx.handler.obtainMessage();

        // Holds the request while it is in flight. It is cleared only when an uncancelled reply
        // arrives.
        set_dev_ctx = ctx;
        Handler handlePasswdSetAck = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_passwd_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_passwd_set;
                    retMessage.sendToTarget();

                    set_dev_ctx = null;
                }
            }

        };

        String msgJson = "{sess:{nid:'" + getNidBaseSid() +
            "',sn:'" + ctx.sn +
            "'}, user:{old_pwd: '" + passwd_encrypt(ctx.old_passwd) +
            "',pwd:'" + passwd_encrypt(ctx.new_passwd) +
            "', guest:" + ctx.is_guest + "}}";

        sendMsg("ccm_pwd_set", msgJson, handlePasswdSetAck);
    }

    public void alarm_trigger_get(final mcld_ctx_alarm_trigger_get ctx) {
        final mcld_ret_alarm_trigger_get ret_alarm_trigger_get = new mcld_ret_alarm_trigger_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleAlarmTriggerGetAck = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_alarm_trigger_get.result = errAdjust(ret_send_msg);
                    // On success, conf entries that are absent come back as an empty string or as
                    // 0.
                    if (ret_alarm_trigger_get.result == null) {
                        JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                        if (jsonObject != null) {
                            JSONObject confObj = jsonObject.optJSONObject("conf");
                            ret_alarm_trigger_get.io_input = confObj.optString("io_in_mode");
                            ret_alarm_trigger_get.io_output = confObj.optString("io_out_mode");
                            ret_alarm_trigger_get.sensitivity = confObj.optInt("motion_level");
                            ret_alarm_trigger_get.night_sensitivity = confObj.optInt("motion_level_night");
                        }
                    }

                    retMessage.obj = ret_alarm_trigger_get;
                    retMessage.sendToTarget();
                }
            }

        };

        sendMsg("ccm_alert_dev_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}", handleAlarmTriggerGetAck);

    }

    // Sets the IO input/output modes and the motion detection levels
    public void alarm_trigger_set(final mcld_ctx_alarm_trigger_set ctx) {
        final mcld_ret_alarm_trigger_set ret_alarm_trigger_set = new mcld_ret_alarm_trigger_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleAlarmTriggerSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!ctx.isCancelled) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_alarm_trigger_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_alarm_trigger_set;
                    retMessage.sendToTarget();
                }
            }
        };

        // The motion levels are written unquoted, as numbers, while the two IO modes are quoted
        // strings.
        sendMsg("ccm_alert_dev_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, conf:{io_in_mode:'" + ctx.io_input + " ', io_out_mode:'" + ctx.io_output + "', motion_level:" + ctx.sensitivity + ", motion_level_night:" + ctx.night_sensitivity + "}}", handleAlarmTriggerSetAck);
    }
}
