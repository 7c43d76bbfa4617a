/*
 * Routes a request to view a photogallery or to play video or audio from an article, multimedia
 * item, program or clip to a screen, the player or a prompt. Entry points narrow their input to
 * one item. A count of one goes straight through, and larger counts open a picker dialog. Video
 * paths read whether the file is downloading and whether it exists. Audio overloads that reach one
 * item wrap it in a PlayInfo, and all of these meet in playAudio(Context, FragmentManager,
 * PlayInfo). When the local file cannot be used, a nested dialog keeps the item in its arguments
 * and, on a button press, starts playback or a download.
 */
package org.pritetix.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import gov.bbg.rfa.R;

import java.util.ArrayList;

import org.pritetix.app.AppUtil;
import org.pritetix.app.FileManager;
import org.pritetix.common.PlayInfo;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Clip;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.Contract.Program;
import org.pritetix.provider.Media;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.activity.multimedia.PhotogalleryActivity;
import org.pritetix.ui.activity.multimedia.VideoActivity;
import org.pritetix.ui.fragment.dialog.AbstractListDialog;
import org.pritetix.ui.fragment.dialog.ThreeOptionsDialog;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;

import org.pritetix.provider.Contract;
/**
 * Holds only static methods and static nested dialog classes, and keeps no state between calls, so
 * each call reads file and download state afresh.
 */
public class MultimediaUtil {

    public static void startPhotogallery(Activity activity, Contract.Multimedia multimedia) {
        // Only an item whose type is not 1, the value playVideo requires, and that has both a
        // gallery and a thumbnail reference opens the gallery. Any other item is ignored without
        // tracking.
        if (multimedia.type != 1
                && multimedia.photogallery != null
                && multimedia.photogalleryThumbnails != null) {
            // Tracking runs before the activity starts, and only when the gallery will actually
            // open.
            TrackingUtils.imageGallery(activity, multimedia.multimediaId, multimedia.title);
            activity.startActivity(PhotogalleryActivity.INTENT_NEW(activity, multimedia.photogallery.toString(),
                    multimedia.photogalleryThumbnails.toString(), multimedia.rtl, multimedia.service));
        }
    }

    /* ============================== Article related ============================== */
    public static void startPhotogallery(Activity activity, FragmentManager fm, Contract.Article article, boolean excludePortrait) {
        // A null article or a zero gallery count skips the database query entirely.
        if (article != null && article.photogalleriesCount != 0) {
            // When excludePortrait is true, the favorite-gallery query is used instead of the full
            // article query. Both run synchronously on the calling thread through the activity's
            // content resolver.
            ArrayList<Contract.Multimedia> multimedias = excludePortrait
                    ? MultimediaOperations.queryFavoriteArticlePhotogalleries(activity.getContentResolver(),
                            article.articleId)
                    : MultimediaOperations.queryArticlePhotogalleries(activity.getContentResolver(), article.articleId);
            // One gallery opens directly, still subject to the checks in the other overload.
            // Several open a picker, and an empty result does nothing.
            if (multimedias.size() == 1) {
                startPhotogallery(activity, multimedias.get(0));
            } else if (multimedias.size() > 1) {
                AbstractListDialog.showPickPhotogallery(fm, activity.getString(R.string.lbl_display_photogallery), multimedias);
            }
        }
    }

    /* ============================== Play video ============================== */
    public static void playVideo(Context context, FragmentManager fm, Contract.Multimedia multimedia, boolean checkFile) {
        // Only items of type 1 that carry a video record are handled, and other input is silently
        // ignored.
        if (multimedia.type == 1 && multimedia.video != null) {
            boolean isDownloading = AppUtil.getDownloadManager(context).isFileDownloading(multimedia.video.file);
            boolean fileExists =  AppUtil.getFileManager(context).fileExists(FileManager.CONTENT_VIDEO, multimedia.video.file);
            // With checkFile false, the activity starts whatever the local state. With checkFile
            // true, it needs the file present and not downloading. For example, exists=true with
            // downloading=true fails the test and shows the downloading dialog, while exists=false
            // with downloading=false shows the missing dialog.
            if (!checkFile || (!isDownloading && fileExists)) {
                context.startActivity(VideoActivity.INTENT_PLAY(context, multimedia.video.url, multimedia.video.file,
                        multimedia.multimediaId, multimedia.video.title, null, false));
            } else {
                // Downloading is checked first, so a partly written file that already exists still
                // gets the downloading prompt rather than the missing one.
                if (isDownloading) {
                    MultimediaUtil.MultimediaVideoDownloadingDialog.showDialog(fm,
                            context.getString(R.string.lbl_play_video),
                            context.getString(R.string.msg_video_is_downloading),
                            context.getString(R.string.lbl_ok),
                            context.getString(R.string.lbl_cancel), multimedia);
                } else {
                    MultimediaUtil.MultimediaVideoMissingDialog.showDialog(fm,
                            context.getString(R.string.lbl_play_video),
                            context.getString(R.string.msg_video_is_missing),
                            context.getString(R.string.lbl_play_online),
                            context.getString(R.string.lbl_download),
                            context.getString(R.string.lbl_cancel), multimedia);
                }
            }
        }
    }
    public static void playVideo(Activity activity, FragmentManager fm, Contract.Article article, boolean checkFile) {
        if (article != null && article.videos != null) {
            // A single video goes through the Media overload. Any other count leaves the choice to
            // a picker dialog, which is handed the same checkFile value.
            if (article.videos.size() == 1) {
                playVideo(activity, fm, article, article.videos.getMedias().get(0), checkFile);
            } else {
                AbstractListDialog.showPickVideo(fm, activity.getString(R.string.lbl_play_video), article, checkFile);
            }
        }
    }

