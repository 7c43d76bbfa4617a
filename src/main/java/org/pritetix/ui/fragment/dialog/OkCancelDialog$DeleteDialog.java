package org.pritetix.ui.fragment.dialog;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

/**
 * Confirm dialog whose positive button takes the delete listener from the host activity.
 */
public class OkCancelDialog$DeleteDialog extends OkCancelDialog {

    private OkCancelDialog$DeleteDialog$DeleteListener deleteListener;

    public static void show(final FragmentManager fManager, final String title, final String message, final String positiveButtonTitle, final String negativeButtonTitle, final OkCancelDialog$DeleteDialog$DeleteListener deleteListener) {
        if(fManager.findFragmentByTag("FRAGMENT_DIALOG") == null ) {
            final OkCancelDialog$DeleteDialog ocd = new OkCancelDialog$DeleteDialog();
            ocd.setArguments(title, message, positiveButtonTitle, negativeButtonTitle);
            ocd.setDeleteListener(deleteListener);
            ocd.show(fManager, "FRAGMENT_DIALOG");
        }
    }

    public void setDeleteListener(final OkCancelDialog$DeleteDialog$DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Fails as soon as the dialog is attached if the activity lacks DeleteHolder, instead of
     * failing later on click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(this.getActivity() instanceof OkCancelDialog$DeleteDialog$DeleteHolder)) {
            throw new RuntimeException(this.getActivity() + " should implements " + OkCancelDialog$DeleteDialog$DeleteHolder.class.getName());
        }
    }

    @Override
    public void onPositiveClick() {
        // The listener is fetched from the activity at click time, so it is current after
        // recreation. It replaces any listener set through setDeleteListener.
        this.deleteListener = ((OkCancelDialog$DeleteDialog$DeleteHolder) this.getActivity()).getDeleteListener();
        if (deleteListener != null) {
            deleteListener.onDelete();
        }
    }
}
