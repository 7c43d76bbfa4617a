package org.pritetix.ui.fragment.dialog;

/**
 * Called when the delete dialog's positive button is pressed.
 */
public interface OkCancelDialog$DeleteDialog$DeleteListener {

    void onDelete();

}
