package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import org.pritetix.ui.activity.multimedia.PhotogalleryActivity;

/**
 * A picked thumbnail closes the preview and hands its position back to the gallery.
 */
public class PreviewItemClickListener implements AdapterView.OnItemClickListener {

	private final Activity activity;

	public PreviewItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.setResult(Activity.RESULT_OK, PhotogalleryActivity.INTENT_RESULT(position));
		activity.finish();
	}
}
