package unnamed;

import android.os.Handler;
import android.os.Message;

import org.pritetix.service.SyncService;
import org.pritetix.ui.Toaster;

/**
 * Shows the sync's messages (data key "SyncService") as toasts on the main thread.
 */
public class SyncMessageHandler extends Handler {

	private final SyncService service;

	public SyncMessageHandler(SyncService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Toaster.showText(service.getApplicationContext(), msg.getData().getString("SyncService"));
	}
}
