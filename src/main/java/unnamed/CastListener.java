package unnamed;

import com.google.android.gms.cast.Cast;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * The receiver app on the cast device has gone: casting stops and the local player takes over.
 */
public class CastListener extends Cast.Listener {

	private final VideoActivity activity;

	public CastListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onApplicationDisconnected(int statusCode) {
		VideoActivity.runStopCasting(activity);
	}
}
