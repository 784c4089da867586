/*
 * Shows a device's system settings screen: firmware upgrade, factory restore and reboot, each sent
 * as a request to an agent object keyed by the device serial number. onCreate requests the upgrade
 * status. mAgentSystemGetHandler turns the reply into list rows and may start an upgrade poll.
 * Button rows lead to confirm dialogs, and positive() turns the user's choice into agent calls.
 * Each reply arrives on a Handler whose message object carries a result field, where null means
 * success. The handlers share ret_upgrade_get, the version strings and isUpgrade. Polling repeats
 * through mUpgradePollRunnable until the status reaches an end state or onDestroy clears
 * isUpgrade.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ctx_restore;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_tip_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ret_restore;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_tip_get;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class McldActivitySystem extends McldActivity implements
        OnConfirmDialogListener {
    /**
     * Dialog ids are passed to createConfirmDialog or showDialog and come back as the id argument
     * of positive(), which uses them to pick the follow-up request.
     */
    private static final int DIALOG_ID_UPGRADE = 1;
    private static final int DIALOG_ID_RESET = 2;
    private static final int DIALOG_ID_RESTORE = 3;
    private static final int DIALOG_ID_UPGRADE_RESET = 4;

    /**
     * Action codes stored in SystemData.action; the button click listener in SystemAdapter
     * switches on them to choose upgrade tip, restore dialog or reboot prompt.
     */
    private static final int ACTION_UPGRADE = 1;
    private static final int ACTION_RESTORE = 2;
    private static final int ACTION_RESET = 3;

    private McldListView mListView;
    private SystemAdapter mAdapter;
    Timer timer = new Timer();
    /**
     * Latest upgrade status reply, overwritten by both upgrade-get handlers; upgrade() reads its
     * status to choose the next step. It starts as an empty object so the field is never null
     * before the first reply.
     */
    mcld_ret_upgrade_get ret_upgrade_get = new mcld_ret_upgrade_get();
    mcld_ret_upgrade_tip_get ret_upgrade_tip_get = new mcld_ret_upgrade_tip_get();
    /**
     * Posts mUpgradePollRunnable with a delay; onDestroy removes any pending post from it.
     */
    Handler handler = new Handler();
    
    /**
     * Receives the upgrade tip reply started by getUpdateTip and turns it into the
     * DIALOG_ID_UPGRADE confirm dialog, whose positive button leads to upgrade().
     */
    Handler mAgentUpgradeTipGetHandler = new Handler(){
        public void handleMessage(Message msg) {

            ret_upgrade_tip_get = (mcld_ret_upgrade_tip_get) msg.obj;
            
            // A null result is the success case here and in every other handler in this class; a
            // non-null result is an error code turned into text by ErrorUtils.
            if (ret_upgrade_tip_get.result == null) {
                dismissProgressDialog();
                // With no tip text, a generic upgrade prompt string is shown instead of release
                // notes.
                if(ret_upgrade_tip_get.desc == null || ret_upgrade_tip_get.desc.equals("")) {
                    if(!isFinishing())
                        createConfirmDialog(DIALOG_ID_UPGRADE,
                                MResource.getStringValueByName(McldActivitySystem.this,"mcs_upgrade_prompt"), 
                                McldActivitySystem.this);
                } else {
                    // the tip text is quoted; keep only the quoted parts, one per line
                    String[] array = ret_upgrade_tip_get.desc.split("\"");
                    String updateTipMessage= "";
                    // Even indices lie outside quotes and are dropped. For desc a "x" b "y", split
                    // gives ["a ", "x", " b ", "y"], so index 1 adds a tab plus x and index 3 adds
                    // a newline, a tab and y, giving two indented lines.
                    for (int i = 0; i < array.length; i++) {
                        if(i == 1){
                            updateTipMessage += "\t" + array [i];
                        } else if (i % 2 != 0) {
                            updateTipMessage += "\n\t" + array [i];
                        }
                    }
                    
                    // Showing a dialog on a finishing activity is skipped, because the reply may
                    // arrive after the user has left the screen.
                    if(!isFinishing()) {
                        createConfirmDialog(
                                DIALOG_ID_UPGRADE,
                                updateTipMessage,
                                McldActivitySystem.this);
                    }
                    
                }
            } else {
                dismissProgressDialog();
                MLog.e("get upgrade tip server failed--",ret_upgrade_tip_get.result);
                // The progress dialog from getUpdateTip is dismissed on both paths. On success it
                // is dismissed before the confirm dialog is shown.
                showToast(ErrorUtils.getError(McldActivitySystem.this,
                        ret_upgrade_tip_get.result));
            }
        }
    };
    
    /**
     * Handles the reboot reply. It is reached from the reset dialog, the restart-after-upgrade
     * dialog and a successful restore.
     */
    Handler mAgentRebootHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();

            mcld_ret_reboot ret_reboot = (mcld_ret_reboot) msg.obj;
            if (ret_reboot.result == null) {
                // reboot success
                Intent mIntent = new Intent();
                mIntent.setClass(McldActivitySystem.this,
                        FragmentManageActivity.class);
                // CLEAR_TOP returns to the device management screen and closes any activities
                // above it in the task if it is already running, so this screen does not stay on
                // the back stack after a reboot.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            } else {
                dismissProgressDialog();
                MLog.e("ret_reboot return " + ret_reboot.result);
                showToast(ErrorUtils.getError(McldActivitySystem.this,
                        ret_reboot.result));
            }

        }
    };
    /**
     * Serial number from the launching intent; it is copied into the sn field of every request
     * this screen sends.
     */
    private String mSerialNumber = null;
    /**
     * Rows shown by SystemAdapter; filled only by mAgentSystemGetHandler.
     */
    private List<SystemData> mSystemList = new ArrayList<SystemData>();
    /**
     * Restore checkbox state. It is a field, so the choice survives removeDialog and is shown
     * again the next time the restore dialog is built. It defaults to checked.
     */
    private boolean mIsNetwork = true;
    private Boolean mStyleLux = false;
    private Boolean mStyleSereneViewer = false;
    private Boolean mStyleVimtag = false;

    private boolean isActivityAlived = true;
    private String currentVersion = null;
    private String validVersion = null;
    private String mHwExtVersion = null;
    private String mPrjExtVersion = null;

    /**
     * Row model for the list. Type 1 is a text row showing key and value. Type 6 is a button row
     * showing key and btn_text, and its button runs the code in action.
     */
    public class SystemData {
        private int Type;
        private String btn_text;
        private int action;
        private String key;
        private String value;

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getBtn_text() {
            return btn_text;
        }

        public void setBtn_text(String btn_text) {
            this.btn_text = btn_text;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Adapter over mSystemList that builds a text or button row from each SystemData.
     */
    class SystemAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return mSystemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSystemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and the passed convertView is replaced, so
            // rows are never recycled.
            layoutInflater = LayoutInflater
                    .from(McldActivitySystem.this.getApplication());
            final SystemData mSystem = mSystemList.get(position);
            // Button row: the click listener captures this row's SystemData, so each button runs
            // its own action.
            if (mSystem.getType() == 6) {
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(McldActivitySystem.this,
                        "listview_item_button"), null);
                final TextView mTextViewKey = (TextView) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this,
                        "textview_name"));
                Button mButton = (Button) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this,
                        "button1"));
                mTextViewKey.setText(mSystem.getKey());
                mButton.setText(mSystem.getBtn_text());
                mButton.setTextColor(MResource.getColorIdByNamecolor(
                        mApp, "black"));
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // ACTION_UPGRADE first fetches release notes; the upgrade request itself
                        // waits for the user to confirm that dialog.
                        switch (mSystem.getAction()) {
                            case ACTION_UPGRADE:
                                getUpdateTip();
                                break;
                            case ACTION_RESTORE:
                                // showDialog leads to onCreateDialog, which builds the restore
                                // dialog with the network checkbox.
                                if (!isFinishing())
                                    showDialog(DIALOG_ID_RESTORE);
                                break;
                            case ACTION_RESET:
                                if (!isFinishing())
                                    createConfirmDialog(
                                            DIALOG_ID_RESET,
                                            MResource.getStringValueByName(McldActivitySystem.this,
                                                    "mcs_restart_prompt"),
                                            McldActivitySystem.this);
                                break;

                            default:
                                break;
                        }

                    }

                });
            }
            // Text row: used for the up-to-date upgrade entry; its value text is forced to 15sp
            // normal weight.
            if (mSystem.getType() == 1) {
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(McldActivitySystem.this,
                        "listview_item_textview"), null);
                TextView key = (TextView) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this,
                        "textview_name"));
                TextView value = (TextView) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this,
                        "textview_value"));
                key.setText(mSystem.getKey());
                value.setText(mSystem.getValue());
                value.setTextSize(15);
                value.setTypeface(null, Typeface.NORMAL);
            }
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_system"));
        init();
        getSysteminfo();
    }

    /**
     * Reads the intent extras, sets the title and back action, and attaches the empty adapter.
     * isUpgrade is set to true here so upgrade polling is allowed while the screen lives.
     */
    private void init() {
        setActivityTitle(MResource.getStringValueByName(this, "mcs_system"));
        setActivityBackEvent();
        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
                .equals("true")) {
            // create style Vimtag
            mStyleVimtag = true;
        }
        isUpgrade = true;
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        // When true, every request goes through the shared agent on FragmentManageActivity with
        // its mIsLocalDev flag set just before the call. Otherwise each request goes through the
        // application's agent.
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
        mListView = (McldListView) findViewById(MResource.getViewIdByName(this, "system_settings"));
        mAdapter = new SystemAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sends the first upgrade status request; the reply goes to mAgentSystemGetHandler, which
     * builds the list and dismisses this progress dialog.
     */
    private void getSysteminfo() {
        displayProgressDialog();
        mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
        ctx_upgrade_get.sn = mSerialNumber;
        ctx_upgrade_get.handler = mAgentSystemGetHandler;
        if(isLocalDevOperation){
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.upgrade_get(ctx_upgrade_get);
        }
        else
            mApp.mAgent.upgrade_get(ctx_upgrade_get);
    }
    
    /**
     * Asks for upgrade release notes for the move from currentVersion to validVersion. Both are
     * filled by mAgentSystemGetHandler, so this only runs after the list exists.
     */
    private void getUpdateTip(){
        displayProgressDialog();
        mcld_ctx_upgrade_tip_get ctx_upgrade_tip_get = new mcld_ctx_upgrade_tip_get();
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage(); 
        // Sends the last two characters of the language code; for a two-letter code such as en the
        // whole code is sent.
        ctx_upgrade_tip_get.lang = language.substring(language.length() - 2);
        ctx_upgrade_tip_get.ver_from = currentVersion;
        ctx_upgrade_tip_get.ver_to = validVersion;
        ctx_upgrade_tip_get.ver_type = "android";
        ctx_upgrade_tip_get.sn = mSerialNumber;
        ctx_upgrade_tip_get.handler = mAgentUpgradeTipGetHandler;
        if(isLocalDevOperation) {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.upgrade_tip_get(ctx_upgrade_tip_get);
        }
        else
            mApp.mAgent.upgrade_tip_get(ctx_upgrade_tip_get);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the upgrade poll loop and closes any progress dialog left open by a pending request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        handler.removeCallbacks(mUpgradePollRunnable);
        // Clearing isUpgrade covers a reply still in flight: if it posts mUpgradePollRunnable
        // again after removeCallbacks, run() sees false and sends nothing.
        isUpgrade = false;
        isActivityAlived = false;
        dismissProgressDialog();

    }

    @Override
    public void positive(int id) {
        switch (id) {
            case DIALOG_ID_UPGRADE:
                upgrade();
                break;

            case DIALOG_ID_RESET:
                displayProgressDialog();
                reboot();
                break;

            case DIALOG_ID_UPGRADE_RESET:
                displayProgressDialog();
                reboot();
                break;

            default:
                break;
        }
    }

    @Override
    public void negative(int id) {

    }

    /**
     * Chooses the next step from the last known status. Empty, free or fail starts a new upgrade.
     * Finish asks to restart. Any other status is treated as an upgrade in progress and polling
     * resumes.
     */
    private void upgrade() {
        String mUpgradeStatus = ret_upgrade_get.status;
        if(isFinishing()) return;
        // equalsIgnoreCase on a literal is false for a null status, so a null status falls to the
        // final branch and polling starts.
        if (("".equalsIgnoreCase(mUpgradeStatus))
                || ("free".equalsIgnoreCase(mUpgradeStatus))
                || ("fail".equalsIgnoreCase(mUpgradeStatus))) {
            displayProgressDialog(
                    MResource.getStringValueByName(this, "mcs_upgrading"),
                    false);
            mcld_ctx_upgrade_set ctx_upgrade_set = new mcld_ctx_upgrade_set();
            ctx_upgrade_set.sn = mSerialNumber;
            // mAgentSystemSetHandler starts polling once the device accepts the upgrade request.
            ctx_upgrade_set.handler = mAgentSystemSetHandler;
            if(isLocalDevOperation) {
                FragmentManageActivity.mAgent.mIsLocalDev = true;
                FragmentManageActivity.mAgent.upgrade_set(ctx_upgrade_set);
            }
            else
                mApp.mAgent.upgrade_set(ctx_upgrade_set);
        } else if ("finish".equalsIgnoreCase(mUpgradeStatus)) {
            createConfirmDialog(DIALOG_ID_UPGRADE_RESET,
                    MResource.getStringValueByName(this, "mcs_prompt"), 
                            MResource.getStringValueByName(this, "mcs_upgrade_successful_restart_to_take_effect"),
                    MResource.getStringValueByName(this, "mcs_reset_now"), 
                    MResource.getStringValueByName(this, "mcs_reset_later"),
                    this);

        } else {
            // The false argument is passed with the upgrading text to the base class progress
            // dialog. That dialog stays up through polling until mAgentSystemGetLongHandler
            // reaches an end state or an error.
            displayProgressDialog(
                    MResource.getStringValueByName(this, "mcs_upgrading"),
                    false);
            mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
            ctx_upgrade_get.sn = mSerialNumber;
            ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
            if(isLocalDevOperation) {
                FragmentManageActivity.mAgent.mIsLocalDev = true;
                FragmentManageActivity.mAgent.upgrade_get(ctx_upgrade_get);
            }
            else
                mApp.mAgent.upgrade_get(ctx_upgrade_get);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = alert;

        switch (id) {
            case DIALOG_ID_RESTORE:
                LayoutInflater factory = LayoutInflater.from(this);
                View viewDialog = factory.inflate(MResource.getLayoutIdByName(this, "dialog_system"),
                        null);
                CheckBox mCheckBoxNetwork = (CheckBox) viewDialog
                        .findViewById(MResource.getViewIdByName(this, "network"));
                // The checkbox starts from mIsNetwork, and its listener writes every change back,
                // so positive() below reads the current choice.
                mCheckBoxNetwork.setChecked(mIsNetwork);
                mCheckBoxNetwork
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                mIsNetwork = isChecked;
                            }
                        });
                dialog = createCustomViewDialog(id,
                        MResource.getStringValueByName(this, "mcs_prompt"), null,
                        viewDialog,
                        MResource.getStringValueByName(this, "mcs_ok"),
                        true,
                        MResource.getStringValueByName(this, "mcs_cancel"),
                        new OnConfirmDialogListener() {
                            @Override
                            public void positive(int id) {
                                // Checked maps to 1 and unchecked to 0 for keep_extends_cofig on
                                // the restore request.
                                int mBackup;
                                if(mIsNetwork){
                                    mBackup = 1;
                                }else{
                                    mBackup = 0;
                                }
                                displayProgressDialog();
                                mcld_ctx_restore ctx_restore = new mcld_ctx_restore();
                                ctx_restore.sn = mSerialNumber;
                                ctx_restore.keep_extends_cofig = mBackup;
                                ctx_restore.handler = mAgentRestoreHandler;
                                if(isLocalDevOperation){
                                    FragmentManageActivity.mAgent.mIsLocalDev = true;
                                    FragmentManageActivity.mAgent.restore(ctx_restore);
                                }
                                else
                                    mApp.mAgent.restore(ctx_restore);
                                // removeDialog discards the cached dialog on both buttons, so the
                                // next showDialog builds a new one from the current mIsNetwork.
                                removeDialog(DIALOG_ID_RESTORE);
                            }
                            @Override
                            public void negative(int id) {
                                removeDialog(DIALOG_ID_RESTORE);
                            }
                        });
                break;
            default:
                break;

        }
        return dialog;

    }

    /**
     * One poll step: sends an upgrade status request to mAgentSystemGetLongHandler, but only while
     * isUpgrade is true.
     */
    Runnable mUpgradePollRunnable = new Runnable() {

        @Override
        public void run() {
            if (isUpgrade) {

                mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
                ctx_upgrade_get.sn = mSerialNumber;
                ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
                if(isLocalDevOperation) {
                    FragmentManageActivity.mAgent.mIsLocalDev = true;
                    FragmentManageActivity.mAgent.upgrade_get(ctx_upgrade_get);
                }
                else
                    mApp.mAgent.upgrade_get(ctx_upgrade_get);

            }
        }
    };
    
    /**
     * Drives the upgrade progress loop. Each reply updates the progress text, then either ends the
     * loop on fail, finish or free, or schedules another poll.
     */
    Handler mAgentSystemGetLongHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;

            if (ret_upgrade_get.result == null) {
                // Returning here when the activity is finishing ends the poll chain, because no
                // new runnable is posted.
                if(isFinishing()) return;
                String status = ret_upgrade_get.status;
                int progress = ret_upgrade_get.progress;
                if ("download".equalsIgnoreCase(status)) {
                    if(null != dialogUtil)
                        dialogUtil
                                .displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this,
                                                "mcs_downloading"));
                } else if ("erase".equalsIgnoreCase(status)) {
                    if(null != dialogUtil)
                        dialogUtil.displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_erasing"));
                } else if ("write".equalsIgnoreCase(status)) {
                    // The write stage shows a percentage, for example progress 40 shows the
                    // writing text followed by 40%.
                    if(null != dialogUtil)
                        dialogUtil.displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_writing")
                                + progress + "%");
                } else if ("fail".equalsIgnoreCase(status) && null != dialogUtil) {
                    createAlert(MResource.getStringValueByName(McldActivitySystem.this, "mcs_fail"), null);
                    return;
                } else {
                    // Finish or free ends the loop with the restart prompt; its positive button
                    // reboots through DIALOG_ID_UPGRADE_RESET.
                    if ("finish".equalsIgnoreCase(status)
                            || "free".equalsIgnoreCase(status)) {
                        createConfirmDialog(
                                McldActivitySystem.this,
                                DIALOG_ID_UPGRADE_RESET,
                                MResource.getStringValueByName(McldActivitySystem.this, "mcs_prompt"), 
                                MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade_successful_restart_to_take_effect"),
                                MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_now"), 
                                MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_later"),
                                McldActivitySystem.this);

                        return;
                    }
                }

                // Reached for download, erase, write and any unrecognised status: the next poll
                // runs 5000 ms later on handler.
                handler.postDelayed(mUpgradePollRunnable, 5000);
            } else {
                dismissProgressDialog();
                MLog.e("ret_upgrade_get return " + ret_upgrade_get.result);
                showToast(ErrorUtils.getError(McldActivitySystem.this,
                        ret_upgrade_get.result));
            }

        }
    };
    /**
     * Handles the first status reply from getSysteminfo. It stores the versions for getUpdateTip,
     * adds the three rows, and resumes a finished or running upgrade.
     */
    Handler mAgentSystemGetHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            dismissProgressDialog();
            ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;
            String mUpgradeStatus = null;
            if (ret_upgrade_get.result == null) {
                currentVersion = ret_upgrade_get.ver_current;
                validVersion = ret_upgrade_get.ver_valid;
                mHwExtVersion = ret_upgrade_get.hw_ext;
                mPrjExtVersion = ret_upgrade_get.prj_ext;
                mUpgradeStatus = ret_upgrade_get.status;

                // No upgrade is offered when the main versions are unknown or equal and the hw_ext
                // version is empty or equals prj_ext. For example, current 1.0 and valid 1.0 with
                // an empty hw_ext gives the up-to-date text row. Current 1.0 and valid 1.1 gives
                // an upgrade button labelled with 1.1.
                if (((currentVersion.length() == 0 || validVersion.length() == 0) || (currentVersion
                        .equalsIgnoreCase(validVersion))) 
                            && (mHwExtVersion.length() == 0 || mHwExtVersion.equalsIgnoreCase(mPrjExtVersion))) {
                        
                    SystemData ms = new SystemData();
                    ms.setType(1);
                    ms.setKey(MResource.getStringValueByName(McldActivitySystem.this,
                            "mcs_online_upgrade"));
                    ms.setValue(MResource.getStringValueByName(McldActivitySystem.this,
                                    "mcs_already_latest_version"));

                    mSystemList.add(ms);

                } else {
                        SystemData ms = new SystemData();
                        ms.setType(6);
                        ms.setKey(MResource.getStringValueByName(McldActivitySystem.this,
                                        "mcs_upgrade")
                                + " "
                                + validVersion);
                        ms.setAction(ACTION_UPGRADE);
                        ms.setBtn_text(MResource.getStringValueByName(McldActivitySystem.this,
                                        "mcs_upgrade"));
                        mSystemList.add(ms);

                }
                // Restore and reboot rows are added on every successful reply. Rows are appended
                // and never cleared, and onCreate is the only caller, so the list holds three
                // rows.
                SystemData ms = new SystemData();
                ms.setKey(MResource.getStringValueByName(McldActivitySystem.this,
                        "mcs_restore_the_factory_settings"));
                ms.setType(6);
                ms.setAction(ACTION_RESTORE);
                ms.setBtn_text(MResource.getStringValueByName(McldActivitySystem.this,
                                "mcs_restore"));
                mSystemList.add(ms);
                
                SystemData ms1 = new SystemData();
                ms1.setKey(MResource.getStringValueByName(McldActivitySystem.this,
                        "mcs_restore_camera"));
                ms1.setAction(ACTION_RESET);
                ms1.setType(6);
                ms1.setBtn_text(MResource.getStringValueByName(McldActivitySystem.this,
                        "mcs_reboot"));
                mSystemList.add(ms1);
                // Row count changes before the height is recomputed, so
                // setListViewHeightBasedOnChildren measures all three rows.
                mAdapter.notifyDataSetChanged();
                mListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivitySystem.this,"listview_round"));
                setListViewHeightBasedOnChildren(mListView);
                // A device that already finished an upgrade gets the restart prompt at once.
                if ("finish".equalsIgnoreCase(mUpgradeStatus)) {
                    if(!isFinishing()) {
                        createConfirmDialog(
                                DIALOG_ID_UPGRADE_RESET,
                                MResource.getStringValueByName(McldActivitySystem.this,
                                                "mcs_prompt"), 
                                                MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade_successful_restart_to_take_effect"),
                                MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_now"), 
                                MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_later"),
                                McldActivitySystem.this);
                    }
                }else if (!("".equalsIgnoreCase(mUpgradeStatus)
                                || "free".equalsIgnoreCase(mUpgradeStatus) || "fail"
                                    .equalsIgnoreCase(mUpgradeStatus))) {
                    if(!isFinishing()) {
                        displayProgressDialog(
                            MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrading"),
                            false);
                    mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
                    ctx_upgrade_get.sn = mSerialNumber;
                    ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
                    if(isLocalDevOperation) {
                        FragmentManageActivity.mAgent.mIsLocalDev = true;
                        FragmentManageActivity.mAgent.upgrade_get(ctx_upgrade_get);
                    }
                    else
                        mApp.mAgent.upgrade_get(ctx_upgrade_get);
                    }
                } 
            } else {
                dismissProgressDialog();
                MLog.e("ret_upgrade_get return " + ret_upgrade_get.result);
                showToast(ErrorUtils.getError(McldActivitySystem.this,
                        ret_upgrade_get.result));
            }
        }
    };

    /**
     * Handles the reply to upgrade_set. On success it polls at once with no delay, and the
     * upgrading progress dialog from upgrade() stays open.
     */
    Handler mAgentSystemSetHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            mcld_ret_upgrade_set ret_upgrade_set = (mcld_ret_upgrade_set) msg.obj;
            if (ret_upgrade_set.result == null) {
                mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
                ctx_upgrade_get.sn = mSerialNumber;
                ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
                if(isLocalDevOperation) {
                    FragmentManageActivity.mAgent.mIsLocalDev = true;
                    FragmentManageActivity.mAgent.upgrade_get(ctx_upgrade_get);
                }
                else
                    mApp.mAgent.upgrade_get(ctx_upgrade_get);
            } else {
                dismissProgressDialog();
                MLog.e("ret_upgrade_set return " + ret_upgrade_set.result);
                showToast(ErrorUtils.getError(McldActivitySystem.this,
                        ret_upgrade_set.result));
            }

        }
    };

    /**
     * Sends the reboot request; mAgentRebootHandler dismisses the progress dialog and handles the
     * result.
     */
    private void reboot() {
        mcld_ctx_reboot ctx_reboot = new mcld_ctx_reboot();
        ctx_reboot.sn = mSerialNumber;
        ctx_reboot.handler = mAgentRebootHandler;
        if(isLocalDevOperation){
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.reboot(ctx_reboot);
        } else
            mApp.mAgent.reboot(ctx_reboot);
    }

    /**
     * Gate for the poll loop: true from init and false from onDestroy.
     */
    private boolean isUpgrade;

    /**
     * Handles the restore reply. A successful restore is always followed by a reboot, so the
     * device restarts with the restored settings.
     */
    Handler mAgentRestoreHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            mcld_ret_restore ret_restore = (mcld_ret_restore) msg.obj;
            // On success the progress dialog from the restore dialog's positive button is left
            // open; mAgentRebootHandler dismisses it when the reboot reply arrives.
            if (ret_restore.result == null) {
                // restore succeeded, reboot the camera
                reboot();
            } else {
                dismissProgressDialog();
                MLog.e("ret_restore return " + ret_restore.result);
                showToast(ErrorUtils.getError(McldActivitySystem.this,
                        ret_restore.result));
            }

        }
    };
    
    /**
     * Boxed flag read from the intent extra in init, which defaults it to false; it is unboxed in
     * every branch that picks an agent.
     */
    private Boolean isLocalDevOperation;
    private String spvVersion = "";
}
