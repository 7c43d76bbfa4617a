package unnamed;

import org.pritetix.ui.fragment.dialog.ContextMenuDialog;

/**
 * Rows of the context menu dialog: its entry names, aligned to the service's text direction.
 */
public class ContextMenuAdapter extends AbstractListAdapter {

	@SuppressWarnings("unchecked")
	public ContextMenuAdapter(ContextMenuDialog dialog) {
		super(dialog.getActivity(), ContextMenuDialog.getNames(dialog), ContextMenuDialog.isRtl(dialog));
	}
}
