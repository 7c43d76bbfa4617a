/*
 * Builds the app's navigation menu once, from the app's string resources and its config. Labels
 * and Intents go into two parallel lists in the same order, and navPositions maps each NAV_
 * constant to its index in them. The audio and upload entries are added only when the config
 * enables them, so the positions of later entries move with them.
 */
package org.pritetix.app;

import android.content.Intent;
import android.util.SparseArray;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;

import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.article.CategoryListActivity;
import org.pritetix.ui.activity.audio.AudioListPagerActivity;
import org.pritetix.ui.activity.favorite.FavoritesActivity;
import org.pritetix.ui.activity.multimedia.MultimediaTabsActivity;
import org.pritetix.ui.activity.upload.UploadActivity;

public class NavigationFactory {
	public static final int NAV_HOME = 0;
	public static final int NAV_CATEGORIES = 1;
	public static final int NAV_MULTIMEDIA = 2;
	public static final int NAV_AUDIO = 3;
	public static final int NAV_FAVORITES = 4;
	public static final int NAV_UPLOAD = 5;

	private List<String> labels = new ArrayList<String>();
	private List<Intent> intents = new ArrayList<Intent>();
	/**
	 * Needed because the list indexes shift: with audio off, NAV_FAVORITES sits at 3, and with
	 * audio on it sits at 4.
	 */
	private SparseArray<Integer> navPositions = new SparseArray<Integer>();
	
	public NavigationFactory(App app) {
		int position = 0;
		labels.add(app.getString(R.string.lbl_home));
		intents.add(HomeActivity.INTENT_HOME(app.getApplicationContext()));
		// position++ hands out 0, 1, 2 … in the order entries are added, keeping the map in step
		// with both lists.
		navPositions.append(NAV_HOME, position++);
		
		labels.add(app.getString(R.string.lbl_categories));
		intents.add(CategoryListActivity.INTENT_CATEGORIES(app));
		navPositions.append(NAV_CATEGORIES, position++);
		
		labels.add(app.getString(R.string.lbl_multimedia));
		intents.add(new Intent(app, MultimediaTabsActivity.class));
		navPositions.append(NAV_MULTIMEDIA, position++);
		
		if(AppUtil.getCfg(app).serviceHasAudio()) {
			labels.add(app.getString(R.string.lbl_audio));
			intents.add(AudioListPagerActivity.INTENT_AUDIO(app));
			navPositions.append(NAV_AUDIO, position++);
		}
		
		labels.add(app.getString(R.string.lbl_favorites));
		intents.add(FavoritesActivity.INTENT_FAVORITES(app));
		navPositions.append(NAV_FAVORITES, position++);
		
		if (AppUtil.getCfg(app).serviceHasUGC()) {
			labels.add(app.getString(R.string.lbl_upload));
			intents.add(UploadActivity.INTENT(app));
			navPositions.append(NAV_UPLOAD, position++);
		}
	}
	
	public List<String> getNavigationLabels() {
		return labels; 
	}
	
	/**
	 * Takes a list index, not a NAV_ constant; convert with getPosition first. It returns the same
	 * Intent object each time.
	 */
	public Intent navigateIntent(int position) {
		return intents.get(position);
	}
	
	/**
	 * For an entry that was not added, such as NAV_UPLOAD with UGC off, the SparseArray returns
	 * null and unboxing it to int throws NullPointerException.
	 */
	public int getPosition(int navItem) {
		return navPositions.get(navItem);
	}

}
