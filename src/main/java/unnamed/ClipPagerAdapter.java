/*
 * Supplies a pager with one clip fragment per entry of the list given to setClips, picking the
 * favourite or plain variant by the activity's mode. getItemPosition answers POSITION_NONE, so
 * each notifyDataSetChanged drops and recreates every page instead of matching old ones. Selecting
 * a page records its position and clip in the activity and passes the position to the header
 * fragment.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import gov.bbg.rfa.R;

import java.util.Collections;
import java.util.List;

import org.pritetix.provider.Contract;
import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.audio.ClipPagerActivity;
import org.pritetix.ui.fragment.audio.ClipFragment;

/**
 * One page per loaded clip, all clips or the favourites. Every reload rebuilds the pages.
 */
public class ClipPagerAdapter extends FragmentStatePagerAdapter implements PageInfoProvider,
		ViewPager.OnPageChangeListener {

	private final ClipPagerActivity activity;
	private List<Contract.Clip> clips = Collections.emptyList();

	public ClipPagerAdapter(ClipPagerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	public void setClips(List<Contract.Clip> clips) {
		this.clips = clips;
		// the loader's reset in the activity's onDestroy comes after the pages are gone
		if (!activity.getSupportFragmentManager().isDestroyed()) {
			notifyDataSetChanged();
		}
	}

	public boolean hasPosition(int position) {
		// Lets callers check an index before using it; e.g. with 3 clips, 0 to 2 pass and 3 fails.
		return position >= 0 && position < clips.size();
	}

	@Override
	public Fragment getItem(int position) {
		Contract.Clip clip = clips.get(position);
		return ClipPagerActivity.isFavoritesMode(activity) ? ClipFragment.newInstanceFavorite(clip)
				: ClipFragment.newInstance(clip);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return clips.size();
	}

	@Override
	public String getPageTitle(int position) {
		return clips.get(position).title;
	}

	@Override
	public String getTitle() {
		return activity.getString(ClipPagerActivity.isFavoritesMode(activity) ? R.string.lbl_favorites : R.string.lbl_clips);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ClipPagerActivity.setCurrentPosition(activity, position);
		// Reads the same list the pages were built from, so the position must lie within it.
		ClipPagerActivity.setCurrentClip(activity, clips.get(position));
		ClipPagerActivity.getHeaderPageFragment(activity).onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
