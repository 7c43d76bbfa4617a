package unnamed;

import android.widget.AbsListView;

import org.pritetix.ui.fragment.HeadlinesFragment;

/**
 * Applies a headlines reload that was put off while the user was reading further down, once the
 * list is back at its top.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {

	private final HeadlinesFragment fragment;

	public ListScrollListener(HeadlinesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && fragment.isNeedsReload() && fragment.isListAtTop()) {
			fragment.reloadHeadlines();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
