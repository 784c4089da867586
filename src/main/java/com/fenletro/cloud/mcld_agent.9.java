package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_notify_pub_filter;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_faq_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_faq_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class mcld_agent {

    private int mmq_createCount ;
    private long mmq_createTime ;
    mcld_ctx_passwd_set set_dev_ctx;
    public Application mApp = null;
    public MEncrypt mMEncrypt = null;
    public McldCallSendMsg mMcldCallSendMsg = null;
    public String mShareKey = null;
    public Long mLid = 0L;
    public Long mSid = 0L;
    public int mSeq = 0;
    public Boolean mIsLocalDev = false;
    private int mDhMod = 0;
    private Map<Integer, Integer> mReloginCounts;


    public void getPdAndFaqInfo(mcld_ctx_faq_info_get ctx) {
        final mcld_ret_faq_info_get ret_faq = new mcld_ret_faq_info_get();
        final Message retMessage = ctx.handler.obtainMessage();


        Handler mHandleFaqGet = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_faq.result = errAdjust(ret_send_msg);
                if (ret_faq.result == null) {

                }

                retMessage.obj = ret_faq;
                retMessage.sendToTarget();
                return;
            }
        };


        sendMsg("cmipcgw_get_req",
                "{" +
                        "sess:{" +
                        "nid:'" + getNidBaseSid() + "'," +
                        "mode:'user'," +
                        "id:'" + ctx.userName + "'," +
                        "p:[" +
                        "{n:'spv',v:'v1'}," +
                        "{n:'appid',v:'" + this.mApp.getPackageName() + "'}]}}"

                , mHandleFaqGet);

    }

    public void mmq_create(mcld_ctx_mmq_create ctx_mmq_create) {
        final mcld_ret_mmq_create ret_mmq_create = new mcld_ret_mmq_create();
        final Message retMessage = ctx_mmq_create.handler.obtainMessage();

        long signingTime = System.currentTimeMillis();

        if (this.mmq_createCount <= 5) {
            this.mmq_createCount++;
            if (this.mmq_createCount <= 1) {
                this.mmq_createTime = signingTime;
            } else {
                long waitTime = signingTime - this.mmq_createTime;
                if (waitTime > 3000) {//如果上次waitTime超过3s,则重新计数waitTime
                    this.mmq_createTime = 0;
                    this.mmq_createCount = 0;
                }
            }
        }else{

            long waitTime = signingTime - this.mmq_createTime;
            if (waitTime <= 3000) {//上次也重试5次以上 并且 间隔<=3s那提示系统错误
                MLog.e("mmq_createCount","result:"+mmq_createCount+" + " + mmq_createTime);
                ret_mmq_create.result = "accounts.system";

                retMessage.obj = ret_mmq_create;
                retMessage.sendToTarget();
                return;
            }else{
                this.mmq_createTime = 0;
                this.mmq_createCount = 0;
            }

        }

        Handler mHandlerMmqCreateAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_mmq_create.result = errAdjust(ret_send_msg);

                if (ret_mmq_create.result == null && ret_send_msg.obj != null) {

                    EventBus.getDefault().post(new SubEvent(), "ReSetWiteTime_service");
                    final JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    Handler mHandlerCcmSubscribeAck = new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                            ret_mmq_create.result = errAdjust(ret_send_msg);

                            retMessage.obj = ret_mmq_create;
                            retMessage.sendToTarget();
                            return;
                        }
                    };

                    if (jsonObject != null) {
                        String mQid = jsonObject.optString("qid");
                        String nid_str = getNidBaseSid();
                        if (nid_str != null) {
                            SharedPrefsUtils.setParam(mApp, "qid", mQid);
                            mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();

                            ctx_send_msg.msg_type = "ccm_subscribe";
                            ctx_send_msg.msg_json =
                                    "{" +
                                            "sess:{" +
                                            "nid:'" + nid_str + "'" +
                                            "}" +
                                            "}";

                            ctx_send_msg.handler = mHandlerCcmSubscribeAck;
                            ctx_send_msg.qid = mQid;
                            send_msg(ctx_send_msg);

                            return;
                        } else {
                            ret_mmq_create.result = "ccms.session.invalid";
                        }
                    }
                }

                retMessage.obj = ret_mmq_create;
                retMessage.sendToTarget();
                return;
            }
        };


        sendMsg("mmq_create",
                "{" + "timeout:60000" + "}", mHandlerMmqCreateAck);
    }

    public void notification_get(mcld_ctx_notification_get ctx_notification_get) {
        final mcld_ret_notification_get ret_notification_get = new mcld_ret_notification_get();
        final Message retMessage = ctx_notification_get.handler.obtainMessage();

        Handler handlerCuriseGetAck = new Handler() {
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_notification_get.result = errAdjust(ret_send_msg);
                final JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_notification_get.result == null && ret_send_msg.obj != null) {
                    String typesArray = jsonObject.optString("pub_filter");
                    MLog.e(typesArray);
                    if (typesArray != null) {
                        ret_notification_get.cls_notify_pub_filter = new mcld_cls_notify_pub_filter();
                        ret_notification_get.cls_notify_pub_filter.record = typesArray.contains("record");
                        ret_notification_get.cls_notify_pub_filter.alert = typesArray.contains("alert");
                        ret_notification_get.cls_notify_pub_filter.snapshot = typesArray.contains("snapshot");

                    }
                }
                retMessage.obj = ret_notification_get;
                retMessage.sendToTarget();
            }
        };

        sendMsg("ccm_msg_filter_get",
                "{" +
                        "sess:{" +
                        "nid:'" + getNidBaseSid() + "', " +
                        "sn:'" + ctx_notification_get.sn + "'" +
                        "}" +
                        "}", handlerCuriseGetAck);
    }

    public void notification_set(mcld_ctx_notification_set ctx_notification_set) {
        final mcld_ret_notification_set ret_notification_set = new mcld_ret_notification_set();
        final Message retMessage = ctx_notification_set.handler.obtainMessage();

        Handler handlerCuriseSetAck = new Handler() {
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_notification_set.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_notification_set;
                retMessage.sendToTarget();
            }
        };
        List<String> typeList = new ArrayList<>();
        String types = null;

        if (ctx_notification_set.cls_notify_pub_filter.alert) {
            typeList.add("alert");
        }
        if (ctx_notification_set.cls_notify_pub_filter.record) {
            typeList.add("record");
        }
        if (ctx_notification_set.cls_notify_pub_filter.snapshot) {
            typeList.add("snapshot");

        }
        if (typeList.size() > 0) {
            types = typeList.get(0);
        }
        for (int i = 1; i < typeList.size(); i++) {
            types += "," + typeList.get(i);
        }

        sendMsg("ccm_msg_filter_set",
                "{" +
                        "sess:{" +
                        "nid:" + getNidBaseSid() + ", " +
                        "sn:" + ctx_notification_set.sn + "}," +
                        "gen_filter:'{type:[]}'," +
                        "pub_filter:'{type:[" + types + "]}'" +
                        "}", handlerCuriseSetAck);
    }


    /**
     * Encrypt password.
     *
     * @param passwd
     */
    public String passwd_encrypt(String passwd) {
        return passwd_encrypt(passwd, false);
    }

    /**
     * Encrypt password, support md5 pwd or common pwd.
     *
     * @param passwd
     * @param isMD5Pwd true if the passwd is md5 result.
     * @return encrypted password.
     */
    public String passwd_encrypt(String passwd, boolean isMD5Pwd) {
        String passMd5Des = null;
        byte[] passMd5Byte = null;


        if (passwd != null) {

            String share_key;
            if (mIsLocalDev) {
                share_key = (String) SharedPrefsUtils.getParam(mApp, "share_local_key");
            } else {
                share_key = (String) SharedPrefsUtils.getParam(mApp, "share_key");
            }

            if (share_key.length() > 0) {

                try {
                    passMd5Byte = passwd.getBytes("ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!isMD5Pwd) {
                    passMd5Byte = mMEncrypt.md5_ex_encrypt(passMd5Byte);
                }
                MLog.e("login encrypt pwd", passMd5Byte.toString());
                passMd5Des = mMEncrypt.mdes_enc_hex(passMd5Byte, share_key.getBytes());
            }
        }

        return passMd5Des;
    }

    public Object pack_load(String name) {
        return null;
    }

    public void pack_save(String name, Object value) {
    }

    public void send_msg(mcld_ctx_send_msg ctx) {
        if (this.mMcldCallSendMsg == null) {
            this.mMcldCallSendMsg = new McldCallSendMsg(this);
        }
        this.mMcldCallSendMsg.sendMsg(ctx);
    }

    public String getNidBaseLid() {
        if (this.mShareKey == null && reGet_SHARE_KEY().isEmpty()) {

            return null;
        }
        MLog.e("mSid--->", String.valueOf(mSid));
        return this.mMEncrypt.nid_encode_by_lid(this.mShareKey, this.mLid, ++this.mSeq);
    }

    public String getNidBaseSid() {
        if (this.mShareKey == null && reGet_SHARE_KEY().isEmpty()) {
            return null;
        }
        MLog.e("mSid--->", String.valueOf(mSid));
        return this.mMEncrypt.nid_encode(this.mShareKey, this.mSid, ++this.mSeq);
    }

    public String reGet_SHARE_KEY() {
        this.mShareKey = String.valueOf(SharedPrefsUtils.getParam(mApp, "share_local_key"));
        return mShareKey;
    }

    /**
     * Cancel request. If no response received yet, the callback will not triggered.
     *
     * @param ctx The request ctx to be canceled.
     */
    public void req_cancel(mcld_ctx ctx) {
        if (ctx != null) {
            ctx.isCancelled = true;
        }
    }

    private void sendMsg(final String msgType, final String msgJson, Handler handler) {
        final Message retMessage = handler.obtainMessage();
        Handler handleSendMsgAck = new Handler() {
            public void handleMessage(Message msg) {
                mReloginCounts.remove(hashCode());
                retMessage.obj = msg.obj;
                retMessage.sendToTarget();
            }
        };

        mReloginCounts.put(handleSendMsgAck.hashCode(), 0);
        _sendMsg(msgType, msgJson, handleSendMsgAck);
    }

    private void _sendMsg(final String msgType, final String msgJson, final Handler handler) {
        final mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
        final Message retMessage = handler.obtainMessage();

        Handler handleReSigninAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
                if (ret_sign_in == null || ret_sign_in.result != null) {

                    if (ret_sign_in != null &&
                            (ret_sign_in.result.equals("accounts.user.unknown") ||
                                    ret_sign_in.result.equals("accounts.pass.invalid") ||
                                    ret_sign_in.result.equals("accounts.user.invalid"))) {

                        //clear sign in info and leave the login state.

                        SharedPrefsUtils.clearSign(mApp);
                        EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
                    }
                    mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();
                    ret_send_msg.result = ret_sign_in.result;
                    ret_send_msg.ctx_id = ret_sign_in.ctx_id;
                    ret_send_msg.refer = ret_sign_in.refer;
                    ret_send_msg.ret_type = ret_sign_in.ret_type;

                    retMessage.obj = ret_send_msg;
                    retMessage.sendToTarget();

                    return;
                } else {
                    try {
                        JSONObject json = new JSONObject(msgJson);
                        if (json.has("sess")) {
                            json.put("sess", json.optJSONObject("sess").put("nid", getNidBaseSid()));
                        } else if (json.has("nid")) {
                            json.put("nid", getNidBaseSid());
                        }
                        if ("ccm_pwd_set".equals(msgType) && set_dev_ctx != null) {
                            json.put("user", json.optJSONObject("user").put("old_pwd", passwd_encrypt(set_dev_ctx.old_passwd)).put("pwd", passwd_encrypt(set_dev_ctx.new_passwd)));
                        }
                        _sendMsg(msgType, json.toString(), handler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Handler handleSendMsgAck = new Handler() {
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                String result = errAdjust(ret_send_msg);


                retMessage.obj = ret_send_msg;
                if (result != null) {
                    if (result.equals("accounts.sid.invalid") ||
                            result.equals("ccms.session.invalid") ||
                            result.equals("accounts.nid.invalid") ||
                            result.equals("accounts.lid.invalid") ||
                            result.equals("err.mmq.qid.invalid") ||
                            result.equals("InvalidSession")) {

                        Integer counts = mReloginCounts.get(handler.hashCode());
                        if (counts != null && counts == 0) {
                            mReloginCounts.put(handler.hashCode(), counts + 1);
                            if (msgType.equals("mmq_pick")) {
                                retMessage.sendToTarget();
                                return;
                            }
                            mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();
                            ctx_sign_in.user = (String) SharedPrefsUtils.getParam(mApp, "user");
                            ctx_sign_in.passwd = (String) SharedPrefsUtils.getParam(mApp, "pass");
                            ctx_sign_in.srv = (String) SharedPrefsUtils.getParam(mApp, "server");
                            ctx_sign_in.is_encrypted = (Integer) SharedPrefsUtils.getParam(mApp, "encrypted");
                            ctx_sign_in.handler = handleReSigninAck;
                            sign_in(ctx_sign_in);
                            MLog.e("Relogin ing");
                            return;
                        }
                    }
                }
                try {
                    retMessage.sendToTarget();
                } catch (Exception e) {
                    MLog.e("IllegalStateException", "Handler handleSendMsgAck" + e.getMessage());
                }

            }
        };


        Handler mHandlerCacsDhAck = new Handler() {
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;


                if (ret_send_msg.result != null) {
                    retMessage.obj = ret_send_msg;
                    retMessage.sendToTarget();
                } else {
                    MLog.i("mHandlerCacsDhAck-->", ret_send_msg.obj.toString());
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        String key_b2a = jsonObject.optString("key_b2a");

                        MLog.i("key_b2a:" + key_b2a);

                        String share_key = mMEncrypt.dh_get_share_key(mDhMod, key_b2a);
                        mShareKey = share_key;
                        String lid = jsonObject.optString("lid");

                        mLid = Long.parseLong(lid.substring(2), 16);
                        try {
                            JSONObject json = new JSONObject(msgJson);
                            if (json.has("sess")) {
                                json.put("sess", json.optJSONObject("sess").put("nid", getNidBaseLid()));
                            } else if (json.has("nid")) {
                                json.put("nid", getNidBaseLid());
                            }
                            _sendMsg(msgType, json.toString(), handler);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        Handler handleSendMsgRetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                String result = errAdjust(ret_send_msg);

                retMessage.obj = ret_send_msg;

                if (result != null) {
                    if (result.equals("accounts.nid.invalid")) {
                        mDhMod = mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
                        String key_a2b = mMEncrypt.dh_get_public_key(mDhMod);

                        sendMsg(
                                "cacs_dh_req",
                                "{bnum_prime:'791658605174853458830696113306796803', " +
                                        "root_num:'5' , key_a2b:'" + key_a2b + "', " +
                                        "tid:0}",
                                mHandlerCacsDhAck
                        );
                    }
                } else {
                    retMessage.sendToTarget();
                }
            }
        };
        ctx_send_msg.msg_type = msgType;
        ctx_send_msg.msg_json = msgJson;
        if ("cacs_query_req".equals(msgType)) {
            ctx_send_msg.handler = handleSendMsgRetAck;
        } else {
            ctx_send_msg.handler = handleSendMsgAck;
        }

        send_msg(ctx_send_msg);
    }

    private String errAdjust(mcld_ret_send_msg ret_send_msg) {

        String adjusted = null;
        String err = null;

        if (ret_send_msg == null) {
            MLog.e("ret_send_msg is null");
        } else {
            if (ret_send_msg.result != null) {
                MLog.e("ret_send_msg return: " + ret_send_msg.result);
                err = ret_send_msg.result;
            } else {

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;

                if (jsonObject != null) {
                    if (jsonObject.has("result")) {
                        err = jsonObject.optString("result");
                    } else if (jsonObject.has("ret")) {
                        JSONObject ret = jsonObject.optJSONObject("ret");
                        String reason = ret.optString("reason");
                        String code = ret.optString("code");
                        if (reason.length() > 0) {
                            err = reason;
                        } else if (code.length() > 0) {
                            err = code;
                        }
                    }
                }
            }

            if (err != null && err.length() > 0) {
                adjusted = AgentUtils.err_adjust(err);
            }
        }



        return adjusted;
    }


    public interface VideoCallback {
        public void VideoLoaded(String videoIp, String videoIp2);
    }

}
