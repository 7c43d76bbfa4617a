package unnamed;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.Date;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.HeadlinesAdapter;

/**
 * Views of one headline row: title, image, and a line with the date followed by a star for a
 * favourite and an icon for each kind of media (audio, video) the article has. The lead row
 * (position 0 of the unfiltered list) and the medium rows ("second") show the article's large
 * image, the others its thumbnail. viewType 2 rows show an image, 3 rows none.
 */
public class ArticleViewHolder {

	public final int viewType;
	private final HeadlinesAdapter adapter;
	private final boolean withImage;
	private final TextView title;
	private final TextView date;
	private final ImageView image;

	public ArticleViewHolder(HeadlinesAdapter adapter, View view, boolean withImage, int position, int viewType) {
		this.adapter = adapter;
		this.withImage = withImage;
		this.viewType = viewType;
		this.title = (TextView) view.findViewById(R.id.li_article_title);
		this.date = (TextView) view.findViewById(R.id.li_article_date);
		this.image = (ImageView) view.findViewById(R.id.li_article_thumbnail);
	}

	public void bind(Contract.Article article, int position, boolean second) {
		title.setText(article.title);
		bindDate(article);
		if (image == null) {
			return;
		}
		boolean large = second || (position == 0 && !HeadlinesAdapter.isCategoryFiltered(adapter));
		String url = large && article.imageUrl != null ? article.imageUrl : article.thumbnailUrl;
		String file = large && article.imageUrl != null ? article.imageFile : article.thumbnailFile;
		if (withImage && url != null && HeadlinesAdapter.isLoadImages(adapter)) {
			HeadlinesAdapter.getImageLoader(adapter).loadImage(image, url, file);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	private void bindDate(Contract.Article article) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		if (article.publicationDate != null && article.publicationDate > 0) {
			text.append(HeadlinesAdapter.getDateFormat(adapter).format(new Date(article.publicationDate)));
		}
		if (Boolean.TRUE.equals(article.starred)) {
			appendIcon(text, R.drawable.abc_ic_star_black_16dp);
		}
		if (article.audios != null && article.audios.size() > 0) {
			appendIcon(text, R.drawable.ic_live_audio);
		}
		if (article.videos != null && article.videos.size() > 0) {
			appendIcon(text, R.drawable.ic_live_video);
		}
		date.setText(text);
		date.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void appendIcon(SpannableStringBuilder text, int drawableId) {
		Drawable icon = HeadlinesAdapter.getActivity(adapter).getResources().getDrawable(drawableId);
		int size = (int) (date.getTextSize() * 1.2f);
		icon.setBounds(0, 0, size, size);
		if (text.length() > 0) {
			text.append("  ");
		}
		int start = text.length();
		text.append('*');
		text.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
