/*
 * Supplies the article pager's pages as SimpleArticleFragments built from the inherited article
 * list and its related-story lists, and keeps each live page in a SparseArray by position.
 * instantiateItem records a page and destroyItem drops it, so applyFontSize reaches only attached
 * pages and skips any position whose page is gone.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import org.pritetix.provider.Contract.Article;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.fragment.article.SimpleArticleFragment;

/**
 * Article pages as plain-text SimpleArticleFragments, used when the service has HTML articles
 * disabled.
 */
public class SimpleArticlePagerAdapter extends ArticlePagerAdapter {

	private final ArticleActivity activity;
	/**
	 * Holds a page only between instantiateItem and destroyItem, so a missing position has no
	 * fragment to restyle.
	 */
	private final SparseArray<SimpleArticleFragment> fragments = new SparseArray<SimpleArticleFragment>();

	public SimpleArticlePagerAdapter(ArticleActivity activity, FragmentManager fm) {
		super(activity, fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		Article article = getArticle(position);
		// A position without an article gives no page; related stories and their categories are
		// looked up by the same position as the article.
		return article != null ? SimpleArticleFragment.newInstance(ArticleActivity.getCategoryTitle(activity), article,
				ArticleActivity.isFavorites(activity), mRelatedStories.get(position), mRelatedStoryCategories.get(position))
				: null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object object = super.instantiateItem(container, position);
		fragments.put(position, (SimpleArticleFragment) object);
		return object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.delete(position);
		super.destroyItem(container, position, object);
	}

	@Override
	protected void applyFontSize(int position) {
		SimpleArticleFragment fragment = fragments.get(position);
		if (fragment != null) {
			fragment.applyFontSize();
		}
	}
}
