// Stand-in for the media router library: a router that knows only the device's own (default)
// route, so no cast route is ever found or selected.
package android.support.v7.media;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static MediaRouter instance;

	private final RouteInfo defaultRoute = new RouteInfo(Build.MODEL,
			"android.media.intent.category.LIVE_AUDIO", "android.media.intent.category.LIVE_VIDEO");

	private MediaRouter() {
	}

	public static synchronized MediaRouter getInstance(Context context) {
		if (instance == null) {
			instance = new MediaRouter();
		}
		return instance;
	}

	/** The only route is selected from the start and stays so: no callback is ever called. */
	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
	}

	public void removeCallback(Callback callback) {
	}

	public RouteInfo getDefaultRoute() {
		return defaultRoute;
	}

	public RouteInfo getSelectedRoute() {
		return defaultRoute;
	}

	public boolean isRouteAvailable(MediaRouteSelector selector) {
		return defaultRoute.matchesSelector(selector);
	}

	public void selectRoute(RouteInfo route) {
	}

	public abstract static class Callback {
		public abstract void onRouteSelected(MediaRouter router, RouteInfo route);

		public abstract void onRouteUnselected(MediaRouter router, RouteInfo route);
	}

	public static final class RouteInfo {
		private final String name;
		private final List<String> controlCategories;
		private final Bundle extras = new Bundle();

		RouteInfo(String name, String... controlCategories) {
			this.name = name;
			this.controlCategories = Arrays.asList(controlCategories);
		}

		public String getName() {
			return name;
		}

		public Bundle getExtras() {
			return extras;
		}

		public boolean matchesSelector(MediaRouteSelector selector) {
			for (String category : selector.getControlCategories()) {
				if (controlCategories.contains(category)) {
					return true;
				}
			}
			return false;
		}
	}
}
