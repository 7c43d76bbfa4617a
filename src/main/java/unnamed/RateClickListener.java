package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import org.pritetix.util.RateManager;

/**
 * The rate prompt's "rate now": user_input 1, the prompt never shows again, and the app's store
 * page opens (in the store app, else in the browser).
 */
public class RateClickListener implements View.OnClickListener {

	private final Context context;
	private final SharedPreferences.Editor editor;

	public RateClickListener(Context context, SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		editor.putInt("user_input", 1);
		editor.commit();
		RateManager.rateDialog.dismiss();
		String packageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
