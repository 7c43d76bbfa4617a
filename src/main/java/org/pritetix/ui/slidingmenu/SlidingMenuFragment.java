/*
 * Builds the whole menu once, in onActivityCreated, as views in a vertical LinearLayout that
 * onCreateView creates. Each clickable entry keeps its target in its view tag, and the fragment is
 * the single click listener that reads that tag. Two groups are refilled later. The categories
 * group is refilled whenever the category CursorLoader delivers a cursor. The social media group
 * is refilled whenever the broadcaster sends remoteConfigLoaded; that receiver is registered in
 * onActivityCreated and unregistered in onDestroy.
 */
package org.pritetix.ui.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import gov.bbg.rfa.R;

import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg.SocialMedia;
import org.pritetix.app.NavigationFactory;
import org.pritetix.provider.Contract;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.LegalDocsActivity;
import org.pritetix.ui.activity.LiveBlogChooserActivity;
import org.pritetix.ui.activity.PreferencesActivity;
import org.pritetix.ui.activity.article.ArticleListPagerActivity;
import org.pritetix.ui.activity.article.CategoryListActivity;
import org.pritetix.ui.activity.favorite.FavoriteListPagerActivity;
import org.pritetix.ui.activity.multimedia.MultimediaTabsActivity;

/**
 * The side menu that BaseActivity puts behind its content. It lists the navigation entries; the
 * categories, multimedia and favourites entries open into their sub-entries (the visible
 * categories, video and photo, the favourite kinds). Live blogs, the service's social media, the
 * settings and the legal documents follow. A click on an entry opens it and closes the menu.
 */
