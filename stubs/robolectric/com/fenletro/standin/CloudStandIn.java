/*
 * Stand-in for the cloud service that the app talks to and that commands the cameras, which can't
 * be had here. A plain HTTP server on 127.0.0.1 and a free port: it answers the portal query of
 * McldCallGetServer and the messages that McldCallSendMsg sends (/<to>/<type>.js with the message
 * flattened into parameters, answered with "(" {type, data} ")"). Accounts, sessions and devices
 * are kept in memory, and every answer is computed from them and the request. It also plays the
 * part of the cameras: devices that no account has added yet wait here with their passwords.
 * Passwords, nids and keys are read with the same code that stands in for the app's native
 * library (ShadowMEncrypt).
 */
package com.fenletro.standin;

import android.content.Context;

import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStandIn {
	public static final String USER = "demo";
	public static final String PASS = "demo1234";
	public static final String EMAIL = "demo@example.com";
	public static final String GUEST = "guest";
	public static final String GUEST_PASS = "guest123";

	/** An account; pass is the MD5 of the password, as the app sends it. */
	public static class Account {
		public String user;
		public String pass;
		public String email = "";
		/** The bound address is activated by the link in the mail sent to it. */
		public boolean emailActive = true;
		/** An account named by an e-mail address signs in once that address is activated. */
		public boolean active = true;
		public boolean guest;
		/** The try-it account's password, which the cloud hands out (t_p). */
		public String tryPass;
		public final List<String> devices = new ArrayList<String>();
		/** The camera password (MD5) that the account was given with each of its cameras. */
		public final Map<String, String> held = new HashMap<String, String>();
	}

	/** A camera: its password is the MD5 of the plain one, as for accounts. */
	public static class Device {
		public String sn;
		public String nick;
		public String pass;
		public String model = "IPC";
		public String type = "IPC";
		public boolean online = true;
		public String version = "v1.0.0";
		/** What the camera can do, as ccm_cap_get answers: Wi-Fi by smart configuration and QR code. */
		public String caps = "{wfc:1,qrc:1}";
		/** Its network settings and state as ccm_net_get answers them: interfaces (ifs) and dns. */
		public JSONObject net;
		/** Its other settings, by group (img, misc, exsw, curise…), as ccm_<group>_get answers them. */
		public final Map<String, JSONObject> settings = new LinkedHashMap<String, JSONObject>();
		/** Where the lens points (pan x, tilt y), moved by ccm_ptz_ctl. */
		public int panX, tiltY;
		/** How many talk streams were opened to it. */
		public int talks;
		/** The guest password (MD5), null while it has none. */
		public String guestPass;
		/** How far the camera's clock is from the real time, in ms; set by a manual date. */
		public long clockOffset;
		/** The firmware that the cloud offers it, and when its upgrade started (0: none). */
		public String offeredVersion = "v1.1.0";
		public List<String> offeredNotes = java.util.Arrays.asList("Faster start", "Clearer night picture");
		public long upgradeStarted;
		/** How many times it was rebooted. */
		public int reboots;
		/** 1 for a camera with accessories, whose scenes the main screen's scene buttons set. */
		public int exdev;
		/** "1" for a camera that records to its own card and serves the recordings by day. */
		public String spv = "v1";
		/** Its SD card: size and use in MB, whether it records, when a format started (0: none). */
		public int cardSize = 7600, cardUsed = 1200, cardEnabled = 1;
		public long formatStarted;

		/** A format takes two seconds. */
		boolean formatting() {
			return System.currentTimeMillis() - formatStarted < 2000;
		}

		/** For a recorder box: the cameras that it records. */
		public final List<String> boxed = new ArrayList<String>();
		/** Its recordings: cluster id, segment id, start and end (ms), flag (1: an alarm). */
		public final List<long[]> recordings = new ArrayList<long[]>();
		/** Its accessories (id, nick, type, model, stat 1, rtime); type 1 is its own motion detection. */
		public final List<JSONObject> exdevs = new ArrayList<JSONObject>();
		/** The accessories near it that a search finds and that are not added yet. */
		public final List<JSONObject> nearby = new ArrayList<JSONObject>();
		public boolean searching;
		/** Its messages (alarms), oldest first, in the shape that ccm_msg_get and mmq_pick send. */
		public final List<JSONObject> messages = new ArrayList<JSONObject>();
	}

	/** Each settings group that a camera keeps, as it comes from the factory. */
	static final Map<String, String> FACTORY = new LinkedHashMap<String, String>();
	static {
		FACTORY.put("img", "{conf:{mode:'auto',brightness:0,contrast:32,color_saturation:16,sharpness:4}}");
		FACTORY.put("misc", "{info:{flip:0,power_freq:50}}");
		FACTORY.put("exsw", "{enable:0}");
		FACTORY.put("curise", "{curise_info:{enable:1,points:[]}}");
		FACTORY.put("osd", "{osd:{text:'',text_enable:1,week:0,date:{format:'YYYY-MM-DD',date_enable:1,time_enable:1,enable_12h:0}}}");
		FACTORY.put("speaker", "{conf:{token:'ao0',level:70}}");
		FACTORY.put("mic", "{conf:[{silent:0,token:'ai0',level:60,entity:{use_counts:1,token:'ai0',name:'mic'}}]}");
		FACTORY.put("record_task", "{task:{sch:{enable:1,full_time:1,times:[]}},sd_ready:1}");
		FACTORY.put("box_conf", "{conf:{enable:0,username:'',password:''}}");
		FACTORY.put("alert_action", "{enable:1,actions:[{token:'motion',enable:1,name:'motion',io_out_enable:0,record_enable:1,"
				+ "snapshot_enable:1,snapshot_interval:1,pre_record_time:5,io_alert_time:10,srcs:[{devs:['motion']}]}],"
				+ "sch:{enable:1,full_time:1,times:[]}}");
		FACTORY.put("scene", "{info:{select:'auto',scene:[{name:'auto',flag:1},{name:'quiet',flag:0},{name:'out',flag:1},{name:'active',flag:1}]}}");
		FACTORY.put("alert_dev", "{conf:{io_in_mode:'open',io_out_mode:'close',motion_level:50,motion_level_night:50}}");
		FACTORY.put("motion_mask", "{conf:{enable:0,matrix_width:16,matrix_height:9,pos:[]}}");
		FACTORY.put("schedule", "{sch:{enable:0,degree:3600,bit:2,schedule:''}}");
		FACTORY.put("msg_filter", "{gen_filter:'{type:[]}',pub_filter:'{type:[alert]}'}");
		FACTORY.put("ntp", "{info:{auto_sync_enable:1,timezone:'UTC',manual:[{ip:'pool.ntp.org'}]}}");
	}

	/** The camera's settings group, made from the factory settings when first asked for. */
	static JSONObject group(Device device, String name) throws JSONException {
		if (!device.settings.containsKey(name)) {
			device.settings.put(name, new JSONObject(FACTORY.get(name)));
		}
		return device.settings.get(name);
	}

	/** The Wi-Fi networks around the cameras, with their keys. */
	public final Map<String, String> routers = new LinkedHashMap<String, String>();

	/** One DH exchange; a sign-in gives it a sid and a user. */
	static class Session {
		/** A session signed in at a camera itself (on the local network): its serial number. */
		String camera;
		long lid;
		long sid;
		String key;
		String user;
	}

	/** A message queue (mmq): the account subscribed to it and the messages not picked yet. */
	static class Queue {
		String user;
		final List<JSONObject> items = new ArrayList<JSONObject>();
	}

	final Map<String, Queue> mQueues = new HashMap<String, Queue>();
	/** The newer version of the app that the service offers, or null for none, and its notes. */
	public String appUpdate;
	public List<String> appNotes = new ArrayList<String>();
	int mLastMsgId = 0;
	boolean mStopped;

	/** The stand-in that runs now: the cameras on the phone's local network. */
	static volatile CloudStandIn running;

	final SecureRandom mRandom = new SecureRandom();
	final HttpServer mServer;
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	final List<Session> mSessions = new ArrayList<Session>();
	/** A mail that the service sent: activation links, and recovery mails with a new password. */
	public static class Mail {
		public String to;
		public String user;
		/** The temporary password of a recovery mail, or null for an activation mail. */
		public String password;
	}

	/** The mails sent, in order. */
	public final List<Mail> mailsSent = new ArrayList<Mail>();
	long mLastId = 0x1000;

	CloudStandIn() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A queue's pick waits for a message, so requests are served side by side.
		mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(run -> {
			Thread thread = new Thread(run);
			thread.setDaemon(true);
			return thread;
		}));
		mServer.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
	}

	/** Starts a stand-in with one account, its two cameras, a try-it account and a camera to add. */
	public static CloudStandIn start() throws IOException {
		CloudStandIn cloud = new CloudStandIn();
		running = cloud;
		Account demo = cloud.addAccount(USER, PASS, EMAIL, false);
		Device front = cloud.addDevice("1jfiegbqa0001", "Front door", "cam1pass", true);
		front.exdev = 1;
		front.exdevs.add(exdev("motion", "", 1));
		front.exdevs.add(exdev("d1000001", "Back door", 6));
		front.nearby.add(exdev("d1000002", "", 6));
		front.nearby.add(exdev("s2000001", "", 5));
		// Motion alarms every two hours over the last five days: more than one page of messages.
		for (int back = 60; back > 0; back--) {
			cloud.raiseAlarm(front.sn, "motion_alert", System.currentTimeMillis() - back * 7200000L);
		}
		hold(demo, front);
		hold(demo, cloud.addDevice("1jfiegbqa0002", "Garage", "cam2pass", false));
		// A camera that records to its card: on each of the last three days an alarm clip, then
		// a clip of fifteen seconds.
		Device yard = cloud.addDevice("1jfiegbqa0005", "Back yard", "cam5pass", true);
		hold(demo, yard);
		yard.spv = "1";
		// Its firmware is new enough for scheduled alerting.
		yard.version = "v1.8.0";
		yard.offeredVersion = "v1.8.1";
		for (int day = 1; day <= 3; day++) {
			long start = dayAt(day, 9);
			yard.recordings.add(new long[] { 1, 2 * day - 1, start, start + 600000, 1 });
			yard.recordings.add(new long[] { 1, 2 * day, start + 3600000, start + 3615000, 0 });
		}
		// A recorder box that records two cameras of its own, each on the last three days.
		Device box = cloud.addDevice("1jfiegbqa0006", "Recorder", "box6pass", true);
		box.type = "BOX";
		box.model = "BOX";
		hold(demo, box);
		for (String sn : new String[] { "1jfiegbqa0007", "1jfiegbqa0008" }) {
			Device boxed = cloud.addDevice(sn, "Box camera " + sn.substring(12), "", !sn.endsWith("8"));
			box.boxed.add(boxed.sn);
			for (int day = 1; day <= 3; day++) {
				long start = dayAt(day, 11);
				boxed.recordings.add(new long[] { 2, day, start, start + 900000, day % 2 });
			}
		}
		Account guest = cloud.addAccount(GUEST, GUEST_PASS, "", true);
		hold(guest, front);
		cloud.addDevice("1jfiegbqa0003", "Garden", "cam3pass", true);
		cloud.addDevice("1jfiegbqa0004", "Porch", "admin", false);
		cloud.routers.put("HomeNet", "homepass1");
		cloud.routers.put("Office", "officepass1");
		cloud.mServer.start();
		return cloud;
	}

	/** Gives account the camera with the password that it has now. */
	static void hold(Account account, Device device) {
		if (!account.devices.contains(device.sn)) {
			account.devices.add(device.sn);
		}
		account.held.put(device.sn, device.pass);
	}

	/** Offers the app's version with its notes to the apps that ask for an update. */
	public synchronized void offerApp(String version, String... notes) {
		appUpdate = version;
		appNotes = java.util.Arrays.asList(notes);
	}

	public void stop() {
		running = null;
		synchronized (this) {
			mStopped = true;
			notifyAll();
		}
		mServer.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	static final int APP_SIZE = 4096;

	/** The offered app's package (its version over and over), whole or the range asked for. */
	void serveApp(HttpExchange exchange) throws IOException {
		byte[] app = new byte[APP_SIZE];
		byte[] version = appUpdate.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < app.length; i++) {
			app[i] = version[i % version.length];
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0, to = app.length - 1;
		boolean ranged = range != null && range.matches("bytes=\\d+-\\d*");
		if (ranged) {
			String[] ends = range.substring(6).split("-", 2);
			from = Math.min(Integer.parseInt(ends[0]), app.length);
			to = ends[1].isEmpty() ? to : Math.min(Integer.parseInt(ends[1]), to);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + app.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(ranged ? 206 : 200, to - from + 1);
		exchange.getResponseBody().write(app, from, to - from + 1);
	}

	/** The time (ms) at hour o'clock on the day daysAgo days before today, so that a day's recordings stay on it. */
	static long dayAt(int daysAgo, int hour) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/** An accessory: its id, nick and type (1 motion detection, 5 emergency button, 6 door sensor). */
	static JSONObject exdev(String id, String nick, int type) {
		JSONObject exdev = new JSONObject();
		put(exdev, "id", id);
		put(exdev, "nick", nick);
		put(exdev, "type", type);
		put(exdev, "model", type);
		put(exdev, "stat", 1);
		put(exdev, "rtime", 10000);
		return exdev;
	}

	/** The accessory id of the list, or null. */
	static JSONObject exdev(List<JSONObject> list, String id) {
		for (JSONObject exdev : list) {
			if (exdev.optString("id").equals(id)) {
				return exdev;
			}
		}
		return null;
	}

	/** The answers of the online cameras to a probe on the local network: each at this stand-in's address. */
	public synchronized List<String> probeMatches() {
		List<String> matches = new ArrayList<String>();
		for (Device device : devices.values()) {
			if (device.online) {
				JSONObject match = new JSONObject();
				put(match, "sn", device.sn);
				put(match, "type", device.type);
				put(match, "ProbeMatch", new JSONArray().put(new JSONObject(java.util.Collections.singletonMap("XAddrs",
						"127.0.0.1:" + mServer.getAddress().getPort()))));
				matches.add(match.toString());
			}
		}
		return matches;
	}

	/**
	 * The camera sn raises an alarm at time (ms): it keeps the message, with its pictures, and
	 * hands it to the queues of the accounts that hold the camera.
	 */
	public synchronized JSONObject raiseAlarm(String sn, String code, long time) {
		String picture = sn + "_p3_" + (mLastMsgId + 1);
		JSONObject message = message(sn, "alert", code, time, "img_thumb_token", picture, "img_token", picture.replace("_p3_", "_p0_"));
		devices.get(sn).messages.add(message);
		return message;
	}

	/** Someone presses the camera's button (a doorbell's), uptime ms after the camera started. */
	public synchronized void click(String sn, long uptime) {
		message(sn, "event", "event", System.currentTimeMillis(), "click", "1", "uptime", Long.toString(uptime));
	}

	/** A new message of the camera sn with the fields (names and values), handed to the queues that hold it. */
	JSONObject message(String sn, String type, String code, long time, String... fields) {
		JSONObject message = new JSONObject();
		try {
			message.put("msg_id", ++mLastMsgId).put("sn", sn).put("type", type).put("code", code).put("date", time / 1000).put("user", "");
			JSONArray p = new JSONArray();
			for (int i = 0; i < fields.length; i += 2) {
				p.put(new JSONObject().put("n", fields[i]).put("v", fields[i + 1]));
			}
			message.put("p", p);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		for (Queue queue : mQueues.values()) {
			if (queue.user != null && owns(accounts.get(queue.user), sn)) {
				queue.items.add(message);
			}
		}
		notifyAll();
		return message;
	}

	/** Points the app's develop-option portal and signal addresses at this stand-in. */
	public void pointApp(Context context) {
		DevelopOptionSingleton option = DevelopOptionSingleton.getInstance();
		option.getmPortalServerAddress(context);
		option.getmSignalServerAddress(context);
		option.setmPortalServerAddress(context, url());
		option.setmSignalServerAddress(context, url());
	}

	public Account addAccount(String user, String pass, String email, boolean guest) {
		Account account = new Account();
		account.user = user;
		account.pass = md5(pass);
		account.email = email;
		account.guest = guest;
		account.tryPass = guest ? pass : null;
		accounts.put(user, account);
		return account;
	}

	public Device addDevice(String sn, String nick, String pass, boolean online) {
		Device device = new Device();
		device.sn = sn;
		device.nick = nick;
		device.pass = md5(pass);
		device.online = online;
		devices.put(sn, device);
		try {
			JSONObject lan = new JSONObject().put("addr", "192.168.1." + (20 + devices.size())).put("mask", "255.255.255.0")
					.put("gw", "192.168.1.1");
			JSONObject eth = new JSONObject().put("token", "eth0").put("enabled", 1)
					.put("phy", new JSONObject().put("conf", new JSONObject().put("mode", "ethernet"))
							.put("info", new JSONObject().put("name", "eth0").put("type", "ethernet").put("mac", "00:11:22:33:44:0" + devices.size()).put("stat", "ok")))
					.put("ipv4", new JSONObject().put("conf", new JSONObject().put("mode", "dhcp").put("enabled", 1).put("static_ip", lan))
							.put("info", new JSONObject().put("stat", "ok").put("ip", lan)));
			JSONObject wifi = new JSONObject().put("token", "ra0").put("enabled", 1)
					.put("phy", new JSONObject().put("conf", new JSONObject().put("mode", "wificlient"))
							.put("info", new JSONObject().put("name", "ra0").put("type", "wifi").put("mac", "00:11:22:33:55:0" + devices.size()).put("stat", "ok")))
					.put("ipv4", new JSONObject().put("conf", new JSONObject().put("mode", "dhcp").put("enabled", 1))
							.put("info", new JSONObject().put("stat", "none").put("ip", new JSONObject())))
					.put("wifi_client", new JSONObject().put("conf", new JSONObject().put("enabled", 1).put("ssid", "").put("key", ""))
							.put("info", new JSONObject().put("stat", "none")))
					.put("dhcp_srv", new JSONObject().put("conf", new JSONObject().put("enabled", 0).put("gw", "192.168.10.1")
							.put("ip_start", "192.168.10.100").put("ip_end", "192.168.10.200")));
			device.net = new JSONObject().put("ifs", new JSONArray().put(eth).put(wifi)).put("dns", new JSONObject()
					.put("conf", new JSONObject().put("enabled", 1).put("mode", "dhcp").put("static_dns", new JSONArray().put("8.8.8.8").put("8.8.4.4")))
					.put("info", new JSONObject().put("stat", "ok").put("dns", new JSONArray().put("192.168.1.1").put("8.8.8.8"))));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return device;
	}

	void mail(Account account, String password) {
		Mail mail = new Mail();
		mail.to = account.email;
		mail.user = account.user;
		mail.password = password;
		mailsSent.add(mail);
	}

	/** Opens the activation link of the last mail sent to address, as its reader would. */
	public synchronized void openActivationLink(String address) {
		for (Account account : accounts.values()) {
			if (account.email.equalsIgnoreCase(address)) {
				account.emailActive = account.active = true;
			}
		}
	}

	/**
	 * Plays the camera that hears the Wi-Fi settings a phone sends out ({s: ssid, p: key, sn}):
	 * it joins that network and so comes online when the key is right.
	 */
	public synchronized void hearWifi(String broadcast) throws JSONException {
		JSONObject content = new JSONObject(new JSONObject(broadcast).getString("content"));
		Device camera = devices.get(content.optString("sn"));
		if (camera != null) {
			JSONObject conf = new JSONObject().put("ssid", content.optString("s")).put("key", content.optString("p"));
			merge(ifByToken(camera.net, "ra0"), new JSONObject().put("wifi_client", new JSONObject().put("conf", conf)));
			camera.online = joinWifi(camera);
		}
	}

	/** The interface (eth0, ra0) of a camera's network settings, or null. */
	static JSONObject ifByToken(JSONObject net, String token) {
		JSONArray ifs = net.optJSONArray("ifs");
		for (int i = 0; i < ifs.length(); i++) {
			if (token.equals(ifs.optJSONObject(i).optString("token"))) {
				return ifs.optJSONObject(i);
			}
		}
		return null;
	}

	/** Joins the Wi-Fi that the camera's ra0 is set to; true when the router took its key. */
	boolean joinWifi(Device camera) throws JSONException {
		JSONObject wifi = ifByToken(camera.net, "ra0");
		JSONObject conf = wifi.getJSONObject("wifi_client").getJSONObject("conf");
		String ssid = conf.optString("ssid");
		boolean joined = wifi.optInt("enabled") == 1 && !ssid.isEmpty() && conf.optString("key").equals(routers.get(ssid));
		wifi.getJSONObject("wifi_client").put("info", new JSONObject().put("stat", joined ? "ok" : ssid.isEmpty() ? "none" : "fail"));
		JSONObject ipv4 = wifi.getJSONObject("ipv4");
		JSONObject ip = "static".equals(ipv4.getJSONObject("conf").optString("mode"))
				? ipv4.getJSONObject("conf").optJSONObject("static_ip")
				: new JSONObject().put("addr", joined ? "192.168.1." + (100 + camera.sn.hashCode() % 50 + 50) : "").put("mask", "255.255.255.0").put("gw", "192.168.1.1");
		ipv4.put("info", new JSONObject().put("stat", joined ? "ok" : "none").put("ip", ip));
		return joined;
	}

	/** Copies what source holds into target, object by object; other values are replaced. */
	static void merge(JSONObject target, JSONObject source) throws JSONException {
		for (java.util.Iterator<String> keys = source.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = source.get(key);
			if (value instanceof JSONObject && target.opt(key) instanceof JSONObject) {
				merge(target.getJSONObject(key), (JSONObject) value);
			} else if (value instanceof JSONObject && target.opt(key) instanceof JSONArray) {
				// One entry set into a list: it takes the place of the entry with its token.
				JSONArray list = target.getJSONArray(key);
				int at = 0;
				while (at < list.length() && !list.getJSONObject(at).optString("token").equals(((JSONObject) value).optString("token"))) {
					at++;
				}
				list.put(at, value);
			} else {
				target.put(key, value);
			}
		}
	}

	public synchronized int sessionCount() {
		return mSessions.size();
	}

	/** Forgets every session, as a restarted server would. */
	public synchronized void dropSessions() {
		mSessions.clear();
	}

	/** The MD5 (hex) of a password, as accounts and devices keep it. */
	public static String md5(String plain) {
		return ShadowMEncrypt.hex(ShadowMEncrypt.md5(plain.getBytes(StandardCharsets.ISO_8859_1)));
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if ("faq.htm".equals(name)) {
			byte[] page = ("<html><body><h3>Questions</h3><p>The camera is offline: check its power and its network.</p>"
					+ "<p>No picture: the camera may be busy with another viewer; try again.</p></body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			return;
		}
		if ("app.apk".equals(name) && appUpdate != null) {
			serveApp(exchange);
			return;
		}
		if (!name.endsWith(".js")) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		String type = name.substring(0, name.length() - 3);
		// A long message comes as a form-encoded POST body instead of a query string.
		Map<String, String> params = query("POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery());
		JSONObject msg = unflatten(params);
		// The queue that a message is sent for comes as a header parameter.
		if (params.containsKey("hqid")) {
			put(msg, "hqid", params.get("hqid"));
		}
		if ("ccm_pic_get".equals(type)) {
			byte[] image = picture(msg);
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
			if (image != null) {
				exchange.getResponseBody().write(image);
			}
			return;
		}
		JSONObject data;
		synchronized (this) {
			try {
				data = answer(type, msg);
			} catch (JSONException e) {
				data = new JSONObject();
				put(data, "result", "err.system");
			}
		}
		JSONObject reply = new JSONObject();
		put(reply, "type", type.replaceAll("_req$", "") + "_ack");
		put(reply, "data", data);
		byte[] body = ("(" + reply + ")").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}

	JSONObject answer(String type, JSONObject msg) throws JSONException {
		JSONObject data = new JSONObject();
		JSONObject sess = msg.optJSONObject("sess");
		String nid = sess != null ? sess.optString("nid") : msg.optString("nid");
		if (msg.has("Session")) {
			nid = msg.optJSONObject("Session").optString("Nid");
		}
		Session session = session(nid);
		switch (type) {
		case "cmipcgw_get_req": {
			JSONObject server = new JSONObject();
			server.put("signal", new JSONArray().put(url() + "/ccm"));
			server.put("mipcgw", new JSONArray().put(url() + "/portal/cmipcgw"));
			JSONArray param = new JSONArray();
			for (Account account : accounts.values()) {
				if (account.guest) {
					param.put(new JSONObject().put("name", "t_a").put("value", account.user));
					param.put(new JSONObject().put("name", "t_p").put("value", account.tryPass));
				}
			}
			// The cloud offers the scenes of cameras with accessories, and the accessories.
			param.put(new JSONObject().put("name", "f_profile").put("value", 1));
			param.put(new JSONObject().put("name", "f_exdev").put("value", 1));
			// It takes the app's log for troubleshooting, answers questions on a page of its own,
			// and offers app updates when it has one.
			param.put(new JSONObject().put("name", "f_log").put("value", 1));
			param.put(new JSONObject().put("name", "faq_url").put("value", url() + "/faq.htm"));
			param.put(new JSONObject().put("name", "f_ota").put("value", appUpdate == null ? 0 : 1));
			// It takes feedback tickets.
			param.put(new JSONObject().put("name", "f_ticket").put("value", 1));
			server.put("param", param);
			return data.put("server", server);
		}
		case "cacs_dh_req": {
			BigInteger prime = new BigInteger(msg.getString("bnum_prime"));
			BigInteger root = new BigInteger(msg.getString("root_num"));
			BigInteger secret = new BigInteger(prime.bitLength() - 1, mRandom).add(BigInteger.ONE);
			Session created = new Session();
			created.lid = ++mLastId;
			created.key = new BigInteger(msg.getString("key_a2b")).modPow(secret, prime).toString();
			mSessions.add(created);
			return data.put("key_b2a", root.modPow(secret, prime).toString()).put("lid", "0x" + Long.toHexString(created.lid));
		}
		case "cacs_reg_req": {
			Session dh = byLid(msg.optString("lid"));
			if (dh == null) {
				return data.put("result", "accounts.lid.invalid");
			}
			String user = msg.optString("user");
			if (user.isEmpty()) {
				return data.put("result", "accounts.user.invalid");
			}
			if (accounts.containsKey(user)) {
				return data.put("result", "accounts.user.existed");
			}
			String pass = decrypt(msg.optString("pass"), dh.key);
			if (pass == null) {
				return data.put("result", "accounts.pass.invalid");
			}
			Account account = new Account();
			account.user = user;
			account.pass = pass;
			accounts.put(user, account);
			if (user.contains("@")) {
				account.email = user;
				account.emailActive = account.active = false;
				mail(account, null);
			}
			return data;
		}
		case "cacs_login_req": {
			if (session == null || !Long.valueOf(session.lid).equals(ShadowMEncrypt.nidId(nid, session.key))) {
				return data.put("result", "accounts.nid.invalid");
			}
			Account account = accounts.get(msg.optString("user"));
			Device camera = devices.get(msg.optString("user"));
			if (account == null && camera != null && camera.online) {
				// Signed in at the camera itself, on the local network, with its own password.
				if (!camera.pass.equals(decrypt(msg.optString("pass"), session.key))) {
					return data.put("result", "accounts.pass.invalid");
				}
				session.camera = camera.sn;
				session.sid = ++mLastId;
				return data.put("sid", "0x" + Long.toHexString(session.sid)).put("seq", 0);
			}
			if (account == null) {
				return data.put("result", "accounts.user.unknown");
			}
			if (!account.pass.equals(decrypt(msg.optString("pass"), session.key))) {
				return data.put("result", "accounts.pass.invalid");
			}
			if (!account.active) {
				return data.put("result", "accounts.user.inactive");
			}
			session.user = account.user;
			session.sid = ++mLastId;
			return data.put("sid", "0x" + Long.toHexString(session.sid)).put("seq", 0);
		}
		case "CcmGetDeviceRequest": {
			if (session == null) {
				return data.put("result", "accounts.nid.invalid");
			}
			// The protocol of the camera asked about (or signed in at); the cloud's own is v1.
			Device asked = devices.get(sess != null && sess.has("sn") ? sess.optString("sn") : String.valueOf(session.camera));
			return asked == null ? data.put("spv", "v1") : data.put("spv", asked.spv).put("type", asked.type);
		}
		case "cacs_query_req": {
			// Asked before signing in too (forgotten password), with a nid of the exchange.
			if (session == null) {
				return data.put("result", "accounts.nid.invalid");
			}
			Account queried = accounts.get(msg.optString("user"));
			if (queried == null) {
				return data.put("result", "accounts.user.unknown");
			}
			return data.put("user", queried.user).put("email", queried.email).put("user_type", queried.guest ? 1 : 0)
					.put("active_email", queried.email.isEmpty() || !queried.emailActive ? 0 : 1);
		}
		case "cacs_recovery_req": {
			if (session == null) {
				return data.put("result", "accounts.nid.invalid");
			}
			Account account = accounts.get(msg.optString("user"));
			if (account == null) {
				return data.put("result", "accounts.user.unknown");
			}
			if (account.email.isEmpty()) {
				return data.put("result", "accounts.recovery.email.unbind");
			}
			if (msg.has("email") && !account.email.equalsIgnoreCase(msg.optString("email"))) {
				return data.put("result", "accounts.recovery.email.unmatch");
			}
			if (!account.emailActive) {
				return data.put("result", "accounts.recovery.email.inactive");
			}
			String temporary = Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36);
			account.pass = md5(temporary);
			mail(account, temporary);
			return data;
		}
		}

		if ("cpns_get_req".equals(type)) {
			// The service's notices to the app's users: it has none.
			return data.put("total", 0).put("item", new JSONArray());
		}
		if ("mmq_create".equals(type)) {
			String qid = Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36);
			mQueues.put(qid, new Queue());
			return data.put("qid", qid);
		}
		if ("mmq_pick".equals(type)) {
			Queue queue = mQueues.get(msg.optString("qid"));
			if (queue == null) {
				return data.put("result", "err.mmq.qid.invalid");
			}
			// Waits (letting other requests in) until a message comes or the pick times out.
			long until = System.currentTimeMillis() + msg.optLong("timeout", 60000);
			try {
				while (queue.items.isEmpty() && !mStopped && System.currentTimeMillis() < until) {
					wait(Math.max(1, until - System.currentTimeMillis()));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			JSONArray items = new JSONArray(queue.items);
			queue.items.clear();
			return data.put("items", items);
		}

		// Everything below needs a signed-in session.
		if (session == null) {
			return data.put("result", "accounts.nid.invalid");
		}
		if (session.camera == null && (session.user == null || !accounts.containsKey(session.user))) {
			return data.put("result", "accounts.sid.invalid");
		}
		Account account = accounts.get(session.user);
		if (session.camera != null) {
			// At a camera itself: that camera only.
			account = new Account();
			account.devices.add(session.camera);
		}
		String sn = sess != null && sess.has("sn") ? sess.optString("sn") : msg.optString("sn");
		Device device = account.devices.contains(sn) ? devices.get(sn) : null;
		switch (type) {
		case "ccvs_get_version_req":
			// The notes as a list; the app shows each but the last, which names the version.
			if (appUpdate != null && !appUpdate.equals(msg.optString("ver_from"))) {
				data.put("info", new JSONObject().put("ver_to", appUpdate).put("size", APP_SIZE).put("link_url", url() + "/app.apk")
						.put("desc", new JSONArray(appNotes).put(appUpdate).toString()));
			}
			return data;
		case "ccm_subscribe": {
			Queue queue = mQueues.get(msg.optString("hqid"));
			if (queue == null) {
				return data.put("result", "err.mmq.qid.invalid");
			}
			queue.user = account.user;
			return data;
		}
		case "cacs_logout_req":
			mSessions.remove(session);
			return data;
		case "cacs_passwd_req": {
			Account target = msg.has("user") ? accounts.get(msg.optString("user")) : account;
			if (target == null) {
				return data.put("result", "accounts.user.unknown");
			}
			String newPass = decrypt(msg.optString("new_pass"), session.key);
			if (!target.pass.equals(decrypt(msg.optString("old_pass"), session.key)) || newPass == null) {
				return data.put("result", "accounts.pass.invalid");
			}
			target.pass = newPass;
			return data;
		}
		case "cacs_bind_req":
			if (!account.pass.equals(decrypt(msg.optString("pass"), session.key))) {
				return data.put("result", "accounts.pass.invalid");
			}
			for (Account other : accounts.values()) {
				if (other != account && other.email.equalsIgnoreCase(msg.optString("email"))) {
					return data.put("result", "accounts.bind.email.exist");
				}
			}
			account.email = msg.optString("email");
			account.emailActive = false;
			mail(account, null);
			return data;
		case "ccm_devs_get": {
			JSONArray list = new JSONArray();
			for (String owned : account.devices) {
				list.put(info(devices.get(owned), account));
			}
			return data.put("total", list.length()).put("devs", list);
		}
		case "ccm_dev_add": {
			Device camera = devices.get(sn);
			if (camera == null) {
				return failure(data, "accounts.user.invalid");
			}
			if (!camera.online) {
				return failure(data, "accounts.user.offline");
			}
			if (!camera.pass.equals(decrypt(msg.optString("pwd"), session.key))) {
				return failure(data, "accounts.pass.invalid");
			}
			hold(account, camera);
			return data.put("info", info(camera, account));
		}
		case "ccm_cap_get": {
			// The cloud knows each camera's model, online or not.
			Device camera = devices.get(sn);
			return camera == null ? failure(data, "accounts.user.invalid") : data.put("cap", camera.caps);
		}
		}

		if (device == null) {
			return failure(data, "accounts.user.invalid");
		}
		switch (type) {
		case "ccm_exdev_discover":
			// Flag 1 starts a search, 0 stops it.
			device.searching = msg.optInt("flag") == 1;
			return data;
		case "ccm_exdev_get": {
			// Flag 1: the added accessories; 2: what the search found; 3: the one being added.
			List<JSONObject> list = msg.optInt("flag") == 2 ? (device.searching ? device.nearby : new ArrayList<JSONObject>())
					: device.exdevs;
			JSONArray devs = new JSONArray();
			for (JSONObject exdev : list) {
				if (msg.optInt("flag") != 3 || exdev.optString("id").equals(msg.optString("id"))) {
					devs.put(exdev);
				}
			}
			return data.put("total", devs.length()).put("devs", devs);
		}
		case "ccm_exdev_add": {
			JSONObject found = exdev(device.nearby, msg.optString("id"));
			if (found == null) {
				return failure(data, "ccm.system.err");
			}
			device.nearby.remove(found);
			device.exdevs.add(found);
			return data;
		}
		case "ccm_exdev_set": {
			JSONObject exdev = exdev(device.exdevs, msg.optString("id"));
			if (exdev == null) {
				return failure(data, "ccm.system.err");
			}
			exdev.put("nick", msg.optString("nick"));
			if (msg.has("rtime")) {
				exdev.put("rtime", msg.optInt("rtime"));
			}
			return data;
		}
		case "ccm_exdev_del":
			device.exdevs.remove(exdev(device.exdevs, msg.optString("id")));
			return data;
		case "ccm_scene_get": {
			// Each scene lists the accessories, with what each does in it (flag).
			JSONObject answer = new JSONObject(group(device, "scene").toString());
			JSONArray scenes = answer.getJSONObject("info").getJSONArray("scene");
			for (int i = 0; i < scenes.length(); i++) {
				JSONArray kept = scenes.getJSONObject(i).optJSONArray("dev");
				// Unless set, an accessory alerts, records and takes a picture (4, 2, 1) in the
				// scenes that are on.
				int unset = scenes.getJSONObject(i).optInt("flag") == 1 ? 7 : 0;
				JSONArray devs = new JSONArray();
				for (JSONObject exdev : device.exdevs) {
					int flag = unset;
					for (int k = 0; kept != null && k < kept.length(); k++) {
						if (kept.getJSONObject(k).optString("id").equals(exdev.optString("id"))) {
							flag = kept.getJSONObject(k).optInt("flag");
						}
					}
					devs.put(new JSONObject().put("id", exdev.optString("id")).put("nick", exdev.optString("nick"))
							.put("type", exdev.optInt("type")).put("flag", flag));
				}
				scenes.getJSONObject(i).put("dev", devs);
			}
			return answer;
		}
		case "ccm_scene_set": {
			// The scene picked, and the scenes sent: all of them (all 1) or each in place of its namesake.
			JSONObject kept = group(device, "scene").getJSONObject("info");
			JSONObject info = msg.getJSONObject("info");
			kept.put("select", info.optString("select"));
			JSONArray sent = info.optJSONArray("scene");
			if (msg.optInt("all") == 1 && sent != null && sent.length() > 0) {
				kept.put("scene", new JSONArray());
			}
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONArray scenes = kept.getJSONArray("scene");
				int at = 0;
				while (at < scenes.length() && !scenes.getJSONObject(at).optString("name").equals(sent.getJSONObject(i).optString("name"))) {
					at++;
				}
				scenes.put(at, sent.getJSONObject(i));
			}
			return data;
		}
		case "ccm_box_conf_get": {
			// Connected while a recorder box that is on records it.
			boolean connected = false;
			for (Device box : devices.values()) {
				connected |= box.online && box.boxed.contains(device.sn);
			}
			return new JSONObject(group(device, "box_conf").toString()).put("connect", connected ? 1 : 0);
		}
		case "ccm_msg_get": {
			// The newest messages from start down, counts of them (negative counts page down).
			JSONArray page = new JSONArray();
			int start = msg.optInt("start"), counts = Math.abs(msg.optInt("counts"));
			int left = 0;
			for (int i = device.messages.size() - 1; i >= 0; i--) {
				JSONObject message = device.messages.get(i);
				if (message.getInt("msg_id") <= start) {
					if (page.length() < counts) {
						page.put(message);
					} else {
						left++;
					}
				}
			}
			return data.put("total", page.length()).put("messages", page).put("bound", left > 0 ? 0 : -1);
		}
		case "ccm_dev_del":
			account.devices.remove(sn);
			return data;
		case "ccm_dev_info_get":
			return info(device, account);
		case "ccm_ipcs_get": {
			JSONArray ipcs = new JSONArray();
			for (String boxed : device.boxed) {
				ipcs.put(new JSONObject().put("sn", boxed).put("online", devices.get(boxed).online ? 1 : 0));
			}
			return data.put("ipcs", ipcs);
		}
		case "ccm_box_get": {
			// A box answers for the camera that the message names; a camera for itself.
			device = device.boxed.contains(msg.optString("sn")) ? devices.get(msg.optString("sn")) : device;
			// Flag 2 asks for the days with recordings, other flags for the segments of a time span.
			JSONObject answer = new JSONObject();
			if (msg.optInt("flag") == 2) {
				Map<Long, Integer> days = new java.util.TreeMap<Long, Integer>();
				for (long[] seg : device.recordings) {
					Calendar day = Calendar.getInstance();
					day.setTimeInMillis(seg[2]);
					day.set(Calendar.HOUR_OF_DAY, 0);
					day.set(Calendar.MINUTE, 0);
					day.set(Calendar.SECOND, 0);
					day.set(Calendar.MILLISECOND, 0);
					Long key = day.getTimeInMillis() / 1000;
					days.put(key, days.containsKey(key) ? days.get(key) + 1 : 1);
				}
				JSONArray infos = new JSONArray();
				for (Map.Entry<Long, Integer> day : days.entrySet()) {
					infos.put(new JSONObject().put("date", day.getKey()).put("info", day.getValue()).put("f", 1));
				}
				return answer.put("date_infos", infos);
			}
			StringBuilder[] columns = { new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder() };
			int count = 0;
			// In time order, as a card records them.
			List<long[]> inTime = new ArrayList<long[]>(device.recordings);
			inTime.sort((one, other) -> Long.compare(one[2], other[2]));
			for (long[] seg : inTime) {
				if (seg[3] > msg.optLong("start_time") && seg[2] < msg.optLong("end_time")) {
					for (int i = 0; i < columns.length; i++) {
						columns[i].append(count == 0 ? "" : ",").append(seg[i]);
					}
					count++;
				}
			}
			return answer.put("segs_sdc", new JSONObject().put("record_num", count).put("cid", columns[0]).put("sid", columns[1])
					.put("stm", columns[2]).put("etm", columns[3]).put("f", columns[4]));
		}
		case "ccm_replay":
		case "ccm_play":
		case "ccm_talk":
			if (!device.online) {
				return failure(data, "accounts.user.offline");
			}
			device.talks += type.equals("ccm_talk") ? 1 : 0;
			// The stream that the camera serves to this session, with the profile asked for; a
			// replay gives its address at the top.
			String stream = url().replace("http", "rtdp") + "/" + type.substring(4) + "/" + sn + "/" + msg.optString("token", "p1")
					+ "?sid=" + Long.toHexString(session.sid);
			return type.equals("ccm_replay") ? data.put("url", stream) : data.put("uri", new JSONObject().put("url", stream));
		case "ccm_snapshot":
			if (!device.online) {
				return failure(data, "accounts.user.offline");
			}
			return data.put("token", sn + "_snapshot_" + System.currentTimeMillis())
					.put("uri", new JSONObject().put("url", url() + "/ccm/ccm_pic_get.js"));
		case "ccm_ptz_ctl": {
			JSONObject move = msg.optJSONObject("trans") == null ? null : msg.getJSONObject("trans").optJSONObject("pan_tilt");
			if (move == null) {
				return failure(data, "ccm.param.invalid");
			}
			device.panX = Math.max(-100, Math.min(100, device.panX + move.optInt("x")));
			device.tiltY = Math.max(-100, Math.min(100, device.tiltY + move.optInt("y")));
			return data;
		}
		case "ccm_curise_set": {
			// Stores the lens position as a cruise point, deletes one, or turns to one.
			JSONArray points = group(device, "curise").getJSONObject("curise_info").getJSONArray("points");
			int index = msg.optInt("index");
			JSONArray kept = new JSONArray();
			JSONObject found = null;
			for (int i = 0; i < points.length(); i++) {
				if (points.getJSONObject(i).optInt("index") == index) {
					found = points.getJSONObject(i);
				} else {
					kept.put(points.getJSONObject(i));
				}
			}
			String action = msg.optString("type");
			if ("store".equals(action)) {
				kept.put(new JSONObject().put("index", index).put("x", device.panX).put("y", device.tiltY).put("enable", 1));
			} else if (found == null) {
				return failure(data, "ccm.param.invalid");
			} else if (!"delete".equals(action)) {
				kept.put(found);
				device.panX = found.optInt("x");
				device.tiltY = found.optInt("y");
			}
			group(device, "curise").getJSONObject("curise_info").put("points", kept);
			return data;
		}
		case "ccm_upgrade_get": {
			// An upgrade downloads for 3 s, erases for 1 s and writes for 2 s; then it waits for a reboot.
			long upgrading = device.upgradeStarted == 0 ? -1 : System.currentTimeMillis() - device.upgradeStarted;
			String stat = upgrading < 0 ? "free" : upgrading < 3000 ? "download" : upgrading < 4000 ? "erase" : upgrading < 6000 ? "write" : "finish";
			int progress = upgrading < 0 ? 0 : upgrading < 3000 ? (int) (upgrading / 30) : upgrading < 4000 ? 100 : upgrading < 6000 ? (int) ((upgrading - 4000) / 20) : 100;
			return data.put("stat", stat).put("progress", progress).put("_cur_ver", device.version).put("_valid_ver", device.offeredVersion)
					.put("changes", String.join(", ", device.offeredNotes));
		}
		case "ccm_net_get": {
			JSONObject net = new JSONObject(device.net.toString());
			JSONObject wifi = ifByToken(net, "ra0");
			// The camera scans for the networks around it.
			JSONArray aps = new JSONArray();
			String joined = "ok".equals(wifi.getJSONObject("wifi_client").getJSONObject("info").optString("stat"))
					? wifi.getJSONObject("wifi_client").getJSONObject("conf").optString("ssid") : "";
			int signal = 90;
			for (String ssid : routers.keySet()) {
				aps.put(new JSONObject().put("ssid", ssid).put("signal", signal).put("quality", signal).put("encrypt", "wpa2")
						.put("connect", ssid.equals(joined) ? 1 : 0));
				signal -= 20;
			}
			wifi.getJSONObject("wifi_client").put("ap_list", aps);
			return data.put("info", net);
		}
		case "ccm_net_set": {
			JSONObject info = msg.optJSONObject("info");
			JSONObject ifs = info == null ? null : info.optJSONObject("ifs");
			JSONObject target = ifs == null ? null : ifByToken(device.net, ifs.optString("token"));
			if (target == null) {
				return failure(data, "ccm.param.invalid");
			}
			merge(target, ifs);
			if (info.has("dns")) {
				merge(device.net.getJSONObject("dns"), info.getJSONObject("dns"));
			}
			if ("ra0".equals(ifs.optString("token"))) {
				joinWifi(device);
			} else if ("static".equals(target.getJSONObject("ipv4").getJSONObject("conf").optString("mode"))) {
				target.getJSONObject("ipv4").getJSONObject("info").put("ip", target.getJSONObject("ipv4").getJSONObject("conf").getJSONObject("static_ip"));
			}
			return data.put("reboot_needed", 0);
		}
		case "ccm_nick_set":
			device.nick = msg.optString("nick");
			return data;
		case "ccm_pwd_set": {
			JSONObject user = msg.optJSONObject("user");
			String newPass = user == null ? null : decrypt(user.optString("pwd"), session.key);
			if (newPass == null || !device.pass.equals(decrypt(user.optString("old_pwd"), session.key))) {
				return failure(data, "accounts.pass.invalid");
			}
			if ("1".equals(user.optString("guest"))) {
				device.guestPass = newPass;
			} else {
				device.pass = newPass;
				hold(account, device);
			}
			return data;
		}
		case "ccm_date_get": {
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			now.setTimeInMillis(System.currentTimeMillis() + device.clockOffset);
			return data.put("utc_date", new JSONObject()
					.put("time", new JSONObject().put("hour", now.get(Calendar.HOUR_OF_DAY)).put("min", now.get(Calendar.MINUTE)).put("sec", now.get(Calendar.SECOND)))
					.put("date", new JSONObject().put("day", now.get(Calendar.DAY_OF_MONTH)).put("mon", now.get(Calendar.MONTH) + 1).put("year", now.get(Calendar.YEAR))));
		}
		case "ccm_date_set": {
			group(device, "ntp").getJSONObject("info").put("timezone", msg.optString("timezone"));
			JSONObject utc = msg.optJSONObject("utc_date");
			if (utc != null && "manually".equals(msg.optString("type"))) {
				Calendar set = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				JSONObject date = utc.getJSONObject("date");
				JSONObject time = utc.getJSONObject("time");
				set.set(date.getInt("year"), date.getInt("mon") - 1, date.getInt("day"), time.getInt("hour"), time.getInt("min"), time.getInt("sec"));
				device.clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
			}
			return data;
		}
		case "ccm_ntp_set": {
			JSONObject info = group(device, "ntp").getJSONObject("info");
			info.put("auto_sync_enable", msg.optInt("auto_sync"));
			if (msg.optJSONObject("manual") != null) {
				info.put("manual", new JSONArray().put(msg.getJSONObject("manual")));
			}
			if (msg.optInt("auto_sync") == 1) {
				device.clockOffset = 0;
			}
			return data;
		}
		case "ccm_zone_get": {
			JSONArray zones = new JSONArray();
			for (String[] zone : ZONES) {
				zones.put(new JSONObject().put("utc", zone[0]).put("city", zone[1]));
			}
			return data.put("address", new JSONObject().put("zones", zones));
		}
		case "ccvs_get_desc_req": {
			// The notes of the firmware offered, each quoted.
			StringBuilder desc = new StringBuilder(msg.optString("ver_to") + ":");
			for (String note : msg.optString("ver_to").equals(device.offeredVersion) ? device.offeredNotes : new ArrayList<String>()) {
				desc.append(" \"").append(note).append('"');
			}
			return data.put("desc", desc.toString());
		}
		case "ccm_disk_get": {
			// A format empties the card.
			boolean formatting = device.formatting();
			JSONObject conf = new JSONObject().put("enable", device.cardEnabled).put("low_space", 500).put("msg_queue_length", 10)
					.put("low_space_ratio", 10).put("middle_space_ratio", 0.5).put("space", 200);
			return data.put("disks", new JSONArray().put(new JSONObject().put("size", device.cardSize).put("used_size", device.cardUsed)
					.put("available_size", device.cardSize - device.cardUsed).put("stat", formatting ? "formating" : "mount").put("conf", conf)));
		}
		case "ccm_disk_ctl":
			if (msg.optJSONObject("conf") != null) {
				device.cardEnabled = msg.getJSONObject("conf").optInt("enable", device.cardEnabled);
			}
			if (msg.optString("type").contains("format")) {
				device.formatStarted = System.currentTimeMillis();
				device.cardUsed = 0;
				device.recordings.clear();
			}
			return data;
		case "ccm_upgrade":
			if (device.offeredVersion.equals(device.version)) {
				return failure(data, "ccm.param.invalid");
			}
			device.upgradeStarted = System.currentTimeMillis();
			return data;
		case "ccm_reboot":
			device.reboots++;
			if (device.upgradeStarted > 0 && System.currentTimeMillis() - device.upgradeStarted >= 6000) {
				device.version = device.offeredVersion;
				device.upgradeStarted = 0;
			}
			return data;
		case "ccm_restore":
			device.settings.clear();
			device.guestPass = null;
			device.clockOffset = 0;
			return data;
		}
		// The settings that a camera keeps as they are set: a set is seen by the next get.
		String group = type.replaceAll("^ccm_(.*)_[gs]et$", "$1");
		if (FACTORY.containsKey(group) && type.endsWith("_get")) {
			return new JSONObject(group(device, group).toString());
		}
		if (FACTORY.containsKey(group)) {
			msg.remove("sess");
			merge(group(device, group), msg);
			return data;
		}
		System.err.println("cloud stand-in: no answer for " + type);
		return failure(data, "ccm.system.err");
	}

	/** A ccm error, in the ret shape that the agent's errAdjust and getErrorString read. */
	static JSONObject failure(JSONObject data, String code) throws JSONException {
		return data.put("ret", new JSONObject().put("code", code).put("sub", code).put("reason", code));
	}

	/** A camera as the viewer's list shows it: a camera whose password changed since the viewer got it asks for the new one. */
	JSONObject info(Device device, Account viewer) throws JSONException {
		JSONArray p = new JSONArray();
		boolean card = !"BOX".equals(device.type) && device.cardSize > 0;
		p.put(new JSONObject().put("n", "s.sdcard").put("v", !card ? "none" : device.formatting() ? "formating"
				: device.cardEnabled == 1 ? "ok" : "off"));
		p.put(new JSONObject().put("n", "s.mfc").put("v", "fenletro"));
		p.put(new JSONObject().put("n", "s.spv").put("v", device.spv));
		if (device.exdev == 1) {
			p.put(new JSONObject().put("n", "s.exdev").put("v", "1"));
			p.put(new JSONObject().put("n", "s.scene").put("v", group(device, "scene").getJSONObject("info").optString("select")));
		}
		p.put(new JSONObject().put("n", "model").put("v", device.model));
		p.put(new JSONObject().put("n", "timezone").put("v", String.valueOf(zoneHours(group(device, "ntp").getJSONObject("info").optString("timezone")))));
		String held = viewer == null ? null : viewer.held.get(device.sn);
		String stat = !device.online ? "Offline" : held != null && !held.equals(device.pass) ? "InvalidAuth" : "Online";
		return new JSONObject().put("sn", device.sn).put("nick", device.nick).put("model", device.model)
				.put("img_ver", device.version).put("stat", stat)
				.put("type", device.type).put("addr", "127.0.0.1").put("p", p);
	}

	/** The time zones that the cameras offer: UTC offset and city. */
	static final String[][] ZONES = { { "UTC-05:00", "New_York" }, { "UTC+00:00", "London" }, { "UTC+01:00", "Paris" }, { "UTC+08:00", "Beijing" } };

	/** The whole hours from UTC of a zone kept by its city or offset (0 for UTC). */
	static int zoneHours(String kept) {
		for (String[] zone : ZONES) {
			if (zone[0].equals(kept) || zone[1].equals(kept)) {
				return Integer.parseInt(zone[0].substring(3, 6));
			}
		}
		return 0;
	}

	/** Whether the account has the camera, itself or through one of its recorder boxes. */
	boolean owns(Account account, String sn) {
		for (String owned : account.devices) {
			if (owned.equals(sn) || devices.get(owned).boxed.contains(sn)) {
				return true;
			}
		}
		return false;
	}

	/** The signed-in or exchanging session that nid was signed for, or null. */
	Session session(String nid) {
		for (Session session : mSessions) {
			Long id = ShadowMEncrypt.nidId(nid, session.key);
			if (id != null && (id == session.lid || id == session.sid || id == 0)) {
				return session;
			}
		}
		return null;
	}

	Session byLid(String lid) {
		try {
			long id = lid.startsWith("0x") ? Long.parseLong(lid.substring(2), 16) : Long.parseLong(lid);
			for (Session session : mSessions) {
				if (session.lid == id) {
					return session;
				}
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}

	/** The MD5 (hex) inside a password that the app encrypted with the share key, or null. */
	static String decrypt(String hex, String key) {
		try {
			byte[] md5 = ShadowMEncrypt.des(Cipher.DECRYPT_MODE, ShadowMEncrypt.unhex(hex), key.getBytes());
			return md5 == null || md5.length != 16 ? null : ShadowMEncrypt.hex(md5);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A small JPEG of one colour, made from the camera's serial number. */
	byte[] picture(JSONObject msg) throws IOException {
		JSONObject sess = msg.optJSONObject("sess");
		Session session = session(sess == null ? null : sess.optString("nid"));
		String sn = sess == null ? "" : sess.optString("sn");
		synchronized (this) {
			if (session == null || session.user == null || !owns(accounts.get(session.user), sn)) {
				return null;
			}
		}
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.getHSBColor((sn.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** Rebuilds the message that McldCallSendMsg.jsonToUrl flattened. */
	static JSONObject unflatten(Map<String, String> params) {
		return object(params, "d", false);
	}

	static JSONObject object(Map<String, String> params, String start, boolean firstElement) {
		JSONObject object = new JSONObject();
		for (String name : params.keySet()) {
			if (!name.startsWith(start) || name.length() == start.length()) {
				continue;
			}
			String rest = name.substring(start.length());
			String key = null;
			for (int end = rest.indexOf('_'); key == null; end = rest.indexOf('_', end + 1)) {
				String candidate = end < 0 ? rest : rest.substring(0, end);
				// A shorter name holds the rest only as an object ("1") or an array.
				if (params.containsKey(start + candidate) && (end < 0 || "1".equals(params.get(start + candidate)))
						|| params.containsKey(start + candidate + "__x_countz_")) {
					key = candidate;
				} else if (end < 0) {
					break;
				}
			}
			// In the first element of an array, the other elements' names look like keys.
			if (key == null || object.has(key) || (firstElement && key.matches("\\d+"))) {
				continue;
			}
			String full = start + key;
			put(object, key, params.containsKey(full + "__x_countz_") ? array(params, full) : value(params, full, false));
		}
		return object;
	}

	static JSONArray array(Map<String, String> params, String name) {
		JSONArray array = new JSONArray();
		int count = Integer.parseInt(params.get(name + "__x_countz_"));
		for (int i = 0; i < count; i++) {
			array.put(value(params, i == 0 ? name : name + "_" + i, i == 0));
		}
		return array;
	}

	static Object value(Map<String, String> params, String name, boolean firstElement) {
		String value = params.get(name);
		if ("1".equals(value)) {
			for (String other : params.keySet()) {
				if (other.startsWith(name + "_") && !(firstElement && other.substring(name.length() + 1).matches("\\d+.*"))) {
					return object(params, name + "_", firstElement);
				}
			}
		}
		return value;
	}

	static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
