package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.util.Date;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.audio.ProgramsFragment;

/**
 * Rows of programs: start time (with the day when the list spans several days), title, a star
 * for favourites and a reminder button that toggles the program's alarm.
 */
public class ProgramCursorAdapter extends CursorAdapter {

	private final ProgramsFragment fragment;
	private final DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.SHORT);

	public ProgramCursorAdapter(ProgramsFragment fragment, Activity activity) {
		super(activity, null, 0);
		this.fragment = fragment;
	}

	public boolean hasProgram(int position) {
		return position >= 0 && position < getCount();
	}

	public Contract.Program getProgram(int position) {
		return Contract.ProgramHelper.fromCursor((Cursor) getItem(position));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				ProgramsFragment.isServiceRtl(fragment) ? R.layout.li_program_rtl : R.layout.li_program, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final Contract.Program program = Contract.ProgramHelper.fromCursor(cursor);

		Date start = new Date(program.timeFrom.longValue() + ProgramsFragment.getTimeZoneShift(fragment));
		String time = ProgramsFragment.getTimeFormat(fragment).format(start);
		if (ProgramsFragment.hasMultipleDates(fragment)) {
			time = dayFormat.format(start) + " " + time;
		}
		((TextView) view.findViewById(R.id.li_program_date)).setText(time);
		((TextView) view.findViewById(R.id.li_program_title)).setText(program.title);

		ProgramItemHolder.showStarred((TextView) view.findViewById(R.id.li_program_star), program.starred);

		final TextView scheduleView = (TextView) view.findViewById(R.id.li_program_schedule);
		ProgramItemHolder.showScheduled(scheduleView, program.hasNotification);
		scheduleView.setVisibility(program.timeFrom.longValue() > System.currentTimeMillis() || program.hasNotification
				? View.VISIBLE : View.INVISIBLE);
		scheduleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgramsFragment.toggleAlarm(fragment, program);
				ProgramItemHolder.showScheduled(scheduleView, program.hasNotification);
				// The rows read the reminder from the alarm table, so the lists are told to reload.
				v.getContext().getContentResolver().notifyChange(Contract.Programs.CONTENT_URI, null);
			}
		});

		// A reused row keeps the highlight only if it shows the row of the running action mode.
		if (cursor.getPosition() == ProgramsFragment.getSelectedPosition(fragment) && fragment.getActionMode() != null) {
			view.setBackgroundColor(context.getResources().getColor(R.color.highlighting));
		} else {
			view.setBackgroundResource(0);
		}
	}
}
