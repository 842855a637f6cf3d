/*
 * Stand-in for the Gizwits cloud's message service (its open API's /app/messages), which can't be
 * had: it keeps the alarm messages the stand-in cloud recorded for each user and serves them over
 * HTTPS on this machine (127.0.0.1, a free port), newest first, to the user whose token the
 * request carries. Its certificate (messages.p12 beside this package, for 127.0.0.1) is made
 * trusted for this process's HTTPS connections when the service starts.
 */
package com.gizwits.gizwifisdk.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageService implements HttpHandler {

	private static final String KEYSTORE = "/com/gizwits/gizwifisdk/messages.p12";
	private static final char[] KEYSTORE_PASSWORD = "messages".toCharArray();

	private static MessageService instance;

	private final HttpsServer server;
	/** Each user's messages, oldest first. */
	private final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();
	private final GizWifiSDK cloud;

	private MessageService(GizWifiSDK cloud) throws Exception {
		this.cloud = cloud;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = MessageService.class.getResourceAsStream(KEYSTORE);
		try {
			keys.load(in, KEYSTORE_PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEYSTORE_PASSWORD);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/app/messages", this);
		server.start();
	}

	static synchronized MessageService get(GizWifiSDK cloud) {
		if (instance == null) {
			try {
				instance = new MessageService(cloud);
			} catch (Exception e) {
				throw new IllegalStateException("the message service can't start", e);
			}
		}
		return instance;
	}

	/** The open API domain that reaches this service. */
	String domain() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Records an alarm message for the user, stamped now. */
	synchronized void record(String uid, String text) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			JSONObject message = new JSONObject();
			message.put("content", new JSONObject().put("content", text).toString());
			message.put("created_at", utc.format(new Date()));
			List<JSONObject> list = messages.get(uid);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				messages.put(uid, list);
			}
			list.add(message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** GET /app/messages?limit=&skip=: the token's user's messages, newest first. */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String uid = cloud.uidOf(exchange.getRequestHeaders().getFirst("X-Gizwits-User-token"));
		int status = 401;
		JSONObject answer = new JSONObject();
		try {
			if (uid == null) {
				answer.put("error_message", "token invalid");
			} else {
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				int limit = number(query.get("limit"), 20);
				int skip = number(query.get("skip"), 0);
				JSONArray objects = new JSONArray();
				synchronized (this) {
					List<JSONObject> list = messages.containsKey(uid) ? messages.get(uid) : new ArrayList<JSONObject>();
					for (int i = list.size() - 1 - skip; i >= 0 && objects.length() < limit; i--) {
						objects.put(list.get(i));
					}
					answer.put("meta", new JSONObject().put("total", list.size()).put("limit", limit).put("skip", skip));
				}
				answer.put("objects", objects);
				status = 200;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return query;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
