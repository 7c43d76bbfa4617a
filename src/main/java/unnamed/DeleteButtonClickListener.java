package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.article.ArticlesFragment;
import org.pritetix.ui.fragment.multimedia.MultimediaFragment;

/**
 * The favourites screen's delete button: asks whether to delete all favourites of the list shown,
 * articles or multimedia.
 */
public class DeleteButtonClickListener implements View.OnClickListener {

	private ArticlesFragment.FavoriteArticlesFragment articlesFragment;
	private MultimediaFragment multimediaFragment;

	public DeleteButtonClickListener(ArticlesFragment.FavoriteArticlesFragment fragment) {
		this.articlesFragment = fragment;
	}

	public DeleteButtonClickListener(MultimediaFragment fragment) {
		this.multimediaFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (articlesFragment != null) {
			articlesFragment.showDeleteDialog();
		} else {
			multimediaFragment.showDeleteDialog();
		}
	}
}
