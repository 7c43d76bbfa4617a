package org.pritetix.util;

import android.support.v4.app.FragmentManager;

import org.pritetix.app.AppUtil;
import org.pritetix.common.PlayInfo;
import org.pritetix.ui.fragment.dialog.ThreeOptionsDialog;

/**
 * Shown for a favorite audio with no local file. The user can play online, download or cancel.
 */
public class MultimediaUtil$AudioMissingDialog extends ThreeOptionsDialog {
    static void showDialog(FragmentManager manager, String title, String message, String positiveText,
            String neutralText, String negativeText, PlayInfo info) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil$AudioMissingDialog dialog = new MultimediaUtil$AudioMissingDialog();
            dialog.setArguments(title, message, positiveText, neutralText, negativeText);
            dialog.getArguments().putParcelable("ARG_PLAY_INFO", info);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        PlayInfo playInfo = getArguments().getParcelable("ARG_PLAY_INFO");
        // Streams and clears isFavorite, so playAudio plays the audio instead of showing a
        // favorite dialog again.
        playInfo.isStream = true;
        playInfo.isFavorite = false;
        MultimediaUtil.playAudio(getActivity(), getActivity().getSupportFragmentManager(), playInfo);
    }
    @Override
    protected void onNeutralClick() {
        PlayInfo playInfo = getArguments().getParcelable("ARG_PLAY_INFO");
        // Queues the whole PlayInfo for download, then closes the dialog itself.
        AppUtil.getDownloadManager(getActivity()).downloadPlayInfo(playInfo);
        dismiss();
    }
    @Override
    protected void onNegativeClick() {}
}
