package org.pritetix.ui.fragment.dialog;

/**
 * Activities hosting a DeleteDialog must implement this; onAttach checks for it.
 */
public interface OkCancelDialog$DeleteDialog$DeleteHolder {

    OkCancelDialog$DeleteDialog$DeleteListener getDeleteListener();

}
