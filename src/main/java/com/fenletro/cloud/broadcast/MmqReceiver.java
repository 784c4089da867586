/*
 * Reads the same serialized McldAlarmMsg list under the "bundle" extra, but acts only on serials
 * that the app's mIsUbxCam map marks "1", and only on "info" messages. From those messages it
 * copies purify_mode and fan values into the app's mPurifymode and mWindSpeed maps, keyed by
 * serial. McldReceiver is one writer of the mIsUbxCam flag, which it fills from the s.ubx key.
 */
package com.fenletro.cloud.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.util.MLog;

import java.util.HashMap;
import java.util.List;

public class MmqReceiver extends BroadcastReceiver
{
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private McldApp mApp;
	public MmqReceiver(McldApp app)
	{
		mApp = app;
	}
	@Override
	public void onReceive(Context ctx, Intent in)
	{
		MLog.e("mmqReceiver is running");
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle b = in.getExtras();
		List<McldAlarmMsg> msgg = (List<McldAlarmMsg>) b.getSerializable("bundle");

		if(msgg != null)
		{
			McldAlarmMsg[] msg =msgg.toArray(new McldAlarmMsg[msgg.size()]);

			if (msg != null)
			{
				for (int i = 0; i < msg.length; i++)
				{                
					String msgCode = msg[i].getCode();
					String msgType = msg[i].getType();
					String msgSn = msg[i].getSn(); 
					int msgId = msg[i].getMsg_id();
					
					// A serial that is missing or not flagged "1" skips only that message;
					// later messages in the list are still read.
					if(mApp.mIsUbxCam.get(msgSn)==null)
					{
						continue;
					}
					else if(!mApp.mIsUbxCam.get(msgSn).equals("1"))
					{
						continue;
					}
									
					if (msgCode.equalsIgnoreCase("info"))
					{
						HashMap<String, String> msgMap = msg[i].getHashMap();
						// A null key map returns from onReceive, so any later messages in the list
						// are dropped, whereas the serial checks above skip only the current
						// message.
						if(msgMap==null)
						{
							return;
						}
						
						String iPmode = msgMap.get("purify_mode");
						if(iPmode != null)
						{
							MLog.e("mreceiver_purify_mode="+iPmode);
							mApp.mPurifymode.put(msgSn, iPmode);
						}
						
						String iWindSpeed = msgMap.get("fan");
						if(iWindSpeed != null)
						{
							MLog.e("mreceiver_wind_speed="+iWindSpeed);
							mApp.mWindSpeed.put(msgSn, iWindSpeed);
						}						
					}
				}
			}
		}
	}
}
