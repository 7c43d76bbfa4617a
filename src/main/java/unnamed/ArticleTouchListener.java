package unnamed;

import android.view.MotionEvent;
import android.view.View;

import org.pritetix.ui.activity.article.ArticleActivity;

/**
 * Keeps the article pager from turning pages while a second finger is down (a pinch on the
 * article text); the pager takes touches again once the gesture ends.
 */
public class ArticleTouchListener implements View.OnTouchListener {

	/**
	 * The state lives in ArticleActivity's static handleTouch flag.
	 */
	public ArticleTouchListener(ArticleActivity activity) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				ArticleActivity.setHandleTouch(false);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				ArticleActivity.setHandleTouch(true);
				return false;
		}
		return !ArticleActivity.isHandleTouch();
	}
}
