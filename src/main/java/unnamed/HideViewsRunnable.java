package unnamed;

import org.pritetix.ui.activity.multimedia.PhotogalleryActivity;

/**
 * Posted when the gallery opens: hides the action bar and the photo description so the photo
 * fills the screen.
 */
public class HideViewsRunnable implements Runnable {

	private final PhotogalleryActivity activity;

	public HideViewsRunnable(PhotogalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing())
			PhotogalleryActivity.setViewsVisible(activity, false);
	}
}
