/*
 * Keeps app settings, login details, counters and developer options in one private
 * SharedPreferences file, keyed by the string constants below. Values are written through
 * setParam, which picks the editor method from the runtime type of the value. They are read
 * through getParam, which looks the key up in the mParams table for a default and hands it to
 * GetParam. The type of that default decides which getter is used, so each key must always be
 * written with the same type as its default. Counter keys are bumped with setParamAddOne, and
 * after the clear and remove methods delete keys, later reads fall back to those defaults.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletro.cloud.bean.Mboolean;

/**
 * 描述:用于存放用户的信息
 */
public class SharedPrefsUtils {
    /**
     * 密码
     */
    public static final String PARAM_KEY_PASS = "pass";
    /**
     * Defaults to "admin1" in mParams and is read and written as a String.
     */
    public static final String PARAM_KEY_NAME = "uservt";
    /**
     * 是否加密
     */
    public static final String PARAM_KEY_ENCRYPTED = "encrypted";
    /**
     * 用户名
     */
    public static final String PARAM_KEY_USER = "user";
    /**
     * Defaults to "rtdp"; like the server keys with empty-string defaults, a missing entry reads
     * back through getParam as that String rather than null.
     */
    public static final String PARAM_KEY_PROTO = "proto";
    public static final String PARAM_KEY_SERVER = "server";
    /**
     * 设备的Lid码
     */
    public static final String PARAM_KEY_LID = "lid";
    /**
     * 设备的Qid码
     */
    public static final String PARAM_KEY_QID = "qid";
    /**
     * 与PARAM_KEY_LID使用同一个键
     */
    public static final String PARAM_KEY_LID_LOCAL = "lid";
    /**
     * 分享Key 分享者
     */
    public static final String PARAM_KEY_SHARE_KEY = "share_key";
    /**
     * 分享Key 被分享者
     */
    public static final String PARAM_KEY_SHARE_KEY_LOCAL = "share_local_key";
    /**
     * These two keys have no row in mParams, so getParam finds no default for them; read them
     * through GetParam with an explicit default whose type matches how they were written.
     */
    public static final String PARAM_KEY_T_P = "t_p";
    public static final String PARAM_KEY_T_A = "t_a";
    /**
     * Its default in mParams is the text "false", a String and not a Boolean, so it must be
     * written and read as a String; a Boolean stored here would make the String getter throw.
     */
    public static final String PARAM_KEY_VT = "pd_faq";
    public static final String PARAM_KEY_NOTICE_ID = "notice_id";
    public static final String PARAM_KEY_NEW_MIPCGW_SERVER_TO = "new_mipcgw_server_to";
    public static final String PARAM_KEY_NEW_MIPCGW_SERVER_URL = "new_mipcgw_server_url";
    public static final String PARAM_KEY_MANUAL_SERVER = "manual_server";
    public static final String PARAM_KEY_SERVER_LOCAL = "server_local";
    /**
     * wan口查询的服务器
     */
    public static final String PARAM_KEY_SIGNAL_SERVER_CACHE = "signal_server_cache";
    /**
     * 局域网查询的服务器
     */
    public static final String PARAM_KEY_SERVER_HTTP_URL = "http_url";
    /**
     * Defaults to true, so a fresh install or a cleared file reads as true until false is stored.
     */
    public static final String PARAM_KEY_FRIST_ENTER_APP = "frist_enter_app";

    public static final String PARAM_KEY_HAVE_CONDITIONTO_REMIND = "have_condition_to_remind";

    public static final String PARAM_KEY_ALREADY_REMIND = "already_remind";

    /**
     * The time keys here default to 0L and are read with getLong, so they must be written as Long
     * values; passing a plain int such as 0 to setParam stores an Integer, and the later long read
     * fails.
     */
    public static final String PARAM_KEY_ALREADY_REMIND_TIME = "remind_time";

    public static final String PARAM_KEY_START_USE_TIME = "start_use_time";


    /**
     * 最后一次使用app的时间
     */
    public static final String PARAM_KEY_RECENTLY_USE_TIME = "recently_use_time";

    /**
     * 所有的fail succ开头的都是用来权值的
     */
    public static final String PARAM_KEY_LOGIN_SUCC_TIMES = "login_succ_time";
    /**
     * Each succ/fail weight defaults to 0f and is kept as a Float, which is what setParamAddOne
     * reads and writes.
     */
    public static final String PARAM_KEY_LOGIN_FAIL_TIMES = "login_fail_time";
    public static final String PARAM_KEY_DEVLIST_REFRESH_SUCC_TIME = "devlist_refresh_succ_time";
    public static final String PARAM_KEY_DEVLIST_REFRESH_FAIL_TIME = "devlist_refresh_fail_time";
    public static final String PARAM_KEY_PLAY_SUCC_TIME = "play_succ_time";

