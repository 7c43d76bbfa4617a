package unnamed;

import android.view.View;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.util.Date;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.audio.ProgramFragment;

/**
 * Binds one program to the f_program views: title, day and time span, description, and the play,
 * star and reminder buttons, whose clicks go to the fragment.
 */
public class ProgramItemHolder {

	public final Contract.Program program;
	private final ProgramFragment fragment;
	private final TextView starView;
	private final TextView scheduleView;

	public ProgramItemHolder(ProgramFragment fragment, View view, Contract.Program program) {
		this.fragment = fragment;
		this.program = program;

		((TextView) view.findViewById(R.id.f_program_title)).setText(program.title);
		((TextView) view.findViewById(R.id.f_program_description)).setText(program.description);

		int offset = ProgramFragment.getTimeZoneOffset(fragment);
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(program.timeFrom.longValue() + offset))
				+ " " + timeFormat.format(new Date(program.timeFrom.longValue() + offset));
		if (program.timeTo != null) {
			date += " - " + timeFormat.format(new Date(program.timeTo.longValue() + offset));
		}
		((TextView) view.findViewById(R.id.f_program_date)).setText(date);

		View playView = view.findViewById(R.id.f_program_play);
		playView.setOnClickListener(fragment);
		playView.setVisibility(program.url != null ? View.VISIBLE : View.GONE);

		starView = (TextView) view.findViewById(R.id.f_program_star);
		starView.setOnClickListener(fragment);
		showStarred(program.starred);

		// A reminder is only offered for a program that has not started yet.
		scheduleView = (TextView) view.findViewById(R.id.f_program_schedule);
		scheduleView.setOnClickListener(fragment);
		scheduleView.setVisibility(program.timeFrom.longValue() > System.currentTimeMillis() || program.hasNotification
				? View.VISIBLE : View.GONE);
		showScheduled(program.hasNotification);
	}

	public void showStarred(boolean starred) {
		showStarred(starView, starred);
	}

	public void showScheduled(boolean scheduled) {
		showScheduled(scheduleView, scheduled);
	}

	/** A full star for a favourite, an outlined one otherwise. */
	static void showStarred(TextView view, boolean starred) {
		view.setText(starred ? "\uf005" : "\uf006");
		view.setTextColor(view.getResources().getColor(starred ? R.color.primary : R.color.grey));
	}

	/** A full bell for a set reminder, an outlined one otherwise. */
	static void showScheduled(TextView view, boolean scheduled) {
		view.setText(scheduled ? "\uf0f3" : "\uf0a2");
		view.setTextColor(view.getResources().getColor(scheduled ? R.color.primary : R.color.grey));
	}
}
