/*
 * Builds and refreshes a headlines gallery with a video strip and a photo strip, switched by two
 * buttons. The constructor inflates the gallery layout, picks a strip from the display mode shared
 * with HomeActivity, and fills each strip with hidden item slots. getMultimediaView then reads the
 * headlines cache, binds entries into those slots in place and posts a scroller for each
 * horizontal strip. Mode 0 shows videos, mode 1 shows photos, and mode 3 puts every entry in the
 * video strip with no toggle. The star methods find an entry's slot by the same index order used
 * in binding, and saveInstanceState and restoreFromBundle carry the mode and scroll offset across
 * recreation.
 */
package org.pritetix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import gov.bbg.rfa.R;

import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.pritetix.ui.widget.FontAwesomeTextView;

import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.MultimediaItemBinder;
import unnamed.PhotoScroller;
import unnamed.RtlPhotoScroller;
import unnamed.RtlVideoScroller;
import unnamed.ToggleClickListener;
import unnamed.VideoScroller;

public class MultimediaViewCreator {

	private Activity activity;
	public ImageLoader imageLoader;
	private boolean rtl;
	private boolean tablet;
	private boolean twoPanes;
	private View rootView;
	private Contract.Multimedia selectedMultimedia;
	/**
	 * Both containers get the same number of slots in the constructor and in the growth loop, so
	 * one count serves both strips.
	 */
	int itemCount;
	public OnActionModeFinishedListener actionModeListener;
	private boolean selectable;
	private HeadlinesFragment headlinesFragment;
	/**
	 * -1 means no stored position; any value of 0 or less also sends RTL strips to the RTL
	 * scroller in getMultimediaView.
	 */
	public int scrollX = -1;
	public int scrollY = -1;
	LayoutInflater inflater;
	private MultimediaContextMode contextMode;
	/**
	 * Display mode: 0 videos, 1 photos, 3 all entries in the video strip. showVideos and
	 * showPhotos write it here and to HomeActivity's static copy, and the next creator starts from
	 * that copy.
	 */
	public int mMultimediaTypeToDisplay = 0;
	public String mServiceCode;
	FontAwesomeTextView photoButton;
	FontAwesomeTextView videoButton;
	/**
	 * Filled from the headlines cache by getMultimediaView, or by the star methods if they run
	 * first; in mode 3 multimediaVideos holds the combined list.
	 */
	List<Contract.Multimedia> multimediaVideos;
	List<Contract.Multimedia> multimediaPhotos;
	List<Contract.Multimedia> multimediaAll;
	LinearLayout videoContainer;
	LinearLayout photoContainer;

	public List<Contract.Multimedia> getMultimediaPhotos() {
		return multimediaPhotos;
	}

	public List<Contract.Multimedia> getMultimediaVideos() {
		return multimediaVideos;
	}

	// Static accessors for helper classes
	public static Activity getActivity(MultimediaViewCreator creator) {
		return creator.activity;
	}

	public static HeadlinesFragment getHeadlinesFragment(MultimediaViewCreator creator) {
		return creator.headlinesFragment;
	}

	public static boolean isSelectable(MultimediaViewCreator creator) {
		return creator.selectable;
	}

	public static void setContextMode(MultimediaViewCreator creator, MultimediaContextMode contextMode) {
		creator.contextMode = contextMode;
	}

	public static void runShowPhotos(MultimediaViewCreator creator) {
		creator.showPhotos();
	}

	public static void runShowVideos(MultimediaViewCreator creator) {
		creator.showVideos();
	}