    public static final String PARAM_KEY_PLAY_FAIL_TIME = "play_fail_time";

    /**
     * The four token counters follow the same Float rule as the other weight keys.
     */
    public static final String PARAM_KEY_PLAY_TOKENP0_TIME = "play_tokenp0_time";
    public static final String PARAM_KEY_PLAY_TOKENP1_TIME = "play_tokenp1_time";
    public static final String PARAM_KEY_PLAY_TOKENP2_TIME = "play_tokenp2_time";
    public static final String PARAM_KEY_PLAY_TOKENP3_TIME = "play_tokenp3_time";
    /**
     * 快照权值
     */
    public static final String PARAM_KEY_SNAPS_SUCC_TIME = "snaps_succ_time";
    public static final String PARAM_KEY_SNAPS_FAIL_TIME = "snaps_fail_time";
    /**
     * 回放权值
     */
    public static final String PARAM_KEY_REPLAY_SUCC_TIME = "replay_succ_time";
    public static final String PARAM_KEY_REPLAY_FAIL_TIME = "replay_fail_time";

    /**
     * Device-add counters, split into plain add and wifi add, default to 0f like every other
     * weight key.
     */
    public static final String PARAM_KEY_DEV_ADD_SUCC_TIME = "dev_add_succ_time";
    public static final String PARAM_KEY_DEV_ADD_FAIL_TIME = "dev_add_fail_time";
    public static final String PARAM_KEY_DEV_ADD_WIFI_SUCC_TIME = "dev_add_wifi_succ_time";
    public static final String PARAM_KEY_DEV_ADD_WIFI_FAIL_TIME = "dev_add_wifi_fail_time";

    /**
     * 开发者选项是否已经设置过
     */
    public static final String PARAM_KEY_ALREADY_SET_DEVELOP_OPTION = "already_set_develop_option";

    /**
     * 设置的门户地址
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_PORTAL_ADDRESS = "develop_option_portal_address";

    /**
     * 设置的信令服务器地址
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_SIGNAL_ADDRESS = "develop_option_signal_address";

    /**
     * 设置的播放器选项
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_PLAYMODE = "develop_option_playmode";

    /**
     * 设置的开发者工具,场景开关选项
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_SCENESWITCH = "develop_option_sceneswitch";

    /**
     * 设置的开发者工具,配件开关选项
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_ACCESSORYSWITCH = "develop_option_accessoryswitch";

    /**
     * 设置的开发者工具,wifi普通状态配置开关
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_WIFICOMMON_CFG = "develop_option_wificommon_cfg";

    /**
     * 设置的开发者工具,wifi二维码配置开关
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_WIFIQRCODE_CFG = "develop_option_wifiqrcode_cfg";

    /**
     * 设置的开发者工具,wifi声波配置开关
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_WIFIVOICE_CFG = "develop_option_wifivoice_cfg";

    /**
     * 设置的开发者工具,登录页面是否显示地址及端口
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_LOGINPUT = "develop_option_loginput";

    /**
     * 设置的开发者工具,是否保存日志
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_LOGSAVE = "develop_option_logsave";

    /**
     * 设置的开发者工具,是否保留所有日志
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_LOGSAVEALL = "develop_option_logsaveall";

    /**
     * 声波频率变量值
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_VOICE_HIGHFREQ = "develop_option_voice_highfreq";
    /**
     * Both frequency keys default to the Integer 0 and are stored with putInt; the wifi config
     * speed key that follows defaults to 1024 * 1000 = 1,024,000, also an Integer.
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_VOICE_LOWFREQ = "develop_option_voice_lowfreq";

    /**
     * WiFi配置的速度
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_WIFICONFIGSPEED = "develop_option_wifi_config_speed";

    /**
     * 中转选项
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_TRANS_MODE = "develop_option_trans_mode";

    /***
     * 用户反馈选项
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_USER_FEEDBACK = "develop_option_user_feedback";


    /**
     * 第一次开启自动配置场景帮助界面
     */
    public static final String PARAM_KEY_SCENE_HELP = "scene_help";

    /**
     * Defaults to true like the scene help key.
     */
    public static final String PARAM_KEY_AUTO_HELP = "auto_help";

    /**
     * 场景添加,编辑,配件添加,编辑后跳转标记
     */
    public static final String PARAM_KEY_SCENE = "scene";

