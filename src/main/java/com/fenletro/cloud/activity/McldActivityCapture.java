/*
 * Runs a QR scanner screen in which ZXingView reports decoded text to this activity through
 * QRCodeView.Delegate. Scanning starts in onStart and onResume, and the camera stops in onStop.
 * Every decoded text triggers the beep and vibration. Text containing "ID:" or "password:" then
 * either opens McldActivityWizardAddDevSn, when the adddev extra is true, or is returned to the
 * caller as "result"; any other text shows a toast and scanning resumes. The manual-entry button
 * is shown only in the add-device case.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.qrcode.view.QRCodeView;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.IOException;

/**
 * Scans a device QR code.
 */
public class McldActivityCapture extends McldActivity implements QRCodeView.Delegate {

    private boolean vibrate;
    ZXingView zXingView;

    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Used for both the left and right channels of the beep, relative to the stream volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Rewinds after each beep so the same prepared player can play again on the next scan.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private ImageButton button_close;
    /**
     * opens manual serial number entry
     */
    private Button inputMannual;
    private TextView scanTag;

    /**
     * From the adddev extra. When true, a valid scan goes on to the add-device wizard and manual
     * entry is shown; when false, the scan is returned to the caller.
     */
    private boolean isAddDevice = false;

    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;

    public boolean isHybrid = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // define the source .xml file
        setContentView(MResource.getLayoutIdByName(this, "activity_capture"));

        McldApp.getInstance().addActivity(this);
        // keep the screen on while scanning
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        inputMannual = (Button) findViewById(MResource.getViewIdByName(this, "button_manual"));
        button_close = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String style = MResource.getStringValueByName(this,"mcs_style_vimtag","false");
        if (style.equals("true"))
        {
            mStyleVimtag = true;
        }

        Intent intent = getIntent();
        isAddDevice = intent.getBooleanExtra("adddev", false);
        // isHybrid becomes true when the extra is absent.
        isHybrid = intent.getBooleanExtra("isHybrid",true);
        if (isAddDevice) {

            inputMannual.setVisibility(View.VISIBLE);
            inputMannual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Opens the wizard with an empty sn and fromcapture false, so no scan result
                    // is attached.
                    bundle.putBoolean("fromcapture", false);
                    bundle.putString("sn", "");
                    startActivity(createIntent(McldActivityWizardAddDevSn.class).putExtras(bundle));

                }
            });
        }
        setActivityTitle(MResource.getStringValueByName(this,"mcs_qrcode_scan"));
        setActivityBackEvent();

        init();
    }

    /**
     * Binds the scanner views.
     */
    public void init() {

        zXingView = (ZXingView) findViewById(MResource
                .getViewIdByName(this, "zxingview"));
        zXingView.setResultHandler(this);
        scanTag = (TextView) findViewById(MResource.getViewIdByName(this, "scanTag"));
        scanTag.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        //if the ringer is not in normal mode, no beep is played.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // The player is created only once. A resume in silent mode skips creating it, and a later
        // resume in normal mode creates it.
        initBeepSound();
        vibrate = true;

        zXingView.showScanRect();
        zXingView.startSpot();
    }

    @Override
    public void onStart() {
        super.onStart();
        zXingView.showScanRect();
        zXingView.startSpot();
    }

    @Override
    public void onStop() {
        super.onStop();
        zXingView.stopCamera();
        zXingView.stopSpot();
    }

    /**
     * Prepares the beep played after a successful scan.
     */
    public void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(MResource.getRawIdByName(this, "beep"));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a failed load the player is dropped, so playBeepSoundAndVibrate skips the
                // sound and the next resume tries again.
                mediaPlayer = null;
            }
        }
    }

    /**
     * The beep needs both playBeep and a prepared player. Vibration does not depend on them and
     * lasts VIBRATE_DURATION, 200 ms.
     */
    public void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        playBeepSoundAndVibrate();
        // A null result is treated as empty text, which fails the check below and leads to the
        // invalid-code toast.
        if (result == null) {
            result = "";
        }
        MLog.i("result------>>", result);
        // Acceptance is only a substring test: "ID:abc" passes, while "abc" does not.
        if (result.contains("ID:") || result.contains("password:")) {

            if (isAddDevice) {
                // continue in the add-device wizard with the scanned result.
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                bundle.putBoolean("fromcapture", true);
                // This screen is not finished here, so it stays beneath the wizard, and scanning
                // is not restarted.
                startActivity(
                        createIntent(McldActivityWizardAddDevSn.class).putExtras(bundle));


            } else {
                // return the scanned result to the caller.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            showToast(MResource.getStringValueByName(this,"mcs_invalid_qrcode"));
            // startSpot resumes scanning after a rejected code, without leaving the screen.
            zXingView.startSpot();
        }

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        MLog.e("ScanQRCode", "open cameraError");
        // scanTag, hidden in init, becomes visible when the camera cannot be opened.
        scanTag.setVisibility(View.VISIBLE);
    }


}
