/*
 * Cursor adapter for an ArticlesFragment's list; it starts with a null cursor. Each row is read
 * from the cursor into a Contract.Article through ArticleHelper. newView picks the right-to-left
 * layout from fragment.mRtl. bindView fills the title, date and thumbnail using the fragment's
 * date format and image loader.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.Date;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.article.ArticlesFragment;

/**
 * Rows of an article list from the fragment's cursor: title, publication date (when the cursor has
 * it) and thumbnail.
 */
public class ArticlesAdapter extends CursorAdapter {

	private final ArticlesFragment fragment;

	public ArticlesAdapter(ArticlesFragment fragment, Activity activity) {
		super(activity, null, 0);
		this.fragment = fragment;
	}

	public boolean hasArticle(int position) {
		// Callers check this first, because getArticle itself does not check for a missing cursor
		// or a bad position.
		return getCursor() != null && position >= 0 && position < getCount();
	}

	public Contract.Article getArticle(int position) {
		Cursor cursor = getCursor();
		// Moves the adapter's cursor itself, so its position changes for anyone else reading it
		// afterwards.
		cursor.moveToPosition(position);
		return Contract.ArticleHelper.fromCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(fragment.mRtl ? R.layout.li_article_rtl : R.layout.li_article, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Contract.Article article = Contract.ArticleHelper.fromCursor(cursor);
		((TextView) view.findViewById(R.id.li_article_title)).setText(article.title);

		TextView date = (TextView) view.findViewById(R.id.li_article_date);
		// A null or non-positive date hides the date view.
		if (article.publicationDate != null && article.publicationDate > 0) {
			date.setText(ArticlesFragment.getDateFormat(fragment).format(new Date(article.publicationDate)));
			// Visibility is set on both branches because rows are reused: a view hidden for one
			// article has to be shown again for the next.
			date.setVisibility(View.VISIBLE);
		} else {
			date.setVisibility(View.GONE);
		}

		ImageView thumbnail = (ImageView) view.findViewById(R.id.li_article_thumbnail);
		if (article.thumbnailUrl != null) {
			ArticlesFragment.getImageLoader(fragment).loadImage(thumbnail, article.thumbnailUrl, article.thumbnailFile);
		} else {
			thumbnail.setVisibility(View.GONE);
		}
	}
}
