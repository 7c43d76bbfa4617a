// Stand-in for the media router library: the action bar item for choosing a media route, shown
// only while the router has a route that matches the selector.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {
	private final MediaRouter router;
	private MediaRouteSelector selector = new MediaRouteSelector.Builder().build();

	public MediaRouteActionProvider(Context context) {
		super(context);
		router = MediaRouter.getInstance(context);
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		this.selector = selector;
		refreshVisibility();
	}

	@Override
	public View onCreateActionView() {
		return new View(getContext());
	}

	@Override
	public boolean overridesItemVisibility() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return router.isRouteAvailable(selector);
	}
}
