package unnamed;

import android.view.View;
import android.view.ViewGroup;

import org.pritetix.common.Identifiable;
import org.pritetix.ui.fragment.TopBannersFragment;

/**
 * A banner's close button: remembers the banner's item as dismissed and takes the banner away; the
 * banner area goes when its last banner does.
 */
public class BannerCloseListener implements View.OnClickListener {

	private final TopBannersFragment fragment;
	private final View banner;

	public BannerCloseListener(TopBannersFragment fragment, View banner) {
		this.fragment = fragment;
		this.banner = banner;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		if (banner.getTag() instanceof Identifiable) {
			TopBannersFragment.getDismissedKeys().add(TopBannersFragment.bannerKey((Identifiable) banner.getTag()));
		}
		ViewGroup container = (ViewGroup) fragment.getView();
		container.removeView(banner);
		if (container.getChildCount() == 0) {
			container.setVisibility(View.GONE);
		}
	}
}
