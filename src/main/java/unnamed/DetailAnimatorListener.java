package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import org.pritetix.ui.fragment.audio.ClipsFragment;

/**
 * Forgets the clip detail's opening animation once it has ended or was cancelled.
 */
public class DetailAnimatorListener extends AnimatorListenerAdapter {

	private final ClipsFragment fragment;

	public DetailAnimatorListener(ClipsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		ClipsFragment.setAnimator(fragment, null);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		ClipsFragment.setAnimator(fragment, null);
	}
}
