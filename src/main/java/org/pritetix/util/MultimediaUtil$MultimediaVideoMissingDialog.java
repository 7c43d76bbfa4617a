package org.pritetix.util;

import android.support.v4.app.FragmentManager;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract$Multimedia;
import org.pritetix.ui.activity.multimedia.VideoActivity;
import org.pritetix.ui.fragment.dialog.ThreeOptionsDialog;

/**
 * Shown when a multimedia video has no local file. The user can play online, download or cancel.
 */
public class MultimediaUtil$MultimediaVideoMissingDialog extends ThreeOptionsDialog {
    static void showDialog(FragmentManager manager, String title, String message, String positiveText,
            String neutralText, String negativeText, Contract$Multimedia multimedia) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil$MultimediaVideoMissingDialog dialog = new MultimediaUtil$MultimediaVideoMissingDialog();
            dialog.setArguments(title, message, positiveText, neutralText, negativeText);
            dialog.getArguments().putParcelable("ARG_MULTIMEDIA", multimedia);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        Contract$Multimedia multimedia = getArguments().getParcelable("ARG_MULTIMEDIA");
        // Plays from the video url; no local-file or download check is made here.
        startActivity(VideoActivity.INTENT_PLAY(getActivity(), multimedia.video.url,
                multimedia.video.file, multimedia.multimediaId, multimedia.video.title, null, false));
    }
    @Override
    protected void onNeutralClick() {
        Contract$Multimedia multimedia = getArguments().getParcelable("ARG_MULTIMEDIA");
        // Starts a download for the whole multimedia item. This handler does not dismiss the
        // dialog.
        AppUtil.getDownloadManager(getActivity()).downloadFiles(multimedia, null, false);
    }
    @Override
    protected void onNegativeClick() {}
}