    /**
     * 下载完成可更新提示
     */
    public static final String PARAM_KEY_DOWNLOAD = "download";

    /**
     * lasttime 上次检测内容
     */
    public static final String PARAM_KEY_UPDATE_LASTTIME = "lasttime";

    /**
     * 升级通知标记
     */
    public static final String PARAM_KEY_FLAG_TICKET = "flag_ticket";

    /**
     * app改变用户后写一次log的标记
     */
    public static final String PARAM_KEY_FLAG_LOG = "flag_log";

    /**
     * 标志web是否已切换到开发者选项所用的web模式
     */
    public static final String PARAM_KEY_ALREADY_OPTION_WEB_MODE = "develop_option_web_mode";

    /**
     * 标志web是否已切换到开发者选项所用的移动端模式(正式/测试)
     */
    public static final String PARAM_KEY_ALREADY_OPTION_WEB_MOBILE_ORIGIN = "develop_option_web_mobile_origin";
    /**
     * 用于存储MiWebView里面的逻辑层的Js版本
     */
    public static final String PARAM_KEY_WEB_VERSION = "web_version";
    /**
     * 用于存储web文件是否解压过
     */
    public static final String PARAM_KEY_WEB_FOLDER_EXISTS = "web_folderP_exists";
    /**
     * 标志设备固件是否可供升级
     */
    public static final String PARAM_KEY_FLAG_OTA = "flag_ota";

    /**
     * 标志log最后一次清理时间
     */
    public static final String PARAM_KEY_LOG_LAST_CLEAN_TIME = "log_last_clean_time";

    /**
     * 标志log最后一次清理后当前时间时间
     */
    public static final String PARAM_KEY_LOG_CURRENT_TIME = "log_current_time";

    /**
     * app是否第一次从后台运行到前台记录log
     */
    public static final String PARAM_KEY_IS_FIRST_TIME_RECORD_LOG = "is_first_time_record_log";

    /**
     * 标志crash是否被记录
     */
    public static final String PARAM_KEY_FLAG_CRASH = "flag_crash";

    /**
     * 标志app目前的版本
     */
    public static final String PARAM_KEY_FLAG_APP_VERSIONNAME = "app_version_name";

    /**
     * app是否切换过用户,切换过,回到设备页写一次用户切换log
     */
    public static final String PARAM_KEY_FLAG_CHANGE_USER = "flag_cahnge_user";

    /**
     * Plain static fields held only in memory; nothing in this class writes them to the
     * preferences file, so they start at 0 again in each new process.
     */
    public static long mSid;
    public static int mSeq;

    /**
     * Name of the single preferences file every method opens in MODE_PRIVATE; renaming it would
     * leave existing values behind, and reads would then see only defaults.
     */
    public static final String FILE_NAME = "mipca_agent_sharedPrefs";

