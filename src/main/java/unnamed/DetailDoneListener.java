/*
 * A tap cancels any detail animation still running. The detail's position and scale are then
 * animated together, on a decelerating curve, back to the bounds and scale it opened from. The new
 * set is stored in the fragment so a later tap can cancel it, and the end callback closes the
 * detail and clears that reference.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import org.pritetix.ui.fragment.audio.ClipsFragment;

/**
 * The detail's done button: shrinks the detail back onto the clip it grew from, then hides it.
 */
public class DetailDoneListener extends AnimatorListenerAdapter implements View.OnClickListener {

	private final ClipsFragment fragment;
	private final LinearLayout detailView;
	private final Rect startBounds;
	private final float startScale;

	public DetailDoneListener(ClipsFragment fragment, LinearLayout detailView, Rect startBounds, float startScale) {
		this.fragment = fragment;
		this.detailView = detailView;
		this.startBounds = startBounds;
		this.startScale = startScale;
	}

	@Override
	public void onClick(View v) {
		Animator running = ClipsFragment.getAnimator(fragment);
		if (running != null) {
			// Cancelling first keeps two animations from driving the same properties at once.
			running.cancel();
		}

		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(detailView, View.X, startBounds.left))
				.with(ObjectAnimator.ofFloat(detailView, View.Y, startBounds.top))
				.with(ObjectAnimator.ofFloat(detailView, View.SCALE_X, startScale))
				.with(ObjectAnimator.ofFloat(detailView, View.SCALE_Y, startScale));
		set.setDuration(ClipsFragment.getAnimationDuration(fragment));
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(this);
		set.start();
		ClipsFragment.setAnimator(fragment, set);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// onAnimationEnd also fires after a cancel, so a cancelled shrink still closes the detail.
		ClipsFragment.closePopUpDetail();
		ClipsFragment.setAnimator(fragment, null);
	}
}
