package com.fenletro.cloud;
import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_set;
import com.fenletro.util.MLog;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Issues device requests through sendMsg and relays each reply to the caller. Every public method
 * takes a ctx carrying sn, handler and isCancelled, and answers with exactly one Message on that
 * handler unless the ctx is cancelled first.
 */
public class mcld_agent {

    public void osd_get(mcld_ctx_osd_get ctx) {
        final mcld_ret_osd_get ret_osd_get = new mcld_ret_osd_get();
        // The Message is taken from the caller's handler up front and sent once the device reply
        // has been handled. The callback below is a plain new Handler(), so it binds to the Looper
        // of the thread calling this method, and that thread needs one.
        final Message retMessage = ctx.handler.obtainMessage();
        //处理OSD信息获取信息回调
        Handler handleOsdGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The cancel flag is checked when the reply arrives. A cancelled request sends
                // nothing back, so the obtained Message is never delivered.
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    // A null result from errAdjust is taken as success, and only then is the body
                    // parsed. On error the reply is still sent, with just result set.
                    ret_osd_get.result = errAdjust(ret_send_msg);
                    if (ret_osd_get.result == null)	{
                        JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                        if (jsonObject != null) {
                            // Expects the body to hold an "osd" object with a nested "date"
                            // object. Missing int fields read as 0 and missing strings as "".
                            JSONObject osdObj = jsonObject.optJSONObject("osd");
                            ret_osd_get.text = osdObj.optString("text");
                            ret_osd_get.text_enable = osdObj.optInt("text_enable");
                            ret_osd_get.week_enable = osdObj.optInt("week");
                            JSONObject dateObj = osdObj.optJSONObject("date");
                            ret_osd_get.date_enable = dateObj.optInt("date_enable");
                            ret_osd_get.date_format = dateObj.optString("format");
                            ret_osd_get.time_12h = dateObj.optInt("enable_12h");
                            ret_osd_get.time_enable = dateObj.optInt("time_enable");
                        }
                    }
                    retMessage.obj = ret_osd_get;
                    retMessage.sendToTarget();
                }
            }
        };
        // The nid and ctx.sn are placed raw between single quotes, so neither may contain a quote
        // character.
        sendMsg("ccm_osd_get", "{sess:{nid:'" + getNidBaseSid()
                + "',sn:'" + ctx.sn + "'}}", handleOsdGetAck);
    }

    public void osd_set(mcld_ctx_osd_set ctx) {
        final mcld_ret_osd_set ret_osd_set = new mcld_ret_osd_set();
        final Message retMessage = ctx.handler.obtainMessage();
        //设置OSD信息回调
        Handler handleOsdSet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_osd_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_osd_set;
                    retMessage.sendToTarget();
                }
            }
        };
        // Free-text fields go through JSONObject.quote, so quotes and backslashes in them are
        // escaped. The flag fields are wrapped in single quotes and so travel as strings.
        sendMsg("ccm_osd_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn
                + "'},osd:{text:" + JSONObject.quote(ctx.text) + ", text_enable:'" + ctx.text_enable + "', week:'" + ctx.week_enable
                + "',date:{format:" + JSONObject.quote(ctx.date_format) + ", date_enable:'" + ctx.date_enable + "',time_enable:'" + ctx.time_enable
                + "', enable_12h:'" + ctx.time_12h + "'}}}", handleOsdSet);
    }

    public void sd_get(mcld_ctx_sd_get ctx) {
        final mcld_ret_sd_get ret_sd_get = new mcld_ret_sd_get();
        final Message retMessage = ctx.handler.obtainMessage();
        //获取SD获取信息回调
        Handler handleSdGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_sd_get.result = errAdjust(ret_send_msg);
                    if (ret_sd_get.result == null) {
                        JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                        if (jsonObject != null) {
                            JSONArray diskArray = jsonObject.optJSONArray("disks");
                            // Every disk writes to the same fields, so with several disks the last
                            // one wins. An empty array leaves the defaults of the new result
                            // object.
                            for (int i = 0; i < diskArray.length(); i++) {
                                JSONObject diskObject = diskArray.optJSONObject(i);
                                ret_sd_get.availableSize = diskObject.optInt("available_size");
                                ret_sd_get.capacity = diskObject.optInt("size");
                                ret_sd_get.usage = diskObject.optInt("used_size");
                                ret_sd_get.status = diskObject.optString("stat");
                                // "enable" keeps its default when a disk has no "conf".
                                if (diskObject.has("conf")) {
                                    JSONObject configObject = diskObject.optJSONObject("conf");
                                    ret_sd_get.enable = configObject.optInt("enable");
                                }
                            }
                        }
                    }
                    retMessage.obj = ret_sd_get;
                    retMessage.sendToTarget();
                }
            }
        };

        sendMsg("ccm_disk_get", "{sess:{nid:'" + getNidBaseSid()
                + "',sn:'" + ctx.sn + "'}}", handleSdGetAck);
    }

    public void sd_set(mcld_ctx_sd_set ctx) {
        final mcld_ret_sd_set ret_sd_set = new mcld_ret_sd_set();
        final Message retMessage = ctx.handler.obtainMessage();
        //启动存储回调
        Handler handleSdSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_sd_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_sd_set;
                    retMessage.sendToTarget();
                }
            }
        };
        //获取SD获取信息回调
        Handler handleSdGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_sd_set.result = errAdjust(ret_send_msg);
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    if (ret_sd_set.result == null && jsonObject != null) {
                        JSONArray diskArray = jsonObject.optJSONArray("disks");
                        JSONObject disk = diskArray.optJSONObject(0);
                        disk = disk.optJSONObject("conf");
                        String jsonConf = "{enable:'" + ctx.enable + "', low_space:'" + disk.optInt("low_space")
                                +"',msg_queue_length:'" + disk.optInt("msg_queue_length")
                                +"',low_space_ratio:'" + disk.optInt("low_space_ratio")
                                +"',middle_space_ratio:'" + disk.optDouble("middle_space_ratio")
                                +"',clear_space:'" + disk.optInt("space") + "'}";
                        String json = "{sess:{nid:'" + getNidBaseSid()
                                + "',sn:'" + ctx.sn + "'}, token:'sd', conf:" + jsonConf;
                        if (ctx.ctrl_type != null) json +=",type:+'" + ctx.ctrl_type +"'";
                        json += "}";
                    } else {
                        retMessage.obj = ret_sd_set;
                        retMessage.sendToTarget();
                    }
                }
            }
        };

        // The request carries only the enable flag and ctrl_type; its answer is reported through
        // handleSdSetAck.
        String json = "{sess:{nid:'" + getNidBaseSid()
                + "',sn:'" + ctx.sn + "'}, token:'sd', type:'" + ctx.ctrl_type +"', conf:{enable:'" + ctx.enable
                + "'}}";
        sendMsg("ccm_disk_ctl", json, handleSdSetAck);
    }

    /**
     * Runs two requests in sequence, ccm_ntp_get and then ccm_date_get, both filling the same
     * ret_time_get. On full success the single reply carries the NTP fields and the date fields
     * together.
     */
    public void time_get(mcld_ctx_time_get ctx) {
        final mcld_ret_time_get ret_time_get = new mcld_ret_time_get();
        final Message retMessage = ctx.handler.obtainMessage();
        //获取当前时间回调
        Handler handleTimeGetAck = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    // This overwrites the result left by the NTP step, which was null to get here.
                    ret_time_get.result = errAdjust(ret_send_msg);
                    if (ret_time_get.result == null) {
                        JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                        if (jsonObject != null) {
                            // 获取当前时间
                            JSONObject utc_date = jsonObject.optJSONObject("utc_date");
                            JSONObject time = utc_date.optJSONObject("time");
                            ret_time_get.hour = time.optInt("hour");
                            ret_time_get.min = time.optInt("min");
                            ret_time_get.sec = time.optInt("sec");

                            JSONObject date = utc_date.optJSONObject("date");
                            ret_time_get.day = date.optInt("day");
                            ret_time_get.mon = date.optInt("mon");
                            ret_time_get.year = date.optInt("year");
                        }
                    }
                    retMessage.obj = ret_time_get;
                    retMessage.sendToTarget();
                }
            }
        };
        //获取NTP信息回调
        Handler handleNtpGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_time_get.result = errAdjust(ret_send_msg);
                    if (ret_time_get.result == null)	{
                        JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                        if (jsonObject != null){
                            // 获取ntp信息
                            JSONObject info = jsonObject.optJSONObject("info");
                            ret_time_get.auto_sync = info.optInt("auto_sync_enable");
                            ret_time_get.timezone = info.optString("timezone");

                            JSONArray jsonArray = info.optJSONArray("manual");
                            // Only the first entry of "manual" is read; any further servers in the
                            // array are not kept.
                            JSONObject jsonObject1 = jsonArray.optJSONObject(0);
                            ret_time_get.ntp_addr = jsonObject1.optString("ip");
                            // The reply to the caller is held back until the date request answers.
                            sendMsg("ccm_date_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn
                                    + "'}}", handleTimeGetAck);
                        } else {
                            // If the NTP reply has no body, the date request is skipped and the
                            // caller gets only the result.
                            retMessage.obj = ret_time_get;
                            retMessage.sendToTarget();
                        }
                    }else{
                        retMessage.obj = ret_time_get;
                        retMessage.sendToTarget();
                    }
                }
            }
        };

        sendMsg("ccm_ntp_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}", handleNtpGetAck);
    }

    /**
     * Sets the clock first and NTP second. ccm_ntp_set is sent only after ccm_date_set succeeds,
     * so a failed date set leaves the NTP settings alone. The caller gets one reply, whose result
     * comes from whichever step ended the chain.
     */
    public void time_set(mcld_ctx_time_set ctx) {
        final mcld_ret_time_set ret_time_set = new mcld_ret_time_set();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleNtpSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_time_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_time_set;
                    retMessage.sendToTarget();
                }
            }
        };
        Handler handleTimeSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    // A non-null result stops the chain here and is reported at once; otherwise
                    // the reply waits for the NTP step.
                    ret_time_set.result = errAdjust(ret_send_msg);
                    if (ret_time_set.result == null) {
                        sendMsg("ccm_ntp_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},auto_sync:'" + ctx.auto_sync 
                                + "',manual:{ip:" + JSONObject.quote(ctx.ntp_addr) + "}}", handleNtpSetAck);
                    } else {
                        retMessage.obj = ret_time_set;
                        retMessage.sendToTarget();
                    }
                }
            }
        };

        sendMsg("ccm_date_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},type:'" + ctx.type
                + "',timezone:" + JSONObject.quote(ctx.timezone) + ",utc_date:{time:{hour:'" + ctx.hour + "',min:'" + ctx.min 
                + "',sec:'" + ctx.sec + "'},date:{day:'" + ctx.day + "',mon:'" + ctx.mon + "',year:'" + ctx.year
                + "'}}}", handleTimeSetAck);
    }

    public void alarm_action_get(mcld_ctx_alarm_action_get ctx) {
        final mcld_ret_alarm_action_get ret_alarm_action_get = new mcld_ret_alarm_action_get();
        final Message retMessage = ctx.handler.obtainMessage();
        //处理获取alarm的回调
        Handler handleAlarmActionGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_alarm_action_get.result = errAdjust(ret_send_msg);
                    if (ret_alarm_action_get.result == null)	{
                        JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                        if (jsonObject != null) {
                            MLog.e("exdev", "jsonobject" + jsonObject);
                            ret_alarm_action_get.enable = jsonObject.optInt("enable");
                            JSONArray actionArray = jsonObject.optJSONArray("actions");
                            JSONObject schJsonObject = jsonObject.optJSONObject("sch");
                            if (schJsonObject != null) {
                                ret_alarm_action_get.enable_plan_alert = schJsonObject.optInt("enable");
                                ret_alarm_action_get.full_time = schJsonObject.optInt("full_time");
                                JSONArray timesArray = schJsonObject.optJSONArray("times");
                                if (timesArray != null) {
                                    // The array length follows the reply. Without a "times" array,
                                    // times stays as it was on the new result object.
                                    ret_alarm_action_get.times = new mcld_cls_wtime[timesArray.length()];
                                    for (int i = 0; i < timesArray.length(); i++) {
                                        ret_alarm_action_get.times[i] = new mcld_cls_wtime();
                                        JSONObject wtimeJsonObject = timesArray.optJSONObject(i);
                                        ret_alarm_action_get.times[i].end_time = wtimeJsonObject.optInt("end");
                                        ret_alarm_action_get.times[i].start_time = wtimeJsonObject.optInt("start");
                                        ret_alarm_action_get.times[i].wday = wtimeJsonObject.optInt("wday");
                                    }
                                }
                            }
                            // Expects an "actions" array in the body. Each entry becomes one
                            // action in the same order.
                            ret_alarm_action_get.actions = new mcld_cls_alarm_action[actionArray.length()];
                            for (int i = 0; i < actionArray.length(); i++) {
                                mcld_cls_alarm_action action = new mcld_cls_alarm_action();
                                JSONObject actionObject = actionArray.optJSONObject(i);
                                action.token = actionObject.optString("token");
                                action.enable = actionObject.optInt("enable");
                                action.name = actionObject.optString("name");
                                action.io_out_enable = actionObject.optInt("io_out_enable");
                                action.record_enable = actionObject.optInt("record_enable");
                                action.snapshot_enable = actionObject.optInt("snapshot_enable");
                                action.snapshot_interval = actionObject.optInt("snapshot_interval");
                                action.pre_record_time = actionObject.optInt("pre_record_time");
                                action.io_alert_time = actionObject.optInt("io_alert_time");
                                JSONArray srcs = actionObject.optJSONArray("srcs");
                                List<String> devList = new ArrayList<>();
                                // Devices from every src are flattened into one list in order, so
                                // srcs [{devs:[a,b]},{devs:[c]}] gives devs [a,b,c]. The grouping
                                // by src is not kept.
                                for (int j = 0; j < srcs.length(); j++) {
                                    JSONArray dev = srcs.optJSONObject(j).optJSONArray("devs");
                                    for (int k = 0; k < dev.length(); k++) {
                                        devList.add(dev.optString(k));
                                    }
                                }
                                action.devs = new String[devList.size()];
                                devList.toArray(action.devs);
                                ret_alarm_action_get.actions[i] = action;
                            }
                        }
                    }
                    retMessage.obj = ret_alarm_action_get;
                    retMessage.sendToTarget();
                }
            }
        };
        //获取alarm_action
        sendMsg("ccm_alert_action_get", "{sess:{nid:'" + getNidBaseSid()
                + "',sn:'" + ctx.sn + "'}}", handleAlarmActionGetAck);
    }

    /**
     * Sends one alarm action together with the schedule (sch) in a single ccm_alert_action_set
     * request. Unlike alarm_action_set, it includes sch but not io_alert_time.
     */
    public void alarm_plan_set(mcld_ctx_alarm_action_set ctx) {
        final mcld_ret_alarm_action_set ret_alarm_action_set = new mcld_ret_alarm_action_set();
        final Message retMessage = ctx.handler.obtainMessage();
        //处理设置 alarm的回调
        Handler handleAlarmActionSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_alarm_action_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_alarm_action_set;
                    retMessage.sendToTarget();
                }
            }
        };

        String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}";
        if (ctx.action != null) {
            String[] devs = ctx.action.devs;
            String devices = "";
            // Each device becomes its own src with a single entry, so devs [a,b] gives
            // srcs:[{devs:["a"]},{devs:["b"]}]. The trailing comma is cut by substring; with no
            // devices srcs is sent as [].
            if (devs != null && devs.length > 0) {
                String totalStr = "";
                for (int i = 0; i < devs.length; i++) {
                    totalStr += "{devs:[" + JSONObject.quote(devs[i]) + "]},";
                }
                devices = totalStr.substring(0, totalStr.length() - 1);
            }
            // actions is sent as one object, while the get side reads an array. snapshot_interval
            // is always sent as 0, whatever ctx.action holds.
            msgJson += ", actions:{token: " + JSONObject.quote(ctx.action.token) + ", enable:" + ctx.action.enable + ", name:"
                    + JSONObject.quote(ctx.action.name) + ", io_out_enable:" + ctx.action.io_out_enable + ", snapshot_enable:"
                    + ctx.action.snapshot_enable + ", record_enable:" + ctx.action.record_enable
                    + ", snapshot_interval:0, pre_record_time:" + ctx.action.pre_record_time
                    + ", srcs:[" + devices + "]}";
        }
        // The outer brace opened with sess is still open, and sch is opened here; both are closed
        // at the end.
        msgJson += ", enable:'" + ctx.enable + "',sch:{enable:" + ctx.enable_plan_alert
                + ",full_time:" + ctx.full_time;
        // "times" is left out entirely when null or empty. Otherwise the last comma is trimmed, so
        // two entries give times:[{wday:1,start:0,end:60},{wday:2,start:0,end:60}].
        if (ctx.times != null && ctx.times.length > 0) {
            msgJson += ",times:[";
            for (int i = 0; i < ctx.times.length; i++) {
                mcld_cls_wtime cls_wtime = ctx.times[i];
                msgJson += "{wday:" + cls_wtime.wday + ",start:" + cls_wtime.start_time  +",end:" + cls_wtime.end_time + "},";
            }
            msgJson = msgJson.substring(0, msgJson.length() - 1);
            msgJson +="]";
        }
        msgJson += "}}";
	    sendMsg("ccm_alert_action_set",msgJson,handleAlarmActionSetAck);
	}

	/**
	 * Same request as alarm_plan_set, but without the sch schedule and with io_alert_time added to
	 * the action.
	 */
	public void alarm_action_set(mcld_ctx_alarm_action_set ctx) {
        final mcld_ret_alarm_action_set ret_alarm_action_set = new mcld_ret_alarm_action_set();
        final Message retMessage = ctx.handler.obtainMessage();
        //处理设置 alarm的回调
        Handler handleAlarmActionSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!ctx.isCancelled){
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_alarm_action_set.result = errAdjust(ret_send_msg);
                    retMessage.obj = ret_alarm_action_set;
                    retMessage.sendToTarget();
                }
            }
        };

        String msgJson = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}";
        if (ctx.action != null) {
            String[] devs = ctx.action.devs;
            String devices = "";
            // Same src layout as alarm_plan_set: one src per device, trailing comma removed, and
            // an empty srcs list when there are no devices.
            if (devs != null && devs.length > 0) {
                String totalStr = "";
                for (int i = 0; i < devs.length; i++) {
                    totalStr += "{devs:[" + JSONObject.quote(devs[i]) + "]},";
                }
                devices = totalStr.substring(0, totalStr.length() - 1);
            }
            msgJson += ", actions:{token: " + JSONObject.quote(ctx.action.token) + ", enable:" + ctx.action.enable + ", name:"
                    + JSONObject.quote(ctx.action.name) + ", io_out_enable:" + ctx.action.io_out_enable + ", snapshot_enable:"
                    + ctx.action.snapshot_enable + ", record_enable:" + ctx.action.record_enable
                    + ", snapshot_interval:0, pre_record_time:" + ctx.action.pre_record_time
                    + ", io_alert_time:" + ctx.action.io_alert_time
                    + ", srcs:[" + devices + "]}";
        }
        msgJson += ", enable:'" + ctx.enable + "'";
        msgJson += "}}";
        sendMsg("ccm_alert_action_set",msgJson,handleAlarmActionSetAck);
	}

}