    /**
     * 各键的默认值
     */
    private static Object[][] mParams = {
            //基本属性
            {PARAM_KEY_MANUAL_SERVER, ""},
            {PARAM_KEY_SERVER, ""},
            {PARAM_KEY_SIGNAL_SERVER_CACHE, ""},
            {PARAM_KEY_PROTO, "rtdp"},
            {PARAM_KEY_NEW_MIPCGW_SERVER_URL, ""},
            {PARAM_KEY_NEW_MIPCGW_SERVER_TO, ""},
            {PARAM_KEY_LID, ""},
            {PARAM_KEY_LID_LOCAL, ""},
            {PARAM_KEY_SHARE_KEY, ""},
            {PARAM_KEY_SHARE_KEY_LOCAL, ""},
            {PARAM_KEY_ENCRYPTED, 0},
            {PARAM_KEY_USER, "admin"},
            {PARAM_KEY_QID, ""},
            {PARAM_KEY_PASS, "admin"},
            {PARAM_KEY_VT, "false"},
            {PARAM_KEY_NAME, "admin1"},
            {PARAM_KEY_NOTICE_ID, ""},
            {PARAM_KEY_SERVER_LOCAL, ""},
            {PARAM_KEY_SERVER_HTTP_URL, ""},
            //最近使用时间
            {PARAM_KEY_FRIST_ENTER_APP, true},
            {PARAM_KEY_HAVE_CONDITIONTO_REMIND, false},
            {PARAM_KEY_ALREADY_REMIND, false},
            {PARAM_KEY_ALREADY_REMIND_TIME, 0l},
            {PARAM_KEY_START_USE_TIME, 0l},
            {PARAM_KEY_RECENTLY_USE_TIME, 0l},
            //权值
            {PARAM_KEY_LOGIN_SUCC_TIMES, 0f},
            {PARAM_KEY_LOGIN_FAIL_TIMES, 0f},
            {PARAM_KEY_DEVLIST_REFRESH_SUCC_TIME, 0f},
            {PARAM_KEY_DEVLIST_REFRESH_FAIL_TIME, 0f},
            {PARAM_KEY_PLAY_SUCC_TIME, 0f},
            {PARAM_KEY_PLAY_FAIL_TIME, 0f},
            {PARAM_KEY_PLAY_TOKENP0_TIME, 0f},
            {PARAM_KEY_PLAY_TOKENP1_TIME, 0f},
            {PARAM_KEY_PLAY_TOKENP2_TIME, 0f},
            {PARAM_KEY_PLAY_TOKENP3_TIME, 0f},
            {PARAM_KEY_SNAPS_SUCC_TIME, 0f},
            {PARAM_KEY_SNAPS_FAIL_TIME, 0f},
            {PARAM_KEY_REPLAY_SUCC_TIME, 0f},
            {PARAM_KEY_REPLAY_FAIL_TIME, 0f},
            {PARAM_KEY_DEV_ADD_SUCC_TIME, 0f},
            {PARAM_KEY_DEV_ADD_FAIL_TIME, 0f},
            {PARAM_KEY_DEV_ADD_WIFI_SUCC_TIME, 0f},
            {PARAM_KEY_DEV_ADD_WIFI_FAIL_TIME, 0f},
            //开发者选项
            {PARAM_KEY_ALREADY_SET_DEVELOP_OPTION, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_PORTAL_ADDRESS, ""},
            {PARAM_KEY_DEVELOP_OPTION_SIGNAL_ADDRESS, ""},
            {PARAM_KEY_DEVELOP_OPTION_PLAYMODE, ""},
            {PARAM_KEY_DEVELOP_OPTION_SCENESWITCH, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_ACCESSORYSWITCH, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_WIFICOMMON_CFG, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_WIFIQRCODE_CFG, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_WIFIVOICE_CFG, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_LOGINPUT, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_LOGSAVE, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_LOGSAVEALL, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_VOICE_HIGHFREQ, 0},
            {PARAM_KEY_DEVELOP_OPTION_VOICE_LOWFREQ, 0},
            {PARAM_KEY_DEVELOP_OPTION_WIFICONFIGSPEED, 1024 * 1000},
            {PARAM_KEY_DEVELOP_OPTION_TRANS_MODE, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_USER_FEEDBACK, Mboolean.nomal},
            //第一次开启场景帮助界面
            {PARAM_KEY_SCENE_HELP, true},
            {PARAM_KEY_AUTO_HELP, true},
            {PARAM_KEY_SCENE, "auto"},
            {PARAM_KEY_DOWNLOAD, false},
            {PARAM_KEY_UPDATE_LASTTIME, ""},
            //升级通知标记值
            {PARAM_KEY_FLAG_TICKET, 0},
            //app改变用户,写log标记值
            {PARAM_KEY_FLAG_LOG, 0},
            // web模式
            {PARAM_KEY_ALREADY_OPTION_WEB_MODE, Mboolean.nomal},
            {PARAM_KEY_ALREADY_OPTION_WEB_MOBILE_ORIGIN, Mboolean.nomal},
            {PARAM_KEY_WEB_VERSION, "v3.7.1.1607191200"},
            {PARAM_KEY_WEB_FOLDER_EXISTS, false},
            //ota标记值
            {PARAM_KEY_FLAG_OTA, 0},
            {PARAM_KEY_LOG_LAST_CLEAN_TIME, 0L},
            {PARAM_KEY_LOG_CURRENT_TIME, 0L},
            {PARAM_KEY_IS_FIRST_TIME_RECORD_LOG, false},
            {PARAM_KEY_FLAG_CRASH, false},
            {PARAM_KEY_FLAG_APP_VERSIONNAME, ""},
            {PARAM_KEY_FLAG_CHANGE_USER, false}
    };

    private SharedPrefsUtils() {
        //禁止实例化
    }

