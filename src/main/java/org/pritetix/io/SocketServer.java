package org.pritetix.io;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A small HTTP server on a socket that the subclass opens: start accepts connections on its own
 * thread and hands each to serve on a thread of its own, until stop closes the socket.
 */
public abstract class SocketServer implements Runnable {

	private final String tag;
	protected ServerSocket socket;
	protected volatile boolean running;

	protected SocketServer(String tag) {
		this.tag = tag;
	}

	public void start() {
		running = true;
		new Thread(this, tag).start();
	}

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
		try {
			socket.close();
		} catch (IOException e) {
			Log.w(tag, "Socket not closed", e);
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				final Socket client = socket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}, tag + ".serve").start();
			} catch (IOException e) {
				if (running) {
					Log.w(tag, "Connection not accepted", e);
				}
			}
		}
	}

	protected abstract void serve(Socket client);

	/**
	 * Reads the request's remaining header lines up to the blank line and returns the value of its
	 * Range header, or null without one.
	 */
	protected static String readRange(BufferedReader reader) throws IOException {
		String range = null;
		for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
			if (line.regionMatches(true, 0, "Range:", 0, 6)) {
				range = line.substring(6).trim();
			}
		}
		return range;
	}
}
