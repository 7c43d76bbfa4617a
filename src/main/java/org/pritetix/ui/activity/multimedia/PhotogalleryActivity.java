/*
 * Full-screen photo viewer that pages through a MediaList from the CONTENT extra using
 * PhotoPagerAdapter. Each page is a PhotoFragment that loads its image through the activity's
 * shared ImageLoader. The action bar and caption toggle together through setViewsVisible, are
 * scheduled to hide after creation, and keep their state across recreation. The share item shares
 * the current page. The all-photos item opens PhotogalleryPreviewActivity with the THUMBNAILS
 * list, and the position it returns moves the pager.
 */
package org.pritetix.ui.activity.multimedia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaList;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.popup.SharePopupMenu;

import unnamed.HideViewsRunnable;
import unnamed.PhotoPagerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import org.pritetix.io.ImageLoader.ImageLoaderCallback;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.widget.TouchImageView;

public class PhotogalleryActivity extends ActionBarActivity {

	private static final String TAG = PhotogalleryActivity.class.getSimpleName();

	// Static accessors for helper classes
	public static void setViewsVisible(PhotogalleryActivity activity, boolean visible) {
		activity.setViewsVisible(visible);
	}

	public static boolean isViewsVisible(PhotogalleryActivity activity) {
		return activity.mIsViewsVisible;
	}

	public static TextView getImageDescription(PhotogalleryActivity activity) {
		return activity.imageDescription;
	}

	public static PhotoPagerAdapter getPagerAdapter(PhotogalleryActivity activity) {
		return activity.pagerAdapter;
	}

	/**
	 * CONTENT and THUMBNAILS carry MediaList strings that are read back with MediaList.fromString;
	 * SERVICE_CODE selects the caption typeface in onCreate.
	 */
	public static Intent INTENT_NEW(Context context, String content, String thumbnails,boolean isRTL,String serviceCode) {
		Intent intent = new Intent(context, PhotogalleryActivity.class);
		intent.putExtra("CONTENT", content);
		intent.putExtra("THUMBNAILS", thumbnails);
		intent.putExtra("RTL", isRTL);
		intent.putExtra("SERVICE_CODE",serviceCode);
		return intent;
	}

	/**
	 * Builds a result that carries a page index under POSITION, the key onActivityResult reads.
	 */
	public static Intent INTENT_RESULT(int position) {
		Intent intent = new Intent();
		intent.putExtra("POSITION", position);
		return intent;
	}

	/**
	 * Package-visible so PhotoFragment can load images through it; created in onCreate and nulled
	 * in onDestroy.
	 */
	ImageLoader imageLoader;
	private TextView imageDescription;
	private PhotoPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Caption typeface read by the fragments, or null to keep the default; set in onCreate.
	 */
	Typeface typeface;
	private Handler handler;
	/**
	 * Set in onStop; fragments check it before committing their own removal.
	 */
	private boolean stopped;

	private boolean mIsViewsVisible = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The bitmap cache is emptied before the new loader is built, so this gallery starts with
		// an empty cache.
		AppUtil.getBitmapCache(this).clearCache();
		imageLoader = new ImageLoader(AppUtil.getApp(this), 0);
		setContentView(R.layout.touchablepager);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		MediaList mediaList = MediaList.fromString(getIntent().getStringExtra("CONTENT"));
		pagerAdapter = new PhotoPagerAdapter(this, getSupportFragmentManager(), mediaList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pagerAdapter);
		// The page-counter subtitle appears only when there is more than one photo.
		if (pagerAdapter.getCount() > 1)
			getSupportActionBar().setSubtitle(pagerAdapter.getItemPosition(mediaList) + 2 + "/" + pagerAdapter.getCount());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		imageDescription = (TextView) findViewById(R.id.image_description);

		// The VIEWS_HIDEN key holds the visible flag as written in onSaveInstanceState, so a fresh
		// start shows the views. This call must follow the imageDescription lookup because
		// setViewsVisible touches that view.
		mIsViewsVisible = savedInstanceState == null ? true : savedInstanceState.getBoolean("VIEWS_HIDEN");
		setViewsVisible(mIsViewsVisible);

		String serviceCode = getIntent().getStringExtra("SERVICE_CODE");
		Cfg appCfg = AppUtil.getCfg(this);

		// No custom typeface when the gallery belongs to the app's own service, or when neither
		// the app nor that service uses one. Otherwise the service's typeface is used, falling
		// back to the device bold face when the service has none.
		if (TextUtils.equals(serviceCode, appCfg.serviceCode()) || !(appCfg.serviceUseCustomTypeface() || appCfg.serviceUseCustomTypeface(serviceCode)))
			typeface = null;
		else {
			typeface = appCfg.serviceCustomTypeface(serviceCode);
			if (typeface == null)
				typeface = appCfg.deviceBoldTypeface();
		}

		handler = new Handler();
		// Runs HideViewsRunnable 3000 ms after creation.
		handler.postDelayed(new HideViewsRunnable(this), 3000);

