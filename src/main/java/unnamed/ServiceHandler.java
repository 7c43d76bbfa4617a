package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.pritetix.service.PlaybackService;

/**
 * Runs PlaybackService's commands one at a time on the service's handler thread. A sticky restart
 * delivers no intent and runs nothing.
 */
public class ServiceHandler extends Handler {

	private final PlaybackService service;

	public ServiceHandler(Looper looper, PlaybackService service) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null && !PlaybackService.isDestroyed(service)) {
			service.onHandleIntent((Intent) msg.obj);
		}
	}
}
