package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import org.pritetix.util.RateManager;

/**
 * The rate prompt's "no thanks": user_input 2, the prompt never shows again.
 */
public class NoThanksClickListener implements View.OnClickListener {

	private final SharedPreferences.Editor editor;

	public NoThanksClickListener(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		editor.putInt("user_input", 2);
		editor.commit();
		RateManager.rateDialog.dismiss();
	}
}
