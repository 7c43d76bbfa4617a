/*
 * Opens a single-fragment screen that holds a new favorite category list fragment.
 */
package org.pritetix.ui.activity.favorite;

import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.fragment.FavoriteCategoryListFragment;

public class FavoritesActivity extends SimpleFragmentActivity<FavoriteCategoryListFragment> {
    /**
     * Needs no extras, since the fragment is created without arguments.
     */
    public static Intent INTENT_FAVORITES(Context ctx) {
        return new Intent(ctx, FavoritesActivity.class);
    }

    @Override
    protected FavoriteCategoryListFragment newFragment() {
        return FavoriteCategoryListFragment.newInstance();
    }
}