    /**
     * Makes the same decision as the Multimedia overload, but passes the article id and article
     * title to the video activity instead of the multimedia id and a null title.
     */
    public static void playVideo(Context context, FragmentManager fm, Contract.Article article, Media media, boolean checkFile) {
        if (article != null && media != null) {
            boolean isDownloading = AppUtil.getDownloadManager(context).isFileDownloading(media.file);
            boolean fileExists =  AppUtil.getFileManager(context).fileExists(FileManager.CONTENT_VIDEO, media.file);
            // With checkFile true, a file that exists while still downloading counts as unusable,
            // the same as a missing file.
            if (!checkFile || (!isDownloading && fileExists)) {
                context.startActivity(VideoActivity.INTENT_PLAY(context, media.url, media.file,
                        article.articleId, media.title, article.title, false));
            } else {
                if (isDownloading) {
                    MultimediaUtil.ArticleVideoDownloadingDialog.showDialog(fm,
                            context.getString(R.string.lbl_play_video),
                            context.getString(R.string.msg_video_is_downloading),
                            context.getString(R.string.lbl_ok),
                            context.getString(R.string.lbl_cancel), article, media);
                } else {
                    MultimediaUtil.PlayArticleVideoMissingDialog.showDialog(fm,
                            context.getString(R.string.lbl_play_video),
                            context.getString(R.string.msg_video_is_missing),
                            context.getString(R.string.lbl_play_online),
                            context.getString(R.string.lbl_download),
                            context.getString(R.string.lbl_cancel), article, media);
                }
            }
        }
    }

    /* ============================== Play audio ============================== */
    public static void playAudio(Context context, FragmentManager fm, Contract.Article article, boolean checkFile) {
        if (article != null && article.audios != null) {
            // One audio plays directly through a new PlayInfo. Otherwise a picker is shown,
            // carrying checkFile.
            if (article.audios.size() == 1) {
                playAudio(context, fm, PlayInfo.newArticleAudio(article, article.audios.getMedias().get(0), checkFile));
            } else {
                AbstractListDialog.showPickAudio(fm, context.getString(R.string.lbl_play_audio), article, checkFile);
            }
        }
    }
    public static void playFirstAudio(Context context, FragmentManager fm, Contract.Article article, boolean checkFile) {
        // Unlike playAudio for an article, this requires at least one audio, takes the first one,
        // and never shows a picker.
        if (article != null && article.audios != null && article.audios.size() > 0) {
            playAudio(context, fm, PlayInfo.newArticleAudio(article, article.audios.getMedias().get(0), checkFile));
        }
    }
    public static void playAudio(Activity activity, FragmentManager fm, Contract.Article article, Media media, boolean checkFile) {
        // A null article or media is ignored. Otherwise the pair becomes a PlayInfo and follows
        // the common audio path, as the program and clip overloads below do.
        if (article != null && media != null) {
            playAudio(activity, fm, PlayInfo.newArticleAudio(article, media, checkFile));
        }
    }

    public static void playAudio(Activity activity, FragmentManager fm, Contract.Program program, boolean checkFile) {
        if (program != null) {
            playAudio(activity, fm, PlayInfo.newProgramAudio(program, checkFile));
        }
    }
    public static void playAudio(Context context, FragmentManager fm, Contract.Clip clip, boolean checkFile) {
        if (clip != null) {
            playAudio(context, fm, PlayInfo.newClipAudio(clip, checkFile));
        }
    }

