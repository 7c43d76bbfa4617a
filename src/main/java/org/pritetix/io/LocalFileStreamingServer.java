package org.pritetix.io;

/**
 * A server of a downloaded file for a cast receiver. VideoActivity stops one that runs when it is
 * destroyed; nothing in the app starts one, so it holds only that state.
 */
public class LocalFileStreamingServer {

	private boolean running;

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
	}
}
