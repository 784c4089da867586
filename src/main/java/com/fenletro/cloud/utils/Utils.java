/*
 * Static helpers for deciding firmware features from version strings, comparing version numbers,
 * formatting and parsing times, turning a packed int into an IPv4 string, replacing single quotes,
 * and recognising serial-style logins. hasFunction relies on isVersionAtLeast for one feature, and
 * the Function enum lists the features it accepts.
 */
package com.fenletro.cloud.utils;

import android.text.TextUtils;

import com.fenletro.util.MLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类作为工具类，里面的方法请做成静态方法
 * 
 */
public class Utils {

    /**
     * Returns false for a null or empty version. Most cases use String.compareTo, which compares
     * character by character: "13.10.02.00.00" is above "13.09.01.00.00" because '1' beats '0' at
     * index 3, and this ordering matches numeric order only for equal-length zero-padded strings.
     */
    public static boolean hasFunction(String mFirmwareVersion, Function function) {
        boolean hasFunction = false;
        if (!TextUtils.isEmpty(mFirmwareVersion)) {
            switch (function) {
                case INFO:
                case NETWORK:
                case OSD:
                case OTHER:
                    if (mFirmwareVersion.compareTo("13.01.01.00.00") > 0)
                        hasFunction = true;
                    break;
                case PLAY_BACK:
                case SDCARD:
                case MEMORY:
                case ALARM:
                case ALARM_ACTION:
                case MOTION_NOTIFICATION:
                case DATE_TIME:
                case PHOTE:
                case RECORDING:
                case PLAN_VIDEO:
                case NEW_RECORD_MODE:
                    if (mFirmwareVersion.compareTo("13.06.01.00.00") > 0)
                        hasFunction = true;
                    break;
                // A window strictly above the first threshold and up to the second inclusive, so
                // it never overlaps NEW_RECORD_MODE, which needs strictly above the second.
                case OLD_RECORD_MODE:
                    if ((mFirmwareVersion.compareTo("13.01.01.00.00") > 0)
                            && (mFirmwareVersion.compareTo("13.06.01.00.00") <= 0))
                        hasFunction = true;
                    break;
                case PUSHTASK:
                case OINFO_PARAM:
                    if (mFirmwareVersion.compareTo("13.09.01.00.00") > 0)
                        hasFunction = true;
                    break;
                case GUEST_PASSWORD:
                    if (mFirmwareVersion.compareTo("13.10.01.00.00") > 0)
                        hasFunction = true;
                    break;
                case DELETE:
                    if (mFirmwareVersion.compareTo("13.01.01.00.00") > 0)
                        hasFunction = true;
                    break;
                    
					// isVersionAtLeast requires a leading 'v', so a version in the dotted form
					// compared above gives false here.
					case PLAN_ALERT:
						if (mFirmwareVersion != null
								&& isVersionAtLeast(mFirmwareVersion, new int[] {1, 7, 6}))
							hasFunction = true;
						break;
				default:
                    break;
            }
        }
        return hasFunction;
    }

    /**
     * Compares the dot-separated numbers after a leading 'v'; missing parts count as 0.
     */
    public static boolean isVersionAtLeast(String version, int[] min) {
        // Example: "v1.7.10-beta" splits into 1, 7, "10-beta"; the third part becomes 10, which
        // beats 6, so the result is true. "v1.7" treats the missing third part as 0 and gives
        // false, and a version equal in every part gives true.
        if (!version.startsWith("v")) {
            return false;
        }
        String[] parts = version.substring(1).split("\\.");
        for (int i = 0; i < min.length; i++) {
            int n = 0;
            if (i < parts.length) {
                // Keeps only the leading digits; a part with none counts as 0, and digits too long
                // for an int count as Integer.MAX_VALUE, above any minimum.
                String digits = parts[i].replaceFirst("\\D.*$", "");
                if (digits.length() > 0) {
                    try {
                        n = Integer.parseInt(digits);
                    } catch (NumberFormatException e) {
                        n = Integer.MAX_VALUE;
                    }
                }
            }
            if (n != min[i]) {
                return n > min[i];
            }
        }
        return true;
    }