    public static void playAudio(Context context, FragmentManager fm, PlayInfo playInfo) {
        boolean fileExists =  AppUtil.getFileManager(context).fileExists(FileManager.CONTENT_AUDIO, playInfo.media.file);
        boolean isDownloading = AppUtil.getDownloadManager(context).isFileDownloading(playInfo.media.file);
        // A favorite whose file is still downloading is never played from the local file
        if (!(fileExists && !(playInfo.isFavorite && isDownloading))) {
            if (playInfo.isFavorite) {
                if (isDownloading) {
                    MultimediaUtil.AudioDownloadingDialog.showDialog(fm,
                            context.getString(R.string.lbl_play_audio),
                            context.getString(R.string.msg_audio_is_downloading),
                            context.getString(R.string.lbl_ok), context.getString(R.string.lbl_cancel), playInfo);
                } else {
                    MultimediaUtil.AudioMissingDialog.showDialog(fm,
                            context.getString(R.string.lbl_play_audio),
                            context.getString(R.string.msg_audio_is_missing),
                            context.getString(R.string.lbl_play_online),
                            context.getString(R.string.lbl_download),
                            context.getString(R.string.lbl_cancel), playInfo);
                }
            } else {
                // The PlayInfo goes to the player as built, with its isStream flag left as the
                // caller set it.
                AppUtil.getPlaybackManager(context).play(playInfo);
            }
        } else {
            // Marks the PlayInfo as not a stream before it reaches the player, whatever it was
            // built with.
            playInfo.isStream = false;
            AppUtil.getPlaybackManager(context).play(playInfo);
        }
    }



/**
 * Offers to stream or to download a favorite's missing audio. The PlayInfo travels in the fragment
 * arguments, so it survives recreation of the dialog.
 */
public static class AudioMissingDialog extends ThreeOptionsDialog {
    static void showDialog(FragmentManager manager, String title, String message, String positiveText,
            String neutralText, String negativeText, PlayInfo info) {
        // Every dialog here uses the tag DIALOG, so no new dialog is added while a fragment with
        // that tag is found in this manager.
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil.AudioMissingDialog dialog = new MultimediaUtil.AudioMissingDialog();
            dialog.setArguments(title, message, positiveText, neutralText, negativeText);
            // The PlayInfo is added to the bundle that setArguments filled with the texts, under
            // the key the click handlers read back.
            dialog.getArguments().putParcelable("ARG_PLAY_INFO", info);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        PlayInfo playInfo = getArguments().getParcelable("ARG_PLAY_INFO");
        // Clearing isFavorite sends the re-entry into playAudio down the non-favorite branches. An
        // existing file then plays locally with isStream reset to false, and a missing file plays
        // with isStream true, so this dialog is not shown again.
        playInfo.isStream = true;
        playInfo.isFavorite = false;
        MultimediaUtil.playAudio(getActivity(), getActivity().getSupportFragmentManager(), playInfo);
    }
    @Override
    protected void onNeutralClick() {
        PlayInfo playInfo = getArguments().getParcelable("ARG_PLAY_INFO");
        // The download is requested with the same PlayInfo, and this handler closes the dialog
        // itself.
        AppUtil.getDownloadManager(getActivity()).downloadPlayInfo(playInfo);
        dismiss();
    }
    @Override
    protected void onNegativeClick() {}
}

/**
 * Shown while an article video is still downloading. OK starts the video activity anyway with the
 * same url and file as direct playback, and cancel adds no action of its own.
 */
public static class ArticleVideoDownloadingDialog extends OkCancelDialog {
    static void showDialog(FragmentManager manager, String title, String message, String okText, String cancelText,
            Contract.Article article, Media media) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil.ArticleVideoDownloadingDialog dialog = new MultimediaUtil.ArticleVideoDownloadingDialog();
            dialog.setArguments(title, message, okText, cancelText);
            // Article and media are stored separately because playback needs the article id and
            // title as well as the media url, file and title.
            dialog.getArguments().putParcelable("ARG_ARTICLE", article);
            dialog.getArguments().putParcelable("ARG_VIDEO", media);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        Contract.Article article = getArguments().getParcelable("ARG_ARTICLE");
        Media media = getArguments().getParcelable("ARG_VIDEO");
        startActivity(VideoActivity.INTENT_PLAY(getActivity(), media.url, media.file, article.articleId,
                media.title, article.title, false));
    }
    @Override
    protected void onNegativeClick() {}
}

/**
 * Offers to play online or to download when an article video file is missing.
 */
