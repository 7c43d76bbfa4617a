package org.pritetix.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.Arrays;

import org.pritetix.ui.ContextMenuFragment;

/**
 * A base list fragment that populates the list from a cursor.
 */
public abstract class BaseCursorListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ContextMenuFragment {
  /**
   * Argument key for a boolean that turns on the options menu for this list.
   */
  protected static final String ARG_FAVORITES = "favorites";
  private ActionMode actionMode;
  private boolean favorites;
  private boolean contextMenuCreated;
  private TextView statusText;
  private ProgressBar progressBar;
  private long timestamp = 0;

  @SuppressWarnings("unused")
  private static int defaultCount = 5;
  protected int loaderId = 0;
  private CursorAdapter cursorAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // getArguments() must be non-null, so this fragment has to be created with an arguments
    // bundle.
    favorites = args.getBoolean(ARG_FAVORITES);
    if (favorites) {
      setHasOptionsMenu(true);
    }
    // The adapter is built here, before any view exists, so onCreateView can attach it directly.
    cursorAdapter = newCursorAdapter(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.list_view, container, false);
    progressBar = (ProgressBar) root.findViewById(R.id.progressbar);
    statusText = (TextView) root.findViewById(R.id.statusText);
    setListAdapter(cursorAdapter);
    return root;
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Any open action mode is closed on stop so it does not outlive the visible fragment.
    finishActionMode();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public abstract CursorAdapter newCursorAdapter(Activity activity);

  public abstract CursorLoader newCursorLoader();

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Views are null-checked because the loader callbacks can run when no view is attached.
    if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    if (statusText != null) statusText.setText(R.string.msg_content_loading);
    return newCursorLoader();
  }


  @Override
  public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
    // swapCursor does not close the old cursor; the loader owns and closes the cursors it
    // delivers.
    cursorAdapter.swapCursor(cursor);
    if (progressBar != null) progressBar.setVisibility(View.GONE);
    // This message is set after every finished load, whatever the row count.
    if (statusText != null) statusText.setText(R.string.msg_content_not_found);
  }


  /**
   * Helper method for content comparison of two cursors. The CursorAdapter cursor and a new retrieved cursor
   * are checked for data that differentiates them. If a difference exists true is returned, otherwise false.
   *
   * @param c The new retrieved cursor.
   * @return True - the cursor has different data than the old one (it is NEW) or the API version is below 11. False - the cursor has the same data.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected boolean doesNewCursorContaintNewData(Cursor c) {
    // Cursor.getType is only available from API 11, so older versions always report new data.
    if (Build.VERSION.SDK_INT < 11) {
      // Below API 11, Cursor.getType cannot be called, so every cursor counts as new.
      return true;
    }
    Cursor adapterCursor = cursorAdapter.getCursor();
    if (adapterCursor == null) {
      // With no cursor shown yet, any result is new data.
      return true;
    }
    // Method for comparison of two cursors
    if (adapterCursor.getColumnCount() != c.getColumnCount() || adapterCursor.getCount() != c.getCount()) {
      return true;
    } else if (!Arrays.equals(adapterCursor.getColumnNames(), c.getColumnNames())) {
      return true;
    } else {
      // Both cursors are rewound so the first moveToNext lands on row 0; both end past the last
      // row, so the caller's cursor position changes.
      adapterCursor.moveToPosition(-1);
      c.moveToPosition(-1);
      // for each record
      while (adapterCursor.moveToNext()) {
        // Row counts are already equal, so this steps in lockstep with the adapter cursor.
        c.moveToNext();
        // for each column data
        for (int i = 0; i < adapterCursor.getColumnCount(); i++) {
          switch (adapterCursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
              if (c.getType(i) != Cursor.FIELD_TYPE_NULL) return true;
              break;
            case Cursor.FIELD_TYPE_INTEGER:
              if (c.getType(i) != Cursor.FIELD_TYPE_INTEGER) return true;
              if (c.getInt(i) != adapterCursor.getInt(i)) return true;
              break;
            case Cursor.FIELD_TYPE_FLOAT:
              if (c.getType(i) != Cursor.FIELD_TYPE_FLOAT) return true;
              // This is an exact float comparison, so a NaN cell always counts as changed.
              if (c.getFloat(i) != adapterCursor.getFloat(i)) return true;
              break;
            case Cursor.FIELD_TYPE_STRING:
              if (c.getType(i) != Cursor.FIELD_TYPE_STRING) return true;
              if (!c.getString(i).equals(adapterCursor.getString(i))) return true;
              break;
            case Cursor.FIELD_TYPE_BLOB:
              if (c.getType(i) != Cursor.FIELD_TYPE_BLOB) return true;
              if (!Arrays.equals(c.getBlob(i), adapterCursor.getBlob(i))) return true;
              break;
          }
        }
      }
    }
    // Reached only when column names, row count and every cell match, including two empty cursors
    // with the same columns.
    return false;
  }

  @Override
  public void onLoaderReset(Loader<Cursor> arg0) {

    ((CursorAdapter) getListAdapter()).swapCursor(null);
  }

  /**
   * Method should be used to close an action mode if it's open.
   */
  @Override
  public final void finishActionMode() {
    // Repeated calls are harmless because the field is cleared after the first finish.
    if (actionMode != null) {
      actionMode.finish();
      actionMode = null;
    }
  }

  public ActionMode getActionMode() {
    return actionMode;
  }

  public void setActionMode(ActionMode actionMode) {
    this.actionMode = actionMode;
  }

  public void onContextMenuCreated() {
    contextMenuCreated = true;
  }

  @Override
  public void clearContextMenuCreated() {
    contextMenuCreated = false;
  }

  /**
   * Denotes the state of the context menu popup.
   */
  public boolean isContextMenuCreated() {
    return contextMenuCreated;
  }

  public boolean isFavorites() {
    return favorites;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume reloads: restartLoader drops any existing loader with this id and starts a
    // fresh one.
    getLoaderManager().restartLoader(loaderId, null, this);
  }

  /**
   * Takes effect on the next onResume, when the loader is restarted with this id.
   */
  public void setLoaderId(int loaderId) {
    this.loaderId = loaderId;
  }
}
