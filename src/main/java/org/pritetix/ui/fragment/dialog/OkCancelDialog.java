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

/**
 * Two-button confirm dialog. Subclasses override onPositiveClick or onNegativeClick, and either
 * button dismisses the dialog.
 */
public class OkCancelDialog extends DialogFragment implements Button.OnClickListener {

    /**
     * Does nothing if a fragment with the shared "FRAGMENT_DIALOG" tag is already present.
     */
    public static void show(final FragmentManager fManager, final String title, final String message, final String positiveButtonTitle, final String negativeButtonTitle) {
        if(fManager.findFragmentByTag("FRAGMENT_DIALOG") == null ) {
            final OkCancelDialog ocd = new OkCancelDialog();
            ocd.setArguments(title, message, positiveButtonTitle, negativeButtonTitle);
            ocd.show(fManager, "FRAGMENT_DIALOG");
        }
    }

    /**
     * Texts go into the arguments so they survive recreation; a null text leaves that view or
     * button empty.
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
        // Both buttons share this listener, which routes clicks by view id.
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
        // Any other id calls neither hook but still dismisses the dialog.
        switch(view.getId()) {
            case R.id.f_yes_no_dialog_button_positive: this.onPositiveClick(); break;
            case R.id.f_yes_no_dialog_button_negative: this.onNegativeClick(); break;
        }
        // Dismissal runs after the hook, so the hook can still reach the attached activity.
        this.dismiss();
    }

    /**
     * Empty defaults, so a plain OkCancelDialog only closes itself.
     */
    public void onPositiveClick() {

    }

    public void onNegativeClick() {

    }

}
