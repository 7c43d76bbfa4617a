package unnamed;

import android.view.View;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.audio.ClipsFragment;

/**
 * A tap on a clip of the grid selects it and, after the fragment's short delay (so the row's press
 * shows), opens its pop-up detail growing out of the row.
 */
public class ClipItemClickListener implements View.OnClickListener, Runnable {

	private final ClipsFragment.ClipsAdapter adapter;
	private final int position;
	private final View itemView;
	private Contract.Clip clip;

	public ClipItemClickListener(ClipsFragment.ClipsAdapter adapter, int position, View itemView) {
		this.adapter = adapter;
		this.position = position;
		this.itemView = itemView;
	}

	@Override
	public void onClick(View v) {
		clip = ClipsFragment.setClip(adapter.fragment, (Contract.Clip) adapter.getItem(position));
		itemView.postDelayed(this, ClipsFragment.getAnimationDelay(adapter.fragment));
	}

	@Override
	public void run() {
		if (adapter.fragment.getView() != null) {
			ClipsFragment.showDetail(adapter.fragment, itemView, clip);
		}
	}
}
