package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.HeadlinesCache;
import org.pritetix.app.HeadlinesCache.HeadlinesHolder;
import org.pritetix.app.HeadlinesCache.HeadlinesItem;
import org.pritetix.provider.Contract;
import org.pritetix.provider.Contract.ArticleHelper;
import org.pritetix.provider.Contract.Category;
import org.pritetix.provider.Contract.CategoryHelper;
import org.pritetix.provider.MultimediaOperations;

/**
 * One build of the headline lists (flat, pairs, triplets) from the provider. The home build shows
 * the lead top story, the other top stories, the multimedia strip and the first articles of each
 * category shown on the home screen; a category-filtered build holds all articles of that
 * category. The new holder replaces the old one, then the listener or else eventHeadlinesChanged
 * is told.
 */
public class BuildRunnable implements Runnable {

	private final HeadlinesCache cache;
	private boolean rtl;
	private List<HeadlinesItem> items;
	private List<HeadlinesItem> pairs;
	private List<HeadlinesItem> triplets;

	public BuildRunnable(HeadlinesCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		Context context = HeadlinesCache.getContext(cache);
		ContentResolver cr = context.getContentResolver();
		Cfg cfg = AppUtil.getCfg(context);
		String categoryId = HeadlinesCache.getCategoryId(cache);
		rtl = HeadlinesCache.isRtlEnabled(cache);
		items = new ArrayList<HeadlinesItem>();
		pairs = new ArrayList<HeadlinesItem>();
		triplets = new ArrayList<HeadlinesItem>();
		List<Contract.Multimedia> videos = new ArrayList<Contract.Multimedia>();
		List<Contract.Multimedia> photos = new ArrayList<Contract.Multimedia>();
		List<Contract.Multimedia> all = new ArrayList<Contract.Multimedia>();

		if (categoryId != null) {
			Cursor cursor = HeadlinesCache.queryCategory(cr, categoryId);
			while (cursor.moveToNext()) {
				Category category = CategoryHelper.fromCursor(cursor);
				addArticles(category, queryArticles(cr, category.categoryId), Integer.MAX_VALUE, Integer.MAX_VALUE);
			}
			cursor.close();
		} else {
			addTopStories(cr);

			int multimediaCount = cfg.userHeadlinesMultimediaCount();
			String service = cfg.serviceCode();
			videos = MultimediaOperations.queryHeadlinesMultimediaVideos(cr, service, multimediaCount);
			photos = MultimediaOperations.queryHeadlinesMultimediaPhotos(cr, service, multimediaCount);
			all = MultimediaOperations.queryHeadlinesMultimediaPhotosVideos(cr, service, multimediaCount);
			if (!videos.isEmpty() || !photos.isEmpty()) {
				Category multimedia = HeadlinesCache.createMultimediaCategory(cache);
				addFullWidth(HeadlinesItem.newHeaderMultimedia(multimedia));
				addFullWidth(HeadlinesItem.newMultimedia(multimedia));
			}

			// Phones show the flat list; on tablets it holds what the widest grouping shows, so
			// favourite updates through it reach every grouped article.
			int rows = cfg.userHeadlinesRowCount();
			int count = HeadlinesCache.isTablet(cache) ? rows * 3 : cfg.userHeadlinesCategoryCount();
			Cursor cursor = HeadlinesCache.queryCategories(cr);
			while (cursor.moveToNext()) {
				Category category = CategoryHelper.fromCursor(cursor);
				if (!category.editable || !category.categoryVisible) {
					continue;
				}
				List<Contract.Article> articles = queryArticles(cr, category.categoryId);
				if (!articles.isEmpty()) {
					addFullWidth(HeadlinesItem.newHeader(category));
					addArticles(category, articles, count, rows);
				}
			}
			cursor.close();
		}

		HeadlinesCache.replaceHolder(cache, new HeadlinesHolder(pairs, triplets, items, videos, photos, all));
		HeadlinesCache.OnBuildCompletionListener listener = HeadlinesCache.getOnBuildCompletionListener(cache);
		if (listener != null) {
			listener.buildComplete();
		} else {
			AppUtil.getBroadcaster(context).send("eventHeadlinesChanged");
		}
	}

	/**
	 * The first top story is the lead (position 0 of every list); the rest follow the top-stories
	 * header, as medium items when the service enables them.
	 */
	private void addTopStories(ContentResolver cr) {
		Category topStories = HeadlinesCache.createTopStoriesCategory(cache);
		List<Contract.Article> articles = queryArticles(cr, topStories.categoryId);
		if (articles.isEmpty()) {
			return;
		}
		addFullWidth(HeadlinesItem.newArticle(topStories, 0, articles.get(0)));
		if (articles.size() > 1) {
			addFullWidth(HeadlinesItem.newHeader(topStories));
			boolean medium = HeadlinesCache.isTopStoriesMediumItemEnabled(cache);
			List<HeadlinesItem> rest = new ArrayList<HeadlinesItem>();
			for (int i = 1; i < articles.size(); i++) {
				rest.add(medium ? HeadlinesItem.newLeadingArticle(topStories, i, articles.get(i))
						: HeadlinesItem.newArticle(topStories, i, articles.get(i)));
			}
			items.addAll(rest);
			pairs.addAll(group(rest, 2));
			triplets.addAll(group(rest, 3));
		}
	}

	/**
	 * Up to count articles go to the flat list, up to rows rows of two and of three to the
	 * grouped lists; categoryPosition is the article's index in its category.
	 */
	private void addArticles(Category category, List<Contract.Article> articles, int count, int rows) {
		List<HeadlinesItem> articleItems = new ArrayList<HeadlinesItem>();
		for (int i = 0; i < articles.size(); i++) {
			articleItems.add(HeadlinesItem.newArticle(category, i, articles.get(i)));
		}
		items.addAll(first(articleItems, count));
		pairs.addAll(first(group(articleItems, 2), rows));
		triplets.addAll(first(group(articleItems, 3), rows));
	}

	private static List<HeadlinesItem> first(List<HeadlinesItem> list, int count) {
		return list.subList(0, Math.min(count, list.size()));
	}

	private void addFullWidth(HeadlinesItem item) {
		items.add(item);
		pairs.add(item);
		triplets.add(item);
	}

	/**
	 * Rows of size items, the last one possibly shorter; right-to-left services get each row
	 * reversed.
	 */
	private List<HeadlinesItem> group(List<HeadlinesItem> list, int size) {
		List<HeadlinesItem> groups = new ArrayList<HeadlinesItem>();
		for (int i = 0; i < list.size(); i += size) {
			List<HeadlinesItem> row = new ArrayList<HeadlinesItem>(list.subList(i, Math.min(i + size, list.size())));
			if (rtl) {
				Collections.reverse(row);
			}
			HeadlinesItem group = HeadlinesItem.newGroup(row);
			group.itemsReversed = rtl;
			groups.add(group);
		}
		return groups;
	}

	private static List<Contract.Article> queryArticles(ContentResolver cr, String categoryId) {
		List<Contract.Article> articles = new ArrayList<Contract.Article>();
		Cursor cursor = HeadlinesCache.queryArticlesByCategory(cr, categoryId);
		while (cursor.moveToNext()) {
			articles.add(ArticleHelper.fromCursor(cursor));
		}
		cursor.close();
		return articles;
	}
}
