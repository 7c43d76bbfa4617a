package org.pritetix.util;

import android.support.v4.app.FragmentManager;

import org.pritetix.provider.Contract$Article;
import org.pritetix.provider.Media;
import org.pritetix.ui.activity.multimedia.VideoActivity;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;

/**
 * Confirms playing an article video whose download is still running. OK plays it anyway.
 */
public class MultimediaUtil$ArticleVideoDownloadingDialog extends OkCancelDialog {
    static void showDialog(FragmentManager manager, String title, String message, String okText, String cancelText,
            Contract$Article article, Media media) {
        // If any fragment tagged "DIALOG" is already attached, the call is ignored, so only one
        // such dialog shows at a time.
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil$ArticleVideoDownloadingDialog dialog = new MultimediaUtil$ArticleVideoDownloadingDialog();
            dialog.setArguments(title, message, okText, cancelText);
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
    protected void onNegativeClick() {}
}
