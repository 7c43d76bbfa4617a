package unnamed;

import org.pritetix.common.Stoppable;
import org.pritetix.service.SyncService;

/**
 * The sync's stop flag, set by eventSyncStop and read by the sync and its feed handlers.
 */
public class SyncStoppable implements Stoppable {

	private volatile boolean stopped;

	public SyncStoppable(SyncService service) {
	}

	@Override
	public void stop() {
		stopped = true;
	}

	@Override
	public boolean isStopped() {
		return stopped;
	}
}
