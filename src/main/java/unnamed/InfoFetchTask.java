package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.net.ConnectException;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.LiveAudio;
import org.pritetix.common.PlayInfo;
import org.pritetix.common.Stoppable;
import org.pritetix.io.feed.FeedDownloader;
import org.pritetix.io.feed.LiveAudioHandler;
import org.pritetix.util.io.HttpUtil;

/**
 * Reads the live program's info from the url given to execute. The result is null when the
 * server refuses the connection (the stream is down); other failures give an empty Info. A
 * publishing task stores the info (and the last program's PlayInfo) in LiveAudio and sends
 * eventLiveRadioDowloaded.
 */
public class InfoFetchTask extends AsyncTask<String, Void, LiveAudio.Info> {

	private final LiveAudio liveAudio;
	private final boolean publish;

	public InfoFetchTask(LiveAudio liveAudio, boolean publish) {
		this.liveAudio = liveAudio;
		this.publish = publish;
	}

	@Override
	protected LiveAudio.Info doInBackground(String... urls) {
		App app = LiveAudio.getApp(liveAudio);
		Cfg cfg = LiveAudio.getCfg(liveAudio);
		LiveAudioHandler handler = new LiveAudioHandler(Stoppable.DUMMY, cfg.serviceCode(), cfg.serviceRtl());
		try {
			new FeedDownloader<LiveAudioHandler>(HttpUtil.newHttpClient(app, cfg.userProxyEnabled())).executeGet(urls[0], handler);
			return handler.getInfo();
		} catch (Exception e) {
			Log.w(LiveAudio.getTag(), "Live audio info not read from " + urls[0], e);
			return e instanceof ConnectException ? null : new LiveAudio.Info();
		}
	}

	@Override
	protected void onPostExecute(LiveAudio.Info info) {
		if (publish) {
			LiveAudio.setInfo(liveAudio, info);
			if (info != null && info.programUrl != null) {
				LiveAudio.setPlayInfo(liveAudio, PlayInfo.newLiveLastProgram(info.programTitle, info.programDescription, info.programUrl));
			}
			AppUtil.getBroadcaster(LiveAudio.getApp(liveAudio)).send("eventLiveRadioDowloaded");
		}
	}
}
