/*
 * Shows an instruction screen in the Wi-Fi setup flow and carries the setup values through it.
 * onCreate copies the sn, gateway, Wi-Fi name, Wi-Fi password, pass and from-sign-in extras into
 * fields. Next forwards the same values to McldActivityWifiCfg. Back only finishes this screen,
 * while close leaves the flow for the sign-in screen or FragmentManageActivity. Long presses on
 * the tip image are counted, and on the third one a dialog opens whose toggles write three flags
 * on mApp directly.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

public class McldActivityWifiCfgTip extends McldActivity {

    private Button mBack;
    private Button mNext;
    private ImageButton buttonClose;
    /**
     * These four values arrive as extras and are forwarded unchanged by the Next listener; an
     * extra the caller left out stays null here and is forwarded as null.
     */
    private String mSn;
    private String gatewayIpS;
    private String mWifiName;
    private String mWifiPassword;
    private ImageView tip_img;

    View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finish();
        }

    };


    /**
     * Builds the intent for McldActivityWifiCfg from the fields filled in onCreate, so this
     * listener relies on onCreate having run first. The extra keys here match the ones read in
     * onCreate, which keeps the next screen able to read them the same way. This screen is not
     * finished, so pressing back on the next screen returns here.
     */
    View.OnClickListener mWifiCfgNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(McldActivityWifiCfgTip.this, McldActivityWifiCfg.class);
            intent.putExtra("sn", mSn);
            intent.putExtra("gateWay", gatewayIpS);
            intent.putExtra("wifiName", mWifiName);
            intent.putExtra("wifiPass", mWifiPassword);
            intent.putExtra("pass", mPass);
            intent.putExtra("fromsiginin", mIsFromSiginin);
            startActivity(intent);

        }
    };
    /**
     * Together with mIsFromSiginin, decides where the close button leads.
     */
    private boolean mStyleVimtag = false;
    private boolean mIsFromSiginin = false;
    private TextView mTextViewTitle;
    private String mPass;
    /**
     * Number of long presses since the dialog last opened; it cycles 1, 2, then 3, which resets it
     * to 0.
     */
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_wifi_cfg_tip"));
        Intent intent = this.getIntent();
        mSn = intent.getStringExtra("sn");
        gatewayIpS = intent.getStringExtra("gateWay");
        mWifiName = intent.getStringExtra("wifiName");
        mWifiPassword = intent.getStringExtra("wifiPass");
        mIsFromSiginin = intent.getBooleanExtra("fromsiginin", false);
        // Only the exact string "true" turns the style on; any other resource value, or the
        // "false" fallback passed here, leaves it off.
        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;
        }
        // Copies pass only when present; otherwise mPass keeps its default of null, and that null
        // is forwarded by Next.
        if (intent.getStringExtra("pass") != null) {
            mPass = intent.getStringExtra("pass");
        }
        initView();
    }


    private void initView() {
        mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_operation_prompt"));
        mBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
        mNext = (Button) findViewById(MResource.getViewIdByName(this, "button_next"));
        tip_img = (ImageView) findViewById(MResource.getViewIdByName(this, "tip_img"));
        // The tip image is the only view wired to open the test dialog.
        tip_img.setOnLongClickListener(longClick);
        buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // The sign-in screen is chosen only when the style is off and the flow started
                // from sign-in; every other combination goes to FragmentManageActivity.
                if ((!mStyleVimtag) && mIsFromSiginin) {
                    intent.setClass(McldActivityWifiCfgTip.this, McldActivitySignIn.class);
                } else {
                    intent.setClass(McldActivityWifiCfgTip.this, FragmentManageActivity.class);
                }
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are cleared instead of a second copy being stacked; finish() then also
                // closes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        mBack.setOnClickListener(mBackListener);
        mNext.setOnClickListener(mWifiCfgNextClickListener);

    }

    // Every third long press on the tip image opens the hidden test dialog
    View.OnLongClickListener longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            count++;
            if (count == 3) {
                count = 0;
                showTestDialog();
            }
            // Returning false leaves the long press unconsumed, so the view's other long-press
            // handling still runs.
            return false;
        }
    };


    /**
     * Built on the first call to showTestDialog and kept for the life of the activity, so later
     * calls just show it again.
     */
    private AlertDialog dialog;

    private void showTestDialog() {
        // A reused dialog keeps the toggle states the user left it in; the flags are read into the
        // toggles only when the dialog is first built.
        if (dialog != null) {
            dialog.show();
            return;
        }

        AlertDialog.Builder builder;
        LayoutInflater inflate = LayoutInflater.from(this);
        View rootView = inflate.inflate(MResource.getLayoutIdByName(this, "test_dialog"), null);
        builder = new AlertDialog.Builder(this);
        builder.setView(rootView);
        ToggleButton code_tog = (ToggleButton) rootView.findViewById(MResource.getViewIdByName(this, "code"));
        // Each toggle starts from the current mApp flag and writes back on every change, so a
        // change takes effect at once with no save step.
        code_tog.setChecked(mApp.mSmartWifiCfg);
        code_tog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.mSmartWifiCfg = isChecked;
            }
        });
        ToggleButton qr_tog = (ToggleButton) rootView.findViewById(MResource.getViewIdByName(this, "qrcode"));
        qr_tog.setChecked(mApp.mSmartQr);
        qr_tog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.mSmartQr = isChecked;
            }
        });
        ToggleButton sound_tog = (ToggleButton) rootView.findViewById(MResource.getViewIdByName(this, "sound"));
        sound_tog.setChecked(mApp.mSmartVi);
        sound_tog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApp.mSmartVi = isChecked;
            }
        });

        Button close = (Button) rootView.findViewById(MResource.getViewIdByName(this, "close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned below, before show(), so it is set by the time this button
                // can be clicked.
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

}
