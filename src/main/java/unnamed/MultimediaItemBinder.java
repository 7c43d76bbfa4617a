package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.provider.Contract;
import org.pritetix.ui.MultimediaViewCreator;
import org.pritetix.ui.fragment.HeadlinesFragment;

/**
 * Fills one slot of a multimedia strip: thumbnail, title and star. A click on the star adds the
 * item to the favourites or removes it, through the headlines fragment.
 */
public class MultimediaItemBinder implements View.OnClickListener {

	private final MultimediaViewCreator creator;
	private final LinearLayout view;
	private Contract.Multimedia multimedia;

	public MultimediaItemBinder(MultimediaViewCreator creator, LinearLayout view) {
		this.creator = creator;
		this.view = view;
	}

	public void bind(Contract.Multimedia media) {
		multimedia = media;
		ImageView image = (ImageView) view.findViewById(R.id.mm_image);
		image.setImageResource(R.drawable.ic_image_loading);
		creator.imageLoader.loadImage(image, media.thumbnailUrl, media.thumbnailFile);

		((TextView) view.findViewById(R.id.mm_desc)).setText(media.title);

		TextView starButton = (TextView) view.findViewById(R.id.multimedia_star_button);
		starButton.setText(media.starred ? "\uf005" : "\uf006");
		starButton.setTextColor(view.getResources().getColor(media.starred ? R.color.primary : R.color.text_button_selector_from_dark_grey));
		starButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		HeadlinesFragment fragment = MultimediaViewCreator.getHeadlinesFragment(creator);
		fragment.mSelectedMultimedia = multimedia;
		// "Starred" is the action on an item that is a favourite: it removes the star.
		if (multimedia.starred)
			fragment.onClickMultimediaStarred();
		else
			fragment.onClickMultimediaUnstarred();
	}
}
