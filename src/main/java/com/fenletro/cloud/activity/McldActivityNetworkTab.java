/*
 * Shows a device's network settings as two swipeable pages, wired ethernet at index 0 and Wi-Fi at
 * index 1, chosen either by swiping or by a two-button radio group. The serial number and
 * local-operation flag from the launching intent are copied into both fragments before the pager
 * adapter is built. initFunction creates the listener objects and initView attaches them, so
 * initFunction must run first. Radio selections move the pager, and page selections re-check the
 * matching button.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenletro.cloud.adapter.SimplePagerAdapter;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.fragment.EtherInfoFragment;
import com.fenletro.cloud.fragment.WifiInfoFragment;
import com.fenletro.util.MResource;

import java.util.ArrayList;

public class McldActivityNetworkTab extends BaseFragmentActivity{
	EtherInfoFragment etherInfo;
	WifiInfoFragment wifiInfo;
	ViewPager  viewpager;
	RadioGroup select_btn;
	RadioButton ethernet_btn,wifi_btn;
	int ethernet_btn_id,wifi_btn_id;
	ArrayList<Fragment> fragmentArrayList;
	private String        mSerialNumber   = null;
	/**
	 * Read from the intent extra of the same name, defaulting to false, and passed unchanged to
	 * both fragments.
	 */
	private boolean       isLocalDevOperation=false;
	/**
	 * Set once the Wi-Fi page has been shown, so its network info is fetched only on the first
	 * visit and not on later returns to that page.
	 */
	boolean isOpenWifiPage=false;
	boolean isOpenEtherPage=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_main"));
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		initView();
		}
    @Override 
    public void initView() {
    	TextView             mTextViewTitle;
		mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this,
				"textview_title"));
		mTextViewTitle.setText(MResource.getStringValueByName(this,
				"mcs_network"));
		// Attaches whatever listener the field holds at this moment; if initFunction has not run
		// yet the field is still null.
		findViewById(MResource.getViewIdByName(this, "button_back"))
				.setOnClickListener(button_back_ClickListener);

    	
		select_btn= (RadioGroup) findViewById(MResource.getViewIdByName(this,"select_btn"));
		ethernet_btn_id=MResource.getViewIdByName(this,"ethernet_btn");
		wifi_btn_id=MResource.getViewIdByName(this,"wifi_btn");
		ethernet_btn=(RadioButton) findViewById(ethernet_btn_id);
		wifi_btn=(RadioButton) findViewById(wifi_btn_id);
		select_btn.setOnCheckedChangeListener(select_btn_checkedChangeListener);
		
		viewpager=(ViewPager) findViewById(MResource.getViewIdByName(this,"viewpager"));
		etherInfo=new EtherInfoFragment();
		wifiInfo=new WifiInfoFragment();
		// Values are assigned straight into the fragments' fields before they are handed to the
		// adapter.
		etherInfo.mSerialNumber=mSerialNumber;
		etherInfo.isLocalDevOperation=isLocalDevOperation;
		wifiInfo.mSerialNumber=mSerialNumber;
		wifiInfo.isLocalDevOperation=isLocalDevOperation;
		fragmentArrayList=new ArrayList<Fragment>();
		// List order fixes the page indices: ethernet is 0 and Wi-Fi is 1, matching the indices
		// both listeners use.
		fragmentArrayList.add(etherInfo);
		fragmentArrayList.add(wifiInfo);
		viewpager.setAdapter(new SimplePagerAdapter(getSupportFragmentManager(),fragmentArrayList));
		viewpager.setOnPageChangeListener(viewPager_pagerChangeListener);
    }
    
    @Override 
    public void initFunction() {
    	  button_back_ClickListener = new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				// Cancels any message still showing and drops the reference before the screen
  				// closes.
  				if (appMsg != null && appMsg.isShowing()) {
  					appMsg.cancel();
  				}
  				appMsg = null;
  				finish();
  			}
  		};
  		  select_btn_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
  			@Override
  			public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
  				// Reacts only to this activity's group; an id matching neither button leaves the
  				// page unchanged.
  				if (viewpager != null && radioGroup == select_btn) {
  					if (checkId == ethernet_btn_id) {
  						viewpager.setCurrentItem(0);
  					} else if (checkId == wifi_btn_id) {
  						viewpager.setCurrentItem(1);
  					}
  				}
  			}
  		};
  		  viewPager_pagerChangeListener=new ViewPager.OnPageChangeListener() {
  			
  			@Override
  			public void onPageSelected(int position) {
  				
  	  			// Checking a button here also fires the radio listener, which only asks the pager
  	  			// for the page already showing.
  	  			switch (position) {
  				// Example: swiping to index 0 checks the ethernet button and clears Wi-Fi; no data
  				// load is triggered for ethernet here.
  				case 0:
  					ethernet_btn.setChecked(true);
  	  				wifi_btn.setChecked(false);
  					break;
  				case 1:
  					ethernet_btn.setChecked(false);
  	  				wifi_btn.setChecked(true);
  					// the wifi page loads its network info only on first display
  					if (!isOpenWifiPage) {
  						wifiInfo.getNetworkInfo();
  						isOpenWifiPage=true;
  					}
  					break;
  				}
  			}
  			
  			// Scroll progress and scroll state are ignored; only the final page selection drives
  			// the buttons.
  			@Override
  			public void onPageScrolled(int position, float positionOffset,
  					int positionOffsetPixels) {
  				
  			}
  			
  			@Override
  			public void onPageScrollStateChanged(int state) {
  				
  			}
  		};
    }
	View.OnClickListener              button_back_ClickListener;
    RadioGroup.OnCheckedChangeListener select_btn_checkedChangeListener ;
    ViewPager.OnPageChangeListener    viewPager_pagerChangeListener;
    
}
