/*
 * Keeps the Intent that started this screen in the getIntent field after the base class's
 * onCreate.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenletro.cloud.base.McldActivity;

public class NotificationList extends McldActivity {
	Intent getIntent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent = getIntent();
	}
}
