package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.bbg.rfa.R;

import org.pritetix.provider.Contract;
import org.pritetix.ui.MultimediaContextMode;
import org.pritetix.ui.MultimediaViewCreator;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;

/**
 * A long press on a strip item selects it for the headlines fragment: before Honeycomb
 * ("selectable") through the context menu dialog, otherwise through a multimedia action mode with
 * the item highlighted. Any earlier action mode is closed first.
 */
public class ItemLongClickListener implements View.OnLongClickListener {

	private final MultimediaViewCreator creator;

	public ItemLongClickListener(MultimediaViewCreator creator) {
		this.creator = creator;
	}

	@Override
	public boolean onLongClick(View v) {
		Contract.Multimedia multimedia = (Contract.Multimedia) v.getTag();
		FragmentActivity activity = (FragmentActivity) MultimediaViewCreator.getActivity(creator);
		HeadlinesFragment fragment = MultimediaViewCreator.getHeadlinesFragment(creator);
		fragment.mSelectedMultimedia = multimedia;
		if (MultimediaViewCreator.isSelectable(creator)) {
			ContextMenuDialog.show(activity, activity.getSupportFragmentManager(), multimedia);
		} else {
			if (creator.actionModeListener != null)
				creator.actionModeListener.actionModeFinished();
			else
				fragment.finishActionMode();
			v.setBackgroundColor(activity.getResources().getColor(R.color.highlighting));
			MultimediaContextMode contextMode = new MultimediaContextMode(v, multimedia, activity, fragment);
			MultimediaViewCreator.setContextMode(creator, contextMode);
			fragment.mActionMode = ((SlidingFragmentActivity) activity).startSupportActionMode(contextMode);
			fragment.mIsActionModeActive = true;
		}
		return true;
	}
}
