package unnamed;

import android.graphics.Color;
import android.view.View;

import gov.bbg.rfa.R;

import org.pritetix.ui.fragment.AudioRecorderFragment;
import org.pritetix.ui.widget.FontableTextView;

/**
 * The recorder screen's views: the elapsed time and the record button, which starts recording
 * (the screen's intent remembers it across rotation).
 */
public class RecorderViews implements View.OnClickListener {

	public final View recordButton;
	public final FontableTextView timerView;
	private final AudioRecorderFragment fragment;

	public RecorderViews(AudioRecorderFragment fragment, View rootLayout) {
		this.fragment = fragment;
		recordButton = rootLayout.findViewById(R.id.recorder_record_button);
		timerView = (FontableTextView) rootLayout.findViewById(R.id.recorder_duration);
		recordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().getIntent().putExtra("isrecording", true);
		timerView.setTextColor(Color.RED);
		fragment.startRecording();
	}
}
