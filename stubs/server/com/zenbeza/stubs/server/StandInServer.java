/*
 * Stand-in for the app's REST and upload server, which can not be had here. It runs on this
 * machine (http on port 80 and https on port 443 for api.example, api.service.example and
 * upload.example; the run maps those names to 127.0.0.1 with a hosts file) and does the real
 * work: accounts, sessions, the sign check, profiles, uploaded files, bound cups, drink records,
 * rankings computed from them, and a firmware file.
 */
package com.zenbeza.stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.zenbeza.healthy.util.FileUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps all its state in memory in one instance, which start creates once and serves with one
 * handler on both ports. The handler sends ROM paths and the upload path to their own code, and
 * every other path goes to the REST dispatch, which answers with JSON built from ok or refused
 * maps. A REST call must first carry the right sign. The login, register and reset-password
 * methods need no session, and every other method needs a session whose uid matches the sent uid.
 * Tests read and seed the public maps directly.
 */
public class StandInServer {
	public static final String UPLOAD_URL = "http://upload.example:80/upload/file.do";

	/** One account. */
	public static class Account {
		public String uid, email, password, nickName, avatar;
		public int sex = 1, birthday = 1990, height = 170, weight = 60;
	}

	/** One drink record as uploaded: its time ("yyyy-MM-dd HH:mm:ss") and amount. */
	public static class Record {
		public String time;
		public int amount;
		public float temp;
	}

	private static StandInServer instance;

	public final Map<String, Account> accountsByEmail = new LinkedHashMap<String, Account>();
	public final Map<String, String> sessions = new HashMap<String, String>();
	public final Map<String, String> uploadTokens = new HashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final Map<String, String> boundCups = new HashMap<String, String>();
	public final Map<String, Map<String, Record>> records = new HashMap<String, Map<String, Record>>();
	public final List<String> resetMails = new ArrayList<String>();
	public final List<String> methodsCalled = new ArrayList<String>();
	/** The methods, REST and upload alike, that came over plain http. */
	public final List<String> cleartextCalls = Collections.synchronizedList(new ArrayList<String>());
	private int romVersion;
	private byte[] rom;
	private final Gson gson = new Gson();

	/** Starts the server once per JVM, on the ports the app's urls name. */
	public static synchronized StandInServer start() throws Exception {
		if (instance == null) {
			StandInServer server = new StandInServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
			HttpHandler handler = server.handler();
			http.createContext("/", handler);
			https.createContext("/", handler);
			http.start();
			https.start();
			instance = server;
		}
		return instance;
	}

	/** Forgets everything it holds. */
	public synchronized void reset() {
		accountsByEmail.clear();
		sessions.clear();
		uploadTokens.clear();
		files.clear();
		boundCups.clear();
		records.clear();
		resetMails.clear();
		methodsCalled.clear();
		cleartextCalls.clear();
		rom = null;
	}

	private SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(System.getProperty("server.keystore")), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** The ROM the server offers: two bytes of version, then the image's body. */
	public synchronized void setFirmware(int version) {
		romVersion = version;
		// The image is generated rather than a real ROM: it has 1000 + version bytes, with the
		// version big-endian in the first two and filler after that. For example, version 3 gives
		// 1003 bytes starting 0x00 0x03.
		rom = new byte[1000 + version];
		rom[0] = (byte) (version >> 8);
		rom[1] = (byte) version;
		for (int i = 2; i < rom.length; i++) {
			rom[i] = (byte) (i * 31 + version);
		}
	}

	public Account account(String email) {
		return accountsByEmail.get(email);
	}

	/** A stored account, as registering would make it; password is the plain text. */
	public synchronized Account addAccount(String email, String password) {
		Account account = new Account();
		account.uid = String.valueOf(10000001 + accountsByEmail.size());
		account.email = email;
		// The password is stored as its lowercase MD5 hex, so logging in to such an account
		// succeeds only if the app sends that hex. Registering, by contrast, stores whatever
		// password value it was sent.
		account.password = md5(password.getBytes());
		account.nickName = email.substring(0, email.indexOf('@'));
		accountsByEmail.put(email, account);
		return account;
	}

	public synchronized void addRecord(String uid, String time, int amount) {
		Record record = new Record();
		record.time = time;
		record.amount = amount;
		recordsOf(uid).put(time, record);
	}

	public synchronized Map<String, Record> recordsOf(String uid) {
		Map<String, Record> list = records.get(uid);
		if (list == null) {
			list = new TreeMap<String, Record>();
			records.put(uid, list);
		}
		return list;
	}

