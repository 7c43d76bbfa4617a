package org.pritetix.ui.fragment.audio;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import gov.bbg.rfa.R;

import org.pritetix.provider.Contract$Program;

/**
 * ActionMode.Callback for handling context menu actions.
 *
 */
public class ProgramsFragment$ContextActionMode implements ActionMode.Callback
{
  private MenuItem starredItem;
  private MenuItem unstarredItem;
  final ProgramsFragment fragment;

  public ProgramsFragment$ContextActionMode(ProgramsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    fragment.getActivity().getMenuInflater().inflate(R.menu.context_program, menu);
    // Relies on selectedPosition being set before the mode starts. Play and share are hidden for
    // programs without a url.
    Contract$Program program = fragment.cursorAdapter2.getProgram(ProgramsFragment.getSelectedPosition(fragment));

    starredItem = menu.findItem(R.id.menu_favorite_starred);
    unstarredItem = menu.findItem(R.id.menu_favorite_unstarred);

    menu.findItem(R.id.menu_play_audio).setVisible(program.url != null);
    menu.findItem(R.id.menu_share).setVisible(program.url != null);

    updateMenuVisibility(program);

    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    // Returns false because the menu is not changed here; updateMenuVisibility toggles the items
    // directly.
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    if (fragment.cursorAdapter2.hasProgram(ProgramsFragment.getSelectedPosition(fragment)))
    {
      Contract$Program program = fragment.cursorAdapter2.getProgram(ProgramsFragment.getSelectedPosition(fragment));

      switch (item.getItemId())
      {
      case R.id.menu_share:
        ProgramsFragment.callShareProgram(fragment, program);
        break;
      case R.id.menu_favorite_starred: // remove this record from the database
        ProgramsFragment.callRemoveFavorite(fragment, program);
        // In favorites mode the action mode ends after unstarring; elsewhere only the star items
        // switch.
        if (fragment.isFavorites())
          fragment.finishActionMode();
        else
          updateMenuVisibility(program);
        break;
      case R.id.menu_favorite_unstarred: // insert this record into the
        // database
        ProgramsFragment.callAddFavorite(fragment, program);
        // callAddFavorite leaves starred unchanged, so it is set here before the menu is
        // refreshed.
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
    // Undoes the row highlight and clears the selection, however the mode ended.
    if (fragment.itemView != null)
      fragment.itemView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
    ProgramsFragment.clearItemView(fragment);
    ProgramsFragment.clearSelectedPosition(fragment);
  }

  private void updateMenuVisibility(Contract$Program program)
  {
    // When the program has a url, exactly one star item is visible. Without a url, an unstarred
    // program shows neither.
    starredItem.setVisible(program.starred);
    unstarredItem.setVisible(!program.starred && program.url != null);
  }
}
