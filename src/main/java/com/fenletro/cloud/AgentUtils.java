/*
 * Static helpers for an Android client. err_adjust turns the several spellings the server uses for
 * an error into one code, and getToken maps a video resolution name to a short token. The other
 * methods split strings, build big-endian integers from bytes, read streams fully, format the
 * time, strip punctuation, and read package, IP and Wi-Fi MAC details. Each method that takes an
 * Application also stores it in the shared static mApp, so mApp holds whatever the latest such
 * call passed in.
 */
package com.fenletro.cloud;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class AgentUtils {
	/**
	 * Overwritten by getAppName, getVersionCode and getLocalMac with their argument, which those
	 * methods then read back through this field.
	 */
	public static Application mApp = null;
    public static final String ADHOC_NAME_ONE = "IPC1";
    public static final String ADHOC_NAME_TWO = "ipc1";
    public static final String ADHOC_SERVER = "192.168.188.254";
    public static final String ENCODING = "ISO-8859-1";
    public static final String IP_PART = "192.168.188";
    public static final String PING_OK = "ok";
    public static final String PING_TIMEOUT = "timeout";
    public static final String PRIME = "791658605174853458830696113306796803";
    public static final String ROOT = "5";
    public static final String err_cacs_device_invalid_0 = "accounts.user.invalid";
    public static final String err_cacs_exceed_device = "subdev.exceed.device";
    public static final String err_cacs_exceed_user = "subdev.exceed.user";
    public static final String err_cacs_lid_invalid_0 = "accounts.lid.invalid";
    public static final String err_cacs_lid_invalid_1 = "invalid lid";
    public static final String err_cacs_lid_invalid_2 = "Invalid lid";
    public static final String err_cacs_nid_invalid_0 = "accounts.nid.invalid";
    public static final String err_cacs_nid_invalid_1 = "invalid nid";
    public static final String err_cacs_pass_invalid_0 = "accounts.pass.invalid";
    public static final String err_cacs_pass_invalid_1 = "Invalid pass";
    public static final String err_cacs_qid_invalid = "err.mmq.qid.invalid";
    public static final String err_cacs_sdcard_notready = "SdIsNotReady";
    public static final String err_cacs_sess_invalid_0 = "ccms.session.invalid";
    public static final String err_cacs_sess_invalid_1 = "InvalidSession";
    public static final String err_cacs_sid_invalid_0 = "accounts.sid.invalid";
    public static final String err_cacs_sid_invalid_1 = "invalid sid";
    public static final String err_cacs_system_0 = "accounts.system";
    public static final String err_cacs_system_1 = "ccm.system.err";
    public static final String err_cacs_system_2 = "ccms.system.err";
    public static final String err_cacs_user_existed_0 = "accounts.user.existed";
    public static final String err_cacs_user_existed_1 = "User existed";
    public static final String err_cacs_user_inactive = "accounts.user.inactive";
    public static final String err_cacs_user_offline_0 = "accounts.user.offline";
    public static final String err_cacs_user_offline_1 = "Device Offline";
    public static final String err_cacs_user_unknown_0 = "accounts.user.unknown";
    public static final String err_cacs_user_unknown_1 = "Invalid user";
    public static final String err_ccm_device_busy = "ccm.device.busy";
    public static final String err_permission_denied = "permission.denied";
    public static final String ERR_INVALID_USER = "err.sign_in.user.invalid";
    public static final String ERR_INACTIVE_USER = "err.sign_in.user.inactive";
    public static final String ERR_INVALID_PASS = "err.sign_in.pass.invalid";

    /**
     * Returns a single code for each known error string and gives any other input back unchanged.
     * For example, "Device Offline" becomes "accounts.user.offline", and all three system variants
     * become "err.system", which only ErrorCode defines. Matching is exact and case-sensitive,
     * which is why "invalid lid" and "Invalid lid" are both listed. A null str throws
     * NullPointerException at the first equals.
     */
    public static String err_adjust(String str) {
        str = str.equals("accounts.user.existed") ? "accounts.user.existed" : str.equals("User existed") ? "accounts.user.existed" : str.equals("accounts.user.offline") ? "accounts.user.offline" : str.equals("Device Offline") ? "accounts.user.offline" : str.equals("accounts.user.unknown") ? "accounts.user.unknown" : str.equals("Invalid user") ? "accounts.user.unknown" : str.equals("accounts.user.inactive") ? "accounts.user.inactive" : (str.equals("accounts.system") || str.equals("ccm.system.err") || str.equals("ccms.system.err")) ? "err.system" : (str.equals("accounts.lid.invalid") || str.equals("invalid lid") || str.equals("Invalid lid")) ? "accounts.lid.invalid" : (str.equals("accounts.nid.invalid") || str.equals("invalid nid")) ? "accounts.nid.invalid" : (str.equals("accounts.pass.invalid") || str.equals("Invalid pass")) ? "accounts.pass.invalid" : (str.equals("ccms.session.invalid") || str.equals("InvalidSession")) ? "ccms.session.invalid" : (str.equals("accounts.sid.invalid") || str.equals("invalid sid")) ? "accounts.sid.invalid" : str.equals("err.mmq.qid.invalid") ? "err.mmq.qid.invalid" : str.equals("accounts.user.invalid") ? "accounts.user.invalid" : str.equals("subdev.exceed.device") ? "subdev.exceed.device" : str.equals("subdev.exceed.user") ? "subdev.exceed.user" : str.equals("SdIsNotReady") ? "SdIsNotReady" : str;
        return str;
    }

    /**
     * Higher resolution gets a lower number: "720p" gives "p0" and "qcif" gives "p3". Any other
     * name, including one in different case, returns null, and null input throws.
     */
    public static String getToken(String str) {
        String result = null;
        if (str.equals("qcif")) {
            result = "p3";
        } else if (str.equals("cif")) {
            result = "p2";
        } else if (str.equals("d1")) {
            result = "p1";
        } else if (str.equals("720p")) {
            result = "p0";
        }
        return result;
    }

    /**
     * Returns only the pieces that end at a separator, so the text after the last sub is dropped.
     * For example, "a,b,c" split on "," gives {"a","b"}, "a,b," also gives {"a","b"}, and a string
     * with no separator gives an empty array. Two separators in a row produce an empty string.
     */
    public static String[] getSubStringArray(String str, String sub) {
        int index = 0;
        int count = 0;
        List arrayList = new ArrayList();
        while (true) {
            int end = str.indexOf(sub, index);
            if (end == -1) {
                break;
            } else {
                arrayList.add(str.substring(index, end));
                // Jumps past the whole separator so a multi-character sub is not matched again
                // starting from its second character.
                index = end + sub.length();
                count++;
            }
        }
        // count always equals the list size, so toArray fills the array it is given.
        return (String[]) arrayList.toArray(new String[count]);
    }

    /**
     * Reads the first four bytes as a big-endian int. The & 255 masks stop negative bytes from
     * sign-extending. For example, {1,2,3,4} gives 0x01020304 = 16909060. Fewer than four bytes
     * throws ArrayIndexOutOfBoundsException, and extra bytes are ignored.
     */
    public static int byte2int(byte[] data) {
        return ((((data[0] & 255) << 24) | ((data[1] & 255) << 16)) | ((data[2] & 255) << 8)) | (data[3] & 255);
    }

    /**
     * Gives the same big-endian result as byte2int when there are four or more bytes. A one-byte
     * array is read as unsigned, so {(byte)0xFF} gives 255 instead of -1. Lengths 0, 2 and 3 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes.length == 1) {
            return bytes[0] & 255;
        }
        return ((((((bytes[0] & 255) << 8) | (bytes[1] & 255)) << 8) | (bytes[2] & 255)) << 8) | (bytes[3] & 255);
    }

    /**
     * Each byte is widened to long before shifting, because an int shift distance wraps modulo 32
     * and would fold the high bytes onto the low ones. For example, {0,0,0,0,0,0,1,0} gives 256.
     */
    public static long byte2long(byte[] data) {
        return ((long) (data[0] & 255) << 56) | ((long) (data[1] & 255) << 48) | ((long) (data[2] & 255) << 40) | ((long) (data[3] & 255) << 32) | ((long) (data[4] & 255) << 24) | ((long) (data[5] & 255) << 16) | ((long) (data[6] & 255) << 8) | (long) (data[7] & 255);
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, and returns everything collected. An empty
     * stream gives an empty array. The stream is left open for the caller to close.
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer);
            if (-1 == read) {
                return byteArrayOutputStream.toByteArray();
            }
            // Writes only the bytes actually read, because a read may fill just part of the
            // buffer.
            byteArrayOutputStream.write(buffer, 0, read);
        }
    }

    public static String getCurrentSystemTime() {
        // Gives 24-hour local time to the second in the default time zone. java.sql.Date extends
        // java.util.Date, so format accepts it.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    public static TimeZone getCurrentTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Returns the package name, not a display label.
     */
    public static String getAppName(Application mApp) {
    	AgentUtils.mApp = mApp;
    	String appName = AgentUtils.mApp.getApplicationContext().getPackageName();
        return appName;
    }

    public static String StringFilter(String str) {
        // Removes every character listed in the class, both ASCII and full-width punctuation, then
        // trims outer whitespace; letters, digits and inner spaces stay. For example, "Hello,
        // world!" becomes "Hello world".
        return Pattern.compile("[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——_—+|{}【】‘；：”“’。，、？]").matcher(str).replaceAll("").trim();
    }

    public static String StringFilterCustom(String exp, String str) {
    	String reg = exp;
        // exp is a regular expression, not literal text, and every match is removed. For example,
        // "[0-9]" on "a1b2" gives "ab". A character such as "." must be escaped to be removed
        // literally.
        return str.replaceAll(reg, "");
    }

    /**
     * Returns the package's versionName string, not the numeric versionCode. It returns null when
     * the lookup throws NameNotFoundException, after printing the stack trace.
     */
    public static String getVersionCode(Application mApp) {
    	AgentUtils.mApp = mApp;
    	String pkName = AgentUtils.mApp.getApplicationContext().getPackageName();
        String versionName = null;
        try {
            versionName = AgentUtils.mApp.getApplicationContext().getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the system lists the interfaces, so
     * which address wins depends on that order when several interfaces are up. It returns an empty
     * string if none is found or the listing throws SocketException.
     */
    public static String getLocalHostIp() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // The IPv4 test looks at the text form of the address, so IPv6 addresses are
                    // skipped even on interfaces that also carry IPv4.
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ipaddress;
    }

    public static String getLocalMac(Application mApp) {
    	AgentUtils.mApp = mApp;
    	String macfress = null;
    	WifiManager wifiMng = (WifiManager) AgentUtils.mApp.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfor = wifiMng.getConnectionInfo();
        // Whatever WifiInfo reports for the current Wi-Fi connection is returned unchanged, and
        // that may be null.
        macfress = wifiInfor.getMacAddress();
        return macfress;
    }

}