    /**
     * 描述:按值的类型写入存储.
     */
    public static void setParam(Context context, String key, Object obj) {
        // A null context, key or value makes the call a no-op, so passing null cannot clear a key;
        // remove does that.
        if (context == null || key == null || obj == null) {
            return;
        }

        // Dispatch is on the simple class name. Any other type, for example a Double, matches no
        // branch, so nothing is put but the commit below still runs.
        String TypeName = obj.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(TypeName)) {
            editor.putString(key, (String) obj);
        } else if ("Integer".equals(TypeName)) {
            editor.putInt(key, (Integer) obj);
        } else if ("Boolean".equals(TypeName)) {
            editor.putBoolean(key, (Boolean) obj);
        } else if ("Float".equals(TypeName)) {
            editor.putFloat(key, (Float) obj);
        } else if ("Long".equals(TypeName)) {
            editor.putLong(key, (Long) obj);
        } else if ("Mboolean".equals(TypeName)) {
            // Mboolean values are stored as their name() string, which GetParam turns back into a
            // constant with valueOf.
            editor.putString(key, ((Mboolean) obj).name());
        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Returns the stored value for a key listed in mParams, or that key's default when nothing is
     * stored, typed like the default.
     */
    public static Object getParam(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }

        Object param = null;
        for (int i = 0; i < mParams.length; i++) {
            // The match uses ==, so only the same String instance counts: the constants and equal
            // string literals are interned and match, but a key built at runtime, for example by
            // concatenation, finds no row and leaves param null.
            if (mParams[i][0] == key) {
                param = mParams[i][1];
                // Stops at the first match, so when two constants share a text, as PARAM_KEY_LID
                // and PARAM_KEY_LID_LOCAL do, the earlier row's default is used; both are "" here.
                break;
            }
        }

        return GetParam(context, key, param);
    }

    /**
     * Reads a key with a caller-given default, which must be non-null because its class picks the
     * getter. For example, GetParam(ctx, PARAM_KEY_ENCRYPTED, 0) uses getInt and returns 0 when
     * nothing is stored.
     */
    public static Object GetParam(Context context, String key, Object df) {
        if (context == null || key == null) {
            return null;
        }

        Object obj = null;
        // The recognised type names are the same six setParam handles; a default of any other type
        // matches no branch and the method returns null.
        String TypeName = df.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("String".equals(TypeName)) {
            obj = sp.getString(key, (String) df);
        } else if ("Integer".equals(TypeName)) {
            // Android's typed getters throw ClassCastException when the stored value has another
            // type, so a key written as a Long and read here with an Integer default fails.
            obj = sp.getInt(key, (Integer) df);
        } else if ("Boolean".equals(TypeName)) {
            obj = sp.getBoolean(key, (Boolean) df);
        } else if ("Float".equals(TypeName)) {
            obj = sp.getFloat(key, (Float) df);
        } else if ("Long".equals(TypeName)) {
            obj = sp.getLong(key, (Long) df);
        } else if ("Mboolean".equals(TypeName)) {
            // valueOf throws IllegalArgumentException if the stored text is not one of Mboolean's
            // constant names.
            obj = Mboolean.valueOf(sp.getString(key, ((Mboolean) df).name()));
        }

        return obj;
    }

    /**
     * 描述:用于记录权值的存储
     */
    public static void setParamAddOne(Context context, String key) {
        // Only key is checked here; context must be non-null because it is used directly below.
        if (key == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Read, add one, write back: with nothing stored the result is 0.0f + 1 = 1.0f, and a
        // second call stores 2.0f. If the key holds a non-float value, getFloat throws instead.
        Float newTimes = sp.getFloat(key, 0.0f) + 1;
        editor.putFloat(key, newTimes);
        editor.commit();
    }

    /**
     * 描述:清除所有存储信息.
     */
    public static void clear(Context context) {
        // Removes every key in the file, including developer options and weight counters, so all
        // later getParam calls return mParams defaults.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * Deletes one key; if the key is absent the file is left unchanged apart from the commit.
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    /**
     * All removals go into one editor and are committed together, so the listed keys disappear in
     * a single write.
     */
    public static void removeAll(Context context, String[] key_Array) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < key_Array.length; i++) {
            editor.remove(key_Array[i]);
        }
        editor.commit();
    }

    public static void clearSign(Context context) {
        // Removes the password, user name and encryption flag; afterwards getParam yields their
        // defaults "admin", "admin" and 0.
        String[] signStr = new String[] {PARAM_KEY_PASS, PARAM_KEY_USER, PARAM_KEY_ENCRYPTED};
        SharedPrefsUtils.removeAll(context, signStr);
    }

    public static void clearCache(Context context) {
        // Both constants are the text "lid", so this deletes that single entry; reading either key
        // afterwards through getParam gives "".
        String[] infoStr = new String[] {PARAM_KEY_LID, PARAM_KEY_LID_LOCAL};
        SharedPrefsUtils.removeAll(context, infoStr);
    }
}
