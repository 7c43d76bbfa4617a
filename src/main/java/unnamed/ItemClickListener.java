package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.pritetix.provider.Contract;
import org.pritetix.ui.MultimediaViewCreator;
import org.pritetix.util.MultimediaUtil;

/**
 * A click on a strip item closes any open action mode, then plays the video or opens the photo
 * gallery (the item is the view's tag).
 */
public class ItemClickListener implements View.OnClickListener {

	private final MultimediaViewCreator creator;

	public ItemClickListener(MultimediaViewCreator creator) {
		this.creator = creator;
	}

	@Override
	public void onClick(View v) {
		MultimediaViewCreator.getHeadlinesFragment(creator).finishActionMode();
		Contract.Multimedia multimedia = (Contract.Multimedia) v.getTag();
		FragmentActivity activity = (FragmentActivity) MultimediaViewCreator.getActivity(creator);
		if (multimedia.type == Contract.Multimedia.TYPE_VIDEO)
			MultimediaUtil.playVideo(activity, activity.getSupportFragmentManager(), multimedia, multimedia.starred);
		else
			MultimediaUtil.startPhotogallery(activity, multimedia);
	}
}
