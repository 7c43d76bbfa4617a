/*
 * Closes the given activity on click. When it is a CustomActionbarActivity that reports an
 * external launch, the home intent is started first, and finish still runs afterward in every
 * case.
 */
package org.pritetix.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.activity.HomeActivity;

public class ActivityFinishedOnClickListener implements View.OnClickListener {

	private Activity activity;

	public ActivityFinishedOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity instanceof CustomActionbarActivity) {
			CustomActionbarActivity castedActivity = (CustomActionbarActivity) activity;
			if (castedActivity.isLaunchedExternally()) {
				activity.startActivity(new Intent(HomeActivity
						.INTENT_HOME(activity)));
			}
		}
		activity.finish();
	}

}
