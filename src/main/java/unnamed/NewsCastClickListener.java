package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.audio.NewsCastFragment;

/**
 * The news-cast tap target: starts the news cast.
 */
public class NewsCastClickListener implements View.OnClickListener {

	private final NewsCastFragment fragment;

	public NewsCastClickListener(NewsCastFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onPlayClick(v);
	}
}
