package unnamed;

import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.TopBannersFragment;

/**
 * The single banner for several live blogs; a click opens the live blog chooser. Its id joins the
 * ids of the live blogs it stands for, so a dismissed banner comes back when the set of live blogs
 * changes.
 */
public class LiveBlogsEntry implements org.pritetix.common.Identifiable {

	private final String id;

	public LiveBlogsEntry(TopBannersFragment fragment) {
		StringBuilder ids = new StringBuilder(Contract.Category.CATEGORY_LIVE_BLOGS);
		for (Contract.Article article : ArticleOperations.queryArticles(fragment.getActivity().getContentResolver(),
				Contract.Category.CATEGORY_LIVE_BLOGS)) {
			ids.append(':').append(article.articleId);
		}
		this.id = ids.toString();
	}

	@Override
	public String getId() {
		return id;
	}
}