public static class PlayArticleVideoMissingDialog extends ThreeOptionsDialog {
    static void showDialog(FragmentManager manager, String title, String message, String positiveText,
            String neutralText, String negativeText, Contract.Article article, Media media) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil.PlayArticleVideoMissingDialog dialog = new MultimediaUtil.PlayArticleVideoMissingDialog();
            dialog.setArguments(title, message, positiveText, neutralText, negativeText);
            dialog.getArguments().putParcelable("ARG_ARTICLE", article);
            dialog.getArguments().putParcelable("ARG_VIDEO", media);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        Contract.Article article = getArguments().getParcelable("ARG_ARTICLE");
        Media media = getArguments().getParcelable("ARG_VIDEO");
        // Starts the video activity with the same arguments as direct playback.
        startActivity(VideoActivity.INTENT_PLAY(getActivity(), media.url, media.file, article.articleId,
                media.title, article.title, false));
    }
    @Override
    protected void onNeutralClick() {
        Contract.Article article = getArguments().getParcelable("ARG_ARTICLE");
        // Only the article is passed to the download call, not the media the user picked.
        AppUtil.getDownloadManager(getActivity()).downloadFiles(article, null, false);
    }
    @Override
    protected void onNegativeClick() {}
}

/**
 * Multimedia counterpart of the article missing-video dialog. The whole item is stored, and its
 * video record is read back on click.
 */
public static class MultimediaVideoMissingDialog extends ThreeOptionsDialog {
    static void showDialog(FragmentManager manager, String title, String message, String positiveText,
            String neutralText, String negativeText, Contract.Multimedia multimedia) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil.MultimediaVideoMissingDialog dialog = new MultimediaUtil.MultimediaVideoMissingDialog();
            dialog.setArguments(title, message, positiveText, neutralText, negativeText);
            dialog.getArguments().putParcelable("ARG_MULTIMEDIA", multimedia);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        Contract.Multimedia multimedia = getArguments().getParcelable("ARG_MULTIMEDIA");
        // No second title is passed here, matching direct multimedia playback.
        startActivity(VideoActivity.INTENT_PLAY(getActivity(), multimedia.video.url,
                multimedia.video.file, multimedia.multimediaId, multimedia.video.title, null, false));
    }
    @Override
    protected void onNeutralClick() {
        Contract.Multimedia multimedia = getArguments().getParcelable("ARG_MULTIMEDIA");
        // The download is requested for the stored multimedia item.
        AppUtil.getDownloadManager(getActivity()).downloadFiles(multimedia, null, false);
    }
    @Override
    protected void onNegativeClick() {}
}

/**
 * Lets the user start a multimedia video whose file is still downloading.
 */
public static class MultimediaVideoDownloadingDialog extends OkCancelDialog {
    static void showDialog(FragmentManager manager, String title, String message, String okText, String cancelText,
            Contract.Multimedia multimedia) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil.MultimediaVideoDownloadingDialog dialog = new MultimediaUtil.MultimediaVideoDownloadingDialog();
            dialog.setArguments(title, message, okText, cancelText);
            dialog.getArguments().putParcelable("ARG_MULTIMEDIA", multimedia);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        Contract.Multimedia multimedia = getArguments().getParcelable("ARG_MULTIMEDIA");
        startActivity(VideoActivity.INTENT_PLAY(getActivity(), multimedia.video.url,
                multimedia.video.file, multimedia.multimediaId, multimedia.video.title, null, false));
    }
    @Override
    protected void onNegativeClick() {}
}

/**
 * Lets the user stream a favorite's audio while its download is still running.
 */
public static class AudioDownloadingDialog extends OkCancelDialog {
    static void showDialog(FragmentManager manager, String title, String message, String okText, String cancelText,
            PlayInfo info) {
        if (manager.findFragmentByTag("DIALOG") == null) {
            MultimediaUtil.AudioDownloadingDialog dialog = new MultimediaUtil.AudioDownloadingDialog();
            dialog.setArguments(title, message, okText, cancelText);
            dialog.getArguments().putParcelable("ARG_PLAY_INFO", info);
            dialog.show(manager, "DIALOG");
        }
    }

    @Override
    protected void onPositiveClick() {
        PlayInfo playInfo = getArguments().getParcelable("ARG_PLAY_INFO");
        playInfo.isStream = true;
        // The player is called directly, so the partial local file is not chosen and this
        // dialog cannot reopen.
        playInfo.isFavorite = false;
        AppUtil.getPlaybackManager(getActivity()).play(playInfo);
    }
    @Override
    protected void onNegativeClick() {}
}
}
