/*
 * Deprecated tab screen with a "history" tab (McldActivityHistoryVideo) and a "local" tab
 * (McldActivityLocalResource), each given the serial number and firmware version from the
 * launching intent. The bottom bar entries for video, history and settings are hidden when the
 * matching app setting is "1". The sets bar is hidden under the luxcam or vimtag style. Tapping
 * the play surface or the settings entry starts McldActivityPlay or McldActivityManage with the
 * same extras and then finishes this screen. The style flags are Boolean fields set while onCreate
 * runs.
 */
package com.fenletro.cloud.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.util.MResource;

@Deprecated
public class McldActivityVideoPlayBack extends TabActivity {

    public McldApp mApp = null;
    private String mSerialNumber = null;
    private String mSerialNumber2 = null;
    private String mFirmwareVersion;
    private ImageView mViewBackButton;
    private ImageView mButtonFilter;
    private LinearLayout mPlaysurface,mMessage,mSettings_main,mSets;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mStyleVimtag is declared at the bottom of the class, but its initializer runs during
        // construction, so it is already false before this check.
        if( MResource.getStringValueByName( this, "mcs_style_vimtag", "false").equals("true") ) {
			mStyleVimtag = true;
		}
        mApp = (McldApp) getApplicationContext();
        setContentView( MResource.getLayoutIdByName( this, "activity_history_video" ) );
        mButtonFilter = (ImageView) findViewById( MResource.getViewIdByName( this, "button_filter" ));
        // Clicks on the filter button are consumed and do nothing.
        mButtonFilter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        } );
        mViewBackButton = (ImageView) findViewById(MResource.getViewIdByName(this, "img_forbutton"));
        mViewBackButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        } );
        mSerialNumber = getIntent().getStringExtra( "SerialNumber" );
        mSerialNumber2 = getIntent().getStringExtra( "SerialNumber2" );
        mFirmwareVersion = getIntent().getStringExtra( "FirmwareVersion" );

        // The tab indicator views are inflated with no parent; TabHost attaches them when the tabs
        // are added.
        View history = LayoutInflater.from( this ).inflate( 
				MResource.getLayoutIdByName( this, "history_leftvideo" ), null );
		TextView localText = (TextView) history.findViewById( MResource.getViewIdByName( this, "tab_label_left" ) );
		localText.setText( MResource.getStringIdByName( this, "mcs_messages" ) );

		View local = LayoutInflater.from( this ).inflate( 
				MResource.getLayoutIdByName( this, "history_rightvideo" ), null );
		TextView localText2 = (TextView) local.findViewById( MResource.getViewIdByName( this, "tab_label_right" ) );
		localText2.setText( MResource.getStringIdByName( this, "mcs_local" ) );

        TabHost tabHost = getTabHost();
        Intent history_video = new Intent().putExtra( "SerialNumber", mSerialNumber )
                .putExtra( "FirmwareVersion", mFirmwareVersion ); // 历史消息
        history_video.setClass( this, McldActivityHistoryVideo.class );
        Intent local_video = new Intent().putExtra( "SerialNumber", mSerialNumber )
                .putExtra( "FirmwareVersion", mFirmwareVersion ); // 本地视频
        local_video.setClass( this, McldActivityLocalResource.class );
        // The first tab added ("history") becomes the current tab by default.
        tabHost.addTab( tabHost.newTabSpec( "history" ).setIndicator( history ).setContent( history_video ) );
        tabHost.addTab( tabHost.newTabSpec( "local" ).setIndicator( local ).setContent( local_video ) );

        mSets = (LinearLayout) findViewById( MResource.getViewIdByName( this, "sets" ) );
        mPlaysurface = (LinearLayout) findViewById( MResource.getViewIdByName( this, "playsurface" ) );
        mMessage = (LinearLayout) findViewById( MResource.getViewIdByName( this, "message" ) );
        mSettings_main = (LinearLayout) findViewById( MResource.getViewIdByName( this, "settings_main" ) );

        // Each entry is hidden only when its setting is exactly "1".
        if( mApp.settings.disableVideo.equals("1") ) {
            mPlaysurface.setVisibility( View.GONE );
        }
        if( mApp.settings.disableHistory.equals("1") ) {
            mMessage.setVisibility( View.GONE );
        }
        if( mApp.settings.disableSettings.equals("1") ) {
            mSettings_main.setVisibility( View.GONE );
        }
        // Visibility changes do not remove these listeners; a hidden entry simply cannot be
        // tapped.
        mPlaysurface.setOnClickListener( msurfaceOnClickListener );
        mSettings_main.setOnClickListener( mManageOnClickListener );
        
        if( MResource.getStringValueByName( this, "mcs_style_luxcam", "false").equals("true") ) {
			mStyleLux = true;
		}
        if( MResource.getStringValueByName( this, "mcs_style_vimtag", "false").equals("true") ) {
			mStyleVimtag = true;
		}
        // Either style flag hides the sets bar.
        if( mStyleLux || mStyleVimtag ) {
        	mSets.setVisibility(View.GONE);
        }
    }
    
    View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The check on v means this listener acts only on clicks from the play surface.
            if( v == mPlaysurface ) {
                Intent intents = new Intent( McldActivityVideoPlayBack.this, McldActivityPlay.class );
                intents.putExtra( "SerialNumber", mSerialNumber ).putExtra( "FirmwareVersion", mFirmwareVersion );
                intents.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( intents );
                // Finishing after the start replaces this screen with the player instead of
                // leaving it on the back stack.
                finish();
            }   
        }
    };

    View.OnClickListener mManageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( v == mSettings_main ) {
                Intent intents = new Intent( McldActivityVideoPlayBack.this, McldActivityManage.class );
                intents.putExtra( "SerialNumber", mSerialNumber ).putExtra( "FirmwareVersion", mFirmwareVersion );
                intents.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( intents );
                // As with the play surface, this screen closes once the manage screen has been
                // started.
                finish();
            }
        }
    };
    
    /**
     * Set from the string resources mcs_style_luxcam and mcs_style_vimtag; both default to false
     * when the resource is missing.
     */
    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;

}
