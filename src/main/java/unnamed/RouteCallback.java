package unnamed;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * The media router's choice of a cast route starts casting to its device; leaving the route
 * stops it.
 */
public class RouteCallback extends MediaRouter.Callback {

	private final VideoActivity activity;

	public RouteCallback(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
		VideoActivity.setCastDevice(activity, CastDevice.getFromBundle(route.getExtras()));
		VideoActivity.startCasting(activity);
	}

	@Override
	public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
		VideoActivity.runStopCasting(activity);
		VideoActivity.setCastDevice(activity, null);
	}
}