	/**
	 * The config supplies the RTL flag, slot count and service code, and resources supply the
	 * tablet and two-pane flags; together these choose the gallery and slot layouts.
	 */
	public MultimediaViewCreator(FragmentActivity actv, HeadlinesFragment headlinesFragment, OnActionModeFinishedListener listener, boolean selectable,
			Contract.Multimedia selected) {
		activity = actv;
		actionModeListener = listener;
		Cfg cfg = AppUtil.getCfg(activity);
		imageLoader = new ImageLoader(AppUtil.getApp(activity));
		this.selectable = selectable;
		this.headlinesFragment = headlinesFragment;
		selectedMultimedia = selected;

		mMultimediaTypeToDisplay = HomeActivity.mMultimediaTypeToDisplay;
		tablet = activity.getResources().getBoolean(R.bool.is_tablet);
		rtl = cfg.serviceRtl();
		twoPanes = activity.getResources().getBoolean(R.bool.has_two_panes);
		// This is the number of slots per strip. getMultimediaView adds slots when the count is
		// raised later.
		itemCount = cfg.userHeadlinesMultimediaCount();
		mServiceCode = AppUtil.getCfg(activity).serviceCode();
		inflater = LayoutInflater.from(actv);
		// Two panes always use the vertical gallery; otherwise RTL picks the mirrored horizontal
		// layout.
		rootView = inflater.inflate(twoPanes ? R.layout.gallery_vertical : rtl ? R.layout.gallery_horizontal_rtl : R.layout.gallery_horizontal, null);
		photoButton = (FontAwesomeTextView) rootView.findViewById(R.id.multimediaPhotoBtn);
		videoButton = (FontAwesomeTextView) rootView.findViewById(R.id.multimediaVideoBtn);
		// toggleClickListener is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		photoButton.setOnClickListener(toggleClickListener);
		videoButton.setOnClickListener(toggleClickListener);
		// This must come after the inflation because showVideos and showPhotos look up views in
		// rootView. Mode 3, or any value other than 0 or 1, leaves both wrappers as the layout
		// declares them.
		if (mMultimediaTypeToDisplay == 0) {
			showVideos();
		} else if (mMultimediaTypeToDisplay == 1) {
			showPhotos();
		}

		videoContainer = (LinearLayout) rootView.findViewById(R.id.gallery_video);
		photoContainer = (LinearLayout) rootView.findViewById(R.id.gallery_photo);

		// Each slot is inflated without a parent, hidden, then appended; getMultimediaView shows
		// only the slots it binds. The layout comes from the same four-way tablet and RTL choice
		// that hiddenSlot makes.
		for (int i = 0; i < itemCount; i++) {
			View multimediaView = (tablet ? (rtl ? inflater.inflate(R.layout.gi_headlines_multimedia_rtl_tablet, null) : inflater.inflate(
					R.layout.gi_headlines_multimedia_tablet, null)) : (rtl ? inflater.inflate(R.layout.gi_headlines_multimedia_rtl_phone, null) : inflater.inflate(
					R.layout.gi_headlines_multimedia_phone, null)));
			multimediaView.setVisibility(View.GONE);
			videoContainer.addView(multimediaView);
		}
		for (int i = 0; i < itemCount; i++) {
			View multimediaView = (tablet ? (rtl ? inflater.inflate(R.layout.gi_headlines_multimedia_rtl_tablet, null) : inflater.inflate(
					R.layout.gi_headlines_multimedia_tablet, null)) : (rtl ? inflater.inflate(R.layout.gi_headlines_multimedia_rtl_phone, null) : inflater.inflate(
					R.layout.gi_headlines_multimedia_phone, null)));
			multimediaView.setVisibility(View.GONE);
			photoContainer.addView(multimediaView);
		}

	}

