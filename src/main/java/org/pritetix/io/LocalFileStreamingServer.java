package org.pritetix.io;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one downloaded file over HTTP on the device's network address, so that a cast receiver
 * can play it; answers a Range request with the asked part (206). start opens a free port,
 * getUrl is the file's address, stop closes the server.
 */
public class LocalFileStreamingServer extends SocketServer {

	private static final String TAG = LocalFileStreamingServer.class.getSimpleName();
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final File file;
	private final String contentType;

	public LocalFileStreamingServer(File file, String contentType) {
		super(TAG);
		this.file = file;
		this.contentType = contentType;
	}

	public void start() {
		try {
			socket = new ServerSocket(0);
			super.start();
		} catch (IOException e) {
			Log.e(TAG, "File server not started", e);
		}
	}

	/**
	 * The file's address on the first non-loopback IPv4 interface (the loopback one when there is
	 * none).
	 */
	public String getUrl() {
		String path = ":" + socket.getLocalPort() + "/" + file.getName();
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return "http://" + address.getHostAddress() + path;
					}
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "Network address not read", e);
		}
		return "http://127.0.0.1" + path;
	}

	@Override
	protected void serve(Socket client) {
		RandomAccessFile in = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			String range = readRange(reader);
			in = new RandomAccessFile(file, "r");
			long length = in.length();
			long from = 0;
			long to = length - 1;
			Matcher matcher = range != null ? RANGE.matcher(range) : null;
			boolean partial = matcher != null && matcher.matches();
			if (partial) {
				if (matcher.group(1).isEmpty()) {
					from = Math.max(0, length - Long.parseLong(matcher.group(2)));
				} else {
					from = Long.parseLong(matcher.group(1));
					if (!matcher.group(2).isEmpty()) {
						to = Math.min(to, Long.parseLong(matcher.group(2)));
					}
				}
			}
			StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
					.append("Content-Type: ").append(contentType).append("\r\n")
					.append("Accept-Ranges: bytes\r\n")
					.append("Content-Length: ").append(to - from + 1).append("\r\n");
			if (partial) {
				head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(length).append("\r\n");
			}
			head.append("Connection: close\r\n\r\n");
			OutputStream out = client.getOutputStream();
			out.write(head.toString().getBytes("ISO-8859-1"));
			in.seek(from);
			byte[] buffer = new byte[8192];
			for (long left = to - from + 1; left > 0 && running; ) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (read < 0) {
					break;
				}
				out.write(buffer, 0, read);
				left -= read;
			}
			out.flush();
		} catch (IOException e) {
			Log.w(TAG, "File not served", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				client.close();
			} catch (IOException e) {
				Log.w(TAG, "Connection not closed", e);
			}
		}
	}
}
