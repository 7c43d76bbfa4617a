/*
 * Toggles a clip's star from its row in a clip list, using the row holder to reach the owning
 * fragment and its adapter. The position is fixed when the listener is made, so it names the row
 * the listener was built for.
 */
package unnamed;

import android.view.View;

import gov.bbg.rfa.R;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.audio.ClipsFragment;
import org.pritetix.ui.widget.FontAwesomeTextView;

/**
 * The star of a clip row toggles the favourite. Unstarred in the favourites grid, the clip leaves
 * the grid; elsewhere the row's star is redrawn.
 */
public class StarClickListener implements View.OnClickListener {

	private final ClipsFragment.ClipHolder holder;
	private final Contract.Clip clip;
	private final int position;

	public StarClickListener(ClipsFragment.ClipHolder holder, Contract.Clip clip, int position) {
		this.holder = holder;
		this.clip = clip;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		ClipsFragment fragment = holder.fragment;
		if (clip.starred) {
			ClipsFragment.unstarClip(fragment, clip);
			if (ClipsFragment.isFavorites(fragment)) {
				ClipsFragment.ClipsAdapter adapter = ClipsFragment.getAdapter(fragment);
				// In the favourites grid the row is removed rather than redrawn. When it was the
				// last row, the empty view is shown before the list refreshes, and the return
				// skips the star redraw for a row that is gone.
				ClipsFragment.ClipsAdapter.removeClip(adapter, position);
				if (adapter.getCount() == 0) {
					ClipsFragment.getEmptyView(fragment).setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				return;
			}
		} else {
			ClipsFragment.starClip(fragment, clip);
		}

		FontAwesomeTextView starView = ClipsFragment.ClipHolder.getStarView(holder);
		// The glyph and colour are chosen from clip.starred as it stands after the call above.
		starView.setText(clip.starred ? "\uf005" : "\uf006");
		starView.setTextColor(fragment.getResources().getColor(clip.starred ? R.color.primary : R.color.grey));
	}
}
