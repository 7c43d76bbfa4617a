package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;

import org.pritetix.ui.MultimediaViewCreator;

/**
 * Right-to-left strips hold their first entries at the right end, so with no stored position the
 * video strip is scrolled fully to the right.
 */
public class RtlVideoScroller implements Runnable {

	private final HorizontalScrollView scroller;

	public RtlVideoScroller(MultimediaViewCreator creator, HorizontalScrollView scroller) {
		this.scroller = scroller;
	}

	@Override
	public void run() {
		scroller.fullScroll(View.FOCUS_RIGHT);
	}
}