	/**
	 * Rebinds both strips from the current cache and returns rootView, or a blank View when there
	 * is nothing to show. Repeated calls reuse the existing slots, showing the bound ones and
	 * hiding the rest.
	 */
	public View getMultimediaView() {
		multimediaVideos = AppUtil.getHeadlinesCache(activity).getHolder().getVideos();
		multimediaPhotos = AppUtil.getHeadlinesCache(activity).getHolder().getPhotos();
		multimediaAll = AppUtil.getHeadlinesCache(activity).getHolder().getAllMultimedia();
		// Mode 3 fills only the video strip with the combined list and hides both buttons, since
		// there is only one strip.
		if (mMultimediaTypeToDisplay == 3) {
			multimediaVideos = multimediaAll;
			videoButton.setVisibility(View.GONE);
			photoButton.setVisibility(View.GONE);
			if (multimediaVideos.size() == 0) {
				return new View(activity);
			}
		} else {
			// With one kind missing there is nothing to switch to, so the toggle goes away. For
			// example, 4 videos and 0 photos hides both buttons, and the step below keeps or
			// switches to videos.
			if (multimediaVideos.size() == 0 || multimediaPhotos.size() == 0) {
				videoButton.setVisibility(View.GONE);
				photoButton.setVisibility(View.GONE);
			}
			if (multimediaPhotos.size() == 0 && multimediaVideos.size() == 0) {
				return new View(activity);
			}
			// If the chosen strip is empty, the other strip is shown, and that call also rewrites
			// the shared mode in HomeActivity.
			if ((mMultimediaTypeToDisplay == 0 && (multimediaVideos.size() == 0)) || (mMultimediaTypeToDisplay == 1 && (multimediaPhotos.size() == 0))) {
				if (multimediaPhotos.size() != 0) {
					showPhotos();
				} else if (multimediaVideos.size() != 0) {
					showVideos();
				}
			}
		}
		// A multimedia count raised in the settings since this was built brings more entries
		// than slots; each strip gets hidden slots for them.
		while (itemCount < Math.max(multimediaVideos.size(), multimediaPhotos.size())) {
			// Worked case: 5 slots with 7 videos and 3 photos adds two slots to each strip and
			// leaves itemCount at 7, so every index the binding loops use exists.
			videoContainer.addView(hiddenSlot());
			photoContainer.addView(hiddenSlot());
			itemCount++;
		}
		int lastIndex = 0;
		// Horizontal RTL strips are bound in reverse, so the last entry lands in slot 0. With 3
		// videos, slots 0, 1 and 2 get entries 2, 1 and 0, and the star methods undo this with
		// size - 1 - i.
		if (rtl && !twoPanes) {
			for (int mediaItemIndex = multimediaVideos.size() - 1; mediaItemIndex >= 0; mediaItemIndex--) {
				Contract.Multimedia media = multimediaVideos.get(mediaItemIndex);
				LinearLayout wrappedView = (LinearLayout) videoContainer.getChildAt(lastIndex);
				// Each slot gets a fresh binder. The entry is stored as the slot's tag, and the
				// shared click and long-click listeners are attached to it.
				MultimediaItemBinder mib = new MultimediaItemBinder(this, wrappedView);
				mib.bind(media);
				wrappedView.setTag(media);
				wrappedView.setVisibility(View.VISIBLE);
				wrappedView.setOnClickListener(itemClickListener);
				wrappedView.setOnLongClickListener(itemLongClickListener);
				lastIndex++;
			}
		} else {
			for (Contract.Multimedia media : multimediaVideos) {
				LinearLayout wrappedView = (LinearLayout) videoContainer.getChildAt(lastIndex);
				MultimediaItemBinder mib = new MultimediaItemBinder(this, wrappedView);
				mib.bind(media);
				wrappedView.setTag(media);
				wrappedView.setVisibility(View.VISIBLE);
				wrappedView.setOnClickListener(itemClickListener);
				wrappedView.setOnLongClickListener(itemLongClickListener);
				lastIndex++;
			}
		}

		// Slots past the bound entries are hidden, which also clears items left from an earlier
		// call. For example, 7 slots and 3 videos hides slots 3 to 6.
		for (int i = lastIndex; i < itemCount; i++) {
			View wrappedView = videoContainer.getChildAt(i);
			wrappedView.setVisibility(View.GONE);
		}
		// Scrolling is posted to the scroller's queue, and only horizontal strips get it. An RTL
		// strip with scrollX of 0 or less uses the RTL scroller; every other case uses the plain
		// one.
		if (!twoPanes) {
			HorizontalScrollView scroller = (HorizontalScrollView) rootView.findViewById(R.id.scrollerVideo);
			if (rtl && scrollX <= 0) {
				scroller.post(new RtlVideoScroller(this, scroller));
			} else {
				scroller.post(new VideoScroller(this, scroller));
			}
		}
		// Mode 3 skips the photo strip, so its slots stay as they were.
		if (mMultimediaTypeToDisplay != 3) {
			lastIndex = 0;
			if (rtl && !twoPanes) {
				for (int mediaItemIndex = multimediaPhotos.size() - 1; mediaItemIndex >= 0; mediaItemIndex--) {
					Contract.Multimedia media = multimediaPhotos.get(mediaItemIndex);
					LinearLayout wrappedView = (LinearLayout) photoContainer.getChildAt(lastIndex);
					MultimediaItemBinder mib = new MultimediaItemBinder(this, wrappedView);
					mib.bind(media);
					wrappedView.setTag(media);
					wrappedView.setVisibility(View.VISIBLE);
					wrappedView.setOnClickListener(itemClickListener);
					wrappedView.setOnLongClickListener(itemLongClickListener);
					lastIndex++;
				}
			} else {
				for (Contract.Multimedia media : multimediaPhotos) {
					LinearLayout wrappedView = (LinearLayout) photoContainer.getChildAt(lastIndex);
					MultimediaItemBinder mib = new MultimediaItemBinder(this, wrappedView);
					mib.bind(media);
					wrappedView.setTag(media);
					wrappedView.setVisibility(View.VISIBLE);
					wrappedView.setOnClickListener(itemClickListener);
					wrappedView.setOnLongClickListener(itemLongClickListener);
					lastIndex++;
				}
			}

			for (int i = lastIndex; i < itemCount; i++) {
				View wrappedView = photoContainer.getChildAt(i);
				wrappedView.setVisibility(View.GONE);
			}
			if (!twoPanes) {
				HorizontalScrollView scroller = (HorizontalScrollView) rootView.findViewById(R.id.scrollerPhoto);

				if (rtl && scrollX <= 0) {
					scroller.post(new RtlPhotoScroller(this, scroller));
				} else {
					scroller.post(new PhotoScroller(this, scroller));
				}
			}
		}
		return rootView;
	}

