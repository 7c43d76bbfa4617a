/*
 * Turns a tap on a row of the live blog chooser's list into opening that row's article in the web
 * view. The listener reaches the list's adapter through the activity and loads the item at the
 * tapped position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.pritetix.ui.activity.LiveBlogChooserActivity;
import org.pritetix.ui.activity.article.WebViewActivity;

/**
 * Opens the chosen live blog in the web view.
 */
public class LiveBlogItemClickListener implements AdapterView.OnItemClickListener {

	private final LiveBlogChooserActivity activity;

	public LiveBlogItemClickListener(LiveBlogChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WebViewActivity.loadArticle(LiveBlogChooserActivity.getAdapter(activity).getItem(position), activity);
	}
}
