package com.fenletro.cloud;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cache_clear;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_forget_password;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notice_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_devs;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_exdevs;
import com.fenletro.cloud.bean.mcld.mcld_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_cache_clear;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class mcld_agent {
    public Application mApp = null;
    public mcld_devs mDevs = null;
    public mcld_exdevs mExDevs = null;
    public MEncrypt mMEncrypt = null;
    private McldCallGetPic mMcldCallGetPic = null;
    private int         mDhMod = 0;
    private String      mDefaultProto;


    public interface VideoCallback{
        void VideoLoaded(String sn, String url);
    }

    public void scene_get(final mcld_ctx_scene_get ctx) {
        final mcld_ret_scene_get ret_scene_get = new mcld_ret_scene_get();
        final Message retMessage = ctx.handler.obtainMessage();
        ret_scene_get.ctx_id = ctx.getId();

        Handler handleSceneGetAck = new Handler() {
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_scene_get.result = errAdjust(ret_send_msg);
                MLog.e("exdev","ret_scene_get.result :" + ret_scene_get.result);
                if (ret_scene_get.result== null) {
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    MLog.e("exdev","jsonobject" + jsonObject);
                    if(jsonObject!=null){
                        JSONObject scene_info = jsonObject.optJSONObject("info");
                        ret_scene_get.select = scene_info.optString("select");
                        MLog.e("exdev","select is" + ret_scene_get.select);
                        JSONArray scenes = scene_info.optJSONArray("scene");
                        if(scenes!=null){
                            ret_scene_get.scenes = new ArrayList<mcld_scene> ();
                            for(int i=0;i<scenes.length();i++){
                                JSONObject optscene = scenes.optJSONObject(i);
                                mcld_scene scene = new mcld_scene();
                                scene.name = optscene.optString("name");
                                scene.flag= optscene.optInt("flag");
                                JSONArray json = optscene.optJSONArray("dev");
                                scene.scene_exdevs = new ArrayList<>();
                                if(json!=null) {
                                    for (int j = 0; j < json.length(); j++) {
                                        mcld_scene_exdev scene_exdev = new mcld_scene_exdev();
                                        scene_exdev.id = json.optJSONObject(j).optString("id");
                                        scene_exdev.flag = json.optJSONObject(j).optInt("flag");
                                        scene_exdev.name = json.optJSONObject(j).optString("nick");
                                        scene_exdev.type = json.optJSONObject(j).optInt("type");
                                        scene.scene_exdevs.add(j, scene_exdev);
                                    }
                                }
                                ret_scene_get.scenes.add(i,scene);
                            }
                        }
                    }


                }

                retMessage.obj = ret_scene_get;
                retMessage.sendToTarget();
            }
        };

        sendMsg("ccm_scene_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}}", handleSceneGetAck);
        // the session-based nid is not written to the log
        MLog.e("exdev","{sess:{nid:'***', sn:'" +
                ctx.sn + "'}}");
    }

    public void exdevs_discover(final mcld_ctx_exdev_discover ctx) {
        final mcld_ret_exdev_discover ret_exdev_discover = new mcld_ret_exdev_discover();
        final Message retMessage = ctx.handler.obtainMessage();
        ret_exdev_discover.ctx_id = ctx.getId();
        Handler handleExdevDiscoverAck = new Handler() {
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_exdev_discover.result = errAdjust(ret_send_msg);
                retMessage.obj = ret_exdev_discover;
                retMessage.sendToTarget();
            }
        };

        sendMsg("ccm_exdev_discover", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, flag:"+ctx.flag+",timeout:" + ctx.timeout  + "}", handleExdevDiscoverAck);
        MLog.e("exdev","msg :{sess:{nid:'***', sn:'" +
                ctx.sn + "'}, flag:"+ctx.flag+",timeout:" + ctx.timeout + ",interval:" + ctx.interval  + "}");
    }

    public void exdevs_get(final mcld_ctx_exdevs_get ctx) {
        final mcld_ret_exdevs_get ret_exdevs_get = new mcld_ret_exdevs_get();
        final Message retMessage = ctx.handler.obtainMessage();
        ret_exdevs_get.ctx_id = ctx.getId();
        Handler handleExDevRefreshAck = new Handler() {
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_exdevs_get.result = errAdjust(ret_send_msg);
                MLog.e("exdev","ret.result："+ret_exdevs_get.result);
                if (ret_exdevs_get.result == null) {
                    mExDevs.reset();
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    if(jsonObject!=null){
                        MLog.e("exdev","jsonobject" + jsonObject);
                        jsonObject.optInt("total");
                        JSONArray devs = jsonObject.optJSONArray("devs");
                        if(devs!=null){
                            MLog.e("exdev","length is" + devs.length());
                            for(int i=0;i<devs.length();i++){
                                JSONObject optDev = devs.optJSONObject(i);
                                mcld_exdev dev= new mcld_exdev();
                                dev.id = optDev.optString("id");
                                dev.model = optDev.optInt("model");
                                dev.name = optDev.optString("nick");
                                dev.status = optDev.optInt("stat");
                                dev.type = optDev.optInt("type");
                                dev.recordtime = optDev.optInt("rtime");
                                if (optDev.has("p")) {
                                    JSONArray param = optDev.optJSONArray("p");
                                    Map<String, String> pMap = new HashMap<String, String>();
                                    for (int j=0; j<param.length(); j++) {
                                        JSONObject kv = param.optJSONObject(j);
                                        pMap.put(kv.optString("n"), kv.optString("v"));
                                    }
                                }
                                mExDevs.add(dev);
                            }
                        }
                    }
                }

                retMessage.obj = ret_exdevs_get;
                retMessage.sendToTarget();
            }
        };

        sendMsg("ccm_exdev_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, flag:"+ctx.flag+",id:'"+ctx.id+"',start:" + ctx.start + ",counts:"+ctx.counts+"}", handleExDevRefreshAck);
        MLog.e("exdev","msg :{sess:{nid:'***', sn:'" +
                ctx.sn + "'}, flag:"+ctx.flag+"',id:"+ctx.id+"',start:" + ctx.start + ",counts:"+ctx.counts+"}");
    }

    public void devs_refresh(final mcld_ctx_devs_refresh ctx) {
        final mcld_ret_devs_refresh ret_devs_refresh = new mcld_ret_devs_refresh();
        final Message retMessage = ctx.handler.obtainMessage();
        ret_devs_refresh.ctx_id = ctx.getId();
        Handler handleDevRefreshAck = new Handler() {
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_devs_refresh.result = errAdjust(ret_send_msg);

                if (ret_devs_refresh.result == null) {
                    mDevs.reset();
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    MLog.e("exdev","jsonobject is:"+jsonObject);
                    if(jsonObject!=null){

                        int total = jsonObject.optInt("total");

                        JSONArray devs = jsonObject.optJSONArray("devs");
                        for(int i=0;i<total;i++){
                            JSONObject optDev = devs.optJSONObject(i);
                            mcld_dev dev= new mcld_dev();
                            dev.sn = optDev.optString("sn");
                            dev.model = optDev.optString("model");
                            dev.name = optDev.optString("nick");
                            dev.mfc = optDev.optString("mfc");
                            dev.ver = optDev.optString("img_ver");
                            dev.status = optDev.optString("stat");
                            dev.type = optDev.optString("type");
                            dev.pub_ip = optDev.optString("addr");
                            dev.alert = optDev.optString("alert");
                            if (optDev.has("p")) {
                                JSONArray param = optDev.optJSONArray("p");
                                Map<String,String> pMap = new HashMap<String,String>();
                                for (int j=0; j<param.length(); j++) {
                                    JSONObject kv = param.optJSONObject(j);
                                    pMap.put(kv.optString("n"), kv.optString("v"));
                                }

                                dev.msg_id_max = (pMap.containsKey("s.maxid")) ? Integer.parseInt(pMap.get("s.maxid")) : -1;
                                dev.msg_id_min = (pMap.containsKey("s.minid")) ? Integer.parseInt(pMap.get("s.minid")) : -1;
                                dev.sd_status = pMap.get("s.sdcard");
                                dev.wifi_status = pMap.get("s.wifs");
                                dev.eth_status = pMap.get("s.eifs");
                                dev.exsw_status = pMap.get("s.exsw");
                                dev.spv_version = pMap.get("s.spv");
                                dev.isUbxCam = pMap.get("s.ubx");
                                dev.alert = pMap.get("s.alert");
                                dev.pixel = pMap.get("p0");
                                dev.hasexdev = (pMap.containsKey("s.exdev")) ? Integer.parseInt(pMap.get("s.exdev")) : -1;
                                dev.scene = (pMap.containsKey("s.scene")) ? pMap.get("s.scene") : null;
                            }
                            mDevs.add(dev);
                        }
                    }
                }

                retMessage.obj = ret_devs_refresh;
                retMessage.sendToTarget();
            }
        };

        sendMsg("ccm_devs_get", "{sess:{nid:'" + getNidBaseSid() + "'}, " +
                "start:0, counts:128}", handleDevRefreshAck);
    }

    public void forget_password(final mcld_ctx_forget_password ctx) {
        new McldCallForgetPassword(this, ctx);
    }

    public void notice_get(final mcld_ctx_notice_get ctx) {
        final mcld_ret_notice ret_notice = new mcld_ret_notice();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleNoticeAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_notice.result = errAdjust(ret_send_msg);
                MLog.e("ret_notice.result",ret_notice.result);
                if (ret_notice.result == null) {
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    if(jsonObject!=null){
                        ret_notice.total = jsonObject.optInt("total");
                        ret_notice.start = jsonObject.optString("start");
                        if(ret_notice.total>0){
                            JSONArray item = jsonObject.optJSONArray("item");
                            if(item!=null){
                                ret_notice.notices = new mcld_notice[item.length()];
                                for(int i=0;i<item.length();i++){
                                    mcld_notice noticeItem = new mcld_notice();
                                    JSONObject noticeObject = item.optJSONObject(i);
                                    noticeItem.id = noticeObject.optString("key");
                                    noticeItem.url = noticeObject.optString("url");
                                    noticeItem.action = noticeObject.optString("action");
                                    noticeItem.noticeTime = noticeObject.optInt("time");
                                    noticeItem.num = noticeObject.optString("num");

                                    ret_notice.notices[i] = noticeItem;
                                }
                            }
                        }
                    }
                }

                retMessage.obj = ret_notice;
                retMessage.sendToTarget();
            }
        };

        mDhMod = mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
        String key_a2b = mMEncrypt.dh_get_public_key(mDhMod);
        String share_key = mMEncrypt.dh_get_share_key(mDhMod, "310105909413485164588026905566175959");
        String time = AgentUtils.getCurrentSystemTime();
        String timeZone = AgentUtils.getCurrentTimeZone().getDisplayName(false, TimeZone.SHORT);
        String appName = AgentUtils.getAppName(mApp);
        String localMac = AgentUtils.getLocalMac(mApp);
        String localHostIp = AgentUtils.getLocalHostIp();

        PackageManager mPackageManager = mApp.getPackageManager();
        PackageInfo mPackageInfo = null;

        try {
            mPackageInfo=mPackageManager.getPackageInfo(mApp.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        String uctx =
                "data:application/octet-stream;base64," +
                        Base64.encodeToString(
                                mMEncrypt.mdes_enc(
                                        ("{time:\""+time+timeZone +"\""+
                                                ",sys:{name:\"\"" +
                                                ",ver:"+"\""+
                                                Build.VERSION.RELEASE+"\""+
                                                "},dev:{arch:" +"\""+
                                                Build.CPU_ABI+ "\""+
                                                ",model:" +"\""+
                                                Build.MODEL+ "\""+
                                                ",name:"+"\""+
                                                Build.BRAND+"\""+
                                                "},app:{name:\"\""+
                                                ",id:"+"\""+
                                                appName+"\""+
                                                ",ver:"+"\""+
                                                mPackageInfo.versionName+"\""+
                                                ",build:"+"\""+
                                                Build.TIME+ "\"" +
                                                "},net:{mac:" +"\""+
                                                localMac+"\""+
                                                ",ip:"+"\""+
                                                localHostIp+"\""+
                                                "},user:"+"\""+
                                                ctx.user+ "\""+
                                                ",appid:" +"\""+
                                                appName+"\"" +
                                                "}").getBytes(), share_key.getBytes()),
                                Base64.DEFAULT);

        sendMsg("cpns_get_req", "{start:0, counts:6,"+
                "p:[{n:uctx,v:'"+uctx+"'}" +
                ",{n:root,v:'"+"5"+"'}" +
                ",{n:prime,v:'"+"791658605174853458830696113306796803"+"'}" +
                ",{n:pubk,v:'"+key_a2b+"'}]" +
                "}", handleNoticeAck);
    }

    public void play(final mcld_ctx_play ctx, final VideoCallback videoCallback) {
        final mcld_ret_play ret_play = new mcld_ret_play();

        final Message retMessage = (ctx.handler!=null)?ctx.handler.obtainMessage():null;

        ret_play.ctx_id = ctx.getId();
        Handler handlePlayAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                ret_play.result = errAdjust(ret_send_msg);
                if (ret_play.result== null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "play_succ_time");
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                    JSONObject uri = jsonObject.optJSONObject("uri");
                    ret_play.url = uri.optString("url");
                    ret_play.sn=((mcld_ctx_play)ctx).sn;

                    if(videoCallback!=null){
                        videoCallback.VideoLoaded(ret_play.sn,ret_play.url);
                    }

                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "play_fail_time");
                }
                if (ctx.handler != null) {
                    retMessage.obj = ret_play;
                    retMessage.sendToTarget();
                }
            }
        };

        MLog.e("callback","play "+ctx.sn);
        String s = (ctx.protocol==null) ? mDefaultProto : ctx.protocol;

        sendMsg("ccm_play", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, setup:{stream:'RTP_Unicast', trans:{proto:'" +
                s + "'}}, token:'"+ AgentUtils.getToken(ctx.token)+ "'}", handlePlayAck);
    }

    public void pushtalk(final mcld_ctx_pushtalk ctx) {
        final mcld_ret_pushtalk ret_pushtalk = new mcld_ret_pushtalk();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handlePushtalkAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                ret_pushtalk.result = errAdjust(ret_send_msg);
                if (ret_pushtalk.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        JSONObject uri = jsonObject.optJSONObject("uri");
                        ret_pushtalk.url = uri.optString("url");
                    }
                }
                retMessage.obj = ret_pushtalk;
                retMessage.sendToTarget();
            }
        };

        String s = (ctx.protocol==null) ? mDefaultProto : ctx.protocol;

        sendMsg("ccm_talk", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, setup:{stream:'RTP_Unicast', trans:{proto:'" +
                s + "'}}}", handlePushtalkAck);
    }

    public void playback(final mcld_ctx_playback ctx) {
        final mcld_ret_playback ret_playback = new mcld_ret_playback();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handlePlaybackAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                if (ret_send_msg == null) {
                    MLog.e("ret_send_msg == null");
                }
                ret_playback.result = errAdjust(ret_send_msg);
                if (ret_playback.result == null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_succ_time");
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        ret_playback.url = jsonObject.optString("url");
                    }
                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_fail_time");
                }
                {
                    retMessage.obj = ret_playback;
                    retMessage.sendToTarget();
                }
            }
        };

        String s = (ctx.protocol==null) ? mDefaultProto : ctx.protocol;

        sendMsg("ccm_replay", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" +
                ctx.sn + "'}, setup:{stream:'RTP_Unicast', trans:{proto:'" +
                s + "'}}, token:'"+ctx.token+"'}", handlePlaybackAck);
    }


    public void pic_get(final mcld_ctx_pic_get ctx,String folderName) {
        mMcldCallGetPic = new McldCallGetPic(this, ctx,folderName);
    }

    public void cache_clear(final mcld_ctx_cache_clear ctx) {
        final mcld_ret_cache_clear ret_cache_clear = new mcld_ret_cache_clear();
        final Message retMessage = ctx.handler.obtainMessage();

        SharedPrefsUtils.clear(mApp);
        if (mMcldCallGetPic != null) {
            mMcldCallGetPic.clearPicCache();
        }

        retMessage.obj = ret_cache_clear;
        retMessage.sendToTarget();
    }
}
