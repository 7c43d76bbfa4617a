package org.pritetix.ui.fragment.dialog;

/**
 * Implemented by activities that host a ContextMenuDialog; the dialog asks for the listener on
 * every click.
 */
public interface ContextMenuDialog$ContextMenuHolder {

    public ContextMenuDialog$ContextMenuListener getContextMenuListener();

}
