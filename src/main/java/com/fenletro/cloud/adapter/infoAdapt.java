/*
 * Shows device messages (mcld_msg) as rows with a localized type, code, timestamp, sequence
 * number, optional video duration, an unread marker and a thumbnail. getView reuses rows through
 * ViewHolder, turns type and code strings into resource text with the two lookup methods, and
 * requests each thumbnail from mapp.mAgent.pic_get, handing it mAgentPicloadHandler and the
 * thumbnail token. The handler later finds the image view by that token tag inside mXlistView, so
 * a picture only lands on a row still showing the same message. refreshListView swaps the list and
 * sets how many leading rows are marked new. A tap on a thumbnail goes to the registered
 * OnListItemClickListener with the full image token.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.custom.XListView.XListView;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class infoAdapt extends BaseAdapter {
	private List<mcld_msg> list;
	private LayoutInflater layoutInflater;
	private XListView mXlistView;
	private OnListItemClickListener listener = null;
	private Context context;

	/**
	 * Holds the thumbnail token of the most recently bound row that had one. Each such getView
	 * call overwrites it, so it does not belong to any particular row.
	 */
	String mImageToken;

	/**
	 * Created with the no-argument Handler constructor, so messages are processed on the looper of
	 * the thread that built the adapter. pic_get results arrive here with a mcld_ret_pic_get in
	 * msg.obj.
	 */
	Handler mAgentPicloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				// The view is looked up by token rather than held by reference, because the row
				// may have been recycled for another message by the time the picture arrives.
				// findViewWithTag compares tags with equals; when nothing matches it returns null
				// and the result is dropped.
				ImageView mImageView = (ImageView) mXlistView.findViewWithTag(ret_pic_get.token);
				if (ret_pic_get.img != null && mImageView != null) {
					mImageView.setImageBitmap((Bitmap) (ret_pic_get.img));
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
	};

	/**
	 * Number of leading positions treated as unread. With 3, rows 0 to 2 show the new marker and
	 * row 3 onward hides it.
	 */
	private int mUnReadCounts = 0;

	/**
	 * Replaced by the instance passed to the constructor. getView uses its mAgent and CACHE_PATH
	 * to fetch thumbnails.
	 */
	private McldApp mapp = new McldApp();

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView mTextViewType;
		public TextView mTextViewCode;
		public TextView mTextViewDate;
		public ImageView mImageViewSnap;
		public TextView mTextViewNewLogo;
		public TextView mTextViewVideoTime;
		public TextView mTextViewIndex;
	}

	public infoAdapt(Context context, List<mcld_msg> list, XListView mXlistView, McldApp mApp) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.mXlistView = mXlistView;
		mapp = mApp;
	}

	/**
	 * Formats a millisecond duration as hours, minutes and seconds. The zone is pinned to GMT so
	 * the device zone's offset is not added; for example, 75000 gives "00:01:15". Durations of a
	 * day or more wrap around, since HH only runs from 0 to 23.
	 */
	public static String msToTime(long ms) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(ms);
	}

	/**
	 * Treats time as seconds since the epoch, multiplying by 1000 for Date, and formats it in the
	 * device's default zone. For example, 0 gives "1970-01-01 00:00:00" on a device set to UTC.
	 */
	public static String paserTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String times = format.format(new Date(time * 1000L));
		return times;
	}

	/**
	 * Both the unread count and the list are replaced before notifyDataSetChanged, so the redraw
	 * uses the new count. The list reference is kept, not copied.
	 */
	public void refreshListView(List<mcld_msg> infoList, int mUnReadCounts) {
		this.mUnReadCounts = mUnReadCounts;
		list = infoList;
		notifyDataSetChanged();
	}

	public interface OnListItemClickListener {
		void onListItemClick(int position, String token);
	}

	public void setOnListItemClickListener(OnListItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final mcld_msg msg = list.get(position);

		final ViewHolder viewHolder;

		// A fresh row is inflated only when none is recycled. Its holder is stored as the row's
		// tag for later reuse.
		if (convertView == null) {
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_alarm_item"), null);
			viewHolder = new ViewHolder();

			viewHolder.mTextViewType = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "type"));
			viewHolder.mTextViewCode = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "code"));
			viewHolder.mTextViewDate = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "date"));
			viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "image_snap"));
			viewHolder.mTextViewNewLogo = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_new"));
			viewHolder.mTextViewVideoTime = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "video_time"));
			viewHolder.mTextViewIndex=(TextView) convertView.findViewById(MResource.getViewIdByName(context, "text_index"));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous message's thumbnail and carries its token
			// tag. Resetting the placeholder image, scale type and tag keeps the old thumbnail
			// from showing, and stops a late pic_get result for the old token from finding this
			// view.
			viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
			viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewHolder.mImageViewSnap.setTag(null);
		}

		viewHolder.mTextViewType.setText(ccmMsgGetTextByType(msg.type));
		viewHolder.mTextViewCode.setText(ccmMsgGetTextByCode(msg.type, msg.code));
		viewHolder.mTextViewDate.setText(paserTime(msg.date));
		// The sequence number comes from msg_id, not from the list position.
		viewHolder.mTextViewIndex.setText(msg.msg_id+" . ");//显示顺序;
		// The duration text is cleared when fields is null, or the video_length entry is missing
		// or empty, so a recycled row never keeps a previous duration. Otherwise the value is
		// parsed as an int and passed to msToTime as milliseconds.
		if ((msg.fields == null)||(msg.fields.get("video_length")==null)||((String) msg.fields.get("video_length")).length()==0)
		{
			viewHolder.mTextViewVideoTime.setText("");//显示视频时间;
		}else{
			viewHolder.mTextViewVideoTime.setText(context.getString(MResource.getStringIdByName(context,"mcs_duration"))+"\ufffd\ufffd" + msToTime(Integer.parseInt((String) msg.fields.get("video_length"))));//显示视频时间;
		}

		// Both branches set visibility, because a recycled row keeps the state of the message it
		// showed before.
		if (position < mUnReadCounts) {
			viewHolder.mTextViewNewLogo.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.mTextViewNewLogo.setVisibility(View.GONE);
		}

		if (msg.fields != null)
		{
			// Only a non-blank img_thumb_token starts a download. The row's image view is tagged
			// with that token first, so the handler can find it when the result arrives.
			if ((msg.fields.get("img_thumb_token") != null) && (((String) msg.fields.get("img_thumb_token")).trim().length() != 0))
			{
				mImageToken = (String) msg.fields.get("img_thumb_token");

				viewHolder.mImageViewSnap.setTag(mImageToken);

				String mSerialNumber = msg.sn;

				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = mSerialNumber;
				ctx_pic_get.handler = mAgentPicloadHandler;
				ctx_pic_get.token = mImageToken;

				// The request carries the serial number, the token and the handler. The picture is
				// delivered later through mAgentPicloadHandler, not returned here.
				mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
			}
		}

		// A new listener is set on every bind, replacing the one from the row's previous message.
		// It reports the position and img_token, and does nothing if fields, that key or the
		// listener is missing.
		viewHolder.mImageViewSnap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msg.fields != null)
				{
					if ((msg.fields.get("img_token") != null) )
					{
						String mImageToken = (String) msg.fields.get("img_token");
						if (listener != null) {
							listener.onListItemClick(position, mImageToken);
						}
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Chooses resource text from the type first, then from the code within that type, matching
	 * both case-insensitively. The codes in the chain after alert (start, stop, free, init and so
	 * on) are checked only when the type is none of device, record, play, sdcard, config or alert.
	 * For example, type upgrade with code download gives mcs_download, but type play with code
	 * free falls through to the raw code.
	 */
	private String ccmMsgGetTextByCode(String msgType, String msgCode) {
		int strId = 0;

		if (msgType.equalsIgnoreCase("device")) {
			if (msgCode.equalsIgnoreCase("online")) {
				strId = MResource.getStringIdByName(context, "mcs_online");
			} else if (msgCode.equalsIgnoreCase("offline")) {
				strId = MResource.getStringIdByName(context, "mcs_offline");
			}
		}
		else
		if (msgType.equalsIgnoreCase("record")) {
			if (msgCode.equalsIgnoreCase("segment")) {
				strId = MResource.getStringIdByName(context, "mcs_segment");
			}

		} else if (msgType.equalsIgnoreCase("play")) {
			if (msgCode.equalsIgnoreCase("stop")) {
				strId = MResource.getStringIdByName(context, "mcs_stop");
			} else if (msgCode.equalsIgnoreCase("start")) {
				strId = MResource.getStringIdByName(context, "mcs_start");
			}
		}
		else
		if (msgType.equalsIgnoreCase("sdcard")) {
			if (msgCode.equalsIgnoreCase("insert")) {
				strId = MResource.getStringIdByName(context, "mcs_inserted");
			} else if (msgCode.equalsIgnoreCase("remove")) {
				strId = MResource.getStringIdByName(context, "mcs_removed");
			} else if (msgCode.equalsIgnoreCase("failure")) {
				strId = MResource.getStringIdByName(context, "mcs_fault");
			} else if (msgCode.equalsIgnoreCase("mount")) {
				strId = MResource.getStringIdByName(context, "mcs_mount");
			} else if (msgCode.equalsIgnoreCase("umount")) {
				strId = MResource.getStringIdByName(context, "mcs_unmounted");
			}
		} else if (msgType.equalsIgnoreCase("config")) {
			if (msgCode.equalsIgnoreCase("CcmSetAudioEncoderConfiguration")) {
				strId = MResource.getStringIdByName(context, "mcs_audio_encoder_config");
			} else if (msgCode.equalsIgnoreCase("CcmSetAudioSourceConfiguration")) {
				strId = MResource.getStringIdByName(context, "mcs_mic");
			} else if (msgCode.equalsIgnoreCase("CcmSetAudioOutputConfiguration")) {
				strId = MResource.getStringIdByName(context, "mcs_speaker");
			} else if (msgCode.equalsIgnoreCase("CcmSetVideoEncoderConfiguration")) {
				strId = MResource.getStringIdByName(context, "mcs_video_codec");
			} else if (msgCode.equalsIgnoreCase("CcmSetVideoSource")) {
				strId = MResource.getStringIdByName(context, "mcs_isp");
			} else if (msgCode.equalsIgnoreCase("CcmSetNetworkInfo")) {
				strId = MResource.getStringIdByName(context, "mcs_network");
			} else if (msgCode.equalsIgnoreCase("CcmSetOsd")) {
				strId = MResource.getStringIdByName(context, "mcs_osd");
			} else if (msgCode.equalsIgnoreCase("CcmSetDeviceNick")) {
				strId = MResource.getStringIdByName(context, "mcs_nick");
			}

		} else if (msgType.equalsIgnoreCase("alert")) {
			if (msgCode.equalsIgnoreCase("motion_alert")) {
				strId = MResource.getStringIdByName(context, "mcs_motion");
			} else if (msgCode.equalsIgnoreCase("io_alert")) {
				strId = MResource.getStringIdByName(context, "mcs_io");
			}
		}
		else if (msgCode.equalsIgnoreCase("start")) {
			strId = MResource.getStringIdByName(context, "mcs_start");
		}

		else if (msgCode.equalsIgnoreCase("stop")) {
			strId = MResource.getStringIdByName(context, "mcs_stop");
		}

		else if (msgCode.equalsIgnoreCase("free")) {
			strId = MResource.getStringIdByName(context, "mcs_finish");
		}
		else if (msgCode.equalsIgnoreCase("init")) {
			strId = MResource.getStringIdByName(context, "mcs_upgrade_init");
		}
		else if (msgCode.equalsIgnoreCase("download")) {
			strId = MResource.getStringIdByName(context, "mcs_download");
		}
		else if (msgCode.equalsIgnoreCase("apply")) {
			strId = MResource.getStringIdByName(context, "mcs_check");
		}
		else if (msgCode.equalsIgnoreCase("erase")) {
			strId = MResource.getStringIdByName(context, "mcs_erasing");
		}
		else if (msgCode.equalsIgnoreCase("write")) {
			strId = MResource.getStringIdByName(context, "mcs_writing");
		}
		else if (msgCode.equalsIgnoreCase("finish")) {
			strId = MResource.getStringIdByName(context, "mcs_finish");
		}
		else if (msgCode.equalsIgnoreCase("fail")) {
			strId = MResource.getStringIdByName(context, "mcs_fail");
		}

		// strId stays 0 when no branch matched, and 0 is never a valid Android resource id.
		// Unmatched codes are therefore shown as received.
		if (strId != 0) {
			return context.getString(strId);
		} else {
			return msgCode;
		}
	}

	/**
	 * Maps a message type, ignoring case, to a localized label; video and record share mcs_record.
	 * Unknown types come back unchanged as the label.
	 */
	private String ccmMsgGetTextByType(String msgType) {
		int strId = 0;

		if (msgType.equalsIgnoreCase("device")) {
			strId = MResource.getStringIdByName(context, "mcs_device");
		} else if (msgType.equalsIgnoreCase("config")) {
			strId = MResource.getStringIdByName(context, "mcs_config");
		} else if (msgType.equalsIgnoreCase("snapshot")) {
			strId = MResource.getStringIdByName(context, "mcs_snapshot");
		} else if (msgType.equalsIgnoreCase("play")) {
			strId = MResource.getStringIdByName(context, "mcs_play");
		} else if (msgType.equalsIgnoreCase("sdcard")) {
			strId = MResource.getStringIdByName(context, "mcs_sdcord");
		} else if (msgType.equalsIgnoreCase("date")) {
			strId = MResource.getStringIdByName(context, "mcs_date_time");
		} else if (msgType.equalsIgnoreCase("reboot")) {
			strId = MResource.getStringIdByName(context, "mcs_reboot");
		} else if (msgType.equalsIgnoreCase("alert")) {
			strId = MResource.getStringIdByName(context, "mcs_alarm");
		} else if (msgType.equalsIgnoreCase("record")) {
			strId = MResource.getStringIdByName(context, "mcs_record");
		} else if (msgType.equalsIgnoreCase("upgrade")) {
			strId = MResource.getStringIdByName(context, "mcs_upgrade");
		} else if (msgType.equalsIgnoreCase("motion")) {
			strId = MResource.getStringIdByName(context, "mcs_motion");
		} else if (msgType.equalsIgnoreCase("pir")) {
			strId = MResource.getStringIdByName(context, "mcs_pir");
		} else if (msgType.equalsIgnoreCase("io")) {
			strId = MResource.getStringIdByName(context, "mcs_io");
		} else if (msgType.equalsIgnoreCase("alerter")) {
			strId = MResource.getStringIdByName(context, "mcs_alert_on");
		} else if (msgType.equalsIgnoreCase("osd")) {
			strId = MResource.getStringIdByName(context, "mcs_osd");
		} else if (msgType.equalsIgnoreCase("nick")) {
			strId = MResource.getStringIdByName(context, "mcs_nick");
		} else if (msgType.equalsIgnoreCase("speaker")) {
			strId = MResource.getStringIdByName(context, "mcs_speaker");
		} else if (msgType.equalsIgnoreCase("mic")) {
			strId = MResource.getStringIdByName(context, "mcs_mic");
		} else if (msgType.equalsIgnoreCase("audio")) {
			strId = MResource.getStringIdByName(context, "mcs_audio");
		} else if (msgType.equalsIgnoreCase("isp")) {
			strId = MResource.getStringIdByName(context, "mcs_color_saturation");
		} else if (msgType.equalsIgnoreCase("video")) {
			strId = MResource.getStringIdByName(context, "mcs_record");
		} else if (msgType.equalsIgnoreCase("network")) {
			strId = MResource.getStringIdByName(context, "mcs_network");
		}

		if (strId != 0) {
			return context.getString(strId);
		} else {
			return msgType;
		}
	}
}
