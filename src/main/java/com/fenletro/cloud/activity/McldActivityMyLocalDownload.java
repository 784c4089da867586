/*
 * Lists each device that has locally saved videos, and lets the user either open one device's
 * videos or delete all saved videos of the selected devices. getDataForAdapter reads serialized
 * video records from an IPC info directory and a box info directory, and groups them by serial
 * number into the list and maps the adapter was built with. It runs again on resume and after a
 * confirmed delete. The manage button's text doubles as the mode flag: the edit text means
 * browsing and the delete text means selecting. The back button, back key, item clicks and dialog
 * callbacks all branch on that text, while selection lives in static maps shared with the adapter.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.adapter.LocalDownloadAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.utils.FileUtils;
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

/***
 * 功能描述: 我的本地缓存界面
 * 
 */

public class McldActivityMyLocalDownload extends McldActivity implements
		OnConfirmDialogListener {

	/**
	 * Dialog id passed to createConfirmDialog and matched in positive to run the delete.
	 */
	private static final int DIALOG_DELETE_VIDEO=1;
	
	private String filePathString;

	private McldApp mApp = null;

	private ListView listview;

	private Button mButtonBack;

	private TextView mTextViewTitle;

	private TextView mManageButton;

	private LocalDownloadAdapter localDownloadAdapter;

	private RelativeLayout nodownloadrelativelayout;

	private TextView mNoVideo;

	/**
	 * The first tap switches to select mode. A second tap asks for confirmation when isSelect has
	 * any key, and otherwise drops back to browse mode without deleting.
	 */
	View.OnClickListener onManagerButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (mManageButton
					.getText()
					.toString()
					.equals(MResource.getStringValueByName(mApp, "mcs_edit"))) {
				mManageButton
						.setText(MResource.getStringValueByName(mApp, "mcs_delete"));
				localDownloadAdapter.notifyDataSetChanged();
			} else {
				
				if (isSelect.size() != 0) {
					
					createConfirmDialog(DIALOG_DELETE_VIDEO,MResource
							.getStringValueByName(mApp,"mcs_are_you_sure_delete"),
							McldActivityMyLocalDownload.this
							);
					
				} else {
					
					mManageButton.setText(MResource.getStringValueByName(mApp, "mcs_edit"));
					localDownloadAdapter.notifyDataSetChanged();					
					
				}
				
			}

		}

	};

	/**
	 * Static, so it outlives this instance and is shared with other code. deleteVideo treats each
	 * key as a device serial number to delete, and the map is cleared on every reload and on a
	 * cancelled dialog.
	 */
	public static Map<String, Boolean> isSelect = new HashMap<String, Boolean>();

	private FileUtils fileUtils;

	/**
	 * Device serial numbers in first-seen order, IPC records before box records; a row's position
	 * is its key into LocalDownloadAdapter.selectState.
	 */
	private List<String> devHaveLocalVideo = new ArrayList<String>();

	/**
	 * In select mode, back leaves select mode and clears every row's selection flag instead of
	 * closing the screen.
	 */
	View.OnClickListener onBackButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mManageButton
					.getText()
					.toString()
					.equals(MResource.getStringValueByName(mApp,"mcs_delete"))) {
				
				mManageButton.setText(MResource.getStringValueByName(mApp,"mcs_edit"));
				
				initSelectStateForAdapter();
				
				localDownloadAdapter.notifyDataSetChanged();
				
			}else {
				
				finish();
				
			}

		}
	};



	/**
	 * Every record read from the IPC info directory, one per file, kept so deleteVideo can find
	 * all files of a device.
	 */
	private List<McldLocalVideo> videoInfoFileForAllipc = new ArrayList<McldLocalVideo>();

	/**
	 * Every record read from the box info directory, one per file, searched by boxSerialNumber
	 * when deleting.
	 */
	private List<McldLocalVideo> videoInfoFileForAllbox = new ArrayList<McldLocalVideo>();

	/**
	 * Number of records seen per serial number.
	 */
	private Map<String, Integer> accountMap = new HashMap<String, Integer>();

	/**
	 * First record read for each serial number; it supplies the nickname and box flag on item
	 * click.
	 */
	private Map<String, McldLocalVideo> localVideoForPic = new HashMap<String, McldLocalVideo>();

	AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int posistion,
				long arg3) {
			// In select mode a tap toggles that row's flag. selectState must already hold an entry
			// for the position, which initSelectStateForAdapter provides.
			if (mManageButton.getText().toString()
					.equals(MResource.getStringValueByName(mApp, "mcs_delete"))) {

				if (LocalDownloadAdapter.selectState.get(posistion)) {
					LocalDownloadAdapter.selectState.put(posistion, false);
				} else {
					LocalDownloadAdapter.selectState.put(posistion, true);
				}

				localDownloadAdapter.notifyDataSetChanged();

			} else {

				String serialNumber = devHaveLocalVideo.get(posistion);
				McldLocalVideo videoInfo = localVideoForPic.get(serialNumber);
				Intent intent = new Intent(McldActivityMyLocalDownload.this,
						McldActivityMyLocalDownloadSimpleDev.class);

				// isBoxVideo is a Boolean that may be null; only a non-null true adds the isBox
				// extra, so null and false both open the device screen without it.
				if (videoInfo.isBoxVideo != null) {
					if (videoInfo.isBoxVideo) {
						intent.putExtra("isBox", true);
					}
				}

				intent.putExtra("serialNumber", serialNumber);
				intent.putExtra("nickName", videoInfo.nickName);
				startActivity(intent);

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (McldApp) this.getApplicationContext();
		// The app's internal files directory is the base FileUtils uses for the storage
		// directories below.
		filePathString = mApp.getFilesDir().getPath();
		fileUtils = FileUtils.getInstance(mApp, filePathString);

		setContentView(MResource.getLayoutIdByName(this, "activity_local_download"));

		findView();

		initTitleBar();

		// Data is loaded before initListView so that whetherShowEmpty and the adapter see the
		// filled list; onResume loads it again right after onCreate.
		getDataForAdapter();

		initListView();
		

	}

	private void findView() {
		listview = (ListView) this
				.findViewById(MResource.getViewIdByName(mApp,"mylocaldownloadlistview"));
		mButtonBack = (Button) this.findViewById(MResource.getViewIdByName(mApp,"button_back"));
		mTextViewTitle = (TextView) this
				.findViewById(MResource.getViewIdByName(mApp,"textview_title"));
		mManageButton = (TextView) this.findViewById(MResource.getViewIdByName(mApp,"button_manager"));
		nodownloadrelativelayout = (RelativeLayout) this
				.findViewById(MResource.getViewIdByName(mApp,"nodownloadrelativelayout"));
		mNoVideo = (TextView) this.findViewById(MResource.getViewIdByName(mApp,"novideo"));

	}

	/**
	 * Puts the screen into browse mode by giving the manage button the edit text.
	 */
	private void initTitleBar() {
		
		
		
		mTextViewTitle.setText(MResource.getStringValueByName(mApp,"mcs_my_folder"));
		
		mButtonBack.setOnClickListener(onBackButtonClickListener);
		
		mManageButton.setVisibility(View.VISIBLE);
		mManageButton.setText(MResource.getStringValueByName(mApp, "mcs_edit"));
		mManageButton.setOnClickListener(onManagerButtonClickListener);
	}

	/**
	 * Clears and refills the same objects the adapter was constructed with, rather than
	 * reassigning them. Example: IPC records for serials A, A, B and one box record for C give
	 * devHaveLocalVideo [A, B, C], accountMap {A=2, B=1, C=1} and isBoxOrIpc {A=false, B=false,
	 * C=true}.
	 */
	private void getDataForAdapter() {
		accountMap.clear();
		devHaveLocalVideo.clear();
		localVideoForPic.clear();
		videoInfoFileForAllipc.clear();
		videoInfoFileForAllbox.clear();
		isBoxOrIpc.clear();
		isSelect.clear();

		String mIpcStorageDirecotry = fileUtils
				.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);

		String mBoxStorageDirecotry = fileUtils
				.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);

		File mIpcStorageFile = new File(mIpcStorageDirecotry);
		File mBoxStorageFile = new File(mBoxStorageDirecotry);

		String[] ipcSubfiles = mIpcStorageFile.list();
		String[] boxSubfiles = mBoxStorageFile.list();

		// File.list returns null when a directory is missing or unreadable; when both are null,
		// selectState is not reset here.
		if (ipcSubfiles != null || boxSubfiles != null) {

			if (ipcSubfiles != null) {
				for (int i = 0; i < ipcSubfiles.length; i++) {
					try {
						// Each file holds one serialized McldLocalVideo; a file that fails to open
						// or deserialize is logged and skipped.
						ObjectInputStream is = new ObjectInputStream(
								new FileInputStream(mIpcStorageDirecotry
										+ File.separator + ipcSubfiles[i]));

						McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is
								.readObject();
						videoInfoFileForAllipc.add(mipcaLocalVideo);
						if (accountMap
								.containsKey(mipcaLocalVideo.serialNumber)) {

							int currentDevAccount;
							currentDevAccount = accountMap
									.get(mipcaLocalVideo.serialNumber);
							currentDevAccount++;
							
							accountMap.put(mipcaLocalVideo.serialNumber,
									currentDevAccount);

						} else {

							accountMap.put(mipcaLocalVideo.serialNumber, 1);
							
							localVideoForPic.put(
									mipcaLocalVideo.serialNumber,
									mipcaLocalVideo);
							
							devHaveLocalVideo
									.add(mipcaLocalVideo.serialNumber);
							isBoxOrIpc.put(mipcaLocalVideo.serialNumber, false);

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

			if (boxSubfiles != null) {
				for (int i = 0; i < boxSubfiles.length; i++) {
					try {
						ObjectInputStream is = new ObjectInputStream(
								new FileInputStream(mBoxStorageDirecotry
										+ File.separator + boxSubfiles[i]));

						McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is
								.readObject();
						videoInfoFileForAllbox.add(mipcaLocalVideo);
						// Box records are grouped by boxSerialNumber instead of serialNumber. If
						// the same key already came from an IPC record, it is counted in that
						// entry and keeps its false flag.
						if (accountMap
								.containsKey(mipcaLocalVideo.boxSerialNumber)) {

							int currentDevAccount;
							
							currentDevAccount = accountMap
									.get(mipcaLocalVideo.boxSerialNumber);
							
							currentDevAccount++;
							
							accountMap.put(mipcaLocalVideo.boxSerialNumber,
									currentDevAccount);

						} else {

							accountMap.put(mipcaLocalVideo.boxSerialNumber, 1);
							
							localVideoForPic.put(
									mipcaLocalVideo.boxSerialNumber,
									mipcaLocalVideo);
							
							devHaveLocalVideo
									.add(mipcaLocalVideo.boxSerialNumber);
							isBoxOrIpc.put(mipcaLocalVideo.boxSerialNumber,
									true);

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

			initSelectStateForAdapter();

		}

	}

	/**
	 * Gives every row from 0 to size minus one a false flag, so the item click can unbox
	 * selectState.get(position).
	 */
	private void initSelectStateForAdapter() {
		LocalDownloadAdapter.selectState.clear();
		for (int i = 0; i < devHaveLocalVideo.size(); i++) {
			LocalDownloadAdapter.selectState.put(i, false);
		}
	}

	private  void initListView() {

		
		whetherShowEmpty();
		
		localDownloadAdapter = new LocalDownloadAdapter(mApp, mApp,
				devHaveLocalVideo, accountMap, localVideoForPic, mManageButton);

		listview.setAdapter(localDownloadAdapter);
		listview.setDivider(null);
		listview.setOnItemClickListener(onListItemClickListener);
		

	}

	/**
	 * Per serial number, true when its first record came from the box directory; deleteVideo uses
	 * this to pick which record list and directories to search.
	 */
	private Map<String, Boolean> isBoxOrIpc = new HashMap<String, Boolean>();

	/**
	 * For each key in isSelect, scans every record of the matching kind without stopping at the
	 * first match, and removes three files per record: the video, the thumbnail and the info file.
	 * Example: videoAddress v and picAddress p give vp.mp4 and p.png in the video directory, and
	 * vp in the info directory. A failed delete shows a toast and the loop goes on.
	 */
	public void deleteVideo() {

		for (String key : isSelect.keySet()) {

			Boolean tureIsBox = isBoxOrIpc.get(key);

			if (tureIsBox) {

				for (int i = 0; i < videoInfoFileForAllbox.size(); i++) {

					McldLocalVideo currentLocalVideoInfo = videoInfoFileForAllbox
							.get(i);

					if (key.equals(currentLocalVideoInfo.boxSerialNumber)) {

						String storageDirectory = fileUtils
								.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
						String fileNameString = storageDirectory
								+ File.separator + currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress + ".mp4";
						File file = new File(fileNameString);
						if (file.exists()) {
							Boolean deleteResult = file.delete();
							if (!deleteResult) {
								showToast("delete box video fail");
							}
						}
						fileNameString = storageDirectory + File.separator
								+ currentLocalVideoInfo.picAddress + ".png";
						File file1 = new File(fileNameString);
						if (file1.exists()) {
							Boolean deleteResult = file1.delete();
							if (!deleteResult) {
								showToast("delete box video fail");
							}
						}

						storageDirectory = fileUtils
								.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
						fileNameString = storageDirectory + File.separator
								+ currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress;
						File file2 = new File(fileNameString);
						if (file2.exists()) {
							Boolean deleteResult = file2.delete();
							if (!deleteResult) {
								showToast("delete box video fail");
							}
						}

					}

				}

			} else {

				for (int i = 0; i < videoInfoFileForAllipc.size(); i++) {

					McldLocalVideo currentLocalVideoInfo = videoInfoFileForAllipc
							.get(i);

					if (key.equals(currentLocalVideoInfo.serialNumber)) {

						String storageDirectory = fileUtils
								.getStorageDirectory(mApp.LOCAL_VIDEO);
						String fileNameString = storageDirectory
								+ File.separator + currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress + ".mp4";
						File file = new File(fileNameString);
						if (file.exists()) {
							Boolean deleteResult = file.delete();
							if (!deleteResult) {
								showToast("delete ipc video fail");
							}
						}
						fileNameString = storageDirectory + File.separator
								+ currentLocalVideoInfo.picAddress + ".png";
						File file1 = new File(fileNameString);
						if (file1.exists()) {
							Boolean deleteResult = file1.delete();
							if (!deleteResult) {
								showToast("delete ipc video fail");
							}
						}

						storageDirectory = fileUtils
								.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
						fileNameString = storageDirectory + File.separator
								+ currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress;
						File file2 = new File(fileNameString);
						if (file2.exists()) {
							Boolean deleteResult = file2.delete();
							if (!deleteResult) {
								showToast("delete ipc videoinfofile fail");
							}
						}
					}

				}
			}

		}

	}

	/**
	 * Mirrors the back button: the back key leaves select mode or closes the screen. False is
	 * returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mManageButton.getText().toString()
					.equals(MResource.getStringValueByName(mApp, "mcs_delete"))) {
				mManageButton
						.setText(MResource.getStringValueByName(mApp, "mcs_edit"));
				initSelectStateForAdapter();
				localDownloadAdapter.notifyDataSetChanged();
			} else {
				finish();
			}

		}

		return false;
	}

	/**
	 * Reloads the records each time the screen comes to the front and puts it back in browse mode.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getDataForAdapter();
		whetherShowEmpty();
		mManageButton.setText(MResource.getStringValueByName(mApp, "mcs_edit"));
		localDownloadAdapter.notifyDataSetChanged();
	}

	/**
	 * Acts only when no device is left; it switches to the empty view and does not make the list
	 * visible again.
	 */
	private void whetherShowEmpty() {
		if (devHaveLocalVideo.size() == 0) {
			listview.setVisibility(View.GONE);
			nodownloadrelativelayout.setVisibility(View.VISIBLE);
			mNoVideo.setText(MResource.getStringValueByName(mApp, "mcs_empty_folder"));
		}
	}

	@Override
	public void positive(int id) {
		
		switch (id) {
		case DIALOG_DELETE_VIDEO:
			// 删除被选中设备的本地视频后需要更新数据
			deleteVideo();
			// The order matters: deleteVideo reads isSelect and isBoxOrIpc, both of which
			// getDataForAdapter clears.
			getDataForAdapter();
			whetherShowEmpty();
			mManageButton.setText(MResource.getStringValueByName(mApp, "mcs_edit"));
			localDownloadAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cancelling keeps the files, clears both selection maps and returns to browse mode.
	 */
	@Override
	public void negative(int id) {
		initSelectStateForAdapter();
		isSelect.clear();
		mManageButton.setText(MResource.getStringValueByName(mApp, "mcs_edit"));
		localDownloadAdapter.notifyDataSetChanged();
	}


	

}
