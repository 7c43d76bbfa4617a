/*
 * Switches the multimedia strip between photos and videos from its toggle buttons.
 */
package unnamed;

import android.view.View;

import gov.bbg.rfa.R;

import org.pritetix.ui.MultimediaViewCreator;

/**
 * The strip's video and photo buttons: each shows its strip.
 */
public class ToggleClickListener implements View.OnClickListener {

	private final MultimediaViewCreator creator;

	public ToggleClickListener(MultimediaViewCreator creator) {
		this.creator = creator;
	}

	@Override
	public void onClick(View v) {
		// Only the photo button is matched by id; any other view using this listener shows the
		// videos.
		if (v.getId() == R.id.multimediaPhotoBtn)
			MultimediaViewCreator.runShowPhotos(creator);
		else
			MultimediaViewCreator.runShowVideos(creator);
	}
}
