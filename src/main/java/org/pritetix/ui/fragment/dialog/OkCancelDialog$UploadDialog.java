package org.pritetix.ui.fragment.dialog;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

/**
 * Confirm dialog whose positive button takes the upload listener from the host activity.
 */
public class OkCancelDialog$UploadDialog extends OkCancelDialog {

    public static void show(final FragmentManager fManager, final String title, final String message, final String positiveButtonTitle, final String negativeButtonTitle) {
        if(fManager.findFragmentByTag("FRAGMENT_DIALOG") == null ) {
            final OkCancelDialog$UploadDialog ocd = new OkCancelDialog$UploadDialog();
            ocd.setArguments(title, message, positiveButtonTitle, negativeButtonTitle);
            ocd.show(fManager, "FRAGMENT_DIALOG");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Fails as soon as the dialog is attached if the activity lacks UploadHolder, instead of
        // failing later on click.
        if (!(this.getActivity() instanceof OkCancelDialog$UploadDialog$UploadHolder)) {
            throw new RuntimeException(this.getActivity() + " should implements " + OkCancelDialog$UploadDialog$UploadHolder.class.getName());
        }
    }

    @Override
    public void onPositiveClick() {
        // Fetched at click time, so a recreated activity's listener is the one used.
        final OkCancelDialog$UploadDialog$UploadListener uploadListener = ((OkCancelDialog$UploadDialog$UploadHolder) this.getActivity()).getUploadListener();
        if (uploadListener != null) {
            uploadListener.onUpload();
        }
    }

}
