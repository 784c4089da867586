/*
 * Turns a launch URI into app-wide settings and, when an "m" query parameter is present, into a
 * sign-in request. onCreate reads the intent's data URI and copies each settings.* parameter into
 * mApp.settings. It replaces missing disable flags with "0", sets mApp.isSkipApp, then builds an
 * McldActivitySignIn intent whose extras depend on whether m is "pv" or "pc". A serial that fails
 * the prefix-and-length check ends the screen with a toast instead. The activity sets no layout
 * and calls finish() on every path through onCreate.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityBlankToChoose extends McldActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent getIntent;
		Uri uri;
		String Method;
		String User;
		String SerialNumber;
		String Password;
		String isSavePW;
		
		getIntent = getIntent();
		// getData() must return a URI, because it is dereferenced on the next line without a null
		// check.
		uri = getIntent.getData();
		// Logs the URI with its query removed, so pass and the other parameters do not appear in
		// the log.
		MLog.e("uri", uri.buildUpon().clearQuery().build()+"");
		Method = uri.getQueryParameter("m");
		User = uri.getQueryParameter("u");
		uri.getQueryParameter("t");
		SerialNumber = uri.getQueryParameter("sn");
		Password = uri.getQueryParameter("pass");
		isSavePW = uri.getQueryParameter("save");
		// Each settings.* parameter overwrites its field even when absent, storing null. The
		// disable flags are reset to "0" below, but the shop fields and method keep null.
		mApp.settings.disableAll = uri.getQueryParameter("settings.disableAll");
		mApp.settings.disableSettingsNick = uri.getQueryParameter("settings.nick");
		mApp.settings.disableSettingsPassword = uri.getQueryParameter("settings.pwd");
		mApp.settings.disableSettingsNetwork = uri.getQueryParameter("settings.network");
		mApp.settings.disableSettingsUpgrate = uri.getQueryParameter("settings.update");
		mApp.settings.disableSettingsReboot = uri.getQueryParameter("settings.reboot");
		mApp.settings.disableSettingsReset = uri.getQueryParameter("settings.reset");
		mApp.settings.disableVoice = uri.getQueryParameter("settings.disableVoice");
		mApp.settings.disableMicrophone = uri.getQueryParameter("settings.disableMicrophone");
		mApp.settings.disableSnapshot = uri.getQueryParameter("settings.disableSnapshot");
		mApp.settings.disableVideoRecord = uri.getQueryParameter("settings.disableVideoRecord");
		mApp.settings.disableOtherSetting = uri.getQueryParameter("settings.disableOtherSetting");
		mApp.settings.disableOtherSettingCam = uri.getQueryParameter("settings.disableOtherSettingCam");
		mApp.settings.disableVideo = uri.getQueryParameter("settings.disableVideo");
		mApp.settings.disableHistory = uri.getQueryParameter("settings.disableHistory");
		mApp.settings.disableSettings = uri.getQueryParameter("settings.disableSettings");
		mApp.settings.shopitel = uri.getQueryParameter("settings.shopitel");
		mApp.settings.shopDownloadAddress = uri.getQueryParameter("settings.shopDownloadAddress");
		mApp.settings.shopPackageName = uri.getQueryParameter("settings.shopPackageName");
		mApp.settings.shopStartActivity = uri.getQueryParameter("settings.shopStartActivity");
		mApp.settings.disablePTZTurn = uri.getQueryParameter("settings.disablePTZTurn");
		mApp.settings.disableHideDevlistContent = uri.getQueryParameter("settings.disableHideDevlistContent");
		mApp.settings.method = Method;
		
		// After this block every disable field listed here holds a non-null string, "0" when the
		// URI did not set it.
		if (mApp.settings.disableAll == null)
		{
			mApp.settings.disableAll = "0";
		}
		
		if(mApp.settings.disableSettingsNick == null)
		{
			mApp.settings.disableSettingsNick = "0";
		}
		if(mApp.settings.disableSettingsPassword == null)
		{
			mApp.settings.disableSettingsPassword = "0";
		}
		if(mApp.settings.disableSettingsNetwork == null)
		{
			mApp.settings.disableSettingsNetwork = "0";
		}
		if(mApp.settings.disableSettingsUpgrate == null)
		{
			mApp.settings.disableSettingsUpgrate = "0";
		}
		if(mApp.settings.disableSettingsReboot == null)
		{
			mApp.settings.disableSettingsReboot = "0";
		}
		if(mApp.settings.disableSettingsReset == null)
		{
			mApp.settings.disableSettingsReset = "0";
		}
		if(mApp.settings.disableVoice == null)
		{
			mApp.settings.disableVoice = "0";
		}
		if(mApp.settings.disableMicrophone == null)
		{
			mApp.settings.disableMicrophone = "0";
		}
		if(mApp.settings.disableSnapshot == null)
		{
			mApp.settings.disableSnapshot = "0";
		}
		if(mApp.settings.disableVideoRecord == null)
		{
			mApp.settings.disableVideoRecord = "0";
		}
		if(mApp.settings.disableOtherSetting == null)
		{
			mApp.settings.disableOtherSetting = "0";
		}
		if(mApp.settings.disableOtherSettingCam == null)
		{
			mApp.settings.disableOtherSettingCam = "0";
		}
		if(mApp.settings.disableVideo == null)
		{
			mApp.settings.disableVideo = "0";
		}
		if(mApp.settings.disableHistory == null)
		{
			mApp.settings.disableHistory = "0";
		}
		if(mApp.settings.disableSettings == null)
		{
			mApp.settings.disableSettings = "0";
		}
		if(mApp.settings.disablePTZTurn == null)
		{
			mApp.settings.disablePTZTurn = "0";
		}
		if(mApp.settings.disableHideDevlistContent == null)
		{
			mApp.settings.disableHideDevlistContent = "0";
		}
		
		// Set on every launch through this screen, whatever the method or its outcome.
		mApp.isSkipApp = true;

		// With no m parameter nothing is started and the activity only finishes.
		if (Method != null) {
			Intent methodIntent = new Intent(this,
					McldActivitySignIn.class);
		
			// For "pv" the u parameter carries the device serial. It must start with exactly
			// "1jfieg" or "1JFIEG" (no mixed casing) and be 13 characters long, so a 13-character
			// "1JFIEG…" value passes while a 12-character one is rejected.
			if (Method.equals("pv")) {
				
				if (User != null && ((User.startsWith("1jfieg") || User.startsWith("1JFIEG"))
						&& User.length() == 13)) {
					// putExtra returns the same Intent, so these extras land on methodIntent,
					// which is the intent started below.
					Intent pvIntent = methodIntent.putExtra("pass", Password);
					pvIntent.putExtra("sn", User);
					pvIntent.putExtra("save", isSavePW);
					pvIntent.putExtra("method", Method);
				}else {
					showToast(MResource.getStringValueByName(this, "mcs_invalid_dev"));
					finish();
					return;
				}
			} else if (Method.equals("pc")) {
				// For "pc" a non-empty sn must pass the same prefix and 13-character check. An
				// absent or empty sn skips the check, and the request carries only user, password,
				// save and method.
				if (SerialNumber != null && !SerialNumber.equals("")) {
					if ((SerialNumber.startsWith("1jfieg") || SerialNumber.startsWith("1JFIEG")) && SerialNumber.length() == 13)
					{
						Intent pcIntent = methodIntent.putExtra("pass", Password);
						pcIntent.putExtra("user", User);
						pcIntent.putExtra("sn", SerialNumber);
						pcIntent.putExtra("save", isSavePW);
						pcIntent.putExtra("method", Method);
					}else {
						showToast(MResource.getStringValueByName(this, "mcs_invalid_dev"));
						finish();
						return;
					}	
				} else {
					Intent pcIntent = methodIntent.putExtra("pass", Password);
					pcIntent.putExtra("user", User);
					pcIntent.putExtra("save", isSavePW);
					pcIntent.putExtra("method", Method);
				}
			}
			// Any m other than "pv" or "pc" still reaches McldActivitySignIn, but with no extras.
			startActivity(methodIntent);
			finish();
		}
		finish();
	}
}
