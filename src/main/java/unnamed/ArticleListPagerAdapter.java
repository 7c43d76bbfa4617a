/*
 * Drives a ViewPager of article lists, one page per category. setCategories swaps in the category
 * list and refreshes the pager. instantiateItem and destroyItem keep a map from categoryId to the
 * live fragment, which getFragment, the static listener lookups and onPageSelected read.
 * getItemPosition looks up each existing page's categoryId in the new list. A page whose category
 * remains keeps its fragment at its new index, and the rest are destroyed.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import gov.bbg.rfa.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pritetix.provider.Contract.Category;
import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.article.ArticleListPagerActivity;
import org.pritetix.ui.fragment.article.ArticlesFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteListener;

/**
 * One article list per visible category. Pages are keyed by the category row, so a reloaded
 * category list keeps the lists of the categories that stay.
 */
public class ArticleListPagerAdapter extends FragmentPagerAdapter implements PageInfoProvider,
		ViewPager.OnPageChangeListener {

	private final ArticleListPagerActivity activity;
	private List<Category> categories = Collections.emptyList();
	/**
	 * Holds only the fragments the pager currently has attached; a page that has not been
	 * instantiated has no entry.
	 */
	private final Map<String, ArticlesFragment> fragments = new HashMap<String, ArticlesFragment>();

	public ArticleListPagerAdapter(ArticleListPagerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	public static DeleteListener getDeleteListener(ArticleListPagerAdapter adapter, int position) {
		// Returns null when the page at this position has no live fragment.
		return adapter.getFragment(position);
	}

	public static ContextMenuListener getContextMenuListener(ArticleListPagerAdapter adapter, int position) {
		return adapter.getFragment(position);
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
		// the loader's reset in the activity's onDestroy comes after the pages are gone
		if (!activity.getSupportFragmentManager().isDestroyed()) {
			notifyDataSetChanged();
		}
	}

	/**
	 * -1 when no page shows this category.
	 */
	public int indexOf(String categoryId) {
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).categoryId.equals(categoryId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The live list at this page, or null when it has not been created.
	 */
	private ArticlesFragment getFragment(int position) {
		// Out-of-range positions, including -1, give null instead of an exception.
		return position >= 0 && position < categories.size() ? fragments.get(categories.get(position).categoryId) : null;
	}

	@Override
	public Fragment getItem(int position) {
		Category category = categories.get(position);
		// FragmentPagerAdapter calls this only when it finds no existing fragment for the item id.
		return ArticlesFragment.newCategoryInstance(category.categoryId, category.title);
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter tags and finds fragments by this id, so a category that moves to
		// another index keeps its fragment.
		return categories.get(position).id;
	}

	@Override
	public int getItemPosition(Object object) {
		int position = indexOf(((ArticlesFragment) object).getCategoryId());
		// POSITION_NONE makes the pager destroy a page whose category is no longer in the list.
		return position >= 0 ? position : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ArticlesFragment fragment = (ArticlesFragment) super.instantiateItem(container, position);
		// Files the fragment under the category now at this index, so later lookups by position
		// find it.
		fragments.put(categories.get(position).categoryId, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by the fragment's own categoryId rather than by position, because the category
		// list may already have changed under this index.
		fragments.remove(((ArticlesFragment) object).getCategoryId());
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public String getPageTitle(int position) {
		return categories.get(position).title;
	}

	@Override
	public String getTitle() {
		return activity.getString(R.string.lbl_categories);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Ends a row's action mode left open on the page swiped away.
	 */
	@Override
	public void onPageSelected(int position) {
		ArticleListPagerActivity.setPosition(activity, position);
		ArticleListPagerActivity.getPageTitleFragment(activity).onPageSelected(position);
		// Covers every live fragment, including neighbours the pager keeps alive, not only the
		// page just left.
		for (ArticlesFragment fragment : fragments.values()) {
			fragment.finishActionMode();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
