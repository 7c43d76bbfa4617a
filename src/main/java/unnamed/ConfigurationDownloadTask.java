/*
 * doInBackground downloads and parses the configuration on a background thread. onPostExecute
 * applies the result on the main thread, and only when it is non-null and the task was not
 * cancelled. Any exception is logged and turned into null.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.RemoteConfiguration;
import org.pritetix.common.Stoppable;
import org.pritetix.io.feed.DynamicConfigurationHandler;
import org.pritetix.io.feed.FeedDownloader;
import org.pritetix.util.io.HttpUtil;

/**
 * Downloads the service's dynamic configuration, stores it in Cfg, marks it loaded in App and
 * sends remoteConfigLoaded. A failed download changes nothing.
 */
public class ConfigurationDownloadTask extends AsyncTask<Void, Void, Cfg.ConfigurationData> {

	private final RemoteConfiguration configuration;

	public ConfigurationDownloadTask(RemoteConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	protected Cfg.ConfigurationData doInBackground(Void... params) {
		Cfg cfg = RemoteConfiguration.getConfig(configuration);
		App app = RemoteConfiguration.getApp(configuration);
		// Stoppable.DUMMY is never stopped, so once the parse starts it runs to the end.
		DynamicConfigurationHandler handler = new DynamicConfigurationHandler(Stoppable.DUMMY, cfg.serviceCode(), cfg.serviceRtl());
		try {
			// The client is built with the user's proxy setting, and the response is read as gzip
			// and fed to the handler.
			new FeedDownloader<DynamicConfigurationHandler>(HttpUtil.newHttpClient(app, cfg.userProxyEnabled()))
					.executeGetGzip(cfg.urlDynamicConfiguration(), handler);
			return handler.getConfigurationData();
		} catch (Exception e) {
			Log.w(RemoteConfiguration.getTag(), "Dynamic configuration not downloaded", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Cfg.ConfigurationData data) {
		if (data != null && !isCancelled()) {
			// Cfg stores the value setInfo returns, not data itself.
			RemoteConfiguration.getConfig(configuration).setConfigurationData(RemoteConfiguration.setInfo(configuration, data));
			App app = RemoteConfiguration.getApp(configuration);
			app.setRemoteConfigurationLoaded();
			AppUtil.getBroadcaster(app).send("remoteConfigLoaded");
		}
	}
}
