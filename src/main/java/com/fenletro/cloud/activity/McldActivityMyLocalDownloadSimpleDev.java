/*
 * Shows the locally downloaded recordings for one camera or box, identified by the serial number
 * passed in the launching intent, and lets the user play or delete them. onCreate and onResume
 * rebuild the list by deserializing every record file in the info directories and keeping those
 * whose serial fields match. The manage button's text doubles as the mode flag: "mcs_edit" means
 * tapping a row opens the player, and "mcs_delete" means tapping toggles the row's entry in the
 * adapter's static selectState map. Confirming the delete dialog removes each selected recording's
 * video, thumbnail and record files, then reloads the list.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.adapter.LocalDownloadSimpleAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class McldActivityMyLocalDownloadSimpleDev extends McldActivity implements
		OnConfirmDialogListener {

	/**
	 * Dialog id passed to createConfirmDialog and matched again in positive to tell this dialog's
	 * confirmation apart.
	 */
	private static final int DIALOG_DELETE_VIDEO = 1;
	/**
	 * Static map that outlives this activity instance; here it is only cleared, and the manage
	 * button treats a non-empty map as a pending selection worth confirming.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, Boolean> isSelect = new HashMap<Integer,Boolean>();

	private String filePathString;
	private FileUtils fileUtils;
	private McldApp mApp = null;
	private Context mContext;
	private Button mButtonBack;
	private TextView mManageButton, mTextViewTitle, mNoVideo;
	private RelativeLayout nodownloadrelativelayout;
	private String serialNumber;
	private String nickName;
	private ListView listview;

	/**
	 * The list object is never replaced, only cleared and refilled, so the adapter built from it
	 * in initListView can be refreshed with notifyDataSetChanged.
	 */
	private List<McldLocalVideo> localVideo = new ArrayList<McldLocalVideo>();
	private LocalDownloadSimpleAdapter localDownloadSimpleAdapter;
	private Boolean isBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this,"activity_local_download"));
		mApp = (McldApp) getApplicationContext();
		Intent intent = getIntent();
		mContext = this;
		serialNumber = intent.getStringExtra("serialNumber");
		nickName = intent.getStringExtra("nickName");
		isBox = intent.getBooleanExtra("isBox", false);
		filePathString = mApp.getFilesDir().getPath();
		fileUtils = FileUtils.getInstance(mApp,filePathString);
		// findView must run before the other init steps because they all use the views it looks
		// up, and data must be loaded before initListView so the empty check sees it.
		findView();
		getDataForAdapter();
		initTitleBar();
		initListView();
	}

	private void findView() {
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(mApp,"button_back"));
		mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(mApp,"textview_title"));
		mManageButton = (TextView) findViewById(MResource.getViewIdByName(mApp,"button_manager"));
		listview = (ListView) findViewById(MResource.getViewIdByName(mApp,"mylocaldownloadlistview"));
		mNoVideo = (TextView) findViewById(MResource.getViewIdByName(mApp,"novideo"));
		nodownloadrelativelayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp,"nodownloadrelativelayout"));
	}

	/**
	 * Rebuilds localVideo from the serialized record files on disk; a file that fails to open or
	 * deserialize is logged and skipped, so one bad file does not stop the rest from loading.
	 */
	private void getDataForAdapter() {
		localVideo.clear();
		isSelect.clear();
		String mIpcStorageDirecotry = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
        String mBoxStorageDirecotry = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
        File mIpcStorageFile = new File(mIpcStorageDirecotry);
        File mBoxStorageFile = new File(mBoxStorageDirecotry);
        String[] ipcSubfiles = mIpcStorageFile.list();
        String[] boxSubfiles = mBoxStorageFile.list();
        // If neither directory can be listed (both list() calls return null), the list simply
        // stays empty.
        if(ipcSubfiles != null || boxSubfiles !=null){
        	/********************** Ipc *****************************/
        	if(ipcSubfiles != null && !isBox){
        		for(int i=0;i<ipcSubfiles.length;i++){
        	        ObjectInputStream is;
        			try {
        				is = new ObjectInputStream(new FileInputStream(mIpcStorageDirecotry+File.separator+ipcSubfiles[i]));
        				McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is.readObject();
        				if(serialNumber != null && serialNumber.equals(mipcaLocalVideo.serialNumber)){
        					localVideo.add(mipcaLocalVideo);
        				}
        				is.close();
        			} catch (ClassNotFoundException e) {
        				e.printStackTrace();
        			} catch (StreamCorruptedException e) {
        				e.printStackTrace();
        			} catch (FileNotFoundException e) {
        				e.printStackTrace();
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        		}
        	}
        	
        	/********************** Box *******************************/
        	if(boxSubfiles != null){
        		for(int i=0;i<boxSubfiles.length;i++){
        	        ObjectInputStream is;
        			try {
        				is = new ObjectInputStream(new FileInputStream(mBoxStorageDirecotry+File.separator+boxSubfiles[i]));
        				McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is.readObject();
        				if(serialNumber.equals(mipcaLocalVideo.boxSerialNumber)){
        					localVideo.add(mipcaLocalVideo);
        				}
        				is.close();
        			} catch (ClassNotFoundException e) {
        				e.printStackTrace();
        			} catch (StreamCorruptedException e) {
        				e.printStackTrace();
        			} catch (FileNotFoundException e) {
        				e.printStackTrace();
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        		}
        	}	
        }
	}

	private void initTitleBar() {
		// 显示序列号及标题
		if (isBox) {
			// A blank nickname falls back to the serial number, e.g. nickName "" and serialNumber
			// "ABC" in camera mode gives the title "Ipc:ABC".
			mTextViewTitle.setText("Box:"+ (nickName != null && !"".equals(nickName) ? nickName : serialNumber));
		} else {
			mTextViewTitle.setText("Ipc:"+ (nickName != null && !"".equals(nickName) ? nickName : serialNumber));
	    }
		mButtonBack.setOnClickListener(onBackButtonClickListener);
		// The button starts in "mcs_edit" text, which every listener reads as normal browse mode.
		mManageButton.setVisibility(View.VISIBLE);
		mManageButton.setText(MResource.getStringValueByName(mApp, "mcs_edit"));
		mManageButton.setOnClickListener(onManagerButtonClickListener);
	}

	private void initListView() {

		whetherShowEmpty();
		// The adapter also receives the manage button, so it can see which mode the screen is in.
		localDownloadSimpleAdapter = new LocalDownloadSimpleAdapter(mApp, localVideo, mManageButton);
		listview.setAdapter(localDownloadSimpleAdapter);
		listview.setDivider(null);
		listview.setOnItemClickListener(onListItemClickListener);
	}

	/**
	 * When nothing was loaded this swaps the list for the "mcs_no_record" view, otherwise it shows the list.
	 */
	private void whetherShowEmpty(){
		if (localVideo.size() == 0) {
			listview.setVisibility(View.GONE);
			nodownloadrelativelayout.setVisibility(View.VISIBLE);
			mNoVideo.setText(MResource.getStringValueByName(mApp,"mcs_no_record"));
		} else {
			listview.setVisibility(View.VISIBLE);
			nodownloadrelativelayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void positive(int id) {
		switch (id) {
		case DIALOG_DELETE_VIDEO:
			deleteVideo();
			getDataForAdapter();
			whetherShowEmpty();
			mManageButton.setText(MResource.getStringValueByName(mApp,"mcs_edit"));
			localDownloadSimpleAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public void negative(int id) {
		initSelectStateForAdapter();
		isSelect.clear();
		mManageButton.setText(MResource.getStringValueByName(mApp,"mcs_edit"));
		localDownloadSimpleAdapter.notifyDataSetChanged();
	}

	View.OnClickListener onManagerButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// First press switches to delete mode; a press in delete mode asks for confirmation
			// only when isSelect is non-empty, otherwise it just returns to edit mode.
			if (mManageButton.getText().toString()
					.equals(MResource.getStringValueByName(mApp,"mcs_edit"))) {
				mManageButton.setText(MResource.getStringValueByName(mApp, "mcs_delete"));
				localDownloadSimpleAdapter.notifyDataSetChanged();
			} else {
				if (isSelect.size() != 0) {
					// Dialog
					createConfirmDialog(
							DIALOG_DELETE_VIDEO,
							MResource.getStringValueByName(mApp,"mcs_are_you_sure_delete"),
							McldActivityMyLocalDownloadSimpleDev.this);
				} else {
					mManageButton.setText(MResource.getStringValueByName(mApp, "mcs_edit"));
					localDownloadSimpleAdapter.notifyDataSetChanged();
				}

			}
		}
	};

	AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (mManageButton.getText().toString()
					.equals(MResource.getStringValueByName(mApp,"mcs_delete"))) {
				// get(position) is unboxed directly, so every visible position needs an entry;
				// initSelectStateForAdapter in onResume fills one false entry per row.
				if (LocalDownloadSimpleAdapter.selectState.get(position)) {
					LocalDownloadSimpleAdapter.selectState.put(position, false);
				} else {
					LocalDownloadSimpleAdapter.selectState.put(position, true);
				}
				localDownloadSimpleAdapter.notifyDataSetChanged();
			} else {
				McldLocalVideo mLocalVideo = localVideo.get(position);
				Intent intent = new Intent(McldActivityMyLocalDownloadSimpleDev.this,
						McldActivityVideoPlay.class);
				if(mLocalVideo.isBoxVideo != null && mLocalVideo.isBoxVideo){
					intent.putExtra("boxVideo", mLocalVideo.isBoxVideo);
				}
				// duration is stored as a string of milliseconds or seconds that
				// Utils.getTimeLength formats; it must hold a parsable long or parseLong throws
				// here.
				String mDuration = Utils.getTimeLength(Long.parseLong(mLocalVideo.duration));
				MLog.e("download", "data is "+ mLocalVideo.date);
				// 判断日期是否为纯数字时间戳
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher matcher = pattern.matcher(mLocalVideo.date);
				String dateString;
				if (matcher.matches()) {
				        //是数字
					dateString = Utils.paserTime(Long.parseLong(mLocalVideo.date));
				} else{
				        //不是数字
					dateString = MResource.getStringValueByName(mContext, "mcs_unknown_error");
				}
				// These extra keys, including Tag 1, are what McldActivityVideoPlay reads; the
				// record's videoAddress and picAddress travel as "token" and "img_token".
				intent.putExtra("SerialNumber", mLocalVideo.serialNumber);
				intent.putExtra("token", mLocalVideo.videoAddress);
				intent.putExtra("img_token", mLocalVideo.picAddress);
				intent.putExtra("duration", mDuration);
				intent.putExtra("date", dateString);
				intent.putExtra("Tag", 1);
				startActivity(intent);

			}

		}
	};

	/**
	 * In delete mode the back button only leaves selection mode, clearing the selection; the
	 * activity finishes only from browse mode.
	 */
	View.OnClickListener onBackButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mManageButton.getText().toString()
					.equals(MResource.getStringValueByName(mApp,"mcs_delete"))) {
				mManageButton.setText(MResource.getStringValueByName(mApp,"mcs_edit"));
				initSelectStateForAdapter();
				localDownloadSimpleAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
		}
	};

	/**
	 * 把选择状态都初始化
	 */
	private void initSelectStateForAdapter() {
		// Clearing first drops stale keys, then one false entry is added for each index from 0 to
		// localVideo.size() - 1.
		LocalDownloadSimpleAdapter.selectState.clear();
		for (int i = 0; i < localVideo.size(); i++) {
			LocalDownloadSimpleAdapter.selectState.put(i, false);
		}
	}

	private void deleteVideo() {
		// Keys are list positions, so localVideo.get(key) relies on the list not having been
		// reloaded since the selection was made.
		for (Integer key : LocalDownloadSimpleAdapter.selectState.keySet()) {
			Boolean trueIsChecked = LocalDownloadSimpleAdapter.selectState.get(key);
			if (trueIsChecked) {
				McldLocalVideo currentLocalVideoInfo = localVideo.get(key);
				if(isBox){
					// Delete video file
	            	String storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
	            	// File names are built from the record's fields, e.g. videoAddress "v1" and
	            	// picAddress "p1" give "v1p1.mp4", "p1.png" and the record file "v1p1" with no
	            	// extension; missing files are skipped by the exists checks.
	            	String fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress + currentLocalVideoInfo.picAddress + ".mp4";
	    			File file = new File(fileNameString);
	    			if(file.exists()){
	    				file.delete();
	    			}
	    			
	    			// Delete thumbnail file
	    			fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.picAddress + ".png";
	    			File file1 = new File(fileNameString);
	    			if(file1.exists()){
	    				file1.delete();
	    			}
	    			
	    			// Delete serialize file
	    			storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
	    			fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress + currentLocalVideoInfo.picAddress;
	    			File file2 = new File(fileNameString);
	    			if(file2.exists()){
	    				file2.delete();
	    			}
				}else{
					// Delete video file
	            	String storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
	            	String fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress + currentLocalVideoInfo.picAddress + ".mp4";
	    			File file = new File(fileNameString);
	    			if(file.exists()){
	    				file.delete();
	    			}
	    			
	    			// Delete thumbnail file
	    			fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.picAddress + ".png";
	    			File file1 = new File(fileNameString);
	    			if(file1.exists()){
	    				file1.delete();
	    			}
	    			
	    			// Delete serialize file
	    			storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
	    			fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress + currentLocalVideoInfo.picAddress;
	    			File file2 = new File(fileNameString);
	    			if(file2.exists()){
	    				file2.delete();
	    			}
				}
			}
		}
		// Resets every selection flag to false so the next selection starts empty.
		initSelectStateForAdapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key mirrors the on-screen back button; both branches return false, as
		// does every other key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mManageButton.getText().toString()
					.equals(MResource.getStringValueByName(mApp, "mcs_delete"))) {
				mManageButton.setText(MResource.getStringValueByName(mApp,"mcs_edit"));
				initSelectStateForAdapter();
				localDownloadSimpleAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
			return false;
		}
		return false;
	}

	/**
	 * Runs after onCreate and again when returning from the player, so the list, selection flags
	 * and button mode are rebuilt from disk each time the screen comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getDataForAdapter();
		initSelectStateForAdapter();
		whetherShowEmpty();
		mManageButton.setText(MResource.getStringValueByName(mApp,"mcs_edit"));
		localDownloadSimpleAdapter.notifyDataSetChanged();
	}

}
