package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.fragment.TopBannersFragment;

/**
 * Rebuilds the top banners when what they show may have changed: remote configuration (live
 * streams) or settings changed, a sync ran, live blogs loaded.
 */
public class BannerBroadcastReceiver extends BroadcastReceiver {

	private final TopBannersFragment fragment;

	public BannerBroadcastReceiver(TopBannersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		TopBannersFragment.refreshBanners(fragment);
	}
}
