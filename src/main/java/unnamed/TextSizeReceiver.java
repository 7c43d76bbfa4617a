/*
 * Forwards a received broadcast to the article fragment it was built with, telling it that the
 * text size changed. Only ArticleFragment and SimpleArticleFragment respond; any other fragment
 * type makes the receive a no-op.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.pritetix.ui.ArticleTextZoomHandler;
import org.pritetix.ui.fragment.article.ArticleFragment;
import org.pritetix.ui.fragment.article.SimpleArticleFragment;

/**
 * On "articleTextSizeChanged", redraws the article page of the zoom handler in the new font size.
 */
public class TextSizeReceiver extends BroadcastReceiver {

	/**
	 * The page to refresh, held as a plain Fragment so one receiver serves both page types.
	 */
	private final Fragment fragment;

	public TextSizeReceiver(ArticleTextZoomHandler handler, Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment instanceof ArticleFragment) {
			((ArticleFragment) fragment).textSizeChanged();
		} else if (fragment instanceof SimpleArticleFragment) {
			((SimpleArticleFragment) fragment).textSizeChanged();
		}
	}
}
