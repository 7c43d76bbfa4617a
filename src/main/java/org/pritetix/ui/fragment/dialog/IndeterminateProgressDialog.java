/*
 * Shows a title and a message in a progress-dialog layout, optionally not cancelable. showDialog
 * stores the three values in the arguments and shows the dialog under FRAGMENT_DIALOG unless a
 * fragment already holds that tag. onCreateDialog reads them back and picks the RTL or LTR layout
 * from the app config.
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
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

public class IndeterminateProgressDialog extends DialogFragment {

    /**
     * The same tag string is used by the other dialogs in this package, so only one of them shows
     * at a time per fragment manager.
     */
    public static final String FRAGMENT_DIALOG = "FRAGMENT_DIALOG";

    public static void showDialog(final FragmentManager fManager, final String title, final String message, final boolean cancelable) {
        if(fManager.findFragmentByTag(FRAGMENT_DIALOG) == null ) {
            final IndeterminateProgressDialog dialog = new IndeterminateProgressDialog();
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("MESSAGE", message);
            args.putBoolean("CANCELABLE", cancelable);
            dialog.setArguments(args);
            dialog.show(fManager, FRAGMENT_DIALOG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read on each creation, so a recreated dialog follows the current config.
        final boolean rtl = AppUtil.getCfg(getActivity()).serviceRtl();

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View content = inflater.inflate(rtl ? R.layout.f_progress_dialog_simple_rtl : R.layout.f_progress_dialog_simple, null);

        final String title = this.getArguments().getString("TITLE");
        final TextView tvTitle = (TextView) content.findViewById(R.id.f_progress_dialog_simple_title);
        tvTitle.setText(title);

        final String message = this.getArguments().getString("MESSAGE");
        final TextView tvMessage = (TextView) content.findViewById(R.id.f_progress_dialog_simple_message);
        tvMessage.setText(message);

        final boolean cancelable = this.getArguments().getBoolean("CANCELABLE");
        // DialogFragment applies its own cancelable flag to the dialog when it is shown, so it is
        // set here; the builder flag below matches it.
        setCancelable(cancelable);

        final AlertDialog result = new AlertDialog.Builder(getActivity())
                .setCancelable(cancelable)
                .setView(content)
                .create();
        final Window window = result.getWindow();
        // Clears the window background so only the layout's background is drawn.
        window.setBackgroundDrawable(null);

        return result;
    }

}
