package unnamed;

import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.List;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.BreakingNewsFragment;

/**
 * Shows the breaking articles in turn in the bar, each for INTERVAL ms. The fragment's index is
 * the article on show, so a click opens that one; a reload of the articles starts again at the
 * first.
 */
public class BreakingNewsRotator implements Runnable {

	private static final long INTERVAL = 5000;

	private final BreakingNewsFragment fragment;
	private Contract.Article shown;

	public BreakingNewsRotator(BreakingNewsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		List<Contract.Article> articles = BreakingNewsFragment.getArticles(fragment);
		if (articles.isEmpty()) {
			return;
		}
		int index = BreakingNewsFragment.getIndex(fragment);
		// the article on show has had its turn: step to the next one
		if (index < articles.size() && articles.get(index) == shown) {
			index = BreakingNewsFragment.incrementIndex(fragment);
		}
		if (index >= articles.size()) {
			index = BreakingNewsFragment.setIndex(fragment, 0);
		}
		shown = articles.get(index);
		// as TextSwitcher.setText, but by the displayed child's index, which is all that a host
		// keeping its own displayed child (Robolectric's) reports
		TextSwitcher switcher = BreakingNewsFragment.getTextSwitcher(fragment);
		int next = 1 - switcher.getDisplayedChild();
		((TextView) switcher.getChildAt(next)).setText(shown.title);
		switcher.setDisplayedChild(next);
		BreakingNewsFragment.getNavigateButton(fragment).setVisibility(View.VISIBLE);
		if (articles.size() > 1) {
			BreakingNewsFragment.getHandler(fragment).postDelayed(this, INTERVAL);
		}
	}
}
