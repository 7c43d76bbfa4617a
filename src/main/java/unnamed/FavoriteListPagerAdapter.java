/*
 * Maps each enabled favourite category name to a list fragment by finding the name's index in the
 * full category array. Fragments are kept in a SparseArray by position from instantiateItem until
 * destroyItem, so the static lookups return only pages that exist now. Page changes are reported
 * to the activity and its title fragment, and any open row action mode on a created page is ended.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import gov.bbg.rfa.R;

import java.util.Arrays;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.ContextMenuFragment;
import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.favorite.FavoriteListPagerActivity;
import org.pritetix.ui.fragment.article.ArticlesFragment;
import org.pritetix.ui.fragment.audio.ClipsFragment;
import org.pritetix.ui.fragment.audio.ProgramsFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteListener;
import org.pritetix.ui.fragment.multimedia.MultimediaFragment;

/**
 * The favourites tabs named by Cfg.serviceFavoriteCategories: articles, videos, photo galleries,
 * then programs and clips where the service has them. Delete-all and context menus go to the
 * tab's list.
 */
public class FavoriteListPagerAdapter extends FragmentPagerAdapter implements PageInfoProvider,
		ViewPager.OnPageChangeListener {

	/**
	 * The enabled subset in tab order; its size is the page count.
	 */
	public final List<String> categoryNames;

	private final FavoriteListPagerActivity activity;
	/**
	 * Every category name; a name's index here picks the fragment type in getItem.
	 */
	private final List<String> allNames;
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public FavoriteListPagerAdapter(FavoriteListPagerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		categoryNames = AppUtil.getCfg(activity).serviceFavoriteCategories(activity, true);
		allNames = Arrays.asList(activity.getResources().getStringArray(R.array.favorite_categories));
	}

	/**
	 * The list on the tab shown now, or null before it is created.
	 */
	public static DeleteListener getDeleteListener(FavoriteListPagerAdapter adapter) {
		// The current tab's fragment is cast directly, so it must implement DeleteListener; a page
		// not yet recorded gives null.
		return (DeleteListener) adapter.fragments.get(FavoriteListPagerActivity.getPager(adapter.activity).getCurrentItem());
	}

	public static ContextMenuListener getContextMenuListener(FavoriteListPagerAdapter adapter, int position) {
		Fragment fragment = adapter.fragments.get(position);
		// Unlike the delete lookup, a page without a context menu yields null.
		return fragment instanceof ContextMenuListener ? (ContextMenuListener) fragment : null;
	}

	@Override
	public Fragment getItem(int position) {
		// A name missing from the full array gives -1 and falls to the clips case, as index 4
		// does. E.g. if the second enabled name sits at index 3 of the full array, tab 1 shows
		// programs.
		switch (allNames.indexOf(categoryNames.get(position))) {
			case 0:
				return ArticlesFragment.newFavoriteInstance();
			case 1:
				return MultimediaFragment.newInstanceFavoriteVideo();
			case 2:
				return MultimediaFragment.newInstanceFavoritePhoto();
			case 3:
				return ProgramsFragment.newFavoriteInstance();
			default:
				return ClipsFragment.newFavoriteInstance();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Recorded after the superclass returns, which may hand back a fragment the manager
		// already holds rather than a new one.
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed before the superclass tears the page down, so the lookups never return a page on
		// its way out.
		fragments.delete(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return categoryNames.size();
	}

	@Override
	public String getPageTitle(int position) {
		return categoryNames.get(position);
	}

	@Override
	public String getTitle() {
		return activity.getString(R.string.lbl_favorites);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Ends a row's action mode left open on the tab swiped away.
	 */
	@Override
	public void onPageSelected(int position) {
		FavoriteListPagerActivity.setPosition(activity, position);
		FavoriteListPagerActivity.trackTab(activity, position);
		FavoriteListPagerActivity.getPageTitleFragment(activity).onPageSelected(position);
		// Walks every recorded page, not only the one left, because the previous position is not
		// kept.
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.valueAt(i) instanceof ContextMenuFragment) {
				((ContextMenuFragment) fragments.valueAt(i)).finishActionMode();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
