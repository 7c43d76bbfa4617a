package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.audio.ClipsFragment;

/**
 * The favourites' delete-all button of the clips grid: asks for confirmation first.
 */
public class DeleteButtonListener implements View.OnClickListener {

	private final ClipsFragment fragment;

	public DeleteButtonListener(ClipsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showDeleteDialog();
	}
}