		stopped = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Teardown mirrors onCreate: it stops image downloads, empties the bitmap cache and drops
		// the loader, then requests a garbage collection.
		ImageLoader.clearDownloaders();
		AppUtil.getBitmapCache(this).clearCache();
		imageLoader = null;
		System.gc();
	}

	protected void onStop() {
		super.onStop();
		stopped = true;
	}

	protected boolean isActivityStopped() {
		return stopped;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resets the zoom of the page currently shown when the configuration changes.
		PhotoPagerAdapter.getCurrentFragment(pagerAdapter).resetZoom();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the preview launch in onOptionsItemSelected; a missing POSITION
		// falls back to the first page.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int selectedIndex = data.getIntExtra("POSITION", 0);
			viewPager.setCurrentItem(selectedIndex);
		}
	}

	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("VIEWS_HIDEN", mIsViewsVisible);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_photogallery, menu);
		
		// The all-photos item is hidden for a single-photo gallery.
		menu.findItem(R.id.menu_all_photos).setVisible(pagerAdapter.getCount() > 1);
		
		return super.onCreateOptionsMenu(menu);
	}

	protected void onPause() {
		((App) getApplication()).activityPaused();
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		((App) getApplication()).activityResumed();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menu_share:

			// Shares the media at the adapter's current position. The popup is anchored to the
			// share item's view when that view exists on the action bar, and dismissed when it
			// does not.
			Media media = (Media) pagerAdapter.mediaList.getMedias().get(pagerAdapter.currentPosition);
			if (media != null) {
				SharePopupMenu menu = new SharePopupMenu(this, true, IntentUtil.SHARE_PHOTO(media));
				View v = findViewById(R.id.menu_share);
				if (v != null) {
					menu.getPopupMenu().setAnchorView(v);
					menu.getPopupMenu().show();
				} else
					menu.getPopupMenu().dismiss();
			}

			return true;
		
			
		case R.id.menu_all_photos:
			// Uses request code 1 so onActivityResult can move the pager to the chosen thumbnail;
			// returning false leaves the item unconsumed.
			startActivityForResult(PhotogalleryPreviewActivity.INTENT(this, MediaList.fromString(getIntent().getStringExtra("THUMBNAILS"))), 1);
			return false;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Keeps the flag and the views in step. Showing restores the action bar and reveals the
	 * caption only if it has text; hiding removes both.
	 */
	private void setViewsVisible(boolean visible) {

		this.mIsViewsVisible = visible;

		if (mIsViewsVisible) {
			getSupportActionBar().show();

			if (!imageDescription.getText().toString().isEmpty())
				imageDescription.setVisibility(View.VISIBLE);

		} else {
			getSupportActionBar().hide();
			imageDescription.setVisibility(View.GONE);
		}
	}


/**
 * One gallery page. It reads typeface, imageLoader and isActivityStopped from its host, so it
 * works only inside PhotogalleryActivity.
 */
public static class PhotoFragment extends Fragment implements ImageLoader.ImageLoaderCallback {
	private static final String PHOTO = "PHOTO";

	/**
	 * The media travels as a Parcelable argument, so it is restored along with the fragment.
	 */
	public static PhotogalleryActivity.PhotoFragment newInstance(Media media) {
		PhotogalleryActivity.PhotoFragment f = new PhotogalleryActivity.PhotoFragment();

		Bundle args = new Bundle();
		args.putParcelable(PHOTO, media);
		f.setArguments(args);

		return f;
	}

	public PhotoFragment() {
	}

	private Media media;
	private String title = "";
	private TouchImageView imageView;
	private ProgressBar progressBar;
	private TextView titleView;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails early on any other host, since later methods cast getActivity() to
		// PhotogalleryActivity.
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
		// A null media title leaves the empty default in place.
		if (media.title != null)
			title = media.title;

		progressBar = (ProgressBar) view.findViewById(R.id.f_image_progress);

		titleView = (TextView) view.findViewById(R.id.f_image_title);

		Typeface typeface = ((PhotogalleryActivity) getActivity()).typeface;

		if (typeface != null)
			titleView.setTypeface(typeface);

		// Loading starts once the views exist; onLoaded or onFailed later hides the progress bar.
		loadImage();
		return view;
	}

	@SuppressLint("NewApi")
	public void onDestroy() {
		super.onDestroy();
		// Detaches the drawable's callback and clears the image, background and context, so the
		// view holds no bitmap after the page is destroyed.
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
			// The removal is committed only while the host is not stopped; commitAllowingStateLoss
			// lets it go through even after state may have been saved.
			if (!hostActivity.isActivityStopped())
				hostActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}

	}

	public void loadImage() {
		// Does nothing when the fragment is detached; otherwise it passes this fragment as the
		// callback, together with the media's url and file.
		if (getActivity() != null) {
			((PhotogalleryActivity) getActivity()).imageLoader.loadGalleryImage(imageView, media.url, media.file, this, false);
		}
	}

	public TouchImageView getTouchImageView() {
		return imageView;
	}

	public void resetZoom() {
		if (imageView != null)
			imageView.resetZoom();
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
		// The connection-error toast appears only when the device has no connection; otherwise the
		// placeholder image alone marks the failure.
		if (getActivity() != null && !AppUtil.getConnectivityInfo(getActivity()).hasConnection())
			Toaster.showText(getActivity(), R.string.msg_connection_error);
	}
}
}
