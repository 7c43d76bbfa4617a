/*
 * Displays a single program and handles its play, star and schedule-reminder buttons. The program
 * and a favorite flag come from the arguments set by the two factory methods. onCreateView hands
 * the program to ProgramItemHolder, and onClick later reads and changes holder.program. Starring
 * writes favorite rows through ProgramOperations and starts downloads, while scheduling stores or
 * deletes alarm rows and sets or cancels a system alarm. After each change the holder redraws the
 * star or reminder state.
 */
package org.pritetix.ui.fragment.audio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.bbg.rfa.R;

import java.util.GregorianCalendar;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Alarm;
import org.pritetix.provider.Contract.AlarmHelper;
import org.pritetix.provider.Contract.Alarms;
import org.pritetix.provider.Contract.Program;
import org.pritetix.provider.ProgramOperations;
import org.pritetix.receiver.NotificationTimeReceiver;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.ProgramItemHolder;

import org.pritetix.provider.Contract;
/** A fragment showing a single program (i.e. not a list item view) */
public class ProgramFragment
  extends Fragment
  implements View.OnClickListener
{
  private String serviceCode;
  private ProgramItemHolder holder;
  private int timeZoneOffset;
  private boolean favorite;

  //**** Factory Methods ****

  public static ProgramFragment newInstance(Contract.Program program)
  {
    final ProgramFragment fragment = new ProgramFragment();

    Bundle args = new Bundle();
    args.putParcelable("program", program);
    // The two factories differ only in the "favorite" flag, which onClick later passes to
    // playAudio.
    args.putBoolean("favorite", false);
    fragment.setArguments(args);

    return fragment;
  }

  public static ProgramFragment newInstanceFavorite(Contract.Program program)
  {
    final ProgramFragment fragment = new ProgramFragment();

    Bundle args = new Bundle();
    args.putParcelable("program", program);
    args.putBoolean("favorite", true);
    fragment.setArguments(args);

    return fragment;
  }

  //**** Lifecycle ****

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.serviceCode = AppUtil.getCfg(getActivity()).serviceCode();
    // getRawOffset gives the default time zone's offset from UTC in milliseconds, without daylight
    // saving; for a zone two hours ahead it is 7200000. It is read back through getTimeZoneOffset.
    timeZoneOffset = new GregorianCalendar().getTimeZone().getRawOffset();
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState)
  {
    favorite = getArguments().getBoolean("favorite");

    Contract.Program program = (Contract.Program)getArguments().getParcelable("program");

    // program.rtl picks the right-to-left layout, and the holder keeps the program instance that
    // onClick changes.
    View view = inflater.inflate( program.rtl ? R.layout.f_program_rtl : R.layout.f_program, container, false );
    this.holder = new ProgramItemHolder(this, view, program);

    return view;
  }

  //**** Methods ****

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.f_program_play:
        // Play uses the program from the arguments, while star and schedule use holder.program.
        MultimediaUtil.playAudio(getActivity(), getActivity().getSupportFragmentManager(), (Contract.Program)getArguments().getParcelable("program"), favorite);
        break;
      case R.id.f_program_star:
        Contract.Program program1 = holder.program;
        // The flag is flipped in memory first, so the database update and the insert or delete
        // below follow the new state.
        program1.starred = !program1.starred;

        ContentResolver cr = getActivity().getContentResolver();
        ProgramOperations.updateFavoriteProgram(cr, this.serviceCode, program1.programId,
          program1.starred);

        if (program1.starred){
          ProgramOperations.insertFavoriteProgram(cr, this.serviceCode, program1.programId);
          TrackingUtils.programStarred(getActivity(), program1.programId, program1.title);
          AppUtil.getDownloadManager(getActivity()).downloadFiles(program1, getActivity(),  /* overwriteFilesOlderVersion */ true);
        }
        else
        {
          // program is unstarred, so remove it from the database
          ProgramOperations.deleteFavoriteProgram(cr, this.serviceCode, program1.programId);
        }

        holder.showStarred(program1.starred);

        break;
      case R.id.f_program_schedule:
        Contract.Program program = holder.program;

        if (program.hasNotification)
        {
          // Cancelling removes every alarm row with this program id and cancels the pending alert
          // by title and id.
          program.hasNotification = false;

          getActivity().getContentResolver()
            .delete(Contract.Alarms.CONTENT_URI,
              "program_id=?",
              new String[] { program.programId });

          // Cancels the alarm manager alert scheduled for this program.
          NotificationTimeReceiver.cancelNotificationTime(getActivity(), program.title, program.programId);
        }
        else
        {
          program.hasNotification = true;
          // notifInterval is multiplied by 1000 to give milliseconds, matching timeFrom. With an
          // interval of 600, alarmTime is timeFrom minus 600000, ten minutes earlier.
          int alarmLead = AppUtil.getCfg(getActivity()).notifInterval() * 1000;

          // Create alarm object and store it in the Database
          Contract.Alarm alarm = new Contract.Alarm();
          alarm.programTime = program.timeFrom;
          alarm.alarmTitle  = program.title;
          alarm.programId   = program.programId;
          alarm.alarmTime   = alarm.programTime - alarmLead;

          ContentValues cv = Contract.AlarmHelper.toContentValues(alarm);
          getActivity().getContentResolver().
            insert(Contract.Alarms.CONTENT_URI, cv);

          // Use the alarm manager to schedule an alert to this program start.
          Intent intent = NotificationTimeReceiver.broadcastNotificationTime(
            getActivity(), alarm.alarmTitle, alarm.programId );
          // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
          // instead of keeping the old ones.
          PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
          ((AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, alarm.alarmTime.longValue(), pi);
        }

        // The holder redraws the reminder control from the flag as it now stands, after either
        // branch.
        holder.showScheduled(program.hasNotification);
        break;
    }
  }

  //**** Class Methods ****

  public static int getTimeZoneOffset(ProgramFragment fragment)
  {
    return fragment.timeZoneOffset;
  }

  public static boolean isFavorite(ProgramFragment fragment)
  {
    return fragment.favorite;
  }
}
