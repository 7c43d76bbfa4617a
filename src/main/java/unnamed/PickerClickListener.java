package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.audio.ProgramDatePickerFragment;

/**
 * The date header of the programs: opens the date picker dialog.
 */
public class PickerClickListener implements View.OnClickListener {

	private final ProgramDatePickerFragment fragment;

	public PickerClickListener(ProgramDatePickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ProgramDatePickerFragment.showDatePicker(fragment);
	}
}
