/*
 * Serves one fragment per entry of mediaList and also listens to the pager. setPrimaryItem tracks
 * the fragment in front: when it changes, the old one's zoom is reset and the description is
 * refreshed. onPageSelected records currentPosition and sets the subtitle. getCurrentFragment
 * gives the activity the tracked fragment.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.pritetix.provider.MediaList;
import org.pritetix.ui.activity.multimedia.PhotogalleryActivity;

/**
 * The gallery's pages, one PhotoFragment per photo. It follows the shown page: the action bar's
 * "n/count" subtitle, the photo's title in the host's description and the zoom of the page left.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

	public final MediaList mediaList;
	/**
	 * Set only by onPageSelected, so it stays 0 until a page has been selected.
	 */
	public int currentPosition;
	private final PhotogalleryActivity activity;
	private PhotogalleryActivity.PhotoFragment currentFragment;

	public PhotoPagerAdapter(PhotogalleryActivity activity, FragmentManager fm, MediaList mediaList) {
		super(fm);
		this.activity = activity;
		this.mediaList = mediaList;
	}

	public static PhotogalleryActivity.PhotoFragment getCurrentFragment(PhotoPagerAdapter adapter) {
		return adapter.currentFragment;
	}

	@Override
	public Fragment getItem(int position) {
		return PhotogalleryActivity.PhotoFragment.newInstance(mediaList.getMedias().get(position));
	}

	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager can call setPrimaryItem again for the page already in front. The zoom reset
		// and the description update therefore run only when the primary object really changes.
		if (object != currentFragment) {
			if (currentFragment != null)
				currentFragment.resetZoom();
			currentFragment = (PhotogalleryActivity.PhotoFragment) object;
			showDescription(position);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// With a single photo no subtitle is set. With 5 photos, selecting position 2 shows "3/5".
		if (getCount() > 1)
			activity.getSupportActionBar().setSubtitle(position + 1 + "/" + getCount());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void showDescription(int position) {
		TextView description = PhotogalleryActivity.getImageDescription(activity);
		String title = mediaList.getMedias().get(position).title;
		description.setText(title == null ? "" : title);
		// A null title is written as empty text. The view stays visible only while the host's
		// views are shown and the title is non-empty.
		boolean shown = PhotogalleryActivity.isViewsVisible(activity) && title != null && !title.isEmpty();
		description.setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
