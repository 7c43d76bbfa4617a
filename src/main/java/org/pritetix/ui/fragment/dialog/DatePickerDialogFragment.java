/*
 * Abstract dialog fragment that opens the platform date picker preset to a stored time; subclasses
 * supply onDateSet to receive the chosen date.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public abstract class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Replaces any existing arguments with a Bundle holding only "date", in milliseconds since the
     * epoch. A null epoch throws NullPointerException when unboxed.
     */
    public void setArguments(Long epoch) {
        final Bundle args = new Bundle();
        args.putLong("date", epoch);
        this.setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The time is split in the default time zone. Calendar.MONTH is zero-based, as
        // DatePickerDialog expects, so it is passed unchanged.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.getArguments().getLong("date"));
        final int year = calendar.get(Calendar.YEAR);
        final int monthOfYear = calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog result = new DatePickerDialog(
                getActivity(),
                this,
                year,
                monthOfYear,
                dayOfMonth);
        return result;
    }

}
