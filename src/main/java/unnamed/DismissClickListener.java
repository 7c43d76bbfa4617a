package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.dialog.SimpleHtmlDialog;

/**
 * The positive button of the HTML dialog: closes it.
 */
public class DismissClickListener implements View.OnClickListener {

	private final SimpleHtmlDialog dialog;

	public DismissClickListener(SimpleHtmlDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