	/**
	 * Inflates one detached slot with the same layout choice as the constructor and hides it, so
	 * getMultimediaView can grow both strips.
	 */
	private View hiddenSlot() {
		View multimediaView = inflater.inflate(tablet ? (rtl ? R.layout.gi_headlines_multimedia_rtl_tablet : R.layout.gi_headlines_multimedia_tablet)
				: (rtl ? R.layout.gi_headlines_multimedia_rtl_phone : R.layout.gi_headlines_multimedia_phone), null);
		multimediaView.setVisibility(View.GONE);
		return multimediaView;
	}

	/**
	 * Selects the photo strip: it sets the mode here and in HomeActivity, swaps the text and
	 * background colours of the two buttons, and makes the video wrapper INVISIBLE rather than
	 * GONE, so that wrapper still takes its layout space.
	 */
	private void showPhotos() {
		mMultimediaTypeToDisplay = 1;
		HomeActivity.mMultimediaTypeToDisplay = 1;
		FontAwesomeTextView btnVideo = (FontAwesomeTextView) rootView.findViewById(R.id.multimediaVideoBtn);
		btnVideo.setTextColor(activity.getResources().getColor(R.color.mb_background));
		FontAwesomeTextView btnPhoto = (FontAwesomeTextView) rootView.findViewById(R.id.multimediaPhotoBtn);
		btnPhoto.setTextColor(activity.getResources().getColor(R.color.grey_dark));
		rootView.findViewById(R.id.gallery_photo_wrapper).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.multimediaVideoBtn).setBackgroundColor(activity.getResources().getColor(R.color.grey_dark));
		rootView.findViewById(R.id.gallery_video_wrapper).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.multimediaPhotoBtn).setBackgroundColor(activity.getResources().getColor(R.color.mb_background));
	}

	/**
	 * Mirror of showPhotos for the video strip, with the button colours reversed.
	 */
	private void showVideos() {
		mMultimediaTypeToDisplay = 0;
		HomeActivity.mMultimediaTypeToDisplay = 0;
		FontAwesomeTextView btnVideo = (FontAwesomeTextView) rootView.findViewById(R.id.multimediaVideoBtn);
		btnVideo.setTextColor(activity.getResources().getColor(R.color.grey_dark));
		FontAwesomeTextView btnPhoto = (FontAwesomeTextView) rootView.findViewById(R.id.multimediaPhotoBtn);
		btnPhoto.setTextColor(activity.getResources().getColor(R.color.mb_background));
		rootView.findViewById(R.id.gallery_video_wrapper).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.multimediaPhotoBtn).setBackgroundColor(activity.getResources().getColor(R.color.grey_dark));
		rootView.findViewById(R.id.gallery_photo_wrapper).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.multimediaVideoBtn).setBackgroundColor(activity.getResources().getColor(R.color.mb_background));
	}

	/**
	 * Each listener is given this creator, and all three are created before the constructor body
	 * runs.
	 */
	private View.OnClickListener toggleClickListener = new ToggleClickListener(this);
	private View.OnClickListener itemClickListener = new ItemClickListener(this);
	private View.OnLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	/**
	 * Returns null when there is no root view. Otherwise it reads the offset of the current mode's
	 * scroller; in mode 3 no scroller is looked up, so the stored scrollX and scrollY are saved
	 * unchanged.
	 */
	public Bundle saveInstanceState() {
		Bundle state = null;
		if (rootView != null) {
			state = new Bundle();
			View scroller = null;
			if (mMultimediaTypeToDisplay == 0) {
				scroller = rootView.findViewById(R.id.scrollerVideo);
			} else if (mMultimediaTypeToDisplay == 1) {
				scroller = rootView.findViewById(R.id.scrollerPhoto);
			}
			if (scroller != null) {
				scrollX = scroller.getScrollX();
				scrollY = scroller.getScrollY();
			}
			state.putInt("selectedMultiMediaX", scrollX);
			state.putInt("selectedMultiMediaY", scrollY);
			state.putInt("selectedMultiMediaFilter", mMultimediaTypeToDisplay);
		}
		return state;
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so a bundle without these keys restores mode 0 at
	 * offset 0,0.
	 */
	public static MultimediaViewCreator restoreFromBundle(FragmentActivity actv, OnActionModeFinishedListener listener, Bundle state, Contract.Multimedia currentItem,
			HeadlinesFragment fragment, boolean selectable) {
		int filter = state.getInt("selectedMultiMediaFilter");
		int x = state.getInt("selectedMultiMediaX");
		int y = state.getInt("selectedMultiMediaY");
		// The constructor applies HomeActivity's mode first; the saved filter then replaces the
		// field, and getMultimediaView and the posted scrollers read it together with the saved
		// offsets.
		MultimediaViewCreator creator = new MultimediaViewCreator(actv, fragment, listener, selectable, currentItem);
		creator.mMultimediaTypeToDisplay = filter;
		creator.scrollX = x;
		creator.scrollY = y;
		creator.selectedMultimedia = currentItem;
		return creator;
	}

	/**
	 * Sets starred to true on each matching cached entry and sets its slot's star button to the
	 * primary colour and the glyph used here. The lists are loaded from the cache if
	 * getMultimediaView has not run yet.
	 */
	public void multimediaUnstarred(Contract.Multimedia multimedia) {
		if (multimediaPhotos == null) {
			multimediaPhotos = AppUtil.getHeadlinesCache(activity).getHolder().getPhotos();
		}
		if (multimediaVideos == null) {
			multimediaVideos = AppUtil.getHeadlinesCache(activity).getHolder().getVideos();
		}
		// Type 2 entries are matched against photos and type 1 entries against videos, and other
		// types change nothing; mode 3 matches every type against the video strip, which holds them
		// all. Every entry with the same id is updated, because the loop does not stop at the first
		// match.
		if (multimedia.type.intValue() == 2 && mMultimediaTypeToDisplay != 3) {
			for (int i = 0; i < multimediaPhotos.size(); i++) {
				if (multimedia.id.equals(multimediaPhotos.get(i).id)) {
					multimediaPhotos.get(i).starred = true;
					// Maps the list index to a slot the same way binding did: in a horizontal RTL
					// strip with 3 photos, index 0 is slot 2.
					View view = photoContainer.getChildAt(rtl && !twoPanes ? multimediaPhotos.size() - 1 - i : i);
					FontAwesomeTextView starButton = (FontAwesomeTextView) view.findViewById(R.id.multimedia_star_button);
					starButton.setText("\uf005");
					starButton.setTextColor(activity.getResources().getColor(R.color.primary));
				}
			}
		} else if (multimedia.type.intValue() == 1 || mMultimediaTypeToDisplay == 3) {
			for (int i = 0; i < multimediaVideos.size(); i++) {
				if (multimedia.id.equals(multimediaVideos.get(i).id)) {
					multimediaVideos.get(i).starred = true;
					View view = videoContainer.getChildAt(rtl && !twoPanes ? multimediaVideos.size() - 1 - i : i);
					FontAwesomeTextView starButton = (FontAwesomeTextView) view.findViewById(R.id.multimedia_star_button);
					starButton.setText("\uf005");
					starButton.setTextColor(activity.getResources().getColor(R.color.primary));
				}
			}
		}
	}

	/**
	 * Counterpart of multimediaUnstarred with the same type rules and index mapping. It sets
	 * starred to false and gives the star button the other glyph and the dark grey selector
	 * colour.
	 */
	public void multimediaStarred(Contract.Multimedia multimedia) {
		if (multimediaPhotos == null) {
			multimediaPhotos = AppUtil.getHeadlinesCache(activity).getHolder().getPhotos();
		}
		if (multimediaVideos == null) {
			multimediaVideos = AppUtil.getHeadlinesCache(activity).getHolder().getVideos();
		}
		if (multimedia.type.intValue() == 2 && mMultimediaTypeToDisplay != 3) {
			for (int i = 0; i < multimediaPhotos.size(); i++) {
				if (multimedia.id.equals(multimediaPhotos.get(i).id)) {
					multimediaPhotos.get(i).starred = false;
					View view = photoContainer.getChildAt(rtl && !twoPanes ? multimediaPhotos.size() - 1 - i : i);
					FontAwesomeTextView starButton = (FontAwesomeTextView) view.findViewById(R.id.multimedia_star_button);
					starButton.setText("\uf006");
					starButton.setTextColor(activity.getResources().getColor(R.color.text_button_selector_from_dark_grey));
				}
			}
		} else if (multimedia.type.intValue() == 1 || mMultimediaTypeToDisplay == 3) {
			for (int i = 0; i < multimediaVideos.size(); i++) {
				if (multimedia.id.equals(multimediaVideos.get(i).id)) {
					multimediaVideos.get(i).starred = false;
					View view = videoContainer.getChildAt(rtl && !twoPanes ? multimediaVideos.size() - 1 - i : i);
					FontAwesomeTextView starButton = (FontAwesomeTextView) view.findViewById(R.id.multimedia_star_button);
					starButton.setText("\uf006");
					starButton.setTextColor(activity.getResources().getColor(R.color.text_button_selector_from_dark_grey));
				}
			}
		}
	}

	/**
	 * Returns to -1, the no-position value, so the next getMultimediaView on an RTL strip takes
	 * the RTL scroller path.
	 */
	public void resetStoredScrollPositions() {
		scrollX = -1;
		scrollY = -1;
	}
}
