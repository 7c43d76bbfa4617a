/*
 * Lists the favorite categories taken from the app configuration and opens a favorites pager for
 * the tapped one. The adapter receives this fragment and can read its rtl flag through isRtl.
 */
package org.pritetix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.activity.favorite.FavoriteListPagerActivity;

import unnamed.FavoriteCategoryAdapter;

/**
 * List fragment for displaying favorite categories.
 */
public class FavoriteCategoryListFragment extends ListFragment {
    private boolean rtl;

    public static boolean isRtl(FavoriteCategoryListFragment fragment) {
        return fragment.rtl;
    }

    public static FavoriteCategoryListFragment newInstance() {
        return new FavoriteCategoryListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Cfg config = AppUtil.getCfg(getActivity());
        // Set before the adapter is built, so isRtl returns the configured value by the time the
        // adapter is created.
        rtl = config.serviceRtl();
        setListAdapter(new FavoriteCategoryAdapter(this, getActivity(), config.serviceFavoriteCategories(getActivity(), true)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each adapter item is cast to String and passed as the category for the favorites pager.
        startActivity(FavoriteListPagerActivity.INTENT_FAVORITES(getActivity(), (String) l.getAdapter().getItem(position)));
    }
}
