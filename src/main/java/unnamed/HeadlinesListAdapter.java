package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.pritetix.app.HeadlinesCache.HeadlinesHolder;
import org.pritetix.ui.MultimediaViewCreator;
import org.pritetix.ui.OnActionModeFinishedListener;
import org.pritetix.ui.fragment.HeadlinesAdapter;
import org.pritetix.ui.fragment.HeadlinesFragment;

/**
 * The headlines fragment's adapter: on single-pane screens the multimedia row of the list is the
 * fragment's multimedia strip, made once by a MultimediaViewCreator kept on the fragment. On old
 * platforms (preHoneycomb) long presses open a context dialog instead of an action mode.
 */
public class HeadlinesListAdapter extends HeadlinesAdapter {

	private final HeadlinesFragment fragment;
	private final FragmentActivity activity;
	private final boolean preHoneycomb;

	public HeadlinesListAdapter(HeadlinesFragment fragment, FragmentActivity activity, HeadlinesHolder holder,
			OnActionModeFinishedListener listener, boolean preHoneycomb) {
		super(activity, holder, listener, preHoneycomb, fragment);
		this.fragment = fragment;
		this.activity = activity;
		this.preHoneycomb = preHoneycomb;
	}

	@Override
	public View getMultimediaView() {
		MultimediaViewCreator creator = fragment.getMultimediaViewCreator();
		if (creator == null) {
			creator = new MultimediaViewCreator(activity, fragment, this, preHoneycomb, fragment.mSelectedMultimedia);
			fragment.setMultimediaViewCreator(creator);
		}
		return creator.getMultimediaView();
	}
}
