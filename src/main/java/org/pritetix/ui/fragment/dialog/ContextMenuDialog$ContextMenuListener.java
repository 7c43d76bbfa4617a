package org.pritetix.ui.fragment.dialog;

/**
 * Receives the picked entry's label, its row position and its menu id.
 */
public interface ContextMenuDialog$ContextMenuListener {

    public void onContextItemClicked(String name, int position, int id);

}
