package org.pritetix.util;

import android.support.v4.app.FragmentManager;

import org.pritetix.common.PlayInfo;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;

/**
 * Shown for a favorite audio whose download is still running. OK plays it as a stream.
 */
public class MultimediaUtil$AudioDownloadingDialog extends OkCancelDialog {
    static void showDialog(FragmentManager manager, String title, String message, String okText, String cancelText,
            PlayInfo info) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil$AudioDownloadingDialog dialog = new MultimediaUtil$AudioDownloadingDialog();
            dialog.setArguments(title, message, okText, cancelText);
            dialog.getArguments().putParcelable("ARG_PLAY_INFO", info);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        PlayInfo playInfo = getArguments().getParcelable("ARG_PLAY_INFO");
        playInfo.isStream = true;
        // Clearing isFavorite makes playAudio skip the favorite dialogs, so this call cannot
        // reopen this dialog.
        playInfo.isFavorite = false;
        MultimediaUtil.playAudio(getActivity(), getActivity().getSupportFragmentManager(), playInfo);
    }
    @Override
    protected void onNegativeClick() {}
}
