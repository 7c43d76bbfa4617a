/*
 * Backs the preview grid with the list of medias: the count and items come from it, and each
 * item's id is its position. Every cell is an ImageView showing a loading drawable until the
 * host's image loader fills it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import gov.bbg.rfa.R;

import java.util.List;

import org.pritetix.provider.Media;
import org.pritetix.ui.activity.multimedia.PhotogalleryPreviewActivity;

/**
 * The preview grid's cells: one square thumbnail per photo, as wide as the host's column.
 */
public class PreviewAdapter extends BaseAdapter {

	private final Context context;
	private final PhotogalleryPreviewActivity activity;
	private final List<Media> medias;

	public PreviewAdapter(Context context, PhotogalleryPreviewActivity activity, List<Media> medias) {
		this.context = context;
		this.activity = activity;
		this.medias = medias;
	}

	@Override
	public int getCount() {
		return medias.size();
	}

	@Override
	public Object getItem(int position) {
		return medias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Size and scale type are set only when a new ImageView is made. Recycled cells keep
		// theirs, so they keep the column width read when they were created.
		if (imageView == null) {
			int size = PhotogalleryPreviewActivity.getColumnWidth(activity);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The placeholder is set before every load so that a recycled cell does not go on showing
		// the previous photo.
		imageView.setImageResource(R.drawable.ic_image_loading);
		Media media = medias.get(position);
		PhotogalleryPreviewActivity.getImageLoader(activity).loadGalleryImage(imageView, media.url, media.file, null, false);
		return imageView;
	}
}
