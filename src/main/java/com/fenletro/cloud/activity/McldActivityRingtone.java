/*
 * Lists seven numbered tones, 0 to 6. Tapping one plays raw resource "msg" plus its position and
 * saves the position as the "ringtone" parameter through mApp.SetParam. The adapter then redraws
 * its rows, and each row compares its position with mApp.GetParam("ringtone") to decide whether to
 * show the selected mark. One MediaPlayer in mMp is replaced on each tap and released in
 * onDestroy.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

public class McldActivityRingtone extends McldActivity {

	ListView mListView;
	RingtoneAdapter ringtoneAdapter;
	/**
	 * Starts as an unprepared player; the first tap releases it before creating the real one.
	 */
	MediaPlayer mMp = new MediaPlayer();

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		init();
	}

	private void init() {
		setContentView( MResource.getLayoutIdByName(this, "activity_ringtone") );
		setActivityTitle( getString( MResource.getStringIdByName(this,"mcs_notify_tone") ) );
		
		//back event
		setActivityBackEvent();

		mListView = (ListView) findViewById( MResource.getViewIdByName(this, "list_ringtone") );
		ringtoneAdapter = new RingtoneAdapter( this );
		mListView.setAdapter( ringtoneAdapter );

		mListView.setOnItemClickListener( new OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view,
					int position, long id ) {
				mMp.release();

				// Tone N plays raw resource "msg"+N, so position 3 plays "msg3". The old player is
				// released and then replaced by the new one.
				mMp = MediaPlayer.create(McldActivityRingtone.this,MResource.getRawIdByName(McldActivityRingtone.this,"msg"+position ));
				mMp.start();
				// Setting the same adapter again rebuilds every row, so the selected mark moves to
				// the tapped position.
				mApp.SetParam( "ringtone", position );
				mListView.setAdapter( ringtoneAdapter );
			}
		} );
	}

	class ViewHolder {
		ImageView ringtoneImageView;
		TextView ringtoneTextView;

	}
	
	@Override
	public void onDestroy()
	{
		// stop() is called only while playing, and release() always follows.
		if( mMp.isPlaying() ){
			mMp.stop();
		}
		mMp.release();
		super.onDestroy();
	}

	public class RingtoneAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public RingtoneAdapter( Context context ) {
			this.context = context;
			inflater = LayoutInflater.from( context );
		}

		@Override
		public int getCount() {
			// The count is fixed at 7, so positions 0 to 6 are the tone numbers used in the "msg"
			// resource names.
			return 7;
		}

		@Override
		public Object getItem( int position ) {
			return position;
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			// Each call inflates a new row with no reuse of convertView. The label is the position
			// number, and the selected drawable is set only when the position equals the stored
			// "ringtone" value.
			ViewHolder viewHolder = new ViewHolder();
			View view = inflater.inflate(MResource.getLayoutIdByName(context, "list_ringtone") , null);
			viewHolder.ringtoneTextView = (TextView) view
					.findViewById( MResource.getViewIdByName(context, "textview_ringtone") );
			viewHolder.ringtoneImageView = (ImageView) view
					.findViewById( MResource.getViewIdByName(context, "image_select") );
			viewHolder.ringtoneTextView.setText(position+"");
			if ( position == (Integer) mApp.GetParam( "ringtone" ) ) {
				viewHolder.ringtoneImageView.setBackgroundResource( MResource.getDrawableIdByName(context, "img_ringtone_selected") );
			}
			return view;
		}
	}
}
