package org.pritetix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push registration server: takes GCMServerUtil's form posts below url(),
 * http://127.0.0.1:&lt;port&gt;/push, the value for the url_push_server preference. A post to /register
 * adds the device (Platform, DeviceKey, ServiceCode, Secret), one to /unregister removes it; each
 * answers 200, or 400 when a field is missing and 403 when Secret is not the lower-case hex MD5 of
 * Platform_DeviceKey.
 */
public class PushServer {

	private static final String CONTEXT = "/push/";
	private static final String[] FIELDS = { "Platform", "DeviceKey", "ServiceCode", "Secret" };

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Set<Map<String, String>> devices = Collections.synchronizedSet(new LinkedHashSet<Map<String, String>>());

	private PushServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(CONTEXT, this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public static PushServer start() throws IOException {
		return new PushServer();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/push";
	}

	/** The registered devices in the order they came, each the fields of its form post. */
	public List<Map<String, String>> registrations() {
		synchronized (devices) {
			return new ArrayList<Map<String, String>>(devices);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String action = exchange.getRequestURI().getPath().substring(CONTEXT.length());
			Map<String, String> form = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
			int status = 200;
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
			} else if (!form.keySet().containsAll(Arrays.asList(FIELDS))) {
				status = 400;
			} else if (!md5(form.get("Platform") + "_" + form.get("DeviceKey")).equals(form.get("Secret"))) {
				status = 403;
			} else if (action.equals("register")) {
				devices.add(form);
			} else if (action.equals("unregister")) {
				devices.remove(form);
			} else {
				status = 404;
			}
			exchange.sendResponseHeaders(status, -1);
		} finally {
			exchange.close();
		}
	}

	/** The fields of a form body or query, decoded. */
	static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The whole of a request body; the other stand-ins read theirs with it too. */
	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
