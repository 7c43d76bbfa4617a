/*
 * Holds a message from PlaybackService so it can be run later, on the main thread, as a toast
 * shown with the service's application context.
 */
package unnamed;

import org.pritetix.service.PlaybackService;
import org.pritetix.ui.Toaster;

/**
 * Shows PlaybackService's cannot-play message on the main thread.
 */
public class CannotPlayRunnable implements Runnable {

	private final PlaybackService service;
	private final String message;

	public CannotPlayRunnable(PlaybackService service, String message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public void run() {
		Toaster.showText(service.getApplicationContext(), message);
	}
}
