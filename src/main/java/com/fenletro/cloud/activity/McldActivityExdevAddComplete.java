/*
 * Shows the success screen after an accessory is added. Its one button closes it and opens
 * McldActivityExdev for the same camera, passing the serial number and the local or cloud flag
 * that onCreate read from the launching intent.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

public class McldActivityExdevAddComplete extends McldActivity {
	private Context mContext;
	private TextView textView;
	private RelativeLayout ok_layout;
	private String mSerialNumber;
	private Boolean isLocalDevOperation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "exdev_add_result"));

		mContext = this;
		setActivityTitle(getString(MResource.getStringIdByName(
				this, "mcs_add_successfully")));
		ok_layout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "ok_layout"));

		ok_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				Intent intent = createIntent(	McldActivityExdev.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation",isLocalDevOperation);
				startActivity(intent);


			}
		});
		// Reading the extras after setting the listener works, because the fields are read only on
		// a click, after onCreate has returned.
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		setActivityBackEvent();
	}

}
