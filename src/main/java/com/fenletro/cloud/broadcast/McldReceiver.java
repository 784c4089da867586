/*
 * Turns serialized alarm and status messages from a broadcast into updates on the app's device
 * objects and maps, and into a system notification for alerts. onReceive walks the McldAlarmMsg
 * list stored under the "bundle" extra and finds each message's device by serial through
 * getIpcObjById. It then either refreshes device fields from an "info" key map or, for other codes
 * of type "alert", calls showNotify. showNotify chooses the text by code and uses mAlreadyAlter to
 * decide whether to notify, and showNotifycation builds and posts the notification, with instance
 * fields carrying text between these synchronized methods.
 */
package com.fenletro.cloud.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class McldReceiver extends BroadcastReceiver
{
    private NotificationManager mNotificationManager;
    private Notification notification;
    private HashMap<String, String> mAlarmDeviceCountsMap;
    /**
     * Maps message id to message. This is the caller's own map object, so ids that showNotify
     * stores here are visible to the caller and decide in onReceive whether an alert counts as
     * new.
     */
    private HashMap<Integer, McldAlarmMsg> mMessagesMap;
    private String mNotificationEventText;
    private String mNotificationEventTitle;
    private String mNotificationTickerText;
    private String mNotificationSn;
    private int mDeviceCounts;
    /**
     * Minimum gap in milliseconds between two updates of the sound and vibrate fields in
     * showNotifycation.
     */
    private final long mTickInterval = 1000;
    private String mNotificationInfo;
    private Notification mNotification;
    private McldApp mApp;
     /**
      * Flipped on every showNotify call that has a key map, to add or drop a trailing space on the
      * ticker text.
      */
     boolean mOdd = true;
     /**
      * False means showNotify has chosen to post a notification. It is set back to true right
      * after posting, so a code that matches no branch posts nothing.
      */
     boolean mAlreadyAlter = true;
     private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    
    /**
     * Keeps the given references as they are. The notification object is the one whose sound,
     * defaults, when, flags, ticker and icon showNotifycation rewrites.
     */
    public McldReceiver(HashMap<Integer, McldAlarmMsg> messagesMap,
            Notification notification, HashMap<String, String> alarmDeviceCountsMap,
            McldApp app){
        mMessagesMap = messagesMap;
        mNotification = notification;
        mAlarmDeviceCountsMap = alarmDeviceCountsMap;
        mApp = app;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Once the resource reads "true", the flag stays true for this receiver, because a later
        // false reading never resets it.
        String iEnableVimtag = MResource.getStringValueByName(mApp, "mcs_style_vimtag", "false");
        if(iEnableVimtag.equals("true")){
            mStyleVimtag = true;
        }
        MLog.e("McldReceiver onReceiver", "McldReceiver is " + this);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle b = intent.getExtras();
        // Expects a serializable list under "bundle"; if that list is absent, nothing happens.
        List<McldAlarmMsg> msgg = (List<McldAlarmMsg>) b.getSerializable("bundle");
        if(msgg != null){
            McldAlarmMsg[] msg =msgg.toArray(new McldAlarmMsg[msgg.size()]);
            MLog.e("msg", "msg is -->" + msg);

            if (msg != null)
            {
                for (int i = 0; i < msg.length; i++)
                {                
                    String msgCode = msg[i].getCode();
                    String msgType = msg[i].getType();
                    String msgSn = msg[i].getSn(); 
                    int msgId = msg[i].getMsg_id();
                   
                    MLog.e("alert", "msgType is " + msgType);
                    MLog.e("alert", "msgCode is " + msgCode);
                        MLog.e("alert","msgId is " +msgId);
                        // An unknown serial returns from onReceive, so the rest of this
                        // broadcast's list is skipped as well, not just this one message.
                        mcld_dev dev = getIpcObjById(msgSn);
                        if(dev==null){
                            return;
                        }
                   
                    // Alert messages mark the device as alerted. Only "sos" (in any case) and
                    // "door" (exact case) set alertType; other codes leave it unchanged.
                    if(msgType.equalsIgnoreCase("alert")){
                        
                        dev.hasAlert = true;
                        if(msgCode.equalsIgnoreCase("sos"))
                        {
                            dev.alertType="sos";
                        }
                        else if(msgCode.equals("door"))
                        {
                            dev.alertType="door";
                        }
                        EventBus.getDefault().post(new SubEvent("alert"),  "onRefreshDevList");
                    }
                    // A key map containing "exit" posts the cancel event. A null map ends the
                    // whole loop, the same way as the device check above.
                    if(msgCode.equalsIgnoreCase("add")&&msgType.equalsIgnoreCase("exdev"))
                    {
                        HashMap<String, String> msgMap = msg[i].getHashMap();
                        MLog.e("exdev","msgMap is" + msgMap);
                        if(msgMap==null){
                            return;
                        }
                        if(msgMap.containsKey("exit")){
                            EventBus.getDefault().post(new SubEvent("ExdevAddCancle"),  "ExdevAddCancle");
                        }
                    }
                    // The "info" branch and the notification branch exclude each other by code, so
                    // an alert whose code is "info" only updates fields and never notifies.
                    if (msgCode.equalsIgnoreCase("info"))
                    {
                        HashMap<String, String> msgMap = msg[i].getHashMap();
                        if(msgMap == null){
                            return;
                        }

                        String iEthStat = msgMap.get("s.eifs");
                        if(iEthStat != null)
                        {
                            dev.eth_status = iEthStat;
                        }

                        String iExsw = msgMap.get("s.exsw");
                        if(iExsw != null)
                        {
                            dev.exsw_status = iExsw;
                        }

                        String iBp = msgMap.get("bp");
                        if(iBp!=null)
                        {
                            // Keeps the text before the first percent sign, so "85%" is stored as
                            // "85". A value without a percent sign is stored as it is.
                            if(iBp.contains("%"))
                            {
                                String [] power_array = iBp.split("%");
                                iBp = power_array[0];
                            }
                            mApp.mBatteryPercent.put(msgSn,iBp);
                        }
                        String isUbx = msgMap.get("s.ubx");
                        if (isUbx != null)
                        {
                            mApp.mIsUbxCam.put(msgSn, isUbx);
                        }
                        
                        String iPm25 = msgMap.get("pm25");
                        if(iPm25 != null)
                        {
                            mApp.mPM25Map.put(msgSn, iPm25);
                        }
                        
                        String iPmode = msgMap.get("purify_mode");
                        if(iPmode != null)
                        {
                            mApp.mPurifymode.put(msgSn, iPmode);
                            MLog.e("receiver_purify_mode="+iPmode);
                        }
                        
                        String iWindSpeed = msgMap.get("fan");
                        if(iWindSpeed != null)
                        {
                            mApp.mWindSpeed.put(msgSn, iWindSpeed);
                            MLog.e("receiver_wind_speed=" + iWindSpeed);
                        }
                        
                        String devStatus = msgMap.get("status");
                        // containsKey is used here, so a key that is present with a null value
                        // sets dev.ver to null.
                        if(msgMap.containsKey("firmware_version")){
                            String devVersion = msgMap.get("firmware_version");
                            dev.ver = devVersion;
                        }
                        // An s.alert key marks the device as alerted and also records the current
                        // clock as the last alert time for its serial.
                        if(msgMap.containsKey("s.alert"))
                        {
                            String devAlert = msgMap.get("s.alert");
                            MLog.e("cast-alert",devAlert);
                            dev.alert = devAlert;
                            dev.hasAlert = true;
                            
                            long mCurrentTime = System.currentTimeMillis();
                            mApp.mDevLastAlertTime.put(dev.sn,mCurrentTime);
                        }

                        // Only the three known values are stored, using fixed spelling; any other
                        // status leaves dev.status unchanged.
                        if (devStatus != null) {
                            if(devStatus.equalsIgnoreCase("offline"))
                            {
                                dev.status = "offline";
                            }
                            else if (devStatus.equalsIgnoreCase("online"))
                            {
                                dev.status = "online";
                            }
                            else if(devStatus.equalsIgnoreCase("InvalidAuth")){
                                dev.status = "InvalidAuth";
                            }
                        }
                        EventBus.getDefault().post(new SubEvent("alert"),  "onRefreshDevList");
                    } else {
                       
                        // The time is recorded only for ids not yet in mMessagesMap, so a repeated
                        // id keeps its earlier time. This check runs before showNotify adds the
                        // id.
                        if(!mMessagesMap.containsKey(msgId) && "alert".equalsIgnoreCase(msgType)){
                            long mCurrentTime = System.currentTimeMillis();
                            mApp.mDevLastAlertTime.put(dev.sn, mCurrentTime);
                        }
                        
                        if(msgType.equalsIgnoreCase("alert")){
                            // showNotify reads the serial from this field to use as the prefix of
                            // its texts.
                            mNotificationSn = msgSn;
                            showNotify(msgCode, msgId, context, msg[i]);
                        }
                    }
                }
                
            }
        }
        
    }
    
   
    
    /**
     * Does nothing when the message has no key map. Each recognized code sets the info and event
     * texts and may clear mAlreadyAlter. Then the ticker, title, odd flag and mMessagesMap are
     * updated on every call that has a map, and a notification is posted only if mAlreadyAlter was
     * cleared.
     */
    private synchronized void showNotify(String msgCode,
            int msgId, Context context,McldAlarmMsg msg) {
    	if (null != msg.getHashMap()) {
    		 String exdevnick = msg.getHashMap().get("exnick");
             String exdevSn = msg.getHashMap().get("sn");
             String event = msg.getHashMap().get("event");
             // Motion and io alerts notify only for ids that are absent from the app's messageMap.
             // A motion alert with id 0 never notifies.
             if (msgCode.equalsIgnoreCase("motion_alert") && msgId!=0) {
            	if (!mApp.messageMap.containsKey(msgId)) {
            		
            		mAlreadyAlter = false;
            		mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_mtalt");
					mNotificationEventText = mNotificationSn + mNotificationInfo;
				}
			}
             
             if (msgCode.equalsIgnoreCase("io_alert")&&!mApp.messageMap.containsKey(msgId)) {
            		mAlreadyAlter = false;
            		mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_ioalt");
					mNotificationEventText = mNotificationSn + mNotificationInfo;
			}
             
             // Door alerts notify only for an open or close event. The bracketed label is the
             // nickname, or the peripheral serial when the nickname is null or empty.
             if (msgCode.equalsIgnoreCase("door") ) {
            	 
            	 MLog.e("exdev", "DOOR");
            	 mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_dooralt");
            	if (event != null && (event.equals("close") || event.equals("open"))) {
            		mAlreadyAlter = false;
            	}
  
				mNotificationEventText = (exdevnick==null||exdevnick.equals(""))?mNotificationSn + mNotificationInfo +"("+exdevSn+")"
            			:mNotificationSn + mNotificationInfo +"("+exdevnick+")";
             }
             // Sos alerts notify only when the id is 0. An empty nickname is still used as the
             // label, because only null falls back to the serial.
             if (msgCode.equalsIgnoreCase("sos")) {
            	 MLog.e("exdev", "sos");
            	 MLog.e("msgid", "msgid is" + msgId);
            	 mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_sosalt");
            	 if (msgId==0) {
            		 mAlreadyAlter = false;
				}
            	mNotificationEventText = (exdevnick!=null)?mNotificationSn + mNotificationInfo +"("+exdevnick+")":
            		mNotificationSn + mNotificationInfo +"("+exdevSn+")";
             }
             
             
             // Example: serial "A1" with info "X" gives the ticker "A1X " on one call and "A1X" on
             // the next.
             mNotificationTickerText = mNotificationSn + mNotificationInfo + (mOdd ? " " : "");
             mNotificationEventTitle = MResource.getStringValueByName(mApp, "mcs_app_name");
             mOdd = !mOdd;
             Iterator<Map.Entry<Integer, McldAlarmMsg>> iter = mMessagesMap
             .entrySet().iterator();
             while (iter.hasNext()) {
            	 Map.Entry<Integer, McldAlarmMsg> entry = iter.next();
                 Object key = entry.getKey();
                 MLog.e("exdev", "key is" + key);
                 Object val = entry.getValue();
            }
			// If an id is already stored, the first message object with that id is kept.
			if (!mMessagesMap.containsKey(msgId)) {
				mMessagesMap.put(msgId, msg);
			}
       
           if (!mAlreadyAlter) {
        	   MLog.e("notification start");
        	   showNotifycation(mApp,
   					(Boolean) mApp.GetParam("notifycation_sound"),
   					(Boolean) mApp.GetParam("notifycation_vibrate"));
			mAlreadyAlter = true;
           	}
		}
     }

    private long mTickSound = 0;
    /**
     * Posts the alert built from the text fields that showNotify set. The sound is a raw resource
     * named "msg" plus the ringtone setting, so a setting of "2" uses raw resource "msg2".
     */
    private synchronized void showNotifycation(Context context, boolean sound, boolean vibrate) {
    
        long tickCurrent = System.currentTimeMillis();
        // The 1000 ms gate only controls the sound and defaults written into mNotification. With
        // calls at 0, 400 and 1200 ms after start, the first and last calls change them and the
        // middle one does not. The builder below sets sound and defaults on every call.
        if(mTickSound == 0 ||  (tickCurrent > mTickSound && (tickCurrent - mTickSound >= mTickInterval))){
            mNotification.sound = sound ? Uri.parse("android.resource://"+ context.getPackageName() + "/" + MResource
					.getRawIdByName(context,"msg" +  mApp.GetParam("ringtone"))):null;
            mNotification.defaults = (vibrate?Notification.DEFAULT_VIBRATE:100 );
            mTickSound = tickCurrent;
        }
        mNotification.when = tickCurrent;
        mNotification.flags = (Notification.FLAG_AUTO_CANCEL);
        mNotification.tickerText = mNotificationTickerText;
        
        Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClass(context, FragmentManageActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Tapping the notification opens FragmentManageActivity as a launcher entry in a new or
		// reset task.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

		Bitmap abcd = BitmapFactory.decodeResource(context.getResources(),MResource.getIdByName(context, "drawable",
                "icon_notification"));
        NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(context)
				.setContentTitle(mNotificationEventTitle)
				.setContentText(mNotificationEventText)
				.setContentIntent(pi)
				.setTicker(mNotificationTickerText)
				.setLargeIcon(abcd)
				.setSmallIcon(
						MResource.getIdByName(context, "drawable",
								"icon_notification")).setAutoCancel(true)
				.setWhen(tickCurrent)
				.setSound(sound ? Uri.parse("android.resource://"+ context.getPackageName() + "/" + MResource
						.getRawIdByName(context,"msg" +  mApp.GetParam("ringtone"))):null)
				.setDefaults(vibrate?Notification.DEFAULT_VIBRATE:100 );

				mNotification.icon =MResource.getDrawableIdByName(context, "icon_notification");
				mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id is fixed at 4, each alert replaces the notification previously posted
		// with id 4 and no tag, so at most one of them is shown.
		mNotificationManager.notify(4,  mbuilder.build());
    }

    /**
     * Scans the app's device list in order and compares serials without regard to case. Returns
     * the first match, or null when the app, the list or a match is missing; a null id matches
     * nothing.
     */
    private mcld_dev getIpcObjById(String id){
        
        if(mApp == null || mApp.mdevslist == null){
            MLog.e("mcld dev null");
            return null;
        }
        for(mcld_dev icld : mApp.mdevslist){
            
            if(icld.sn.equalsIgnoreCase(id)){
                return icld;
            }
        }
        MLog.e("mcld dev null");
        return null;
    }



}
