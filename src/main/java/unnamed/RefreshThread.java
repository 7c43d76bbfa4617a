package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.lang.ref.WeakReference;

import org.pritetix.app.AppUtil;
import org.pritetix.app.SyncManager;
import org.pritetix.ui.fragment.HeadlinesFragment;

/**
 * Started by a pull-to-refresh: waits while the sync runs (at most MAX_WAIT ms) and then stops the
 * refresh spinner, so it never spins on when no sync was started or no sync event arrives. An
 * interrupt (a newer refresh, or the sync events) ends it without touching the view. The view is
 * held weakly through the fragment's view reference.
 */
public class RefreshThread extends Thread {

	private static final long POLL = 500;
	private static final long MAX_WAIT = 60000;

	private final HeadlinesFragment fragment;
	private final SyncManager syncManager;

	public RefreshThread(HeadlinesFragment fragment) {
		this.fragment = fragment;
		this.syncManager = AppUtil.getSyncManager(fragment.getActivity());
		fragment.setViewRef(new WeakReference<View>(fragment.getSwipeRefreshLayout()));
	}

	@Override
	public void run() {
		try {
			long waited = 0;
			do {
				Thread.sleep(POLL);
				waited += POLL;
			} while (syncManager.isStarted() && waited < MAX_WAIT);
		} catch (InterruptedException e) {
			return;
		}
		WeakReference<View> ref = fragment.getViewRef();
		final View view = ref != null ? ref.get() : null;
		if (view instanceof SwipeRefreshLayout) {
			view.post(new Runnable() {
				@Override
				public void run() {
					((SwipeRefreshLayout) view).setRefreshing(false);
				}
			});
		}
	}
}
