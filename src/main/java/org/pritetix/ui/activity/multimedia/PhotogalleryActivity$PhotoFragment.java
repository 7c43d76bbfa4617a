package org.pritetix.ui.activity.multimedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.io.ImageLoader$ImageLoaderCallback;
import org.pritetix.provider.Media;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.widget.TouchImageView;

/**
 * A single gallery page. It must live in PhotogalleryActivity, whose imageLoader and typeface it
 * reads directly.
 */
public class PhotogalleryActivity$PhotoFragment extends Fragment implements ImageLoader$ImageLoaderCallback {
	private static final String PHOTO = "PHOTO";

	public static PhotogalleryActivity$PhotoFragment newInstance(Media media) {
		PhotogalleryActivity$PhotoFragment f = new PhotogalleryActivity$PhotoFragment();

		Bundle args = new Bundle();
		args.putParcelable(PHOTO, media);
		f.setArguments(args);

		return f;
	}

	/**
	 * The framework needs this public no-argument constructor to recreate the fragment. The photo
	 * comes from the arguments.
	 */
	public PhotogalleryActivity$PhotoFragment() {
	}

	private Media media;
	private String title = "";
	private TouchImageView imageView;
	private ProgressBar progressBar;
	private TextView titleView;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This fails at attach time rather than at the later casts to PhotogalleryActivity.
		if (!(activity instanceof PhotogalleryActivity))
			throw new RuntimeException("Activity must be instanceof " + PhotogalleryActivity.class.toString());
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		media = (Media) getArguments().getParcelable(PHOTO);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.f_image, null);

		imageView = (TouchImageView) view.findViewById(R.id.f_image_image);
		// The title stays "" when the media has none.
		if (media.title != null)
			title = media.title;

		progressBar = (ProgressBar) view.findViewById(R.id.f_image_progress);

		titleView = (TextView) view.findViewById(R.id.f_image_title);

		Typeface typeface = ((PhotogalleryActivity) getActivity()).typeface;

		if (typeface != null)
			titleView.setTypeface(typeface);

		// Loading starts only after imageView and progressBar are bound, because the load
		// callbacks use them.
		loadImage();
		return view;
	}

	@SuppressLint("NewApi")
	public void onDestroy() {
		super.onDestroy();
		// Drops the drawable callback and image references so the destroyed page no longer holds
		// its bitmap.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			try {
				imageView.setImageDrawable(null);
				imageView.setBackground(null);
				imageView.clearContext();
			} catch (NoSuchMethodError e) {
				// older platforms lack some of these methods
			}
			imageView = null;
		}
	}

	public void onDetach() {
		super.onDetach();
		dispatchOnDetach();
	}

	protected void dispatchOnDetach() {
		FragmentActivity activity = getActivity();

		if (activity != null) {
			PhotogalleryActivity hostActivity = (PhotogalleryActivity) activity;
			// Removal is skipped once the host has stopped.
			if (!hostActivity.isActivityStopped())
				hostActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}

	}

	public void loadImage() {
		// A detached fragment has no loader to use, so nothing loads.
		if (getActivity() != null) {
			((PhotogalleryActivity) getActivity()).imageLoader.loadGalleryImage(imageView, media.url, media.file, this, false);
		}
	}

	public TouchImageView getTouchImageView() {
		return imageView;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void onLoaded(ImageView view, Bitmap bitmap, String id, String url) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onFailed(ImageView view, String id, String url) {
		progressBar.setVisibility(View.GONE);
		view.setImageResource(R.drawable.ic_image_loading);
		// The connection toast appears only when there is no connectivity, not for every failure.
		if (getActivity() != null && !AppUtil.getConnectivityInfo(getActivity()).hasConnection())
			Toaster.showText(getActivity(), R.string.msg_connection_error);
	}
}
