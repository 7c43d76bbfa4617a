/*
 * Two-button confirmation dialog whose title, message and button labels come from the arguments.
 * Clicking either button runs onPositiveClick or onNegativeClick and then dismisses the dialog.
 * DeleteDialog and UploadDialog override the positive hook. In onAttach they check that the
 * hosting activity implements their holder interface, and on click they fetch a listener from it
 * and call it. Every show method uses the "FRAGMENT_DIALOG" tag and does nothing if a fragment
 * with that tag already exists.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import android.app.Activity;

public class OkCancelDialog extends DialogFragment implements Button.OnClickListener {

    public static void show(final FragmentManager fManager, final String title, final String message, final String positiveButtonTitle, final String negativeButtonTitle) {
        if(fManager.findFragmentByTag("FRAGMENT_DIALOG") == null ) {
            final OkCancelDialog ocd = new OkCancelDialog();
            ocd.setArguments(title, message, positiveButtonTitle, negativeButtonTitle);
            ocd.show(fManager, "FRAGMENT_DIALOG");
        }
    }

    /**
     * Builds a fresh Bundle with the four texts and replaces any existing arguments; the show
     * methods call it before show().
     */
    public void setArguments(final String title, final String message, final String positiveButtonTitle, final String negativeButtonTitle) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("POSITIVE_TITLE", positiveButtonTitle);
        args.putString("NEGATIVE_TITLE", negativeButtonTitle);
        this.setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final boolean rtl = AppUtil.getCfg(getActivity()).serviceRtl();

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View content = inflater.inflate(rtl ? R.layout.f_yes_no_dialog_rtl : R.layout.f_yes_no_dialog, null);

        final String title = this.getArguments().getString("TITLE");
        final TextView tvTitle = (TextView) content.findViewById(R.id.f_yes_no_dialog_title);
        tvTitle.setText(title);

        final String message = this.getArguments().getString("MESSAGE");
        final TextView tvMessage = (TextView) content.findViewById(R.id.f_yes_no_dialog_message);
        tvMessage.setText(message);

        final Button positiveButton = (Button) content.findViewById(R.id.f_yes_no_dialog_button_positive);
        positiveButton.setText(this.getArguments().getString("POSITIVE_TITLE"));
        // Both buttons share this listener; onClick tells them apart by view id.
        positiveButton.setOnClickListener(this);

        final Button negativeButton = (Button) content.findViewById(R.id.f_yes_no_dialog_button_negative);
        negativeButton.setText(this.getArguments().getString("NEGATIVE_TITLE"));
        negativeButton.setOnClickListener(this);

        final AlertDialog result = new AlertDialog.Builder(getActivity())
                .setView(content)
                .create();
        final Window window = result.getWindow();
        window.setBackgroundDrawable(null);

        return result;
    }

    @Override
    public void onClick(View view) {
        // A click from any other view id runs no hook but still dismisses.
        switch(view.getId()) {
            case R.id.f_yes_no_dialog_button_positive: this.onPositiveClick(); break;
            case R.id.f_yes_no_dialog_button_negative: this.onNegativeClick(); break;
        }
        // Either button closes the dialog after its hook has run.
        this.dismiss();
    }

    /**
     * Empty by default; subclasses override it to act on confirmation.
     */
    protected void onPositiveClick() {

    }

    /**
     * Empty by default; no subclass here overrides it, so cancel only dismisses.
     */
    protected void onNegativeClick() {

    }


public static class DeleteDialog extends OkCancelDialog {

    /**
     * Set by setDeleteListener, but onPositiveClick replaces it with the activity's listener, so
     * the one actually called is the one the host returns at click time.
     */
    private OkCancelDialog.DeleteDialog.DeleteListener deleteListener;

    public static void show(final FragmentManager fManager, final String title, final String message, final String positiveButtonTitle, final String negativeButtonTitle, final OkCancelDialog.DeleteDialog.DeleteListener deleteListener) {
        if(fManager.findFragmentByTag("FRAGMENT_DIALOG") == null ) {
            final OkCancelDialog.DeleteDialog ocd = new OkCancelDialog.DeleteDialog();
            ocd.setArguments(title, message, positiveButtonTitle, negativeButtonTitle);
            ocd.setDeleteListener(deleteListener);
            ocd.show(fManager, "FRAGMENT_DIALOG");
        }
    }

    public void setDeleteListener(final OkCancelDialog.DeleteDialog.DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(this.getActivity() instanceof OkCancelDialog.DeleteDialog.DeleteHolder)) {
            throw new RuntimeException(this.getActivity() + " should implements " + OkCancelDialog.DeleteDialog.DeleteHolder.class.getName());
        }
    }

    @Override
    public void onPositiveClick() {
        // Fetched from the activity on each click; a null listener means confirming does nothing
        // beyond dismissing.
        this.deleteListener = ((OkCancelDialog.DeleteDialog.DeleteHolder) this.getActivity()).getDeleteListener();
        if (deleteListener != null) {
            deleteListener.onDelete();
        }
    }

/**
 * Implemented by the hosting activity to supply the delete callback.
 */
public static interface DeleteHolder {

    OkCancelDialog.DeleteDialog.DeleteListener getDeleteListener();

}

public static interface DeleteListener {

    void onDelete();

}
}

/**
 * Same confirmation flow as DeleteDialog, but it keeps no listener field and always asks the
 * activity.
 */
public static class UploadDialog extends OkCancelDialog {

    public static void show(final FragmentManager fManager, final String title, final String message, final String positiveButtonTitle, final String negativeButtonTitle) {
        if(fManager.findFragmentByTag("FRAGMENT_DIALOG") == null ) {
            final OkCancelDialog.UploadDialog ocd = new OkCancelDialog.UploadDialog();
            ocd.setArguments(title, message, positiveButtonTitle, negativeButtonTitle);
            ocd.show(fManager, "FRAGMENT_DIALOG");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Fails on attach unless the host implements UploadHolder, so the cast in onPositiveClick
        // cannot fail.
        if (!(this.getActivity() instanceof OkCancelDialog.UploadDialog.UploadHolder)) {
            throw new RuntimeException(this.getActivity() + " should implements " + OkCancelDialog.UploadDialog.UploadHolder.class.getName());
        }
    }

    @Override
    public void onPositiveClick() {
        // Looked up on each click; null skips the upload callback.
        final OkCancelDialog.UploadDialog.UploadListener uploadListener = ((OkCancelDialog.UploadDialog.UploadHolder) this.getActivity()).getUploadListener();
        if (uploadListener != null) {
            uploadListener.onUpload();
        }
    }


public static interface UploadListener {

    public void onUpload();

}

/**
 * Implemented by the hosting activity to supply the upload callback.
 */
public static interface UploadHolder {

    OkCancelDialog.UploadDialog.UploadListener getUploadListener();

}
}
}
