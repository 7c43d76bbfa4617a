package unnamed;

import org.pritetix.ui.fragment.HeadlinesAdapter;

/**
 * Redraws the headlines a while after refreshViews, when the images it started loading are in.
 */
public class RefreshViewsTask implements Runnable {

	private final HeadlinesAdapter adapter;

	public RefreshViewsTask(HeadlinesAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
