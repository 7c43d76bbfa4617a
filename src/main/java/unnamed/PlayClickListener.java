/*
 * Passes the row's clip to ClipsFragment.playClip with the fragment held by the row's holder. That
 * fragment is read from the holder at click time.
 */
package unnamed;

import android.view.View;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.audio.ClipsFragment;

/**
 * The play button of a clip row.
 */
public class PlayClickListener implements View.OnClickListener {

	private final ClipsFragment.ClipHolder holder;
	private final Contract.Clip clip;

	public PlayClickListener(ClipsFragment.ClipHolder holder, Contract.Clip clip) {
		this.holder = holder;
		this.clip = clip;
	}

	@Override
	public void onClick(View v) {
		ClipsFragment.playClip(holder.fragment, clip);
	}
}
