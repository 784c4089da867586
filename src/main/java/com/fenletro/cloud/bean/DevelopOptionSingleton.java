/*
 * Holds developer options in one shared in-memory instance and mirrors each one to
 * SharedPreferences through SharedPrefsUtils under a fixed key. A setter changes the field and
 * writes the key only when the value differs. A getter reads the key back, overwrites the field
 * and returns it, so the fields match storage only after a getter or
 * judgeWhetherSetDevelopOptionAndInit has run. The three log options also drive the static MLog
 * flags, turning them on only for Mboolean.yes. reSetValue restores the defaults in memory and
 * removes the stored keys in the same call.
 */
package com.fenletro.cloud.bean;

import android.content.Context;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class DevelopOptionSingleton {

    /**
     * The fields are public, so assigning them directly changes memory but not storage; use the
     * setters to persist a value. Mboolean.nomal is the starting state of every three-state
     * option.
     */
    public Mboolean mAssignmentSign = Mboolean.nomal;
    public String mPortalServerAddress = "";
    public String mSignalServerAddress = "";
    public String mPlayMode = "";
    public Mboolean mSceneSwitch = Mboolean.nomal;
    public Mboolean mAccessorySwitch = Mboolean.nomal;
    public Mboolean mWifiCfgCommon = Mboolean.nomal;
    public Mboolean mWifiCfgQrcode = Mboolean.nomal;
    public Mboolean mWifiCfgVoice = Mboolean.nomal;
    public Mboolean mLogInput = Mboolean.nomal;
    public Mboolean mLogSave = Mboolean.nomal;
    public Mboolean mLogSaveAll = Mboolean.nomal;
    public Mboolean mUserFeedbackSwitch = Mboolean.nomal;
    public int mVoiceHighFreq = 0;
    public int mVoiceLowFreq = 0;

    public int mWifiConfigSpeed = 1024000;

    public Mboolean mTransMode = Mboolean.nomal;
    public Mboolean mWebMode = Mboolean.nomal;
    public Mboolean mWebMobileOrigin = Mboolean.nomal;
    public String webVersion = "3.7.1.1607191200";
    public Boolean isWebFolderExists = false;


    /**
     * The JVM initializes this holder class once, on the first getInstance call, so INSTANCE is
     * created lazily and every call returns the same object.
     */
    private static class SingletonHolder {
        static final DevelopOptionSingleton INSTANCE = new DevelopOptionSingleton();
    }

    public static DevelopOptionSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loads the stored options into the fields by calling each getter in turn; the log getters
     * also set the MLog flags as a side effect. Call it with a Context before reading the fields
     * directly, otherwise they still hold their initializer defaults.
     */
    public void judgeWhetherSetDevelopOptionAndInit(Context context) {
        getmAssignmentSign(context);
        getmPortalServerAddress(context);
        getmSignalServerAddress(context);
        getmPlayMode(context);
        getmSceneSwitch(context);
        getmAccessorySwitch(context);
        getmWifiCfgCommon(context);
        getmWifiCfgQrcode(context);
        getmWifiCfgVoice(context);
        getmLogInput(context);
        getmLogSave(context);
        getmLogSaveAll(context);
        getmVoiceHighFreq(context);
        getmVoiceLowFreq(context);
        getmTransMode(context);
        getmUserFeedbackSwitch(context);
        getmWebMode(context);
        getmWebMobileOrigin(context);
        getWebVersion(context);
        getWebFolderExists(context);
    }

    /**
     * Restores every field to its default and deletes the matching keys, including
     * already_set_develop_option, so a later load reads whatever SharedPrefsUtils returns for
     * absent keys instead of the old values.
     */
    public void reSetValue(Context context) {
        mAssignmentSign = Mboolean.nomal;
        mPortalServerAddress = "";
        mSignalServerAddress = "";
        mPlayMode = "";
        mSceneSwitch = Mboolean.nomal;
        mAccessorySwitch = Mboolean.nomal;
        mWifiCfgCommon = Mboolean.nomal;
        mWifiCfgQrcode = Mboolean.nomal;
        mWifiCfgVoice = Mboolean.nomal;
        // The MLog flags are assigned directly because the log setters are not used here. After a
        // reset MLog.isSaveLog is on while mLogSave is nomal; a later getmLogSave call maps nomal
        // to false and turns saving off.
        MLog.isOpenLog = false;
        mLogInput = Mboolean.nomal;
        MLog.isSaveLog = true;
        mLogSave = Mboolean.nomal;
        MLog.isSaveAllLog = false;
        mLogSaveAll = Mboolean.nomal;
        mUserFeedbackSwitch = Mboolean.nomal;
        mVoiceHighFreq = 0;
        mVoiceLowFreq = 0;
        mWifiConfigSpeed = 1024000;
        mTransMode = Mboolean.nomal;
        mWebMode = Mboolean.nomal;
        mWebMobileOrigin = Mboolean.nomal;
        webVersion = "v3.7.1.1607191200";
        isWebFolderExists = false;

        // This key list must match the keys used by the setters and getters; a key left out here
        // would survive the reset and be loaded again by the next getter call.
        SharedPrefsUtils.removeAll(context, new String[]{"develop_option_portal_address",
                "develop_option_signal_address",
                "develop_option_playmode",
                "develop_option_sceneswitch",
                "develop_option_accessoryswitch",
                "develop_option_wificommon_cfg",
                "develop_option_wifiqrcode_cfg",
                "develop_option_wifivoice_cfg",
                "develop_option_voice_highfreq",
                "develop_option_voice_lowfreq",
                "develop_option_wifi_config_speed",
                "develop_option_trans_mode",
                "develop_option_loginput",
                "develop_option_logsave",
                "develop_option_logsaveall",
                "already_set_develop_option",
                "develop_option_user_feedback",
                "develop_option_web_mode",
                "develop_option_web_mobile_origin",
                "web_version",
                "web_folderP_exists"
        });
    }

    /**
     * Persists only on change, so calling it with the current value writes nothing. Mboolean is an
     * enum, so != compares the constants correctly.
     */
    public void setmAssignmentSign(Context context, Mboolean mAssignmentSign) {
        if (this.mAssignmentSign != mAssignmentSign) {
            this.mAssignmentSign = mAssignmentSign;
            SharedPrefsUtils.setParam(context, "already_set_develop_option", mAssignmentSign);
        }
    }

    public void setmPortalServerAddress(Context context, String mPortalServerAddress) {
        // equals is called on the current field, so that field must be non-null whenever a String
        // setter runs.
        if (!this.mPortalServerAddress.equals(mPortalServerAddress)) {
            this.mPortalServerAddress = mPortalServerAddress;
            SharedPrefsUtils.setParam(context, "develop_option_portal_address", mPortalServerAddress);
        }
    }

    public void setmSignalServerAddress(Context context, String mSignalServerAddress) {
        if (!this.mSignalServerAddress.equals(mSignalServerAddress)) {
            this.mSignalServerAddress = mSignalServerAddress;
            SharedPrefsUtils.setParam(context, "develop_option_signal_address", mSignalServerAddress);
        }
    }

    public void setmPlayMode(Context context, String mPlayMode) {
        if (!this.mPlayMode.equals(mPlayMode)) {
            this.mPlayMode = mPlayMode;
            SharedPrefsUtils.setParam(context, "develop_option_playmode", mPlayMode);
        }
    }

    public void setmSceneSwitch(Context context, Mboolean mSceneSwitch) {
        if (this.mSceneSwitch != mSceneSwitch) {
            this.mSceneSwitch = mSceneSwitch;
            SharedPrefsUtils.setParam(context, "develop_option_sceneswitch", mSceneSwitch);
        }
    }

    public void setmUserFeedbackSwitch(Context context, Mboolean mUserFeedbackSwitch) {
        if (this.mUserFeedbackSwitch != mUserFeedbackSwitch) {
            this.mUserFeedbackSwitch = mUserFeedbackSwitch;
            SharedPrefsUtils.setParam(context, "develop_option_user_feedback", mUserFeedbackSwitch);
        }
    }

    public void setmAccessorySwitch(Context context, Mboolean mAccessorySwitch) {
        if (this.mAccessorySwitch != mAccessorySwitch) {
            this.mAccessorySwitch = mAccessorySwitch;
            SharedPrefsUtils.setParam(context, "develop_option_accessoryswitch", mAccessorySwitch);
        }
    }

    public void setmWifiCfgCommon(Context context, Mboolean mWifiCfgCommon) {
        if (this.mWifiCfgCommon != mWifiCfgCommon) {
            this.mWifiCfgCommon = mWifiCfgCommon;
            SharedPrefsUtils.setParam(context, "develop_option_wificommon_cfg", mWifiCfgCommon);
        }
    }

    public void setmWifiCfgQrcode(Context context, Mboolean mWifiCfgQrcode) {
        if (this.mWifiCfgQrcode != mWifiCfgQrcode) {
            this.mWifiCfgQrcode = mWifiCfgQrcode;
            SharedPrefsUtils.setParam(context, "develop_option_wifiqrcode_cfg", mWifiCfgQrcode);
        }
    }

    public void setmWifiCfgVoice(Context context, Mboolean mWifiCfgVoice) {
        if (this.mWifiCfgVoice != mWifiCfgVoice) {
            this.mWifiCfgVoice = mWifiCfgVoice;
            SharedPrefsUtils.setParam(context, "develop_option_wifivoice_cfg", mWifiCfgVoice);
        }
    }

    /**
     * Updates MLog.isOpenLog before storing, so logging follows the new choice at once; nomal and
     * no both switch it off.
     */
    public void setmLogInput(Context context, Mboolean mLogInput) {
        if (this.mLogInput != mLogInput) {
            MLog.isOpenLog = mLogInput == Mboolean.yes;
            this.mLogInput = mLogInput;
            SharedPrefsUtils.setParam(context, "develop_option_loginput", mLogInput);
        }
    }

    public void setmLogSave(Context context, Mboolean mLogSave) {
        if (this.mLogSave != mLogSave) {
            // Same mapping as setmLogInput: only yes turns MLog.isSaveLog on.
            MLog.isSaveLog = mLogSave == Mboolean.yes;
            this.mLogSave = mLogSave;
            SharedPrefsUtils.setParam(context, "develop_option_logsave", mLogSave);
        }
    }

    public void setmLogSaveAll(Context context, Mboolean mLogSaveAll) {
        if (this.mLogSaveAll != mLogSaveAll) {
            MLog.isSaveAllLog = mLogSaveAll == Mboolean.yes;
            this.mLogSaveAll = mLogSaveAll;
            SharedPrefsUtils.setParam(context, "develop_option_logsaveall", mLogSaveAll);
        }
    }

    public void setmVoiceHighFreq(Context context, int mVoiceHighFreq) {
        if (this.mVoiceHighFreq != mVoiceHighFreq) {
            this.mVoiceHighFreq = mVoiceHighFreq;
            SharedPrefsUtils.setParam(context, "develop_option_voice_highfreq", mVoiceHighFreq);
        }
    }

    public void setmVoiceLowFreq(Context context, int mVoiceLowFreq) {
        if (this.mVoiceLowFreq != mVoiceLowFreq) {
            this.mVoiceLowFreq = mVoiceLowFreq;
            SharedPrefsUtils.setParam(context, "develop_option_voice_lowfreq", mVoiceLowFreq);
        }
    }

    public void setmTransMode(Context context, Mboolean mTransMode) {
        if (this.mTransMode != mTransMode) {
            this.mTransMode = mTransMode;
            SharedPrefsUtils.setParam(context, "develop_option_trans_mode", mTransMode);
        }
    }

    public void setmWebMode(Context context, Mboolean mWebMode) {
        if (this.mWebMode != mWebMode) {
            this.mWebMode = mWebMode;
            SharedPrefsUtils.setParam(context, "develop_option_web_mode", mWebMode);
        }
    }

    public void setmWebMobileOrigin(Context context, Mboolean mWebMobileOrigin) {
        if (this.mWebMobileOrigin != mWebMobileOrigin) {
            this.mWebMobileOrigin = mWebMobileOrigin;
            SharedPrefsUtils.setParam(context, "develop_option_web_mobile_origin", mWebMobileOrigin);
        }
    }

    public void setWebVersion(Context context, String webVersion) {
        if (!this.webVersion.equals(webVersion)) {
            this.webVersion = webVersion;
            SharedPrefsUtils.setParam(context, "web_version", webVersion);
        }
    }

    public void setWebFolderExists(Context context, Boolean isWebFolderExists) {
        if (this.isWebFolderExists != isWebFolderExists) {
            this.isWebFolderExists = isWebFolderExists;
            SharedPrefsUtils.setParam(context, "web_folderP_exists", isWebFolderExists);
        }
    }

    public void setWifiConfigSpeed(Context context, int mWifiConfigSpeed) {
        if (this.mWifiConfigSpeed != mWifiConfigSpeed) {
            this.mWifiConfigSpeed = mWifiConfigSpeed;
            SharedPrefsUtils.setParam(context, "develop_option_wifi_config_speed", mWifiConfigSpeed);
        }
    }

    /**
     * The cast is unchecked, so the value stored under this key must be an Mboolean or a
     * ClassCastException is thrown. Each call reads storage again; the public field gives the
     * cached value without a read.
     */
    public Mboolean getmAssignmentSign(Context context) {
        mAssignmentSign = (Mboolean) SharedPrefsUtils.getParam(context, "already_set_develop_option");
        return mAssignmentSign;
    }

    public String getmPortalServerAddress(Context context) {
        mPortalServerAddress = (String) SharedPrefsUtils.getParam(context, "develop_option_portal_address");
        return mPortalServerAddress;
    }

    public String getmSignalServerAddress(Context context) {
        mSignalServerAddress = (String) SharedPrefsUtils.getParam(context, "develop_option_signal_address");
        return mSignalServerAddress;
    }

    /**
     * Stored empty text falls back to the first entry of the play_mode string array, looked up by
     * name through MResource. The fallback is kept in the field but not written to storage, so the
     * lookup repeats on every read.
     */
    public String getmPlayMode(Context context) {
        mPlayMode = (String) SharedPrefsUtils.getParam(context, "develop_option_playmode");
        // Putting the constant first means a null stored value does not throw here and is returned
        // as null.
        if ("".equals(mPlayMode)) {
            mPlayMode = context.getResources().getStringArray(MResource.getArrayIdByName(context, "play_mode"))[0];
        }
        return mPlayMode;
    }

    public Mboolean getmSceneSwitch(Context context) {
        mSceneSwitch = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_sceneswitch");
        return mSceneSwitch;
    }

    public Mboolean getmUserFeedbackSwitch(Context context) {
        mUserFeedbackSwitch = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_user_feedback");
        return mUserFeedbackSwitch;
    }

    public Mboolean getmAccessorySwitch(Context context) {
        mAccessorySwitch = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_accessoryswitch");
        return mAccessorySwitch;
    }

    public Mboolean getmWifiCfgCommon(Context context) {
        mWifiCfgCommon = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_wificommon_cfg");
        return mWifiCfgCommon;
    }

    public Mboolean getmWifiCfgQrcode(Context context) {
        mWifiCfgQrcode = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_wifiqrcode_cfg");
        return mWifiCfgQrcode;
    }

    public Mboolean getmWifiCfgVoice(Context context) {
        mWifiCfgVoice = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_wifivoice_cfg");
        return mWifiCfgVoice;
    }

    /**
     * Besides loading the option, sets MLog.isOpenLog to match it, so calling this at startup
     * applies the stored logging choice.
     */
    public Mboolean getmLogInput(Context context) {
        mLogInput = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_loginput");
        MLog.isOpenLog = mLogInput == Mboolean.yes;
        return mLogInput;
    }

    public Mboolean getmLogSave(Context context) {
        mLogSave = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_logsave");
        MLog.isSaveLog = mLogSave == Mboolean.yes;
        return mLogSave;
    }

    public Mboolean getmLogSaveAll(Context context) {
        mLogSaveAll = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_logsaveall");
        MLog.isSaveAllLog = mLogSaveAll == Mboolean.yes;
        return mLogSaveAll;
    }

    public int getmVoiceHighFreq(Context context) {
        // Casting Object to int unboxes an Integer, so the stored value must be a non-null Integer
        // or the cast throws.
        mVoiceHighFreq = (int) SharedPrefsUtils.getParam(context, "develop_option_voice_highfreq");
        return mVoiceHighFreq;
    }

    public int getmVoiceLowFreq(Context context) {
        mVoiceLowFreq = (int) SharedPrefsUtils.getParam(context, "develop_option_voice_lowfreq");
        return mVoiceLowFreq;
    }

    public Mboolean getmTransMode(Context context) {
        mTransMode = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_trans_mode");
        return mTransMode;
    }

    public Mboolean getmWebMode(Context context) {
        mWebMode = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_web_mode");
        return mWebMode;
    }

    public Mboolean getmWebMobileOrigin(Context context) {
        mWebMobileOrigin = (Mboolean) SharedPrefsUtils.getParam(context, "develop_option_web_mobile_origin");
        return mWebMobileOrigin;
    }

    public String getWebVersion(Context context) {
        webVersion = (String) SharedPrefsUtils.getParam(context, "web_version");
        return webVersion;
    }

    public Boolean getWebFolderExists(Context context) {
        isWebFolderExists = (Boolean) SharedPrefsUtils.getParam(context, "web_folderP_exists");
        return isWebFolderExists;
    }

    /**
     * Reloads the speed from storage. judgeWhetherSetDevelopOptionAndInit does not call this, so
     * callers that need the stored speed must call it themselves.
     */
    public int getWifiConfigSpeed(Context context) {
        mWifiConfigSpeed = (int) SharedPrefsUtils.getParam(context, "develop_option_wifi_config_speed");
        return mWifiConfigSpeed;
    }
}
