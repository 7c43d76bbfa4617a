package org.pritetix.util;

import android.support.v4.app.FragmentManager;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract$Article;
import org.pritetix.provider.Media;
import org.pritetix.ui.activity.multimedia.VideoActivity;
import org.pritetix.ui.fragment.dialog.ThreeOptionsDialog;

/**
 * Shown when an article video has no local file. The user can play online, download or cancel.
 */
public class MultimediaUtil$PlayArticleVideoMissingDialog extends ThreeOptionsDialog {
    static void showDialog(FragmentManager manager, String title, String message, String positiveText,
            String neutralText, String negativeText, Contract$Article article, Media media) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil$PlayArticleVideoMissingDialog dialog = new MultimediaUtil$PlayArticleVideoMissingDialog();
            dialog.setArguments(title, message, positiveText, neutralText, negativeText);
            // ARG_ARTICLE and ARG_VIDEO must match the keys read back in the click handlers.
            dialog.getArguments().putParcelable("ARG_ARTICLE", article);
            dialog.getArguments().putParcelable("ARG_VIDEO", media);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        Contract$Article article = getArguments().getParcelable("ARG_ARTICLE");
        Media media = getArguments().getParcelable("ARG_VIDEO");
        // Uses the same url, file and titles as the direct path in MultimediaUtil.
        startActivity(VideoActivity.INTENT_PLAY(getActivity(), media.url, media.file, article.articleId,
                media.title, article.title, false));
    }
    @Override
    protected void onNeutralClick() {
        Contract$Article article = getArguments().getParcelable("ARG_ARTICLE");
        // The download is requested for the article only. The chosen media is not passed on.
        AppUtil.getDownloadManager(getActivity()).downloadFiles(article, null, false);
    }
    @Override
    protected void onNegativeClick() {}
}