	private HttpHandler handler() {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					byte[] body = FileUtil.readAll(exchange.getRequestBody());
					Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
					String path = exchange.getRequestURI().getPath();
					if (path.startsWith("/upload/rom/")) {
						reply(exchange, rom != null ? 200 : 404, rom != null ? rom : new byte[0]);
					} else if (path.equals("/upload/file.do")) {
						if (!(exchange instanceof HttpsExchange)) {
							cleartextCalls.add(params.get("method"));
						}
						reply(exchange, 200, upload(params, body, exchange.getRequestHeaders().getFirst("Content-Type")));
					} else {
						if ("POST".equals(exchange.getRequestMethod())) {
							params.putAll(parseQuery(new String(body, "UTF-8")));
						}
						if (!(exchange instanceof HttpsExchange)) {
							cleartextCalls.add(params.get("method"));
						}
						String json;
						synchronized (StandInServer.this) {
							methodsCalled.add(params.get("method"));
							json = gson.toJson(rest(params));
						}
						reply(exchange, 200, json.getBytes("UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, new byte[0]);
				}
			}
		};
	}

	private Map<String, Object> rest(Map<String, String> p) {
		if (!sign(p).equals(p.get("sign"))) {
			return refused("25", "isv.invalid-signature", "The sign does not match");
		}
		String method = String.valueOf(p.get("method"));
		if (method.equals("user.login")) {
			Account account = accountsByEmail.get(p.get("email"));
			if (account == null || !account.password.equals(p.get("password"))) {
				return refused("1", "isv.user-login-service-error:INVLIAD_USERNAME_OR_PASSWORD", "Wrong email or password");
			}
			String sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, account.uid);
			Map<String, Object> reply = profile(account);
			reply.put("sessionId", sessionId);
			return reply;
		}
		if (method.equals("user.registerbyemail")) {
			if (accountsByEmail.containsKey(p.get("email"))) {
				String code = "isv.user-registerbyemail-service-error:EMAIL_IS_USED";
				return refused("1", code, code);
			}
			Account account = addAccount(p.get("email"), "");
			account.password = p.get("password");
			return ok();
		}
		if (method.equals("user.resetpasswordbyemail")) {
			if (!accountsByEmail.containsKey(p.get("email"))) {
				String code = "isv.user-resetpasswordbyemail-service-error:EMAIL_DOES_NOT_EXIST";
				return refused("1", code, code);
			}
			resetMails.add(p.get("email"));
			return ok();
		}
		String uid = sessions.get(p.get("session"));
		if (uid == null || !uid.equals(p.get("uid"))) {
			return refused("20", "isv.invalid-session", "Please log in again");
		}
		Account account = accountByUid(uid);
		if (method.equals("user.logout")) {
			sessions.remove(p.get("session"));
			return ok();
		}
		if (method.equals("user.updateuserinfo")) {
			account.nickName = p.get("nickName");
			account.sex = Integer.parseInt(p.get("sex"));
			account.birthday = Integer.parseInt(p.get("birthday"));
			account.height = Integer.parseInt(p.get("height"));
			account.weight = Integer.parseInt(p.get("weight"));
			account.avatar = p.get("avatar");
			return ok();
		}
		if (method.equals("user.getuploadtoken")) {
			String token = UUID.randomUUID().toString();
			uploadTokens.put(token, uid);
			Map<String, Object> reply = ok();
			reply.put("token", token);
			return reply;
		}
		if (method.equals("cup.bind")) {
			String owner = boundCups.get(p.get("eqId"));
			if (owner != null) {
				String code = "isv.cup-bind-service-error:DEVICE_ALREADY_BOUND";
				return refused("1", code, code);
			}
			boundCups.put(p.get("eqId"), uid);
			return ok();
		}
		if (method.equals("cup.unbind")) {
			if (!uid.equals(boundCups.get(p.get("eqId")))) {
				String code = "isv.cup-unbind-service-error:DEVICE_NOT_BOUND";
				return refused("1", code, code);
			}
			boundCups.remove(p.get("eqId"));
			return ok();
		}
		if (method.equals("cup.mybinds")) {
			List<String> eqIds = new ArrayList<String>();
			for (Map.Entry<String, String> bind : boundCups.entrySet()) {
				if (bind.getValue().equals(uid)) {
					eqIds.add(bind.getKey());
				}
			}
			Map<String, Object> reply = ok();
			reply.put("eqIds", eqIds);
			return reply;
		}
		if (method.equals("cup.firmwareupgrade")) {
			if (rom == null) {
				return refused("1", "isv.bracelet-firmwareupgrade-service-error:NO_FIRMWARE", "No firmware");
			}
			Map<String, Object> reply = ok();
			reply.put("version", romVersion);
			reply.put("url", "http://upload.example/upload/rom/" + p.get("deviceType") + "_" + romVersion + ".bin");
			reply.put("token", md5(rom));
			return reply;
		}
		if (method.equals("cup.updrinkingrecord")) {
			List<Record> uploaded = gson.fromJson(p.get("records"), new TypeToken<List<Record>>() {
			}.getType());
			for (Record record : uploaded) {
				recordsOf(uid).put(record.time, record);
			}
			return ok();
		}
		if (method.equals("cup.healthtop") || method.equals("cup.top")) {
			return ranking(method.equals("cup.healthtop") ? p.get("date") : null, Integer.parseInt(p.get("page")),
					Integer.parseInt(p.get("size")));
		}
		return refused("1", "isv.invalid-method", "Unknown method " + method);
	}

	/** Users ranked by the amount they drank on date (or in all), best first, one page of it. */
	private Map<String, Object> ranking(String date, int page, int size) {
		final Map<String, Integer> scores = new HashMap<String, Integer>();
		for (Map.Entry<String, Map<String, Record>> user : records.entrySet()) {
			int score = 0;
			for (Record record : user.getValue().values()) {
				if (date == null || record.time.startsWith(date)) {
					score += record.amount;
				}
			}
			if (score > 0) {
				scores.put(user.getKey(), score);
			}
		}
		List<String> ranked = new ArrayList<String>(scores.keySet());
		Collections.sort(ranked, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return scores.get(b) - scores.get(a);
			}
		});
		List<Map<String, String>> tops = new ArrayList<Map<String, String>>();
		// Paging is zero-based: page 1 with size 10 covers indices 10 to 19, which are ranks 11 to
		// 20. A page past the end gives an empty list.
		for (int i = page * size; i < Math.min(ranked.size(), (page + 1) * size); i++) {
			Account account = accountByUid(ranked.get(i));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("rank", String.valueOf(i + 1));
			row.put("avatar", account.avatar == null ? null : UPLOAD_URL + "?method=file.download&fileId=" + account.avatar);
			row.put("uid", account.uid);
			row.put("email", account.email);
			row.put("score", String.valueOf(scores.get(account.uid)));
			tops.add(row);
		}
		Map<String, Object> reply = ok();
		reply.put("tops", tops);
		return reply;
	}

	private synchronized byte[] upload(Map<String, String> p, byte[] body, String contentType) throws IOException {
		if ("file.download".equals(p.get("method"))) {
			byte[] file = files.get(p.get("fileId"));
			return file != null ? file : new byte[0];
		}
		Map<String, String> reply = new LinkedHashMap<String, String>();
		if (uploadTokens.remove(p.get("token")) == null || contentType == null || !contentType.contains("boundary=")) {
			reply.put("error", "80001000:token");
			reply.put("message", "The upload token is not valid");
			return gson.toJson(reply).getBytes("UTF-8");
		}
		String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, "ISO-8859-1");
		// Only one part is read. Its body runs from the first blank line to the next boundary, and
		// ISO-8859-1 keeps each byte as one char, so binary data comes back unchanged.
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.indexOf(boundary, start);
		String fileId = String.valueOf(files.size() + 1);
		files.put(fileId, text.substring(start, end).getBytes("ISO-8859-1"));
		reply.put("error", "succeed");
		reply.put("message", "");
		reply.put("fileId", fileId);
		return gson.toJson(reply).getBytes("UTF-8");
	}

	private Account accountByUid(String uid) {
		for (Account account : accountsByEmail.values()) {
			if (account.uid.equals(uid)) {
				return account;
			}
		}
		return null;
	}

	private Map<String, Object> profile(Account account) {
		Map<String, Object> reply = ok();
		reply.put("uid", account.uid);
		reply.put("email", account.email);
		reply.put("nickName", account.nickName);
		reply.put("sex", account.sex);
		reply.put("birthday", account.birthday);
		reply.put("height", account.height);
		reply.put("weight", account.weight);
		reply.put("avatar", account.avatar);
		return reply;
	}

	private static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", "0");
		reply.put("message", "");
		return reply;
	}

	private static Map<String, Object> refused(String error, String code, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", error);
		reply.put("message", message);
		Map<String, String> subError = new LinkedHashMap<String, String>();
		subError.put("code", code);
		subError.put("message", message);
		reply.put("subErrors", Collections.singletonList(subError));
		return reply;
	}

	/** What the sign must be: every sent entry but the sign, timestamp, app_key and v. */
	static String sign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			String key = entry.getKey();
			if (!key.equals("sign") && !key.equals("timestamp") && !key.equals("app_key") && !key.equals("v")) {
				text.append(key).append(entry.getValue());
			}
		}
		text.append("timestamp").append(params.get("timestamp"));
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
