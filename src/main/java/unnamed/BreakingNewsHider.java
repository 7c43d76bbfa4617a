package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.BreakingNewsFragment;

/**
 * Hides the breaking news bar when there is no breaking article.
 */
public class BreakingNewsHider implements Runnable {

	private final BreakingNewsFragment fragment;

	public BreakingNewsHider(BreakingNewsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		BreakingNewsFragment.getArticles(fragment).clear();
		BreakingNewsFragment.setIndex(fragment, 0);
		View view = fragment.getView();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
}
