package unnamed;

import org.pritetix.app.App;
import org.pritetix.service.GCMServerUtil;

/**
 * Registers a device that holds a push registration id but is not yet known to the push server.
 */
public class RegisterOnServerTask implements Runnable {

	private final App app;
	private final String regId;

	public RegisterOnServerTask(App app, String regId) {
		this.app = app;
		this.regId = regId;
	}

	@Override
	public void run() {
		GCMServerUtil.registerOnServer(app, regId);
	}
}
