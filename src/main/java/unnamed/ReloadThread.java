package unnamed;

import org.pritetix.app.AppUtil;
import org.pritetix.homescreenwidget.HomescreenWidgetProvider;

/**
 * Starts the app's sync for the widget's reload; WidgetSyncListener shows its result.
 */
public class ReloadThread extends Thread {

	private final HomescreenWidgetProvider provider;

	public ReloadThread(HomescreenWidgetProvider provider) {
		this.provider = provider;
	}

	@Override
	public void run() {
		AppUtil.getSyncManager(HomescreenWidgetProvider.getContext(provider)).start(true);
	}
}
