package org.pritetix.util;

import android.support.v4.app.FragmentManager;

import org.pritetix.provider.Contract$Multimedia;
import org.pritetix.ui.activity.multimedia.VideoActivity;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;

/**
 * Confirms playing a multimedia video whose download is still running. OK plays it anyway.
 */
public class MultimediaUtil$MultimediaVideoDownloadingDialog extends OkCancelDialog {
    static void showDialog(FragmentManager manager, String title, String message, String okText, String cancelText,
            Contract$Multimedia multimedia) {
        // A second call while a "DIALOG" fragment is attached is ignored.
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil$MultimediaVideoDownloadingDialog dialog = new MultimediaUtil$MultimediaVideoDownloadingDialog();
            dialog.setArguments(title, message, okText, cancelText);
            dialog.getArguments().putParcelable("ARG_MULTIMEDIA", multimedia);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        // The item is read back from the fragment arguments, so it is still available after the
        // fragment is recreated.
        Contract$Multimedia multimedia = getArguments().getParcelable("ARG_MULTIMEDIA");
        startActivity(VideoActivity.INTENT_PLAY(getActivity(), multimedia.video.url,
                multimedia.video.file, multimedia.multimediaId, multimedia.video.title, null, false));
    }
    @Override
    protected void onNegativeClick() {}
}
