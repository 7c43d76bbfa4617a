package org.pritetix.ui;

/**
 * Implemented by list fragments that show a context menu and an action mode for their rows.
 */
public interface ContextMenuFragment {

	public void finishActionMode();

	public void clearContextMenuCreated();

}
