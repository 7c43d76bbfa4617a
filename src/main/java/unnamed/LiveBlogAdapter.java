/*
 * Shows a list of articles in one of four row layouts, chosen once from the tablet resource flag
 * and the configured RTL flag. Each row is bound from the article at its position: title,
 * formatted date and thumbnail. setArticles swaps the list and asks the attached view to refresh.
 * Item ids are plain positions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.LiveBlogChooserActivity;

/**
 * The live blogs to choose from, as article rows: thumbnail, title and date.
 */
public class LiveBlogAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	/**
	 * One medium-date, short-time format in the default locale, made once and reused for every
	 * row.
	 */
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	private final int layout;
	private final boolean rtl;
	/**
	 * Not final because setArticles replaces it; getCount calls size on it, so it must not be
	 * null.
	 */
	private List<Contract.Article> articles;

	public LiveBlogAdapter(Context context, ArrayList<Contract.Article> articles, LiveBlogChooserActivity activity) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageLoader(AppUtil.getApp(activity));
		this.articles = articles;
		this.rtl = AppUtil.getCfg(activity).serviceRtl();
		boolean tablet = activity.getResources().getBoolean(R.bool.is_tablet);
		// For example, a tablet with an RTL service gets li_article_tablet_rtl and a phone with an
		// LTR service gets li_article.
		this.layout = tablet ? (rtl ? R.layout.li_article_tablet_rtl : R.layout.li_article_tablet)
				: (rtl ? R.layout.li_article_rtl : R.layout.li_article);
	}

	/**
	 * The adapter keeps the given list itself, so later changes to it appear only after a
	 * notifyDataSetChanged call.
	 */
	public void setArticles(List<Contract.Article> articles) {
		this.articles = articles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Contract.Article getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same id can name a different article after setArticles.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflation and the rotation below happen only for a new view; a recycled view keeps
			// its rotation.
			view = inflater.inflate(layout, parent, false);
			// An RTL grid is mirrored as a whole; each cell is turned back so it reads normally.
			if (rtl && parent instanceof GridView) {
				view.setRotationY(180);
			}
		}
		// Binding runs for recycled views too, so every field is set on every call; a null
		// publication date shows as an empty string.
		Contract.Article article = getItem(position);
		((TextView) view.findViewById(R.id.li_article_title)).setText(article.title);
		((TextView) view.findViewById(R.id.li_article_date)).setText(
				article.publicationDate == null ? "" : dateFormat.format(new Date(article.publicationDate)));
		ImageView thumbnail = (ImageView) view.findViewById(R.id.li_article_thumbnail);
		if (article.thumbnailUrl == null) {
			// A missing thumbnail URL hides the image entirely.
			thumbnail.setVisibility(View.GONE);
		} else {
			// Set back to visible because a recycled view may still be hidden from an earlier row.
			thumbnail.setVisibility(View.VISIBLE);
			// The loader gets both the URL and the article's thumbnailFile for this image view.
			imageLoader.loadImage(thumbnail, article.thumbnailUrl, article.thumbnailFile);
		}
		return view;
	}
}
