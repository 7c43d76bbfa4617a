package unnamed;

import android.content.Context;

import java.util.List;

import org.pritetix.ui.fragment.FavoriteCategoryListFragment;

/**
 * Rows of the favourites screen: one per kind of favourite (articles, programs, clips), by name.
 */
public class FavoriteCategoryAdapter extends AbstractListAdapter {

	public FavoriteCategoryAdapter(FavoriteCategoryListFragment fragment, Context context, List<String> categories) {
		super(context, categories, FavoriteCategoryListFragment.isRtl(fragment));
	}
}
