/*
 * Shows video and photo lists as MultimediaFragment tabs in a FragmentTabHost. The headlines cache
 * decides which tabs exist, and the PHOTO_OR_VIDEO extra decides which one opens first. onCreate
 * builds one argument Bundle per list type and adds tabs through addTab, then hides the tab strip
 * when it is not needed and selects the start tab. Tab titles also serve as tab tags and fragment
 * tags, which getContextMenuListener relies on to find the active fragment. updateTabColors
 * repaints the strip after every add and every tab change.
 */
package org.pritetix.ui.activity.multimedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuHolder;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.multimedia.MultimediaFragment;
import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.util.TrackingUtils;

import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
public class MultimediaTabsActivity extends CustomActionbarActivity implements TabHost.OnTabChangeListener, ContextMenuDialog.ContextMenuHolder {

	public static final String PHOTO_OR_VIDEO = "photoorvideo";

	public static final String ARG_TYPE = "type";
	public static final String ARG_FAVORITES = "favorites";

	private FragmentTabHost tabHost;

	private boolean hasPhotos;
	private boolean hasVideos;
	private boolean tabWidgetVisible;

	/**
	 * Extra value 1 asks onCreate to select tab index 1; REORDER_TO_FRONT brings an existing
	 * instance forward instead of stacking a new one.
	 */
	public static Intent INTENT_PHOTO(Context context) {
		Intent intent = new Intent(context, MultimediaTabsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(PHOTO_OR_VIDEO, 1);
		return intent;
	}

	/**
	 * Extra value 0 asks onCreate to select tab index 0.
	 */
	public static Intent INTENT_VIDEO(Context context) {
		Intent intent = new Intent(context, MultimediaTabsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(PHOTO_OR_VIDEO, 0);
		return intent;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_layout);
		// A missing extra yields -1, which matches no case in the switch below, so the tab host
		// keeps its default selection.
		int photoOrVideo = getIntent().getIntExtra(PHOTO_OR_VIDEO, -1);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		Bundle argsPhotos = new Bundle();
		argsPhotos.putInt(ARG_TYPE, 4);
		argsPhotos.putBoolean(ARG_FAVORITES, false);

		Bundle argsVideos = new Bundle();
		argsVideos.putInt(ARG_TYPE, 5);
		argsVideos.putBoolean(ARG_FAVORITES, false);

		Bundle argsFavorites = new Bundle();
		argsFavorites.putInt(ARG_TYPE, 6);
		argsFavorites.putBoolean(ARG_FAVORITES, false);

		// Mode 3 shows at most one tab: the favorites list, with an empty title and icon, added
		// only when the cache holds videos. The strip stays hidden in this mode.
		if (photoOrVideo == 3) {

			if (AppUtil.getHeadlinesCache(this).getHolder().getVideos().size() > 0) {
				addTab("", "", argsFavorites);
			}

			tabWidgetVisible = false;

		} else {

			hasVideos = ((AppUtil.getHeadlinesCache(this).getHolder().getVideos().size() > 0) ? true : false);
			hasPhotos = ((AppUtil.getHeadlinesCache(this).getHolder().getPhotos().size() > 0 && photoOrVideo != 3) ? true : false);

			// True exactly when hasPhotos equals hasVideos. With both lists present there are two
			// tabs and a visible strip; with only videos there is one tab and the strip is hidden.
			tabWidgetVisible = ((hasPhotos || (!hasVideos)) && (hasVideos || (!hasPhotos))) ? true : false;

			// Videos are added first, so when both exist videos take index 0 and photos take index
			// 1, matching the switch below.
			if (hasVideos)
				addTab("\uf03d", getString(R.string.lbl_video), argsVideos);

			if (hasPhotos)
				addTab("\uf030", getString(R.string.lbl_photo), argsPhotos);
		}

		if (!tabWidgetVisible)
			tabHost.getTabWidget().setVisibility(View.GONE);

		// Registered before the start tab is chosen, so switching to tab 1 below repaints the
		// colors through onTabChanged.
		tabHost.setOnTabChangedListener(this);

		
		switch (photoOrVideo) {
		case 0:
			tabHost.setCurrentTab(0);
			break;
			
		case 1:
			tabHost.setCurrentTab(1);
			break;
			
		case 3:
			tabHost.setCurrentTab(0);
			break;
		}
		setActionBarCustomView(rtl ? R.layout.actionbar_back_button_rtl : R.layout.actionbar_back_button);
	}

	protected void onResume() {
		super.onResume();
		TrackingUtils.onResume(this);
		TrackingUtils.multimediaList(this);
	}

	/**
	 * Tags the tab with its title and inflates the custom indicator with the Font Awesome glyph
	 * and label. It then registers MultimediaFragment with the given arguments and refreshes
	 * colors so the new indicator matches the rest.
	 */
	private void addTab(String iconText, String title, Bundle arg) {
		TabHost.TabSpec spec = tabHost.newTabSpec(title);

		View tabView = LayoutInflater.from(this).inflate(R.layout.tabhost_custom_tab, null);

		TextView tv = (TextView) tabView.findViewById(R.id.title);
		tv.setText(title);

		FontAwesomeTextView icon = (FontAwesomeTextView) tabView.findViewById(R.id.icon);
		icon.setText(iconText);

		spec.setIndicator(tabView);

		tabHost.addTab(spec, MultimediaFragment.class, arg);

		updateTabColors();
	}

	/**
	 * Paints every indicator white, then the current one grey, so the selected tab is the only
	 * grey one. Each indicator must contain the title and icon views that addTab inflates.
	 */
	private void updateTabColors() {

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			((FontableTextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.white));
			((FontAwesomeTextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.icon)).setTextColor(getResources().getColor(R.color.white));
		}
		((FontableTextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.grey));
		((FontAwesomeTextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.icon)).setTextColor(getResources().getColor(R.color.grey));
	}

	public void onTabChanged(String tabId) {
		updateTabColors();
	}

	/**
	 * Fragment tags equal the tab titles passed to addTab, so the localized video label finds the
	 * video fragment. Any other current tag is looked up under the photo label.
	 */
	public ContextMenuDialog.ContextMenuListener getContextMenuListener() {
		return tabHost.getCurrentTabTag().equals(getString(R.string.lbl_video)) ? (ContextMenuDialog.ContextMenuListener) getSupportFragmentManager().findFragmentByTag(getString(R.string.lbl_video))
				:  (ContextMenuDialog.ContextMenuListener) getSupportFragmentManager().findFragmentByTag(getString(R.string.lbl_photo));
	}
}
