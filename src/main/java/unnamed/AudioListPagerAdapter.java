/*
 * Pages audio lists, with up to three pages chosen once in the constructor from what the activity
 * reports the service offers. pages maps each pager index to a page kind, and getItem and
 * getPageTitle switch on that kind rather than on the index. For example, a service without a news
 * cast shows programs at index 0. instantiateItem and destroyItem keep a sparse array of live
 * fragments by index, which the context menu lookup and onPageSelected read.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;

import org.pritetix.ui.ContextMenuFragment;
import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.audio.AudioListPagerActivity;
import org.pritetix.ui.fragment.audio.ClipsFragment;
import org.pritetix.ui.fragment.audio.NewsCastFragment;
import org.pritetix.ui.fragment.audio.ProgramsForDayFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.util.DateUtil;

/**
 * The audio pages the service has, in this order: news cast, today's programs, clips.
 */
public class AudioListPagerAdapter extends FragmentPagerAdapter implements PageInfoProvider,
		ViewPager.OnPageChangeListener {

	/**
	 * These are page kinds stored in pages; they equal the pager index only when every page is
	 * present.
	 */
	private static final int NEWS_CAST = 0;
	private static final int PROGRAMS = 1;
	private static final int CLIPS = 2;

	private final AudioListPagerActivity activity;
	/**
	 * Filled only in the constructor, so getCount stays the same for the adapter's lifetime.
	 */
	private final List<Integer> pages = new ArrayList<Integer>();
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public AudioListPagerAdapter(AudioListPagerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		if (AudioListPagerActivity.hasNewsCast(activity)) {
			pages.add(NEWS_CAST);
		}
		if (AudioListPagerActivity.hasAudioPrograms(activity)) {
			pages.add(PROGRAMS);
		}
		if (AudioListPagerActivity.hasAudioClips(activity)) {
			pages.add(CLIPS);
		}
	}

	/**
	 * Null when the page has no context menu or is not created.
	 */
	public static ContextMenuListener getContextMenuListener(AudioListPagerAdapter adapter, int position) {
		// Returns null when the page has not been instantiated or its fragment is not a
		// ContextMenuListener.
		Fragment fragment = adapter.fragments.get(position);
		return fragment instanceof ContextMenuListener ? (ContextMenuListener) fragment : null;
	}

	@Override
	public Fragment getItem(int position) {
		switch (pages.get(position)) {
			case NEWS_CAST:
				return NewsCastFragment.newInstance();
			case PROGRAMS:
				// The programs page gets DateUtil.startOfDate of the current time, computed when
				// the fragment is created.
				return ProgramsForDayFragment.newInstance(DateUtil.startOfDate(System.currentTimeMillis()));
			// Any kind other than news cast or programs is the clips page.
			default:
				return ClipsFragment.newInstance();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Keyed by pager index, which keeps matching the same page because pages does not change
		// after construction.
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.delete(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public String getPageTitle(int position) {
		switch (pages.get(position)) {
			case NEWS_CAST:
				return activity.getString(R.string.lbl_news_cast);
			case PROGRAMS:
				return activity.getString(R.string.lbl_programs);
			default:
				return activity.getString(R.string.lbl_clips);
		}
	}

	@Override
	public String getTitle() {
		return activity.getString(R.string.lbl_audio);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Ends a row's action mode left open on the page swiped away.
	 */
	@Override
	public void onPageSelected(int position) {
		AudioListPagerActivity.setCurrentPosition(activity, position);
		AudioListPagerActivity.getHeaderPageFragment(activity).onPageSelected(position);
		for (int i = 0; i < fragments.size(); i++) {
			// Only ContextMenuFragment pages have an action mode to end.
			if (fragments.valueAt(i) instanceof ContextMenuFragment) {
				((ContextMenuFragment) fragments.valueAt(i)).finishActionMode();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
