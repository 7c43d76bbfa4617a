/*
 * Abstract pager of article pages for ArticleActivity, built on FragmentStatePagerAdapter.
 * changeArticles replaces three parallel lists (articles, their related stories, and the
 * related-story category maps) and refreshes the pager; a subclass builds the pages and applies
 * the font size. As the pager's page listener, it forwards scroll events to the activity's page
 * title fragment. On selection it records the current article, tracks it and re-applies the font
 * size.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Story;
import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.article.ArticleActivity;

/**
 * Article pages of ArticleActivity. The three lists are index-aligned by pager index; page changes
 * come from the activity and are passed on to the title strip.
 */
public abstract class ArticlePagerAdapter extends FragmentStatePagerAdapter implements PageInfoProvider,
		ViewPager.OnPageChangeListener {

	private final ArticleActivity activity;
	protected List<Article> mArticles = Collections.emptyList();
	protected List<List<Story>> mRelatedStories = Collections.emptyList();
	/**
	 * Replaced together with mArticles in changeArticles and read at the same index.
	 */
	protected List<Map<String, String>> mRelatedStoryCategories = Collections.emptyList();

	public ArticlePagerAdapter(ArticleActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	public void changeArticles(List<Article> articles, List<List<Story>> relatedStories,
			List<Map<String, String>> relatedStoryCategories) {
		mArticles = articles;
		mRelatedStories = relatedStories;
		mRelatedStoryCategories = relatedStoryCategories;
		notifyDataSetChanged();
	}

	/**
	 * Null when the pager index has no article.
	 */
	public Article getArticle(int position) {
		// Guards against out-of-range indexes, such as -1 or an index left over after the list
		// shrank.
		return positionExists(position) ? mArticles.get(position) : null;
	}

	public boolean positionExists(int position) {
		return position >= 0 && position < mArticles.size();
	}

	@Override
	public int getCount() {
		return mArticles.size();
	}

	@Override
	public String getPageTitle(int position) {
		Article article = getArticle(position);
		return article != null ? article.title : null;
	}

	@Override
	public String getTitle() {
		return ArticleActivity.getCategoryTitle(activity);
	}

	/**
	 * Re-applies the user's font size to the live page at this index.
	 */
	protected abstract void applyFontSize(int position);

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		ArticleActivity.getPageTitleFragment(activity).onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		Article article = getArticle(position);
		// This may record null when the index has no article. Tracking is then skipped, but the
		// title fragment and the font size are still updated.
		ArticleActivity.setCurrentArticle(activity, article);
		ArticleActivity.getPageTitleFragment(activity).onPageSelected(position);
		if (article != null) {
			ArticleActivity.trackArticle(activity, article);
		}
		// Runs on every selection, so applyFontSize also receives indexes that have no article.
		applyFontSize(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		ArticleActivity.getPageTitleFragment(activity).onPageScrollStateChanged(state);
	}
}
