/*
 * Hosts a date header and a program list for one day as child fragments, keeping the chosen day in
 * selectedDate. The day comes from the "date" argument, or from saved state after recreation.
 * onActivityCreated reuses children the child fragment manager already holds under the tags
 * "Header" and "List" and adds only the missing ones. A date chosen in the header reaches
 * onDateSet here, which replaces both children with new instances for that day. Context menu calls
 * are passed on to the list fragment.
 */
package org.pritetix.ui.fragment.audio;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import gov.bbg.rfa.R;

import java.util.Calendar;

import org.pritetix.ui.ContextMenuFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;

import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
/** A fragment that shows a day header with a picker, and a list of programs for the selected day */
public class ProgramsForDayFragment
  extends Fragment
  implements DatePickerDialog.OnDateSetListener, ContextMenuFragment, ContextMenuDialog.ContextMenuListener
{
  private ProgramDatePickerFragment datePickerFragment;
  private ProgramsFragment          programsFragment;

  private Long selectedDate;

  //**** Overrides ****

  public void setArguments(long timeInMillis)
  {
    Bundle bundle = new Bundle();
    bundle.putLong("date", timeInMillis);
    super.setArguments(bundle);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup      container,
    Bundle         savedInstanceState
  )
  {
    View layout = inflater.inflate( R.layout.f_programs_for_day, null );
    return layout;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The day is saved so a recreated fragment shows the day last chosen rather than the one it
    // was created with.
    outState.putLong( "selectedDate", selectedDate );
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    if (savedInstanceState != null)
    {
      this.selectedDate = savedInstanceState.getLong("selectedDate");
    }
    else
    {
      this.selectedDate = getArguments().getLong("date");
    }

    // After recreation the child manager restores the previous children, so looking them up by tag
    // first avoids adding a second header or list.
    FragmentManager      fm = getChildFragmentManager();
    this.datePickerFragment = (ProgramDatePickerFragment) fm.findFragmentByTag("Header");
    this.programsFragment   = (ProgramsFragment)fm.findFragmentByTag("List");

    boolean needHeader = (datePickerFragment == null);
    boolean needList   = (programsFragment   == null);

    if (needHeader || needList)
    {
      FragmentTransaction ft = fm.beginTransaction();

      if (needHeader)
      {
        this.datePickerFragment = ProgramDatePickerFragment.newInstace(this.selectedDate);
        ft.add(R.id.f_programs_for_day_header, this.datePickerFragment, "Header");
      }

      if (needList)
      {
        this.programsFragment = ProgramsFragment.newInstance(this.selectedDate.longValue());
        ft.add(R.id.f_programs_for_day_list, this.programsFragment, "List");
      }

      // A single transaction adds whichever children were missing.
      ft.commit();
    }
  }

  @Override
  public void clearContextMenuCreated()
  {
    programsFragment.clearContextMenuCreated();
  }

  @Override
  public void finishActionMode()
  {
    programsFragment.finishActionMode();
  }

  @Override
  public void onContextItemClicked(String dialogFragmentTag, int itemId, int arg)
  {
    if (programsFragment != null)
    {
      // Calls arriving before the list child exists are ignored.
      programsFragment.onContextItemClicked( dialogFragmentTag, itemId, arg );
    }
  }

  //**** Interface Implementations ****

  @Override
  public void onDateSet(
    DatePicker datePicker,
    int        year,
    int        month,
    int        dayOfMonth
  )
  {
    // Only year, month and day are set; the time of day is left at the current one.
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    this.selectedDate = calendar.getTimeInMillis();

    // Both children are rebuilt rather than updated. replace swaps them in under the same tags, so
    // onActivityCreated still finds them after recreation.
    datePickerFragment = ProgramDatePickerFragment.newInstace( this.selectedDate );
    programsFragment   = ProgramsFragment.newInstance(         this.selectedDate.longValue() );

    getChildFragmentManager()
      .beginTransaction()
      .replace( R.id.f_programs_for_day_header, datePickerFragment, "Header" )
      .replace( R.id.f_programs_for_day_list,   programsFragment,   "List" )
      .commit();
  }

  //**** Class Methods ****

  public static ProgramsForDayFragment newInstance( long timestamp )
  {
    final ProgramsForDayFragment fragment = new ProgramsForDayFragment();
    // The timestamp is stored under "date", the key onActivityCreated reads when there is no saved
    // state.
    fragment.setArguments( timestamp );
    return fragment;
  }
}
