/*
 * Checks the typed password against the value sign-in saved, with no server call. matches hashes
 * the typed text and compares it to that saved string. A match starts the developer options and
 * finishes this screen, so back does not return here. A miss only shows a toast and leaves the
 * field as typed.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

import java.nio.charset.Charset;

/**
 * The gate to the developer options: the signed-in account's password must be typed again. It is
 * checked the way sign-in keeps it (MD5, "encrypted"); a match opens the developer options.
 */
public class McldActivityDevelopOptionPwdValidate extends McldActivity {
	private EditText mEditTextPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_develop_option_pwd_validate"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_develop_option"));
		setActivityBackEvent();
		mEditTextPass = (EditText) findViewById(MResource.getViewIdByName(this, "pass_edittext"));
		findViewById(MResource.getViewIdByName(this, "btn_confirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (matches(mEditTextPass.getText().toString())) {
					startActivity(createIntent(McldActivityDevelopOption.class));
					finish();
				} else {
					showToast(MResource.getStringValueByName(McldActivityDevelopOptionPwdValidate.this, "mcs_invalid_password"));
				}
			}
		});
	}

	private boolean matches(String typed) {
		// An empty field or no signed-in session fails at once, before any hashing.
		if (typed.isEmpty() || !mApp.isLogin) {
			return false;
		}
		// ISO-8859-1 maps each byte to one char and back, so the raw hash bytes survive as a
		// String and can equal the saved string character for character.
		Charset latin = Charset.forName("ISO-8859-1");
		String saved = (String) SharedPrefsUtils.getParam(this, SharedPrefsUtils.PARAM_KEY_PASS);
		byte[] md5 = mApp.mAgent.mMEncrypt.md5_ex_encrypt(typed.getBytes(latin));
		// A null hash counts as a mismatch, and if no password is saved, equals(null) is false, so
		// the check fails.
		return md5 != null && new String(md5, latin).equals(saved);
	}
}
