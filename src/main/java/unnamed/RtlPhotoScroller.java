package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;

import org.pritetix.ui.MultimediaViewCreator;

/**
 * Right-to-left strips hold their first entries at the right end, so with no stored position the
 * photo strip is scrolled fully to the right.
 */
public class RtlPhotoScroller implements Runnable {

	private final HorizontalScrollView scroller;

	public RtlPhotoScroller(MultimediaViewCreator creator, HorizontalScrollView scroller) {
		this.scroller = scroller;
	}

	@Override
	public void run() {
		scroller.fullScroll(View.FOCUS_RIGHT);
	}
}
