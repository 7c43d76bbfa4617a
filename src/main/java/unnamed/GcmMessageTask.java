/*
 * Downloads one article's gzip feed into an ArticleHandler set up for the push category with the
 * configured service code, RTL flag and input date format. It then turns the parsed articles,
 * photogalleries, article–gallery links and related stories into one list of content provider
 * operations and applies it in a single batch. params[0] is the article id. Any failure in
 * download, parsing or the batch is logged and nothing more is done; the task always returns null.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.common.Stoppable;
import org.pritetix.io.feed.ArticleHandler;
import org.pritetix.io.feed.FeedDownloader;
import org.pritetix.provider.ArticleMultimediaOperations;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.provider.RelatedStoriesOperations;
import org.pritetix.service.GCMIntentService;
import org.pritetix.util.io.HttpUtil;

/**
 * Fetches a pushed article (execute(articleId, title)) and stores it, with its galleries and
 * related stories, in the push category, replacing an earlier copy of it.
 */
public class GcmMessageTask extends AsyncTask<String, Void, Void> {

	private final GCMIntentService service;

	public GcmMessageTask(GCMIntentService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(String... params) {
		String articleId = params[0];
		Cfg cfg = AppUtil.getCfg(service);
		ArticleHandler handler = new ArticleHandler(service, Stoppable.DUMMY, cfg.serviceCode(), cfg.serviceRtl(),
				Contract.Category.CATEGORY_PUSH, Cfg.dateFormatInput());
		try {
			// The HTTP client is built with the user's proxy setting; executeGetGzip fills the
			// handler while it parses the response.
			new FeedDownloader<ArticleHandler>(HttpUtil.newHttpClient(service, cfg.userProxyEnabled()))
					.executeGetGzip(cfg.urlArticle(articleId), handler);
			// A single list keeps the operations in order for applyBatch.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (Contract.Article article : handler.getArticles()) {
				// Each delete sits directly before its article's insert, so a row with the same
				// article_id in the push category goes first; an id with no earlier row deletes
				// nothing.
				ops.add(ContentProviderOperation.newDelete(Contract.Articles.buildCategoryUri(Contract.Category.CATEGORY_PUSH))
						.withSelection("article_id=?", new String[] { article.articleId }).build());
				ops.add(ArticleOperations.operationInsert(Contract.Category.CATEGORY_PUSH, Contract.ArticleHelper.toContentValues(article)));
			}
			// No delete is queued for galleries, links or related stories, only inserts, and they
			// come after all articles.
			for (Contract.Multimedia multimedia : handler.getPhotogalleries()) {
				ops.add(MultimediaOperations.operationInsert(multimedia));
			}
			for (Contract.ArticleMultimedia articleMultimedia : handler.getArticlePhotogalleris()) {
				ops.add(ArticleMultimediaOperations.operationInsert(articleMultimedia));
			}
			for (Contract.Story story : handler.getRelatedStories()) {
				ops.add(RelatedStoriesOperations.operationInsert(story));
			}
			// If any operation in the batch throws, the catch below handles it.
			service.getContentResolver().applyBatch("gov.bbg.rfa.news", ops);
		} catch (Exception e) {
			// params[1] is used only here, in the log line.
			Log.w("GcmMessageTask", "Pushed article " + articleId + " (" + params[1] + ") not stored", e);
		}
		return null;
	}
}
