package unnamed;

import org.pritetix.app.HeadlinesCache.HeadlinesHolder;
import org.pritetix.ui.fragment.HeadlinesAdapter;

/**
 * Puts a new headlines holder into the adapter on the UI thread: regroups the rows for the screen
 * and redraws the list. The lead row is rebuilt; its image may take the large crop when there is
 * no multimedia to show beside the list.
 */
public class ReloadItemsTask implements Runnable {

	private final HeadlinesAdapter adapter;
	private final HeadlinesHolder holder;

	public ReloadItemsTask(HeadlinesAdapter adapter, HeadlinesHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void run() {
		adapter.holder = holder;
		HeadlinesAdapter.setHeaderImageLarge(adapter, holder.getAllMultimedia().isEmpty());
		adapter.resetViews();
		HeadlinesAdapter.regroup(adapter);
		adapter.notifyDataSetChanged();
	}
}
