/*
 * One listener type with two modes, chosen by its constructor: built with an activity, it shares
 * that activity's article; built with a holder and a clip, it shares the clip through the holder's
 * fragment.
 */
package unnamed;

import android.view.View;

import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.article.WebViewActivity;
import org.pritetix.ui.fragment.audio.ClipsFragment;

/**
 * A share button: WebViewActivity's shares its article, a clip row's shares that clip.
 */
public class ShareClickListener implements View.OnClickListener {

	private WebViewActivity activity;
	private ClipsFragment.ClipHolder holder;
	private Contract.Clip clip;

	public ShareClickListener(WebViewActivity activity) {
		this.activity = activity;
	}

	public ShareClickListener(ClipsFragment.ClipHolder holder, Contract.Clip clip) {
		this.holder = holder;
		this.clip = clip;
	}

	@Override
	public void onClick(View v) {
		// A non-null activity selects the article mode; in clip mode the activity stays null.
		if (activity != null) {
			activity.shareArticle(WebViewActivity.getArticle(activity));
		} else {
			ClipsFragment.shareClip(holder.fragment, clip);
		}
	}
}
