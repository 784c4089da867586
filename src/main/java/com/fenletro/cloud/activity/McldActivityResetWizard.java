/*
 * Shows the reset-wizard layout with a close button that finishes the screen. The title view is
 * overwritten only when the starting intent carries a "title" extra.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

public class McldActivityResetWizard extends McldActivity {

	private Button mButtonClose;
	private TextView title_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( MResource.getLayoutIdByName(this, "activity_wizard_reset") );
		mButtonClose = (Button) findViewById( MResource.getViewIdByName(this, "button_close") );
		mButtonClose.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				finish();
			}
		});
		title_text = (TextView) findViewById(MResource.getViewIdByName(this, "title_text"));
		setTitle();
	}

	private void setTitle() {
		// When the extra is missing, the title text from the layout stays as it is.
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			title_text.setText(title);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
