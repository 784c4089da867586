/*
 * Shows a developer options screen that loads stored settings from DevelopOptionSingleton into a
 * switch, checkboxes and text fields, lets the user edit them, and writes them back. Toggle edits
 * are held as pending Mboolean values that start at nomal and become yes or no only when a
 * listener fires. Apply saves the text fields every time but saves a toggle only if it changed.
 * onStop applies the same way unless the reset button was used; that button restores stored
 * defaults and finishes. When either logging option is stored as on, a share icon starts a local
 * file share over Wi-Fi and shows its address in a dialog that stops the share when dismissed.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.cloud.utils.ShareFile2NetUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Acts as its own listener throughout. Button and row clicks go to onClick, the server switch goes
 * to OnChanged, and each checkbox goes to onCheckedChanged. All three find the source by comparing
 * it with the bound view fields.
 */
@SuppressWarnings("deprecation")
public class McldActivityDevelopOption extends McldActivity implements View.OnClickListener,
        SwitcherButton.onCheckChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Switch for using the assigned servers; its changes reach mAssignmentSign through OnChanged.
     */
    private SwitcherButton enable;
    private EditText mPortalServerAddress;
    private EditText mSignalServerAddress;
    private EditText mVoiceHighFreq;
    private EditText mVoiceLowFreq;
    private CheckBox mCheckBoxAccessory;
    private CheckBox mChexkBoxScene;
    private CheckBox mCheckBoxTransMode;
    private CheckBox mCheckBoxUserFeedback;
    private CheckBox mCheckBoxWebMode;
    private CheckBox mCheckBoxWebMobileOrigin;
    private CheckBox mCheckBoxWifiCommonCfg;
    private CheckBox mCheckBoxWifiQrcodeCfg;
    private CheckBox mCheckBoxWifiVoiceCfg;
    private CheckBox mCheckBoxLogInput;
    private CheckBox log_save_all_checkbox;
    private RelativeLayout mPlayModeLayout;
    private ImageView mShare;
    private TextView mPlayMode;
    private Button mButtonApply;
    private Button mButtonCleanSet;
    private TextView mTitle;
    private Button mBackButton;
    private McldApp mApp;
    private String[] mPlayModeArray;
    private EditText wifi_config_speed;
    /**
     * Set only by the reset button so that onStop skips its automatic apply. Otherwise the old
     * on-screen text would be written straight back over the values reSetValue just restored.
     */
    boolean isClean = false;
    /**
     * Both paths are read from MLog once, when the activity object is constructed, and are passed
     * to the share helper. storageDirectory also prefixes the shared config file name.
     */
    String storageDirectory = MLog.dirPath;
    String localDirectPath = MLog.getFilePath();
    /**
     * Entry preselected in the play mode chooser. It starts at 0 on every new activity instance,
     * whatever mode was loaded into mPlayMode, and afterwards follows the last pick.
     */
    private int mPlayModeIndex = 0;

    /**
     * Created only in initOptionDate when a logging option is stored as on, and null otherwise.
     * showCustomDialog and its dismiss listener check for null before using it.
     */
    ShareFile2NetUtils shareFile2NetUtils;
    private FileUtils fileUtils;
    /**
     * Path handed to startShare; it is rebuilt from storageDirectory on each share click.
     */
    private String httpConfPath;

    /**
     * The order matters. mApp must be set before initOptionDate, which passes it to every
     * singleton getter and setter. initView must bind the views before initOptionDate writes into
     * them and attaches listeners.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(MResource.getLayoutIdByName(this, "activity_develop_option"));
        mApp = (McldApp) getApplicationContext();
        initView();
        initOptionDate();
    }

    // 初始化控件
    public void initView() {
        mTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        mTitle.setText(MResource.getStringIdByName(this, "mcs_option"));

        // 是否指定服务器
        enable = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "enable"));
        // portal地址
        mPortalServerAddress = (EditText) findViewById(MResource.getViewIdByName(this,
                "textview_portal_address"));
        // 信令服务器
        mSignalServerAddress = (EditText) findViewById(MResource.getViewIdByName(this,
                "textview_signal_server"));
        // 声波最高频率
        mVoiceHighFreq = (EditText) findViewById(MResource.getViewIdByName(this, "textview_voice_highfreq"));
        // 声波最低频率
        mVoiceLowFreq = (EditText) findViewById(MResource.getViewIdByName(this, "textview_voice_lowfreq"));
        //wifi config speed
        wifi_config_speed = (EditText)findViewById(MResource.getViewIdByName(this, "wifi_config_speed"));

        // 播放模式
        mPlayModeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this,
                "play_mode_layout"));
        // Tapping the play mode row opens the single-choice chooser handled in onClick.
        mPlayModeLayout.setOnClickListener(this);
        mPlayMode = (TextView) findViewById(MResource
                .getViewIdByName(this, "textview_play_mode"));

        // 是否使用场景功能
        mChexkBoxScene = (CheckBox) findViewById(MResource.getViewIdByName(this, "scene_checkbox"));
        // 是否使用配件功能
        mCheckBoxAccessory = (CheckBox) findViewById(MResource.getViewIdByName(this,
                "date_enable"));

        // mStyleVimtag comes from McldActivity. When it is false, the two web checkboxes are never
        // bound and stay null. That is why every later dereference of them is guarded by the same
        // flag, and why onCheckedChanged only compares them by reference.
        if (mStyleVimtag) {
            // 是否使用网页模式
            mCheckBoxWebMode = (CheckBox) findViewById(MResource.getViewIdByName(this,
                    "web_mode_checkbox"));
            mCheckBoxWebMobileOrigin = (CheckBox) findViewById(MResource.getViewIdByName(this,
                    "web_mobile_origin_checkbox"));
        }

        // Wifi交互模块 - 方式 一般的方式
        mCheckBoxWifiCommonCfg = (CheckBox) findViewById(MResource.getViewIdByName(this,
                "wifi_common_checkbox"));
        // Wifi交互模块 - 方式二维码的方式
        mCheckBoxWifiQrcodeCfg = (CheckBox) findViewById(MResource.getViewIdByName(this,
                "wifi_qrcode_checkbox"));
        // Wifi交互模块 - 方式声波的方式
        mCheckBoxWifiVoiceCfg = (CheckBox) findViewById(MResource.getViewIdByName(this,
                "wifi_voice_checkbox"));

        // 选择使用传统的转发模式
        mCheckBoxTransMode = (CheckBox) findViewById(MResource.getViewIdByName(this,
                "trans_mode_checkbox"));

        // 用户反馈模块
        mCheckBoxUserFeedback = (CheckBox) findViewById(MResource.getViewIdByName(this,
                "user_feedback_checkbox"));

        // 日志输入
        mCheckBoxLogInput = (CheckBox) findViewById(MResource.getViewIdByName(this, "log_checkbox"));

        // 日志保存所有信息
        log_save_all_checkbox = (CheckBox) findViewById(MResource.getViewIdByName(this, "log_save_all_checkbox"));


        // 分享
        mShare = (ImageView) findViewById(MResource.getViewIdByName(this, "share"));

        // 返回键
        mBackButton = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
        mBackButton.setOnClickListener(this);

        // 应用
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setText("Apply");
        // The Apply button, like back and reset, is routed to this activity's onClick, where it is
        // matched by reference.
        mButtonApply.setOnClickListener(this);

        // 清除默认值
        mButtonCleanSet = (Button) findViewById(MResource.getViewIdByName(this, "button_clean_set"));
        mButtonCleanSet.setOnClickListener(this);

        // 播放模式
        mPlayModeArray = getResources().getStringArray(MResource.getArrayIdByName(this, "play_mode"));
    }

    // 初始化设置的数据
    public void initOptionDate() {
        // 是否指定服务器
        enable.setChecked(DevelopOptionSingleton.getInstance().getmAssignmentSign(mApp) == Mboolean.yes);
        // The server address fields show the stored strings as they are. The numeric fields below
        // are shown through String.valueOf, and apply parses them back.
        mPortalServerAddress.setText(DevelopOptionSingleton.getInstance().getmPortalServerAddress(
                mApp));
        mSignalServerAddress.setText(DevelopOptionSingleton.getInstance().getmSignalServerAddress(
                mApp));
        // 声波信号的最高频率
        mVoiceHighFreq.setText(String.valueOf(DevelopOptionSingleton.getInstance()
                .getmVoiceHighFreq(mApp)));
        // 声波信号的最低频率
        mVoiceLowFreq.setText(String.valueOf(DevelopOptionSingleton.getInstance()
                .getmVoiceLowFreq(mApp)));
        //wifi config speed
        wifi_config_speed.setText(String.valueOf(DevelopOptionSingleton.getInstance()
                .getWifiConfigSpeed(mApp)));
        // set Play Mode
        mPlayMode.setText(DevelopOptionSingleton.getInstance().getmPlayMode(mApp));

        // Web mode options are loaded only when the web checkboxes were bound. Otherwise mWebMode
        // and mWebMobileOrigin stay nomal, and apply never writes them.
        if (mStyleVimtag) {
            mCheckBoxWebMode.setChecked(DevelopOptionSingleton.getInstance().getmWebMode(mApp) == Mboolean.yes);
            mCheckBoxWebMobileOrigin.setChecked(DevelopOptionSingleton.getInstance()
                    .getmWebMobileOrigin(mApp) == Mboolean.yes);
        }


        mChexkBoxScene.setChecked(DevelopOptionSingleton.getInstance().getmSceneSwitch(mApp) == Mboolean.yes);
        mCheckBoxAccessory.setChecked(DevelopOptionSingleton.getInstance().getmAccessorySwitch(mApp) == Mboolean.yes);

        // Wifi交互模块 - 方式 一般的方式
        mCheckBoxWifiCommonCfg.setChecked(DevelopOptionSingleton.getInstance().getmWifiCfgCommon(mApp) == Mboolean.yes);
        // Wifi交互模块 - 方式 二维码的方式
        mCheckBoxWifiQrcodeCfg.setChecked(DevelopOptionSingleton.getInstance().getmWifiCfgQrcode(mApp) == Mboolean.yes);
        // Wifi交互模块 - 方式 声波的方式
        mCheckBoxWifiVoiceCfg.setChecked(DevelopOptionSingleton.getInstance().getmWifiCfgVoice(mApp) == Mboolean.yes);

        // 是否需要选择传送模式
        mCheckBoxTransMode.setChecked(DevelopOptionSingleton.getInstance().getmTransMode(mApp) == Mboolean.yes);

        // 日志输入
        mCheckBoxLogInput.setChecked(DevelopOptionSingleton.getInstance().getmLogInput(mApp) == Mboolean.yes);

        //日志保存所有信息
        log_save_all_checkbox.setChecked(DevelopOptionSingleton.getInstance().getmLogSaveAll(mApp) == Mboolean.yes);

        // 用户反馈模块
        mCheckBoxUserFeedback.setChecked(DevelopOptionSingleton.getInstance().getmUserFeedbackSwitch(mApp) == Mboolean.yes);

        // 日志信息
        if (mCheckBoxLogInput.isChecked() || log_save_all_checkbox.isChecked()) {
            // The share helper and icon are set up only here, from the logging values stored at
            // load time. Checking a logging box later does not set them up while this screen
            // lives.
            fileUtils = FileUtils.getInstance(this, getFilesDir().getPath());
            //本地分享
            shareFile2NetUtils = new ShareFile2NetUtils(mApp,storageDirectory,MLog.fileName,localDirectPath);
            mShare.setVisibility(View.VISIBLE);
            mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetInfo = connManager.getActiveNetworkInfo();
                    // Sharing needs an active, connected Wi-Fi network. No active network, a
                    // disconnected one, or any other type such as mobile data logs a failure and
                    // shows the prompt toast instead.
                    if (wifiNetInfo == null || !wifiNetInfo.isConnected() || wifiNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        MLog.e("LocalShareResult", "failed");
                        showLongToast(MResource.getStringValueByName(mApp, "mcs_share_video_prompt"));

                    } else {
                        // The file name is appended with no separator, so the path lands inside
                        // the log directory only when storageDirectory ends with one.
                        httpConfPath = storageDirectory + "http_conf.xml";
                        // startShare reports success as a boolean. Only on success is the address
                        // dialog shown, and dismissing that dialog later calls stopShare.
                        if (shareFile2NetUtils.startShare(httpConfPath)) {
                            showCustomDialog();
                            MLog.e("LocalShareResult", "succeed");
                        } else {
                            MLog.e("LocalShareResult", "failed");
                            showLongToast(MResource.getStringValueByName(mApp, "mcs_share") + MResource.getStringValueByName(mApp, "mcs_fail"));
                        }
                    }
                }
            });
        }

        // Listeners are attached only after all the setChecked calls above. Loading the stored
        // values therefore does not fire onCheckedChanged, and every pending Mboolean field reads
        // nomal until the user changes something.
        enable.setOnCheckChangeListener(this);
        mChexkBoxScene.setOnCheckedChangeListener(this);
        mCheckBoxAccessory.setOnCheckedChangeListener(this);
        if (mStyleVimtag) {
            mCheckBoxWebMode.setOnCheckedChangeListener(this);
            mCheckBoxWebMobileOrigin.setOnCheckedChangeListener(this);
        }
        // Wifi交互模块 - 方式 一般的方式
        mCheckBoxWifiCommonCfg.setOnCheckedChangeListener(this);
        // Wifi交互模块 - 方式二维码的方式
        mCheckBoxWifiQrcodeCfg.setOnCheckedChangeListener(this);
        // Wifi交互模块 - 方式声波的方式
        mCheckBoxWifiVoiceCfg.setOnCheckedChangeListener(this);

        mCheckBoxTransMode.setOnCheckedChangeListener(this);
        mCheckBoxUserFeedback.setOnCheckedChangeListener(this);
        // 日志信息
        mCheckBoxLogInput.setOnCheckedChangeListener(this);
        log_save_all_checkbox.setOnCheckedChangeListener(this);
    }

    /**
     * Builds the non-cancellable share dialog with the download address and a close icon.
     * stopShare is tied to its dismissal, so any way of closing the dialog that dismisses it also
     * ends the share.
     */
    private void showCustomDialog() {
        //定义Dialog布局和参数
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View rootView = inflater.inflate(MResource.getLayoutIdByName(this, "share_dialog"), null);
        TextView content = (TextView) rootView.findViewById(MResource.getViewIdByName(this, "content"));
        ImageView close_share = (ImageView) rootView.findViewById(MResource.getViewIdByName(this, "close_share"));
        final String tipContent = MResource.getStringValueByName(this, "mcs_share_prompt_start") + "http://" + ((shareFile2NetUtils != null) ? shareFile2NetUtils.getmPhoneIP() : "0.0.0.0") + ":7080 " + MResource.getStringValueByName(this, "mcs_download");
        content.setText(tipContent);

        close_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show() comes first because AlertDialog installs its own content when first shown.
        // Setting the size and replacing the content view afterwards keeps them from being
        // overwritten. The size is 244 by 270 dp, converted to pixels.
        dialog.show();
        dialog.getWindow().setLayout(dptopx(McldActivityDevelopOption.this, 244), dptopx(McldActivityDevelopOption.this, 270));
        dialog.getWindow().setContentView(rootView);

        // A cancel is turned into a dismiss, so the dismiss listener, and with it stopShare, also
        // runs on that path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        // 关闭对话框时停止本地分享
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Ends the local share started by the share click.
                if(shareFile2NetUtils!=null){
                    shareFile2NetUtils.stopShare();
                }
            }
        });
    }

    /**
     * Converts dp to whole pixels by scaling with the display density and rounding to nearest. For
     * example, 244 dp at density 1.5 gives 366 + 0.5 = 366.5, which is cast down to 366. At
     * density 2.0 it gives 488.
     */
    private int dptopx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    // 更新option信息
    public void onClick(View v) {
        // Handles back, apply, reset and the play mode row. onStop also calls it with
        // mButtonApply, so the apply branch runs both on the button and whenever the screen stops
        // without a reset.
        if (v == mBackButton) {
            finish();
        } else if (v == mButtonApply) {
            // portal地址
            String equalsStr = mPortalServerAddress.getText().toString();
            // Text values are saved on every apply, changed or not, including empty strings.
            DevelopOptionSingleton.getInstance().setmPortalServerAddress(mApp, equalsStr);
            // 信令服务器
            equalsStr = mSignalServerAddress.getText().toString();
            DevelopOptionSingleton.getInstance().setmSignalServerAddress(mApp, equalsStr);
            // 播放模式
            equalsStr = mPlayMode.getText().toString();
            // Play mode is stored as the displayed text. That is either the chosen entry of
            // mPlayModeArray or the value loaded at start.
            DevelopOptionSingleton.getInstance().setmPlayMode(mApp, equalsStr);
            // 场景开关
            if (mSceneSwitch != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmSceneSwitch(mApp, mSceneSwitch);
            }
            // 配件开关
            if (mAccessorySwitch != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmAccessorySwitch(mApp, mAccessorySwitch);
            }
            // Wifi config 是否使用一般的方式
            if (mWifiCfgCommon != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmWifiCfgCommon(mApp, mWifiCfgCommon);
            }
            // Wifi config 是否使用二维码的方式
            if (mWifiCfgQrcode != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmWifiCfgQrcode(mApp, mWifiCfgQrcode);
            }
            // Wifi config 是否使用声波的方式
            if (mWifiCfgVoice != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmWifiCfgVoice(mApp, mWifiCfgVoice);
            }
            // 选择使用传统的转发模式
            if (mTransMode != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmTransMode(mApp, mTransMode);
            }
            // 用户反馈模块
            if (mUserFeedbackSwitch != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmUserFeedbackSwitch(mApp, mUserFeedbackSwitch);
            }
            // 是否使用网页模式
            if (mWebMode != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmWebMode(mApp, mWebMode);
            }

            if (mWebMobileOrigin != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmWebMobileOrigin(mApp, mWebMobileOrigin);
            }
            // 声波信号的最高频率
            int equalsInt;
            // Each number field is parsed on its own. Text that is not an int, such as an empty
            // field or 12.5, logs an error and skips only that setting, so the stored value stays
            // as it was.
            try {
                equalsInt = Integer.parseInt(mVoiceHighFreq.getText().toString());
                DevelopOptionSingleton.getInstance().setmVoiceHighFreq(mApp, equalsInt);
            } catch (NumberFormatException e) {
                MLog.e("DevelopOption", "invalid high freq");
            }
            // 声波信号的最低频率
            try {
                equalsInt = Integer.parseInt(mVoiceLowFreq.getText().toString());
                DevelopOptionSingleton.getInstance().setmVoiceLowFreq(mApp, equalsInt);
            } catch (NumberFormatException e) {
                MLog.e("DevelopOption", "invalid low freq");
            }
            //wifi config speed
            try {
                equalsInt = Integer.parseInt(wifi_config_speed.getText().toString());
                DevelopOptionSingleton.getInstance().setWifiConfigSpeed(mApp, equalsInt);
            } catch (NumberFormatException e) {
                MLog.e("DevelopOption", "invalid wifi config speed");
            }
            // 使用日志输入
            if (mLogInput != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmLogInput(mApp, mLogInput);
            }
            //日志保存所有信息
            if(mLogSaveAll != Mboolean.nomal){
                DevelopOptionSingleton.getInstance().setmLogSaveAll(mApp,mLogSaveAll);
            }
            // 指定服务器
            if (mAssignmentSign != Mboolean.nomal) {
                DevelopOptionSingleton.getInstance().setmAssignmentSign(mApp, mAssignmentSign);
            }
            // toast
            showToast(true, MResource.getStringValueByName(this, "mcs_set_successfully"));
        } else if (v == mButtonCleanSet) {
            // 恢复默认设置
            isClean = true;
            // reSetValue restores the stored defaults. isClean was set just before so that the
            // onStop following finish() does not apply the old on-screen values back over them.
            DevelopOptionSingleton.getInstance().reSetValue(mApp);

            finish();
        } else if (v == mPlayModeLayout) {
            // 播放模式
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(MResource.getStringValueByName(this, "mcs_option"))
                    .setSingleChoiceItems(mPlayModeArray, mPlayModeIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen text shows at once but is stored only on the next apply.
                            // The saved index makes the next opening of the chooser preselect this
                            // entry.
                            mPlayMode.setText(mPlayModeArray[which]);
                            mPlayModeIndex = which;
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    // 是否指定服务器
    public Mboolean mAssignmentSign = Mboolean.nomal;

    // 是否关闭场景功能
    public Mboolean mSceneSwitch = Mboolean.nomal;

    // 是否关闭配件功能
    public Mboolean mAccessorySwitch = Mboolean.nomal;

    // Wifi交互模块 - 方式 一般的方式
    public Mboolean mWifiCfgCommon = Mboolean.nomal;

    // Wifi交互模块 - 方式 二维码的方式
    public Mboolean mWifiCfgQrcode = Mboolean.nomal;

    // Wifi交互模块 - 方式 声波的方式
    public Mboolean mWifiCfgVoice = Mboolean.nomal;

    // 使用日志输入
    public Mboolean mLogInput = Mboolean.nomal;

    //日志保存所有信息
    public Mboolean mLogSaveAll = Mboolean.nomal;

    // 用户反馈模块
    public Mboolean mUserFeedbackSwitch = Mboolean.nomal;

    // 是否使用传统的转发模式
    public Mboolean mTransMode = Mboolean.nomal;

    // 是否使用网页模式
    public Mboolean mWebMode = Mboolean.nomal;

    /**
     * Like the other pending fields, this leaves nomal only when its checkbox fires. It stays
     * nomal when mStyleVimtag is false, because that checkbox is never bound.
     */
    public Mboolean mWebMobileOrigin = Mboolean.nomal;

    @SuppressWarnings("deprecation")
    @Override
    public void onStop() {
        // Leaving the screen, including through the back button, saves edits through the apply
        // branch of onClick, which also shows the success toast. Only the reset path skips this.
        if (isClean == false) {
            onClick(mButtonApply);
        }
        super.onStop();
    }

    @Override
    public void OnChanged(SwitcherButton switcherButton, boolean checkState) {
        // Only the server switch is handled. On maps to yes and off to no, replacing the initial
        // nomal so that apply writes it.
        if (enable == switcherButton) {
            mAssignmentSign = checkState ? Mboolean.yes : Mboolean.no;
        }
    }

    /**
     * Each checkbox is matched by reference, and its new state is mapped to yes or no in its own
     * pending field. The web checkboxes are null when unbound, so they never match a real source
     * and their fields stay nomal.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // 是否关闭场景功能
        if (mChexkBoxScene == compoundButton) {
            mSceneSwitch = b ? Mboolean.yes : Mboolean.no;
        }
        // 是否关闭配件功能
        else if (mCheckBoxAccessory == compoundButton) {
            mAccessorySwitch = b ? Mboolean.yes : Mboolean.no;
        }
        // Wifi交互模块 - 方式 一般的方式
        else if (mCheckBoxWifiCommonCfg == compoundButton) {
            mWifiCfgCommon = b ? Mboolean.yes : Mboolean.no;
        }
        // Wifi交互模块 - 方式 二维码的方式
        else if (mCheckBoxWifiQrcodeCfg == compoundButton) {
            mWifiCfgQrcode = b ? Mboolean.yes : Mboolean.no;
        }
        //Wifi交互模块 - 方式 声波的方式
        else if (mCheckBoxWifiVoiceCfg == compoundButton) {
            mWifiCfgVoice = b ? Mboolean.yes : Mboolean.no;
        }
        // 选择使用传统的转发模式
        else if (mCheckBoxTransMode == compoundButton) {
            mTransMode = b ? Mboolean.yes : Mboolean.no;
        } else if (mCheckBoxLogInput == compoundButton) {
            mLogInput = b ? Mboolean.yes : Mboolean.no;
        } else if (log_save_all_checkbox == compoundButton) {
            mLogSaveAll = b ? Mboolean.yes : Mboolean.no;
        } else if (mCheckBoxUserFeedback == compoundButton) {
            mUserFeedbackSwitch = b ? Mboolean.yes : Mboolean.no;
        } else if (mCheckBoxWebMode == compoundButton) {
            mWebMode = b ? Mboolean.yes : Mboolean.no;
        } else if (mCheckBoxWebMobileOrigin == compoundButton) {
            mWebMobileOrigin = b ? Mboolean.yes : Mboolean.no;
        }
    }
}
