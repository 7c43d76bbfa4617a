/*
 * Shows a yes/no alert dialog chosen by the integer extra dialogType and finishes on any answer or
 * cancel. Type 1 asks about cancelling synchronization and type 2 about cancelling a download.
 * Only a yes on type 2 does anything, and it stops the downloader service.
 */
package org.pritetix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import gov.bbg.rfa.R;

import org.pritetix.service.DownloaderService;

public class DialogActivity extends Activity implements DialogInterface.OnClickListener {

    private int dialogType;

    public static Intent INTENT_DOWNLOAD(Context context) {
        // Builds an intent that opens this activity with dialogType 2.
        Intent intent = new Intent(context, DialogActivity.class);
        // cancel download dialog
        intent.putExtra("dialogType", 2);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which matches no case below, so the dialog then shows only its
        // title and buttons.
        dialogType = getIntent().getIntExtra("dialogType", 0);
        showDialog();
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.applicationTitle));
        builder.setPositiveButton(getString(R.string.lbl_yes), this);
        builder.setNegativeButton(getString(R.string.lbl_no), this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        switch(dialogType) {
        case 1: // cancel synchronization
            builder.setMessage(getString(R.string.msg_cancel_synchronization));
            break;
        case 2: // cancel download
            builder.setMessage(getString(R.string.msg_cancel_download));
            break;
        }
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Type 1 has no positive action in this class; the dialog simply closes.
            switch(dialogType) {
            // stop download service
            case 2:
                DownloaderService.stop(this);
                break;
            }
        }
        dialog.dismiss();
        // The activity has no content of its own, so it finishes together with the dialog.
        finish();
    }
}
