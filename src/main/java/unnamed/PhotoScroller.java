package unnamed;

import android.widget.HorizontalScrollView;

import org.pritetix.ui.MultimediaViewCreator;

/**
 * Restores the photo strip's stored scroll position once it is laid out. The stored position
 * belongs to the tab that was shown when it was saved, so it is applied only while that tab shows.
 */
public class PhotoScroller implements Runnable {

	private final MultimediaViewCreator creator;
	private final HorizontalScrollView scroller;

	public PhotoScroller(MultimediaViewCreator creator, HorizontalScrollView scroller) {
		this.creator = creator;
		this.scroller = scroller;
	}

	@Override
	public void run() {
		if (creator.scrollX >= 0 && creator.mMultimediaTypeToDisplay == 1)
			scroller.scrollTo(creator.scrollX, creator.scrollY);
	}
}
