package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts one more start of the app in usage_counter, which RateManager reads.
 */
public class StartRegistrationThread extends Thread {

	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	public StartRegistrationThread(Context context, SharedPreferences preferences, SharedPreferences.Editor editor) {
		this.preferences = preferences;
		this.editor = editor;
	}

	@Override
	public void run() {
		editor.putInt("usage_counter", preferences.getInt("usage_counter", 0) + 1);
		editor.commit();
	}
}
