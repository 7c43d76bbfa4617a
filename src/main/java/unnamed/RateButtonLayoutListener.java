/*
 * Runs on each layout change of the view it is attached to, and raises any of RateManager's three
 * buttons that is shorter than the tallest one to the tallest one's height.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import org.pritetix.util.RateManager;

/**
 * Keeps the rate prompt's three buttons equally high when their labels wrap differently.
 */
public class RateButtonLayoutListener implements View.OnLayoutChangeListener {

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		Button[] buttons = { RateManager.noButton, RateManager.laterButton, RateManager.rateButton };
		int height = 0;
		for (Button button : buttons) {
			height = Math.max(height, button.getHeight());
		}
		// For example, heights of 48, 72 and 48 give the first and third buttons a minimum height
		// of 72.
		for (Button button : buttons) {
			if (button.getHeight() < height) {
				button.setMinHeight(height);
			}
		}
	}
}
