/*
 * An IntentService that gathers the file names referenced by articles, multimedia, programs and
 * clips and passes each kind to FileManager.deleteOldFiles with its content type. onCreate checks
 * that storage is writable; if not, it may show a message once per session, stops the service and
 * sets a flag that makes onHandleIntent skip the purge.
 */
package org.pritetix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import gov.bbg.rfa.R;

import java.util.HashSet;
import java.util.Set;

import org.pritetix.app.AppUtil;
import org.pritetix.app.FileManager;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.ClipOperations;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.provider.ProgramOperations;
import org.pritetix.ui.Toaster;
import org.pritetix.util.DebugTimer;

/**
 * PurgerService is an {@link IntentService} subclass that removes old media files
 * on a separate handler thread.
 */
public class PurgerService extends IntentService {

    /**
     * Set by onCreate when storage cannot be written; onHandleIntent checks it and does nothing.
     */
    private boolean storageUnavailable = false;

    private FileManager fileManager;

    public PurgerService() {
        super("PurgerService");
    }

    public static Intent INTENT(Context context) {
        return new Intent(context, PurgerService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fileManager = AppUtil.getFileManager(this);
        if (!fileManager.canWrite()) {
            // The session flag is cleared after showing, so the message appears at most once per
            // session.
            if (AppUtil.getApp(this).sessionShowSdCardMessage()) {
                Toaster.showText(getApplicationContext(), R.string.msg_cannot_write_to_sdcard);
                AppUtil.getApp(this).sessionShowSdCardMessage(false);
            }
            stopSelf();
            storageUnavailable = true;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!storageUnavailable) {
            new DebugTimer();
            if (!storageUnavailable) {
                try {
                    // File names are gathered by kind from articles, multimedia, programs and
                    // clips; the sets drop names shared by several sources. Each set goes to
                    // deleteOldFiles with its own content type.
                    Set<String>
                            mp3FileNames = new HashSet<String>(),
                            mp4FileNames = new HashSet<String>(),
                            pngJpgFileNames = new HashSet<String>();
                    pngJpgFileNames.addAll(ArticleOperations.queryImageFiles(getContentResolver()));
                    mp4FileNames.addAll(ArticleOperations.queryVideoFiles(getContentResolver()));
                    mp3FileNames.addAll(ArticleOperations.queryAudioFiles(getContentResolver()));
                    pngJpgFileNames.addAll(MultimediaOperations.queryImageFiles(getContentResolver()));
                    mp4FileNames.addAll(MultimediaOperations.queryVideoFiles(getContentResolver()));
                    mp3FileNames.addAll(ProgramOperations.queryAudioFiles(getContentResolver()));
                    mp3FileNames.addAll(ClipOperations.queryAudioFiles(getContentResolver()));
                    fileManager.deleteOldFiles(
                            FileManager.CONTENT_IMAGE,
                            pngJpgFileNames);
                    fileManager.deleteOldFiles(
                            FileManager.CONTENT_VIDEO,
                            mp4FileNames);
                    fileManager.deleteOldFiles(
                            FileManager.CONTENT_AUDIO,
                            mp3FileNames);
                } catch (Exception e) {
                    Log.e("PurgerService", e.getMessage(), e);
                }
            }
        }
    }

}
