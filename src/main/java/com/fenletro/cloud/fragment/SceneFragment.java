/*
 * Shows the mcld_exdev entries of an mcld_scene through a SceneAdapter, together with a record
 * switcher and a row that opens the record help screen. isRecord (0 or 1) is the shared state: the
 * switcher sets it, getIsRecord and setIsRecord expose it, and opening record help passes it
 * along. onActivityResult can read it back and sync the switcher. The owner passes real data
 * through refresh once the view exists.
 */
package com.fenletro.cloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.activity.McldActivityRecordHelp;
import com.fenletro.cloud.adapter.SceneAdapter;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.custom.view.SwitcherButton.onCheckChangeListener;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends Fragment implements onCheckChangeListener{

	public static final String TAG = SceneFragment.class.getSimpleName();
	
	private ListView mListView;
	private SceneAdapter sceneAdater;
	/**
	 * Empty defaults give the adapter built in onCreateView non-null data before any refresh call.
	 */
	private List<mcld_exdev> exdevs = new ArrayList<mcld_exdev>();
	private mcld_scene scene = new mcld_scene();
	private Context mContext;
	private SwitcherButton mSwitcherButton;
	private Boolean isSwitch =false;
	
	private RelativeLayout recordLayout;
	
	/**
	 * 1 means the switcher is checked and 0 unchecked, as set in OnChanged.
	 */
	private int isRecord =0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
				
		View view = inflater.inflate(MResource.getLayoutIdByName(mContext, "fragment_list_view"), container, false);
		mListView = (ListView) view.findViewById(MResource.getViewIdByName(mContext, "listview"));

		sceneAdater = new SceneAdapter(exdevs,scene,mContext);
		MLog.e("exdev", "SceneFragment");
		mListView.setAdapter(sceneAdater);
		
	    mSwitcherButton=(SwitcherButton) view.findViewById(MResource.getViewIdByName(mContext, "switcher_record"));
	    mSwitcherButton.setOnCheckChangeListener(this);
	    
	    recordLayout= (RelativeLayout) view.findViewById(MResource.getViewIdByName(mContext, "layout_record"));
	    
	    recordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				// The help screen receives the current isRecord under the key "isrecord".
				i.putExtra("isrecord", isRecord);
				i.setClass(mContext, McldActivityRecordHelp.class);
				startActivity(i);
			}
		});
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.e("exdev", "onactivityreslt1");
		// With data present, isRecord is replaced by the "isrecod" extra, or 0 if that extra is
		// absent. Example: an extra of 1 with resultCode 1 checks the switcher. Without data,
		// resultCode 1 reapplies the current isRecord.
		if(data!=null){
			MLog.e("exdev", "null");
			isRecord =data.getIntExtra("isrecod",0);
		}
		
		if(resultCode==1){
			setChecked(isRecord==1?true:false);
		}
	}
	

	/**
	 * Must be called after onCreateView, since mListView is assigned there. An existing adapter is
	 * handed the new list and scene, not rebuilt.
	 */
	public void refresh(List<mcld_exdev> exdevs, mcld_scene scene,Context mContext) {
		this.exdevs = exdevs;
		this.scene = scene;
		if (sceneAdater == null){
			sceneAdater = new SceneAdapter(exdevs, scene, mContext);
			mListView.setAdapter(sceneAdater);
			
		}
		sceneAdater.refresh(exdevs, scene);
		
	}
	public SceneAdapter getSceneAdater() {
		return sceneAdater;
	}
	
	/**
	 * Needs onCreateView to have run, because mSwitcherButton is assigned there.
	 */
	public void setChecked(Boolean mflag){
		mSwitcherButton.setChecked(mflag);
	}
	
	public int getIsRecord(){
		return isRecord;
	}
	
	public void setIsRecord(int mflag){
		this.isRecord=mflag;
	}
	
	@Override
	public void OnChanged(SwitcherButton v, boolean checkState) {
		// Only changes from this fragment's own switcher update isRecord.
		if(v==mSwitcherButton){
			MLog.e("exdev" , "onchange");
			if(checkState){
				isRecord=1;
			}else{
				isRecord=0;
			}
		}
	}
	
	

}
