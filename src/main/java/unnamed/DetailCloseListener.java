package unnamed;

import android.animation.Animator;
import android.view.View;

import org.pritetix.ui.fragment.audio.ClipsFragment;

/**
 * A tap on the clip detail itself closes it at once, stopping any animation still running.
 */
public class DetailCloseListener implements View.OnClickListener {

	private final ClipsFragment fragment;

	public DetailCloseListener(ClipsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Animator animator = ClipsFragment.getAnimator(fragment);
		if (animator != null) {
			animator.cancel();
		}
		ClipsFragment.closePopUpDetail();
	}
}
