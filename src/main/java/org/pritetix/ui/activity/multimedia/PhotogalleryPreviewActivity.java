/*
 * Shows gallery thumbnails in a grid built in code, sizing the columns from the screen width and
 * orientation. A MediaList from the content extra is fed to PreviewAdapter. The static accessors
 * expose the computed column width and the ImageLoader to helper classes, and
 * PreviewItemClickListener handles taps.
 */
package org.pritetix.ui.activity.multimedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.pritetix.app.App;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.MediaList;

import unnamed.PreviewAdapter;
import unnamed.PreviewItemClickListener;

public class PhotogalleryPreviewActivity extends Activity {

	// Static accessors for helper classes
	public static int getColumnWidth(PhotogalleryPreviewActivity activity) {
		return activity.columnWidth;
	}

	public static ImageLoader getImageLoader(PhotogalleryPreviewActivity activity) {
		return activity.imageLoader;
	}

	public static Intent INTENT(Context context, MediaList mediaList) {
		Intent intent = new Intent(context, PhotogalleryPreviewActivity.class);
		intent.putExtra("content", mediaList.toString());
		return intent;
	}

	private GridView gridView;

	private int columnWidth;
	private int spacing;
	private ImageLoader imageLoader;
	/**
	 * Built when the activity is constructed, with this activity as its argument, before onCreate
	 * runs.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new PreviewItemClickListener(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources resources = getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		int screenWith = displayMetrics.widthPixels; // px

		int numColumns;
		int margin;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			margin = 6;
			numColumns = 5;
		} else {
			margin = 4;
			numColumns = 3;
		}

		// Fits numColumns cells plus margin gaps, each a tenth of a column wide. Spacing then
		// splits the leftover width among the margin gaps, which equal the two paddings plus the
		// numColumns - 1 inner spacings. Portrait at 1080 px: 1080 / 3.4 = 317, and spacing =
		// (1080 - 951) / 4 = 32.
		columnWidth = (int) (screenWith / (numColumns + margin * 0.1f));
		spacing = (screenWith - numColumns * columnWidth) / margin;

		final int columnWidth = this.columnWidth;
		final int spacing = this.spacing;

		LinearLayout.LayoutParams layoutParamsFill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		gridView = new GridView(this);
		gridView.setLayoutParams(layoutParamsFill);
		gridView.setColumnWidth(columnWidth);

		int smallSpacing = spacing;

		gridView.setPadding(smallSpacing, smallSpacing, smallSpacing, smallSpacing);
		gridView.setVerticalSpacing(smallSpacing);
		gridView.setHorizontalSpacing(smallSpacing);

		// Must agree with numColumns above, or the computed width and spacing no longer fill the
		// row.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			gridView.setNumColumns(5);
		else
			gridView.setNumColumns(3);

		// NO_STRETCH keeps the columns at the computed width instead of widening them.
		gridView.setStretchMode(GridView.NO_STRETCH);

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(gridView);

		imageLoader = new ImageLoader((App) getApplication());

		MediaList mediaList = MediaList.fromString(getIntent().getStringExtra("content"));

		PreviewAdapter adapter = new PreviewAdapter(this, this, mediaList.getMedias());

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(itemClickListener);
		setContentView(layout);
	}
}
