/*
 * Supplies the search screen's title strip: a fixed count of one page, the term from the launching
 * intent as that page's title, and the search label as the screen title.
 */
package unnamed;

import gov.bbg.rfa.R;

import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.article.SearchListActivity;

/**
 * The search screen's single page, titled with the searched term.
 */
public class SearchPageInfoProvider implements PageInfoProvider {

	private final SearchListActivity activity;

	public SearchPageInfoProvider(SearchListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public String getPageTitle(int position) {
		// The position is ignored, and a missing searchTerm extra gives a null title.
		return activity.getIntent().getStringExtra("searchTerm");
	}

	@Override
	public String getTitle() {
		return activity.getString(R.string.lbl_search);
	}
}
