/*
 * Reads the news-cast feed on a worker thread and hands the result to onPostExecute on the main
 * thread. The feed is parsed by an ArticleHandler built from the config's service code, text
 * direction, the news-cast content id and the input date format. The first matching article's
 * first audio becomes the PlayInfo.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.NewsCastAudio;
import org.pritetix.common.PlayInfo;
import org.pritetix.common.Stoppable;
import org.pritetix.io.feed.ArticleHandler;
import org.pritetix.io.feed.FeedDownloader;
import org.pritetix.provider.Contract;
import org.pritetix.provider.Media;
import org.pritetix.ui.Toaster;
import org.pritetix.util.io.HttpUtil;

/**
 * Reads the article feed of the news-cast zone and plays the audio of its first article that has
 * one through the PlaybackManager; without one, the cannot-play message shows.
 */
public class NewsCastDownloadTask extends AsyncTask<Void, Void, PlayInfo> {

	private final Context context;

	public NewsCastDownloadTask(NewsCastAudio audio) {
		// Keeps the application context, which lives as long as the process, so it can still be
		// used on both threads after the constructor returns.
		this.context = NewsCastAudio.getContext(audio).getApplicationContext();
	}

	@Override
	protected PlayInfo doInBackground(Void... params) {
		Cfg cfg = AppUtil.getCfg(context);
		ArticleHandler handler = new ArticleHandler(context, Stoppable.DUMMY, cfg.serviceCode(), cfg.serviceRtl(),
				PlayInfo.CONTENT_ID_NEWSCAST, Cfg.dateFormatInput());
		try {
			// Any exception from building the client or from the download ends the task with null,
			// which onPostExecute turns into the cannot-play message.
			new FeedDownloader<ArticleHandler>(HttpUtil.newHttpClient(context, cfg.userProxyEnabled()))
					.executeGetGzip(cfg.urlNewsCast(), handler);
		} catch (Exception e) {
			Log.w(NewsCastAudio.getTag(), "News cast not read", e);
			return null;
		}
		// Articles are scanned in feed order, and those whose audios are null or empty are
		// skipped. With three articles where only the second has audio, that article's first media
		// is played.
		for (Contract.Article article : handler.getArticles()) {
			if (article.audios != null && article.audios.size() > 0) {
				Media media = article.audios.getMedias().get(0);
				return PlayInfo.newNewsCast(article.title, media.title, media.url);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(PlayInfo info) {
		if (info != null) {
			// Runs on the main thread, after doInBackground has returned.
			AppUtil.getPlaybackManager(context).play(info);
		} else {
			Toaster.showText(context, R.string.msg_cannot_play_audio);
		}
	}
}