    /**
     * 解析传来的movtag得到正常时间
     * 
     * @param time
     * @return
     */
    public static String paserTime(long time) {
        // Formats in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String data = format.format(time);
        return data;
    }

    /**
     * 解析传来的movtag得到正常时间
     * 
     * @param time
     * @param zone --- 单位时区
     * @return
     */
    public static String paserTime(long time, int zone) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String data;
        // -1 means use the default zone; any other value is whole hours from UTC.
        if (zone != -1) {
            format.setTimeZone(paserTimeZone(zone));
            data = format.format(time);
        } else {
            data = format.format(time);
        }

        return data;
    }

    /**
     * 
     * @param zone --- 单位时区
     * @return
     */
    public static TimeZone paserTimeZone(int zone) {
        TimeZone timeZone = TimeZone.getDefault();
        // Offset in milliseconds from whole hours: zone 8 gives 28800000.
        timeZone.setRawOffset(3600000 * zone);
        return timeZone;
    }

    /** 完整的时间 yyyy-MM-dd HH:mm:ss * */
    public static String msToTime(long Ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(Ms);
        return date;
    }

    /** 格式化时间 yyyy-MM-dd * */
    public static String msToDate(long Ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String date = formatter.format(Ms);
        return date;
    }

    public static String getTimeLength(long ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // Uses GMT so the local offset does not shift a duration: 3725000 ms gives "01:02:05".
        // Durations of 24 hours or more wrap, so 90000000 gives "01:00:00".
        TimeZone timeZoneUTC = TimeZone.getTimeZone("GMT+00:00");
        formatter.setTimeZone(timeZoneUTC);
        String date = formatter.format(ms);
        return date;
    }

    public static String intToIp(int i) {
        String ip = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
        return ip;
    }

    /**
     * Converts a server date string (y/M/d H:m:s) to milliseconds, 0 if it can't be parsed.
     * 
     * @param date
     * @return
     */
    public static long dateToMs(String date) {
        // Single-letter fields accept any number of digits and are read in the default time zone;
        // a ParseException leaves date2 null, so the method returns 0.
        SimpleDateFormat format = new SimpleDateFormat("y/M/d H:m:s");
        Date date2 = null;
        try {
            date2 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date2 == null)
            return 0;
        else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date2);
            return cal.getTimeInMillis();
        }
    }

    public static String singleQuoteTranslation(String str) {
        if (str == null) {
            return null;
        }
        // The replacement "\\\"" is an escaped double quote, so every single quote becomes a
        // double quote: it's becomes it"s.
        str = str.replaceAll("'", "\\\"");
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("ss", str);
            str = jObj.optString("ss").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MLog.e("ssid:", str);
        return str;
    }

    public static boolean isLoginBySerial(String login)
    {
        // && binds tighter than ||. The short prefix, all lower or all upper case, needs a trimmed
        // length of 13, and the "ipc" prefix needs 16. The prefix is checked before trimming, so
        // leading spaces make it fail.
        return login != null
                && ((login.startsWith("1jfieg") || login.startsWith("1JFIEG"))
                && login.trim().length() == 13
                || (login.startsWith("ipc1jfieg") || login.startsWith("IPC1JFIEG"))
                && login.trim().length() == 16);
    }

    /**
     * Each constant is one case of hasFunction, which decides it by firmware version.
     */
    public enum Function {
        INFO, PLAY_BACK, NETWORK, OSD, OTHER, SDCARD, MEMORY, ALARM, ALARM_ACTION, MOTION_NOTIFICATION, PLAN_VIDEO, DATE_TIME, PHOTE, RECORDING, PUSHTASK, OLD_RECORD_MODE, NEW_RECORD_MODE, GUEST_PASSWORD, OINFO_PARAM, DELETE,PLAN_ALERT
    }

}
