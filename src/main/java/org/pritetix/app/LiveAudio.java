/*
 * Fetches live audio program information and checks whether stream URLs are active, running
 * InfoFetchTask on the AsyncTask thread pool from API 11 and with plain execute below that.
 * download starts a task and returns at once. isActive answers from a per-URL cache;
 * checkStreamActivity fills that cache and blocks its caller until the task finishes when the
 * service shows only active streams. The latest Info and PlayInfo sit in fields that static
 * accessors set and read.
 */
package org.pritetix.app;

import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

import org.apache.http.conn.HttpHostConnectException;
import org.pritetix.common.PlayInfo;

import unnamed.InfoFetchTask;

public class LiveAudio {
    private static final String tag = LiveAudio.class.getSimpleName();

    private App app;
    private PlayInfo playInfo;
    private Info info;
    private Cfg cfg;
    /**
     * Filled only by checkStreamActivity, and only while the only-active-streams setting is on.
     */
    private HashMap<String, Boolean> activeStreams;
    private static final String httpConnectExceptionName = HttpHostConnectException.class.getName();

    public static class Info {
        public String programUrl;
        public String programTitle;
        public String programDescription;
        public boolean live;
    }

    LiveAudio(App app) {
        this.app = app;
        this.cfg = AppUtil.getCfg(app);
        activeStreams = new HashMap<String, Boolean>();
    }

    /**
     * Returns immediately; what happens with the fetched result is left to InfoFetchTask.
     */
    public void download(String programUrl) {
        InfoFetchTask task = new InfoFetchTask(this, true);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, programUrl);
        } else {
            task.execute(programUrl);
        }
    }

    public boolean isActive(String streamUrl) {
        Boolean active = activeStreams.get(streamUrl);
        // A cached true or false is returned as it is; only URLs not checked yet trigger
        // checkStreamActivity.
        return active != null ? active : checkStreamActivity(streamUrl);
    }

    /**
     * With the setting off, every stream counts as active and nothing is cached. Otherwise get()
     * blocks the calling thread until the task ends; a null result marks the stream inactive,
     * while an exception leaves o as the fresh Info, so the stream counts as active.
     */
    public boolean checkStreamActivity(String streamUrl) {
        boolean result = true;

        if (AppUtil.getCfg(app).serviceShowOnlyActiveStreams()) {
            InfoFetchTask task = new InfoFetchTask(this, false);
            Info o = new Info();
            try {
                if (Build.VERSION.SDK_INT >= 11) {
                    o = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, streamUrl).get();
                } else {
                    o = task.execute(streamUrl).get();
                }
            } catch (Exception ignore) {
            }
            activeStreams.put(streamUrl, o != null);
            result = o != null;
        }
        return result;
    }

    public Info getInfo() {
        return info;
    }

    public static String getHttpConnectExceptionName() {
        return httpConnectExceptionName;
    }

    public static App getApp(LiveAudio liveAudio) {
        return liveAudio.app;
    }

    public static Info setInfo(LiveAudio liveAudio, Info info) {
        liveAudio.info = info;
        return info;
    }

    public static PlayInfo setPlayInfo(LiveAudio liveAudio, PlayInfo playinfo) {
        liveAudio.playInfo = playinfo;
        return playinfo;
    }

    public static String getTag() {
        return tag;
    }

    public static Cfg getCfg(LiveAudio liveAudio) {
        return liveAudio.cfg;
    }

    public static Info peekInfo(LiveAudio liveAudio) {
        return liveAudio.info;
    }

    public static PlayInfo peekPlayInfo(LiveAudio liveAudio) {
        return liveAudio.playInfo;
    }
}
