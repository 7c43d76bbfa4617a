/*
 * Lists programs, either those of one day or the user's favorites, from a cursor loader, and
 * offers actions on each item. The "favorites" argument picks the favorites loader; otherwise
 * "programForDate" picks the day. onCreate caches service settings and formats, onActivityCreated
 * wires the list and keeps the adapter in cursorAdapter2, and onLoadFinished works out whether the
 * rows span several days. A long press records selectedPosition and opens either a context dialog
 * or a contextual action bar, whose choices share, play, star or unstar the program at that
 * position. The dialog path resets selectedPosition to -1 in onContextItemClicked and the action
 * bar path in onDestroyActionMode.
 */
package org.pritetix.ui.fragment.audio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.util.Date;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Alarm;
import org.pritetix.provider.Contract.AlarmHelper;
import org.pritetix.provider.Contract.Alarms;
import org.pritetix.provider.Contract.Program;
import org.pritetix.provider.Contract.ProgramHelper;
import org.pritetix.provider.ProgramOperations;
import org.pritetix.receiver.NotificationTimeReceiver;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.activity.audio.ProgramPagerActivity;
import org.pritetix.ui.fragment.BaseCursorListFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteListener;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.util.DateUtil;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.ProgramCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;
public class ProgramsFragment
  extends BaseCursorListFragment
  implements AdapterView.OnItemLongClickListener, ContextMenuDialog.ContextMenuListener, OkCancelDialog.DeleteDialog.DeleteListener
{
  private String         serviceCode;
  private boolean        serviceRtl;
  private boolean        favorites;
  private boolean        multipleDates;
  private DateFormat     timeFormat;
  private int            timeZoneShift;
  /**
   * -1 means no item is selected; this value is saved, restored and reset around context actions.
   */
  int                    selectedPosition   = -1;
  /**
   * Set in onActivityCreated from the list adapter; onLoadFinished and the context handlers read
   * programs through it.
   */
  ProgramCursorAdapter   cursorAdapter2;
  /**
   * The row view highlighted during an action mode, kept so its background can be reset when the
   * mode ends.
   */
  View                   itemView;

  //**** Factory Methods ****

  public static ProgramsFragment newInstance(long timeInMillis)
  {
    final ProgramsFragment fragment = new ProgramsFragment();

    Bundle args = new Bundle();
    // The timestamp is turned into the same day string the String overload takes and stored under
    // "programForDate".
    args.putString("programForDate", DateUtil.toYMDString(timeInMillis));
    args.putBoolean("favorites", false);
    fragment.setArguments(args);

    return fragment;
  }

  public static ProgramsFragment newInstance(String yyyyMMdd)
  {
    final ProgramsFragment fragment = new ProgramsFragment();

    Bundle args = new Bundle();
    args.putString("programForDate", yyyyMMdd);
    args.putBoolean("favorites", false);
    fragment.setArguments(args);

    return fragment;
  }

  public static ProgramsFragment newFavoriteInstance()
  {
    final ProgramsFragment fragment = new ProgramsFragment();

    Bundle args = new Bundle();
    // Favorite instances carry no "programForDate"; newCursorLoader and onListItemClick check
    // favorites before reading it.
    args.putBoolean("favorites", true);
    fragment.setArguments(args);

    return fragment;
  }
  //**** List Methods ****

  @Override
  public CursorAdapter newCursorAdapter(Activity activity)
  {
    return new ProgramCursorAdapter(this, activity);
  }

  @Override
  public CursorLoader newCursorLoader()
  {
    CursorLoader cl;

    if (favorites)
    {
      ProgramOperations.hasFavorites(getActivity());
      cl = ProgramOperations.loaderFavorites(getActivity(), serviceCode);
    }
    else
    {
      String yyyyMMdd = getArguments().getString("programForDate");
      cl = ProgramOperations.loaderProgramsForDate(getActivity(), yyyyMMdd, true);
    }

    return cl;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
  {
    super.onLoadFinished(loader, cursor);

    Contract.Program program;
    long firstDay = 0;
    // multipleDates is reset on each load, so it reflects only the latest cursor.
    multipleDates = false;

    // With zero or one row the flag stays false.
    if (cursorAdapter2.getCount() > 1)
    {
      for (int i=0; i < cursorAdapter2.getCount(); i++)
      {
        program = Contract.ProgramHelper.fromCursor((Cursor)cursorAdapter2.getItem(i));

        // firstDay takes the start of day of the first row, and any later row starting on another
        // day sets the flag. For rows at 09:00 and 21:00 of one day and 08:00 the next, the third
        // row differs and multipleDates becomes true. The loop keeps running after that, which
        // leaves the result unchanged.
        if (firstDay == 0)
        {
          firstDay = new Date(DateUtil.startOfDate(program.timeFrom.longValue())).getTime();
        }

        if (DateUtil.startOfDate(program.timeFrom.longValue()) != firstDay)
        {
          multipleDates = true;
        }
      }
    }
  }

  //**** Class Methods ****

  public static boolean hasMultipleDates(ProgramsFragment fragment)
  {
    return fragment.multipleDates;
  }

  public static DateFormat getTimeFormat(ProgramsFragment fragment)
  {
    return fragment.timeFormat;
  }

  public static int getTimeZoneShift(ProgramsFragment fragment)
  {
    return fragment.timeZoneShift;
  }

  public static int getSelectedPosition(ProgramsFragment fragment)
  {
    return fragment.selectedPosition;
  }

  public static boolean isServiceRtl(ProgramsFragment fragment)
  {
    return fragment.serviceRtl;
  }

  /**
   * These package-level wrappers are how ContextActionMode reaches the private share, play and
   * favorite actions.
   */
  static void callRemoveFavorite(ProgramsFragment fragment, Contract.Program program)
  {
    fragment.removeFavorite(program);
  }

  static void callAddFavorite(ProgramsFragment fragment, Contract.Program program)
  {
    fragment.addFavorite(program);
  }

  static void callPlayProgram(ProgramsFragment fragment, Contract.Program program)
  {
    fragment.playProgram(program);
  }

  static void callShareProgram(ProgramsFragment fragment, Contract.Program program)
  {
    fragment.shareProgram(program);
  }

  /**
   * Both clear helpers return the value they cleared, null or -1.
   */
  static View clearItemView(ProgramsFragment fragment)
  {
    fragment.itemView = null;
    return null;
  }

  static int clearSelectedPosition(ProgramsFragment fragment)
  {
    fragment.selectedPosition = -1;
    return -1;
  }

  /**
   * Toggles the reminder. It either clears the flag, deletes the program's alarm rows and cancels
   * its alert, or sets the flag, stores an alarm row and schedules a broadcast alarmLead before
   * timeFrom. Nothing here updates the view.
   */
  public static void toggleAlarm(ProgramsFragment frg, Contract.Program program)
  {
    if (program.hasNotification)
    {
      program.hasNotification = false;

      frg.getActivity().getContentResolver().
        delete(
          Contract.Alarms.CONTENT_URI,
          "program_id=?",
          new String[] { program.programId } );

      // Cancels the alarm manager alert scheduled for this program.
      NotificationTimeReceiver.cancelNotificationTime(frg.getActivity(), program.title, program.programId);
    }
    else
    {
      program.hasNotification = true;

      // notifInterval times 1000 gives a lead in milliseconds; with 300, alarmTime is timeFrom
      // minus 300000, five minutes earlier.
      int alarmLead = AppUtil.getCfg(frg.getActivity()).notifInterval() * 1000;

      // create alarm object and store it in the Database
      Contract.Alarm alarm = new Contract.Alarm();
      alarm.programTime = program.timeFrom;
      alarm.alarmTitle  = program.title;
      alarm.programId   = program.programId;
      alarm.alarmTime   = alarm.programTime - alarmLead;

      ContentValues cv = Contract.AlarmHelper.toContentValues(alarm);
      frg.getActivity().getContentResolver().
        insert(Contract.Alarms.CONTENT_URI, cv);

      // use the alarm manager to schedule an alert to this program start.
      Intent intent = NotificationTimeReceiver.broadcastNotificationTime(
        frg.getActivity(), alarm.alarmTitle, alarm.programId );
      // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, so alarmTime must be an
      // absolute time like timeFrom.
      PendingIntent pi = PendingIntent.getBroadcast(frg.getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      ((AlarmManager)frg.getActivity().getSystemService(Context.ALARM_SERVICE)).
        set(AlarmManager.RTC_WAKEUP, alarm.alarmTime.longValue(), pi);
    }
  }

  //**** Lifecycle ****

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    serviceCode   = AppUtil.getCfg(getActivity()).serviceCode();
    serviceRtl    = AppUtil.getCfg(getActivity()).serviceRtl();
    favorites     = getArguments().getBoolean("favorites");
    timeZoneShift = DateUtil.timeZoneShift();
    timeFormat    = DateFormat.getTimeInstance(DateFormat.SHORT);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    if (savedInstanceState != null)
    {
      // Only the index is restored; nothing here reopens a dialog or action mode for it.
      selectedPosition = savedInstanceState.getInt("selectedPosition");
    }

    TrackingUtils.favoritePrograms(getActivity());

    getListView().setOnItemLongClickListener(this);
    getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // The cast relies on the list adapter being the one newCursorAdapter builds.
    this.cursorAdapter2  = (ProgramCursorAdapter) getListAdapter();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    outState.putInt("selectedPosition", selectedPosition);
  }

  //**** Methods ****

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    if (favorites)
    {
      Intent intent = ProgramPagerActivity.INTENT_FAVORITES(getActivity(), position);
      startActivity(intent);
    }
    else
    {
      // The pager is opened at the tapped position over the same day string this list was loaded
      // with.
      String yyyyMMdd = getArguments().getString( "programForDate" );
      Intent intent = ProgramPagerActivity.INTENT_DATE( getActivity(), yyyyMMdd, position );
      startActivity(intent);
    }
  }

  /**
   * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView,
   *      android.view.View, int, long)
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view,
    int position, long id)
  {
    // Long presses on rows without a program do nothing, yet are still consumed because true is
    // returned.
    if (cursorAdapter2.hasProgram(position))
    {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
      {
        // The position is stored before the dialog opens because the choice comes back through
        // onContextItemClicked, which reads selectedPosition.
        selectedPosition = position;
        Contract.Program program = cursorAdapter2.getProgram(position);
        if (program != null)
        {
          // no contextual action bar before API 11, so a dialog is shown instead
          ContextMenuDialog.show( getActivity(), getFragmentManager(), program );
        }
      }
      else
      {
        // A running action mode is finished before the new selection is stored. Its
        // onDestroyActionMode paints the old row white and clears itemView and selectedPosition,
        // which would otherwise wipe the values set next.
        finishActionMode();

        selectedPosition = position;
        itemView = view;

        // The highlight stays until onDestroyActionMode paints the row white again.
        itemView.setBackgroundColor(getResources().getColor(R.color.highlighting));

        ActionMode contexActionMode = ((ActionBarActivity) getActivity())
            .startSupportActionMode(new ProgramsFragment.ContextActionMode(this));
        setActionMode(contexActionMode);
      }
    }

    return true;
  }

  @Override
  public void onDelete()
  {
    // deleteAllContent passes only the service code, so the removal is not limited to one program.
    deleteAllContent();
  }

  /**
   * Shows a delete dialog
   */
  protected void showDeleteDialog()
  {
    OkCancelDialog.DeleteDialog.show(getFragmentManager(), getString(R.string.applicationTitle),
        getString(R.string.lbl_delete_all), getString(R.string.lbl_ok),
        getString(R.string.lbl_cancel));
  }

  protected void deleteAllContent()
  {
    ProgramOperations.deleteFavorites(getActivity().getContentResolver(),
        serviceCode);
  }

  @Override
  public void onContextItemClicked(String dialogFragmentTag, int itemId, int arg)
  {
    if (cursorAdapter2.hasProgram(selectedPosition))
    {
      Contract.Program program = cursorAdapter2.getProgram(selectedPosition);
      if (program != null)
      {
        // The dialog reports the chosen menu id in arg, not itemId, so this switch uses the same
        // ids as the action bar menu.
        switch (arg)
        {
        case R.id.menu_share:
          shareProgram(program);
          break;
        case R.id.menu_favorite_starred:
          removeFavorite(program);
          break;
        case R.id.menu_favorite_unstarred:
          addFavorite(program);
          break;
        case R.id.menu_play_audio:
          playProgram(program);
          break;
        }
      }
    }

    // The selection is cleared whether or not an action ran, so the next dialog needs a fresh long
    // press.
    selectedPosition = -1;
  }

  private void shareProgram(Contract.Program program){
    TrackingUtils.programShared(getActivity(), program.programId, program.title);

    SharePopupMenu popup = new SharePopupMenu(getActivity(), true, IntentUtil.SHARE_PROGRAM(program));
    // The popup needs an anchor view. It tries the share item, then two other menu views, and is
    // dismissed instead of shown if none is found in the activity.
    View anchor = getActivity().findViewById(R.id.menu_share);

    if (anchor == null)
      anchor = getActivity().findViewById(R.id.menu_invisibleBtn);
    if (anchor == null)
      anchor = getActivity().findViewById(R.id.menu_deleteAll);

    if (anchor != null)
    {
      popup.getPopupMenu().setAnchorView(anchor);
      popup.getPopupMenu().show();
    }
    else
    {
      popup.getPopupMenu().dismiss();
    }
  }

  private void playProgram(Contract.Program program){
    MultimediaUtil.playAudio(
        getActivity(),
        getActivity().getSupportFragmentManager(),
        program,
        this.isFavorites());
  }

  private void removeFavorite(Contract.Program program){
    // The in-memory flag is cleared before the row is deleted, so updateMenuVisibility, called
    // afterwards by the action mode, sees the new state.
    program.starred = false;
    ProgramOperations.deleteFavoriteProgram(getActivity()
        .getContentResolver(), serviceCode, program.programId);
  }

  private void addFavorite(Contract.Program program){
    // Unlike removeFavorite, this leaves starred unchanged; the action-mode caller sets it after
    // the call. Files are downloaded with overwriting of older versions.
    ProgramOperations.insertFavoriteProgram(getActivity()
        .getContentResolver(), serviceCode, program.programId);
    TrackingUtils.programStarred(getActivity(), program.programId, program.title);
    AppUtil.getDownloadManager(getActivity()).downloadFiles(program, getActivity(),
        /* overwriteFilesOlderVersion */true);
  }

/**
 * ActionMode.Callback for handling context menu actions.
 *
 */
public static class ContextActionMode implements ActionMode.Callback
{
  /**
   * The two favorite items are kept from onCreateActionMode so later clicks can toggle their
   * visibility without looking them up again.
   */
  private MenuItem starredItem;
  private MenuItem unstarredItem;
  final ProgramsFragment fragment;

  public ContextActionMode(ProgramsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    fragment.getActivity().getMenuInflater().inflate(R.menu.context_program, menu);
    // The program is read at the selection stored by onItemLongClick before the mode started.
    Contract.Program program = fragment.cursorAdapter2.getProgram(ProgramsFragment.getSelectedPosition(fragment));

    starredItem = menu.findItem(R.id.menu_favorite_starred);
    unstarredItem = menu.findItem(R.id.menu_favorite_unstarred);

    // Rows without an audio URL hide play and share.
    menu.findItem(R.id.menu_play_audio).setVisible(program.url != null);
    menu.findItem(R.id.menu_share).setVisible(program.url != null);

    updateMenuVisibility(program);

    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    // Returning false tells the framework the menu was not changed; visibility is instead updated
    // directly through the saved items.
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    if (fragment.cursorAdapter2.hasProgram(ProgramsFragment.getSelectedPosition(fragment)))
    {
      Contract.Program program = fragment.cursorAdapter2.getProgram(ProgramsFragment.getSelectedPosition(fragment));

      switch (item.getItemId())
      {
      case R.id.menu_share:
        ProgramsFragment.callShareProgram(fragment, program);
        break;
      case R.id.menu_favorite_starred: // remove this record from the database
        ProgramsFragment.callRemoveFavorite(fragment, program);
        // In the favorites list the unstarred program no longer belongs there, so the whole mode
        // ends; elsewhere only the menu items swap.
        if (fragment.isFavorites())
          fragment.finishActionMode();
        else
          updateMenuVisibility(program);
        break;
      case R.id.menu_favorite_unstarred: // insert this record into the
        // database
        ProgramsFragment.callAddFavorite(fragment, program);
        // starred is set here because addFavorite leaves it unchanged, and updateMenuVisibility
        // reads it next.
        program.starred = true;
        updateMenuVisibility(program);
        break;
      case R.id.menu_play_audio:
        ProgramsFragment.callPlayProgram(fragment, program);
        break;
      }
    }
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode)
  {
    // Ending the mode restores the highlighted row to white and clears itemView and
    // selectedPosition, so no selection outlives the bar.
    if (fragment.itemView != null)
      fragment.itemView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
    ProgramsFragment.clearItemView(fragment);
    ProgramsFragment.clearSelectedPosition(fragment);
  }

  private void updateMenuVisibility(Contract.Program program)
  {
    // When starred is true, only the remove item shows. When starred is false and there is a URL,
    // only the add item shows. When starred is false and there is no URL, both are hidden.
    starredItem.setVisible(program.starred);
    unstarredItem.setVisible(!program.starred && program.url != null);
  }
}
}
