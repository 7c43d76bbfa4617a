package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import java.util.Date;

import org.pritetix.util.RateManager;

/**
 * The rate prompt's "later": user_input 4, a new first_start and the starts counted afresh, so the
 * prompt shows again after four days (or four more starts).
 */
public class LaterClickListener implements View.OnClickListener {

	private final SharedPreferences.Editor editor;

	public LaterClickListener(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		editor.putInt("user_input", 4);
		editor.putLong("first_start", new Date().getTime());
		editor.putInt("usage_counter", 0);
		editor.commit();
		RateManager.rateDialog.dismiss();
	}
}
