/*
 * Shows one switch whose starting state comes from the "isrecord" intent extra, checked only when
 * it is 1. Each change is written to the app-wide mApp.isrecord as 1 or 0, and the back button
 * just closes the screen.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/*
 * 此界面为手动录像时长
 */
public class McldActivityRecordHelp extends Activity implements SwitcherButton.onCheckChangeListener{
	
	private SwitcherButton mSwitcherButton;
	private Context mContext;
	public McldApp mApp= null;
	private int isRecord=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(MResource.getLayoutIdByName(this, "recordhelp"));
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mApp =  (McldApp)getApplicationContext();//获取应用变量 
        mContext=this;
        mSwitcherButton = (SwitcherButton) findViewById(MResource.getViewIdByName(mContext, "switcher_record"));
        mSwitcherButton.setOnCheckChangeListener(this);
        // A missing extra defaults to 0, so the switch starts off.
        isRecord=getIntent().getIntExtra("isrecord",0);
        MLog.e("exdev","isrecord"+isRecord);
        //将是否手动勾选当前时长记录在手动开关中
        if(isRecord==1){
        	mSwitcherButton.setChecked(true);
        }else {
			mSwitcherButton.setChecked(false);
		}
      	// Back only finishes; OnChanged has already stored the switch state, so nothing needs
      	// saving here.
      	Button mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
        mButtonBack.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			finish();			
    		}
    	});		
	}
	/*
	 * 手动开关触发的事件
	 */
	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		// The value lives only in the shared McldApp object; it is not returned to the caller as
		// an activity result.
		if (switcherButton == mSwitcherButton) {
			MLog.e("exdev","onchange");
			if(isChecked)	
				mApp.isrecord=1;
			else {
				mApp.isrecord=0;	
			}						
		}
	}
}
