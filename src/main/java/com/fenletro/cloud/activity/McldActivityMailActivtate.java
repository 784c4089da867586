package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * Fills in the user and password passed as extras. The activate button only shows a progress
 * dialog here, and back closes the screen.
 */
public class McldActivityMailActivtate extends McldActivity implements View.OnClickListener{

	EditText mEditTextUser,mEditTextPass;
	Button mButtonActivate, mButtonBack;
	String mUser,mPass;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_mailresult"));
		
		mEditTextUser = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_user"));
		mEditTextPass = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_pass"));
				
		mButtonActivate = (Button) findViewById(MResource.getViewIdByName(this, "button_mailresult"));
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		
		Intent getIntent = getIntent();
		// Kept as fields, although the fields below are filled from the extras directly.
		mUser = getIntent.getStringExtra("user");
		mPass = getIntent.getStringExtra("pass");
		
		mEditTextUser.setText(getIntent.getStringExtra("user"));
		mEditTextPass.setText(getIntent.getStringExtra("pass"));
		
		
		mButtonActivate.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A click matches at most one button, so both checks are safe to run in turn.
		if (v == mButtonActivate) {
			displayProgressDialog();
		}
		if (v == mButtonBack) {
			finish();
		}
	}

}
