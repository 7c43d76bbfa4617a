/*
 * Shows one date as medium-format text and lets the user change it through a picker dialog. The
 * date is kept both in dateMillis and in the "date" argument. onCreateView reads the argument and
 * updateDateText formats it. onDateSet writes both copies back, refreshes the text and forwards
 * the choice to a listening parent fragment.
 */
package org.pritetix.ui.fragment.audio;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.fragment.dialog.DatePickerDialogFragment;

import unnamed.PickerClickListener;
import unnamed.ProgramDatePickerDialogFragment;

/**
 * A fragment that shows the date and provides a dialog for its selection.
 */
public class ProgramDatePickerFragment
  extends Fragment
  implements DatePickerDialog.OnDateSetListener
{
  private TextView dateView;
  private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
  private Long dateMillis;

  //**** Factory Methods ****

  public static ProgramDatePickerFragment newInstace(long timeInMillis)
  {
    final ProgramDatePickerFragment fragment = new ProgramDatePickerFragment();
    fragment.setArguments(Long.valueOf(timeInMillis));

    return fragment;
  }

  //**** Lifecycle ****

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {
    boolean serviceRtl = AppUtil.getCfg(getActivity()).serviceRtl();

    // dateMillis is reloaded from the arguments on each view creation, so it is set before
    // updateDateText formats it.
    dateMillis = getArguments().getLong("date");

    View view = inflater.inflate((serviceRtl ? R.layout.f_datepicker_rtl
        : R.layout.f_datepicker), null);
    dateView = (TextView) view.findViewById(R.id.f_datepicker_date);

    updateDateText();

    view.findViewById(R.id.f_datepicker_picker).
        setOnClickListener(
          new PickerClickListener(this)
        );

    return view;
  }

  //**** Methods ****

  private void updateDateText()
  {
    String dateStr = dateFormat.format(dateMillis);
    dateView.setText(dateStr);
  }

  public void setArguments(Long timeInMillis)
  {
    Bundle bundle = new Bundle();
    bundle.putLong("date", timeInMillis);
    super.setArguments(bundle);
  }

  //**** Class Methods ****

  public static void showDatePicker(ProgramDatePickerFragment for_fragment)
  {
    DatePickerDialogFragment datePickerFragment  =
      new ProgramDatePickerDialogFragment(for_fragment);

    // The dialog is handed the date this fragment currently holds as its arguments.
    datePickerFragment.setArguments(for_fragment.dateMillis);
    datePickerFragment.show(for_fragment.getFragmentManager(), "datePickerFragment");
  }

  //**** Interface Implementations ****

  @Override
  public void
  onDateSet(
    DatePicker picker,
    int year,
    int month,
    int day)
  {
    // Calendar.getInstance starts from the current moment, so only year, month and day change and
    // the time of day stays the current one. The month is zero-based, as the picker reports it, so
    // 0 means January.
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    this.dateMillis = calendar.getTimeInMillis();
    // Writing the date back into the arguments bundle keeps it for the next onCreateView, which
    // reads "date" again.
    getArguments().putLong("date", this.dateMillis);
    updateDateText();

    // When this fragment sits in another fragment's child manager and that parent implements
    // OnDateSetListener, as ProgramsForDayFragment does, the parent receives the same values.
    Fragment fragment = getParentFragment();
    if (fragment instanceof DatePickerDialog.OnDateSetListener)
    {
      ((DatePickerDialog.OnDateSetListener)fragment).onDateSet(picker, year, month, day);
    }
  }
}
