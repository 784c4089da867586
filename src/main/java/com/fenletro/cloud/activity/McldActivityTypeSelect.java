/*
 * Offers a two-item grid of accessory types and opens the accessory search page for the chosen
 * one. onCreate sets up the window, title and grid, then reads the serial number and
 * local-operation flag from the launching intent. Clicking a cell passes those two values plus a
 * numeric type to McldActivityExdevSearch: 6 for the first cell and 5 for the second. GroupAdapter
 * draws each cell with a fixed image and title, sized to a third of the screen width.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

import java.util.List;

public class McldActivityTypeSelect extends McldActivity {
	
	private GridView mGridView;
	private ImageButton button_close;
	/**
	 * Number of grid cells returned by getCount; positions 0 and 1 match the two cases in getView
	 * and in the click switch.
	 */
	private int size = 2;
	private String mSerialNumber;
	private Boolean isLocalDevOperation;
	/**
	 * Type codes sent as the type extra: DoorType for cell 0, Emergency_PushType for cell 1.
	 */
	private static int DoorType = 6;
	private static int Emergency_PushType = 5;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while this page is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this, "activity_typeselect"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_accessory_type")));
		button_close = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
		button_close.setVisibility(View.GONE);
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mGridView = (GridView) findViewById(MResource.getViewIdByName(this,"accessorytype"));
		GroupAdapter groupAdapter = new GroupAdapter(this);
		mGridView.setAdapter(groupAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long l) {
				// The extras are read from the fields at click time, so assigning them at the end
				// of onCreate is enough.
				Intent intent = createIntent(McldActivityExdevSearch.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				switch (position) {
				case 0:
					intent.putExtra("type", DoorType);			
					break;
				case 1:
					intent.putExtra("type", Emergency_PushType);			
					break;
				// Any other position sends no type extra.
				default:			
					break;
				}
				startActivity(intent);
			}
		});
		
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
	}
	
	private class GroupAdapter extends BaseAdapter{
		
		private List<String> list;
		private List<String> type;
		private int mColumnWidth;
		private Context mContext;
		private GridView mGridView;
		private LinearLayout linearLayout;
		public class ViewHolder {
			public ImageView mImageView;
			public TextView mTextViewTitle;
			public TextView mTextViewNick;
		}
		protected LayoutInflater mInflater;
		public GroupAdapter(Context context){
			super();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// A third of the display width in pixels, so a 1080 px screen gives 360 px per cell.
			mColumnWidth = wm.getDefaultDisplay().getWidth() / 3;
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}	
		
		public GroupAdapter(Context context, List<String> type, GridView mGridView) {
			this.type = type;
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New cells are inflated once and their child views kept in a ViewHolder tag. Recycled
			// cells reuse the holder, and only the image and title are set again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "attachment_grid_item"),null);
				holder.mImageView = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "group_image"));
				holder.mTextViewTitle = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "group_title"));
				holder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "nick"));
				holder.mTextViewNick.setVisibility(View.GONE);
				linearLayout = (LinearLayout) convertView.findViewById(MResource.getViewIdByName(mContext, "content"));
				ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
				// One dp is taken off the cell width: 360 px at density 3 gives 360 - 3 = 357 px.
				params.width = mColumnWidth - McldActivityTypeSelect.dip2px(mContext, 1);
				linearLayout.setLayoutParams(params);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			switch (position) {
			case 0:
				holder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext, "door"));
				holder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext, "mcs_magnetic")));
				
				break;
			case 1:
				holder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext, "emergency_push"));
				holder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext, "mcs_sos")));
				break;
			default:			
				break;
				
			}
			return convertView;
		} 
	}
	
	/**
	 * Converts dp to px, rounding to nearest by adding 0.5 before truncation: 1 dp at density 1.5
	 * gives 1.5 + 0.5 = 2.0, so 2 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