public class SlidingMenuFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	/**
	 * The root column; entries are appended in the order the menu shows them.
	 */
	private LinearLayout menu;
	/**
	 * The categories header's expandable group. It stays null when no label index matches the
	 * categories position, and the loader callbacks check for that.
	 */
	private LinearLayout categories;
	/**
	 * Used by onClick for entries whose tag is a legal document type.
	 */
	private LegalDocsFactory legalDocsFactory;
	/**
	 * A column of its own, so the social entries can be cleared and rebuilt without touching their
	 * neighbours.
	 */
	private LinearLayout socialMedias;

	/**
	 * The social media come with the remote configuration, which the first sync loads.
	 */
	private final BroadcastReceiver configurationLoaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// addSocialMedia clears the group first, so the new configuration's entries replace
			// the old ones.
			addSocialMedia(socialMedias, new SocialMediaViewFactory((BaseActivity) getActivity()));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ScrollView lets the menu grow longer than the screen.
		ScrollView scrollView = new ScrollView(getActivity());
		menu = new LinearLayout(getActivity());
		menu.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(menu);
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseActivity activity = (BaseActivity) getActivity();
		legalDocsFactory = new LegalDocsFactory(activity, activity.getSupportFragmentManager());

		NavigationFactory navigation = new NavigationFactory(AppUtil.getApp(activity));
		List<String> labels = navigation.getNavigationLabels();
		for (int i = 0; i < labels.size(); i++) {
			View item;
			// The categories, multimedia and favourites positions become headers with sub-entries.
			// The header gets no tag or listener here. Every other position is a plain entry that
			// starts navigateIntent(i).
			if (i == navigation.getPosition(NavigationFactory.NAV_CATEGORIES)) {
				// Filled when the category loader finishes.
				item = SlidingMenuItemFactory.createItem(activity, labels.get(i));
				// Only the group is kept at this point; onLoadFinished fills it.
				categories = SlidingMenuItemFactory.getExpandableView(item);
			} else if (i == navigation.getPosition(NavigationFactory.NAV_MULTIMEDIA)) {
				item = SlidingMenuItemFactory.createItem(activity, labels.get(i));
				addMultimedia(SlidingMenuItemFactory.getExpandableView(item), new MultimediaViewFactory(activity));
			} else if (i == navigation.getPosition(NavigationFactory.NAV_FAVORITES)) {
				item = SlidingMenuItemFactory.createItem(activity, labels.get(i));
				addOffline(SlidingMenuItemFactory.getExpandableView(item), new OfflineViewFactory(activity));
			} else {
				item = createEntry(labels.get(i), navigation.navigateIntent(i));
			}
			menu.addView(item);
		}

		menu.addView(createEntry(getString(R.string.lbl_live_blogs), LiveBlogChooserActivity.INTENT(activity)));
		socialMedias = new LinearLayout(activity);
		socialMedias.setOrientation(LinearLayout.VERTICAL);
		menu.addView(socialMedias);
		// Filled now from the configuration at hand; the receiver registered next refills it once
		// the remote configuration arrives.
		addSocialMedia(socialMedias, new SocialMediaViewFactory(activity));
		// Registered only after socialMedias exists, so the receiver always has a group to fill.
		AppUtil.getBroadcaster(activity).register(configurationLoaded, "remoteConfigLoaded");
		menu.addView(createEntry(getString(R.string.lbl_settings), PreferencesActivity.INTENT_PREFERENCES(activity)));
		// The legal entries carry a document type instead of an Intent; onClick tells the two
		// apart by type.
		menu.addView(createEntry(getString(R.string.lbl_about), LegalDocsActivity.DOC_TYPE_ABOUT));
		menu.addView(createEntry(getString(R.string.lbl_terms_of_use), LegalDocsActivity.DOC_TYPE_TERMS));
		menu.addView(createEntry(getString(R.string.lbl_privacy), LegalDocsActivity.DOC_TYPE_PRIVACY));

		// The one loader, with id 0, whose cursor feeds the categories group.
		getLoaderManager().initLoader(0, null, this);
	}

	private void addMultimedia(LinearLayout group, MultimediaViewFactory factory) {
		group.addView(createEntry(getString(R.string.lbl_video), MultimediaTabsActivity.INTENT_VIDEO(factory.activity)));
		group.addView(createEntry(getString(R.string.lbl_photo), MultimediaTabsActivity.INTENT_PHOTO(factory.activity)));
	}

	private void addOffline(LinearLayout group, OfflineViewFactory factory) {
		// Each favourite category name serves both as the entry's label and as the argument of the
		// intent it opens.
		for (String name : factory.cfg.serviceFavoriteCategories(factory.activity, true)) {
			group.addView(createEntry(name, FavoriteListPagerActivity.INTENT_FAVORITES(factory.activity, name)));
		}
	}

	private void addSocialMedia(LinearLayout group, SocialMediaViewFactory factory) {
		// Clearing first makes repeated calls replace the entries rather than append to them.
		group.removeAllViews();
		for (SocialMedia socialMedia : factory.socialMedias) {
			group.addView(createEntry(socialMedia.title, IntentUtil.BROWSE(Uri.parse(socialMedia.url))));
		}
	}

	private void addCategories(LinearLayout group, CategoryViewFactory factory) {
		group.removeAllViews();
		int idColumn = factory.cursor.getColumnIndex(Contract.CategoryColumns.CATEGORY_ID);
		int titleColumn = factory.cursor.getColumnIndex(Contract.CategoryColumns.TITLE);
		// The loader can deliver a cursor that has already been walked. Rewinding to before the
		// first row makes each pass start at row 0.
		factory.cursor.moveToPosition(-1);
		while (factory.cursor.moveToNext()) {
			group.addView(createEntry(factory.cursor.getString(titleColumn),
					ArticleListPagerActivity.INTENT_CATEGORY(factory.activity, factory.cursor.getString(idColumn))));
		}
		// The edit-categories entry always comes last, even when the cursor has no rows.
		group.addView(createEntry(getString(R.string.lbl_edit_categories), CategoryListActivity.INTENT_EDIT(factory.activity)));
	}

	/**
	 * An entry that opens what its tag names: an intent to start, or a legal document type.
	 */
	private View createEntry(String title, Object target) {
		View item = SlidingMenuItemFactory.createItem(getActivity(), title);
		// The tag is either an Intent or a legal document type; onClick depends on it being one of
		// the two.
		item.setTag(target);
		item.setOnClickListener(this);
		return item;
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onActivityCreated, so later configuration broadcasts do not
		// rebuild the views of a destroyed fragment.
		AppUtil.getBroadcaster(getActivity()).unregister(configurationLoaded);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Object target = v.getTag();
		if (target instanceof Intent) {
			// Every other tag set in this fragment is one of the LegalDocsActivity document types.
			startActivity((Intent) target);
		} else {
			LegalDocsFactory.showLegalDoc(legalDocsFactory, (Integer) target);
		}
		((BaseActivity) getActivity()).showContent();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The ViewList query picks which categories appear; entries follow the cursor's row order.
		return new CursorLoader(getActivity(), Contract.Categories.CONTENT_URI,
				Contract.CategoryQueries.ViewList.PROJECTION,
				Contract.CategoryQueries.ViewList.SELECTION,
				Contract.CategoryQueries.ViewList.SELECTION_ARGS,
				Contract.CategoryQueries.ViewList.ORDER_BY);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Menus without a categories entry ignore the cursor.
		if (categories != null) {
			addCategories(categories, new CategoryViewFactory((BaseActivity) getActivity(), data));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The cursor is about to become unusable, so its entries go, including the edit entry,
		// until the next load refills the group.
		if (categories != null) {
			categories.removeAllViews();
		}
	}
}
