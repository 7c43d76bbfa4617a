package unnamed;

import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import org.pritetix.ui.fragment.audio.ProgramDatePickerFragment;
import org.pritetix.ui.fragment.dialog.DatePickerDialogFragment;

/**
 * The programs' date picker. The header fragment is kept as the target fragment, so a dialog
 * restored by the fragment manager through the no-argument constructor still reports to it.
 */
public class ProgramDatePickerDialogFragment extends DatePickerDialogFragment {

	public ProgramDatePickerDialogFragment() {
	}

	public ProgramDatePickerDialogFragment(ProgramDatePickerFragment fragment) {
		setTargetFragment(fragment, 0);
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int day) {
		Fragment target = getTargetFragment();
		if (target instanceof DatePickerDialog.OnDateSetListener) {
			((DatePickerDialog.OnDateSetListener) target).onDateSet(picker, year, month, day);
		}
	}
}
