package unnamed;

import android.view.View;
import android.widget.Button;

import org.pritetix.ui.activity.PreferencesActivity;

/**
 * Keeps the two buttons of the proxy app dialog equally high when their labels wrap differently.
 */
public class OrbotButtonLayoutListener implements View.OnLayoutChangeListener {

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Button no = PreferencesActivity.getOrbotNoButton();
		Button store = PreferencesActivity.getOrbotStoreButton();
		int height = Math.max(no.getHeight(), store.getHeight());
		for (Button button : new Button[] { no, store }) {
			if (button.getHeight() < height) {
				button.setMinimumHeight(height);
			}
		}
	}
}
