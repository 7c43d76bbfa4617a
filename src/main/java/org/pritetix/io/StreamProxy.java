package org.pritetix.io;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.util.io.HttpUtil;

/**
 * A loopback HTTP relay for the media players: a request to getUrl(url) is fetched through the
 * app's HTTP client, so it takes the user's proxy, and the answer is passed back with its status,
 * type, length and range headers. The player's Range header is passed on. threadSafe: one shared
 * client for all requests instead of a new client per request.
 */
public class StreamProxy implements Runnable {

	private static final String TAG = StreamProxy.class.getSimpleName();
	/**
	 * Only these response headers are copied and every other upstream header is dropped, with
	 * Connection: close added instead.
	 */
	private static final String[] RELAYED_HEADERS = { "Content-Type", "Content-Length", "Content-Range", "Accept-Ranges" };

	private final App app;
	private final boolean threadSafe;
	/**
	 * Set only when threadSafe is true. Otherwise each relay builds its own client and shuts it
	 * down.
	 */
	private HttpClient sharedClient;
	private ServerSocket socket;
	private Thread thread;
	/**
	 * Volatile so the accept and relay threads see the write made by stop without locking.
	 */
	private volatile boolean running;

	public StreamProxy(App app, boolean threadSafe) {
		this.app = app;
		this.threadSafe = threadSafe;
	}

	/**
	 * Opens the loopback socket on a free port.
	 */
	public void init() {
		try {
			// Port 0 lets the system pick a free port, and the backlog of 8 bounds the queue of
			// pending connections.
			socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
			if (threadSafe) {
				sharedClient = HttpUtil.newThreadSafeHttpClient(app, AppUtil.getCfg(app).userProxyEnabled());
			}
		} catch (IOException e) {
			Log.e(TAG, "Proxy socket not opened", e);
		}
	}

	public void start() {
		running = true;
		thread = new Thread(this, TAG);
		thread.start();
	}

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
		try {
			// Closing the socket makes the blocked accept throw, and with running already false
			// the loop in run ends without logging.
			socket.close();
		} catch (IOException e) {
			Log.w(TAG, "Proxy socket not closed", e);
		}
		if (sharedClient != null) {
			sharedClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * The loopback address under which this proxy relays url.
	 */
	public String getUrl(String url) {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/stream?url=" + Uri.encode(url);
	}

	@Override
	public void run() {
		while (running) {
			try {
				final Socket client = socket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						relay(client);
					}
				}, TAG + ".relay").start();
			} catch (IOException e) {
				// After stop, a failed accept is expected, so only failures while running are
				// logged.
				if (running) {
					Log.w(TAG, "Proxy connection not accepted", e);
				}
			}
		}
	}

	private void relay(Socket client) {
		HttpClient httpClient = threadSafe ? sharedClient : HttpUtil.newHttpClient(app, AppUtil.getCfg(app).userProxyEnabled());
		HttpGet get = null;
		try {
			// ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			// The request line is "GET /stream?url=... HTTP/1.1", so index 1 is the path with its
			// query.
			String[] requestLine = reader.readLine().split(" ");
			get = new HttpGet(Uri.parse(requestLine[1]).getQueryParameter("url"));
			// Headers end at the first blank line. Only Range is forwarded, matched
			// case-insensitively, so "range: bytes=100-" becomes Range "bytes=100-".
			for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
				if (line.regionMatches(true, 0, "Range:", 0, 6)) {
					get.addHeader("Range", line.substring(6).trim());
				}
			}
			HttpResponse response = httpClient.execute(get);
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.getStatusLine().getStatusCode())
					.append(' ').append(response.getStatusLine().getReasonPhrase()).append("\r\n");
			for (String name : RELAYED_HEADERS) {
				Header header = response.getFirstHeader(name);
				if (header != null) {
					head.append(name).append(": ").append(header.getValue()).append("\r\n");
				}
			}
			head.append("Connection: close\r\n\r\n");
			OutputStream out = client.getOutputStream();
			out.write(head.toString().getBytes("ISO-8859-1"));
			if (response.getEntity() != null) {
				InputStream in = response.getEntity().getContent();
				byte[] buffer = new byte[8192];
				// Copying ends at end of stream, or as soon as stop clears running.
				for (int read = in.read(buffer); read >= 0 && running; read = in.read(buffer)) {
					out.write(buffer, 0, read);
				}
			}
			out.flush();
		} catch (Exception e) {
			Log.w(TAG, "Stream not relayed", e);
		} finally {
			if (get != null) {
				// Aborting releases the connection even when the body was not fully read.
				get.abort();
			}
			try {
				client.close();
			} catch (IOException e) {
				Log.w(TAG, "Proxy connection not closed", e);
			}
			// Only a per-request client is shut down here, because stop shuts down the shared one.
			if (!threadSafe) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
