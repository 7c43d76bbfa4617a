package org.pritetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import org.pritetix.provider.Contract;
import org.pritetix.provider.Media;
import org.pritetix.service.BitlyService;

/**
 * Builds the intents the screens start: the share intents for each kind of content, browsing a
 * link and capturing a photo or a video.
 */
public class IntentUtil {

	/**
	 * Gets the share intent once it is built off the UI thread.
	 */
	public static interface ShareIntentCallback {
		void shareIntentCreated(Intent shareIntent);
	}

	/**
	 * Builds the article's share intent in the background, since an article without a short link
	 * gets one from the link shortener first, and hands it to callback on the UI thread.
	 */
	public static void SHARE_ARTICLE(Activity activity, Contract.Article article, ShareIntentCallback callback) {
		new ShareArticleTask(activity, article, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static Intent SHARE_MULTIMEDIA(Contract.Multimedia multimedia) {
		return SHARE(multimedia.title, isEmpty(multimedia.shortUrl) ? multimedia.url : multimedia.shortUrl);
	}

	public static Intent SHARE_PHOTO(Media media) {
		return SHARE(media.title, media.url);
	}

	public static Intent SHARE_CLIP(Contract.Clip clip) {
		return SHARE(clip.title, clip.url);
	}

	public static Intent SHARE_PROGRAM(Contract.Program program) {
		return SHARE(program.title, program.url);
	}

	public static Intent BROWSE(Uri uri) {
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	public static Intent IMAGE_CAPTURE() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	public static Intent VIDEO_CAPTURE() {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	}

	/**
	 * A plain-text send intent: the title as subject, the title and the link as text.
	 */
	private static Intent SHARE(String title, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, link == null ? title : title + "\n" + link);
		return intent;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static class ShareArticleTask extends AsyncTask<Void, Void, String> {

		private final Activity activity;
		private final Contract.Article article;
		private final ShareIntentCallback callback;
		private final BitlyService bitlyService;

		ShareArticleTask(Activity activity, Contract.Article article, ShareIntentCallback callback) {
			this.activity = activity;
			this.article = article;
			this.callback = callback;
			// Made here, on the UI thread, because the service starts its own task.
			this.bitlyService = isEmpty(article.shortUrl) ? BitlyService.getInstance(activity.getApplicationContext()) : null;
		}

		@Override
		protected String doInBackground(Void... params) {
			if (bitlyService == null) {
				return article.shortUrl;
			}
			String link = bitlyService.getBitlyLink(article.url, article.articleId, activity);
			return isEmpty(link) ? article.url : link;
		}

		@Override
		protected void onPostExecute(String link) {
			if (!activity.isFinishing()) {
				callback.shareIntentCreated(SHARE(article.title, link));
			}
		}
	}
}
