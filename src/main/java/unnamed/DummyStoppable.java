package unnamed;

import org.pritetix.common.Stoppable;

/**
 * Stoppable.DUMMY: a task that is never stopped.
 */
public class DummyStoppable implements Stoppable {

	@Override
	public void stop() {
	}

	@Override
	public boolean isStopped() {
		return false;
	}
}
