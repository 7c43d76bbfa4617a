/*
 * Runs audio playback as a started Android service driven by intents whose action strings are
 * built by the static INTENT_ factories at the end of the class. onStartCommand queues each intent
 * with its start id on a ServiceHandler looping on its own HandlerThread, and onHandleIntent
 * dispatches on the action to the PlayerController, the notification and the play history. A
 * static play history and a static set of excluded hashes outlive any single instance; "previous"
 * walks the history, and "next" runs a fallback chain that picks unexcluded articles, clips or
 * programs through PlaybackManager. Audio focus callbacks pause and resume playback, and
 * updateNotification keeps the service in the foreground. The static accessors let helper classes
 * read and write the private state.
 */
package org.pritetix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import gov.bbg.rfa.R;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.pritetix.app.AppUtil;
import org.pritetix.app.LiveAudio;
import org.pritetix.app.PlaybackManager;
import org.pritetix.common.PlayInfo;
import org.pritetix.io.StreamProxy;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.ClipOperations;
import org.pritetix.provider.Contract;
import org.pritetix.provider.Contract.Clip;
import org.pritetix.provider.Contract.Program;
import org.pritetix.provider.ProgramOperations;
import org.pritetix.receiver.NotificationPlaybackUpdateReceiver;
import org.pritetix.remote.AudioFocusHelper;
import org.pritetix.remote.MusicFocusable;
import org.pritetix.remote.RemoteControlClientCompat;
import org.pritetix.util.ConnectivityInfoUtil;
import org.pritetix.util.DateUtil;
import org.pritetix.util.NotificationUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.PhoneStateCallback;
import unnamed.CannotPlayRunnable;
import unnamed.AudioFocusState;
import unnamed.PlayerController;
import unnamed.MediaPlayerController;
import unnamed.ServiceHandler;
import unnamed.PlayerState;

public class PlaybackService extends Service implements MusicFocusable {

    /**
     * Receives every start intent from onStartCommand on its own thread; onDestroy drops its
     * pending messages and quits its looper.
     */
    private ServiceHandler serviceHandler;
    /**
     * Its looper backs the handler given to MediaPlayerController in onCreate; onDestroy quits it
     * after the player is destroyed.
     */
    private HandlerThread updateProgressThread;
    /**
     * Created in onCreate, so it posts to the thread that ran onCreate; showCannotPlayMessage and
     * onDestroy use it.
     */
    private Handler mainHandler;
    private PlayerController playerController;

    /**
     * Only created when SDK_INT is at least 8; on older platforms it stays null and focus is
     * assumed held.
     */
    public AudioFocusHelper audioFocusHelper;

    public AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;

    private Timer timer;
    /**
     * Set first in onDestroy and read through isDestroyed.
     */
    private boolean destroyed;

    /**
     * Static, so entries survive a new service instance in the same process; onCreate creates it
     * only if null, and the last element is taken as the most recent item by previous and by the
     * fallback chain.
     */
    private static LinkedList<PlayInfo> playHistory;
    /**
     * Hashes the fallback chain skips; the fallback methods remove entries to reopen them, and
     * playNext clears it when nothing else is left.
     */
    private static HashSet<String> excludedHashes;

    private ComponentName mediaButtonReceiver;

    private RemoteControlClientCompat remoteControlClient;

    private int savedPosition;
    private static boolean proxyReset = false;
    private StreamProxy proxy;

    private NotificationPlaybackUpdateReceiver playbackReceiver;

    /**
     * lastTitle, lastDescription and lastPlayType record what the notification last showed, so
     * updateNotification can skip a rebuild with the same content.
     */
    private String lastTitle;
    private String lastDescription;
    private int lastPlayType;
    /**
     * Set to 1 after play or resume, 0 after a user pause, 3 after a self-invoked pause and 2
     * after stop; onGainedAudioFocus resumes only from 3.
     */
    private int playbackState;

    /**
     * onDestroy unregisters it by listening with LISTEN_NONE.
     */
    PhoneStateListener phoneStateListener = new PhoneStateCallback(this);
    private boolean selfPaused = false;

    public PlaybackService() {
    }

    /**
     * Writes 3, the same value onHandleIntent stores for a self-invoked pause and the one
     * onGainedAudioFocus needs before it resumes.
     */
    public static int setPlaybackStateSelfPaused(PlaybackService service) {
        service.playbackState = 3;
        return 3;
    }

    public static int setSavedPosition(PlaybackService service, int savedPosition) {
        service.savedPosition = savedPosition;
        return savedPosition;
    }

    public static ComponentName setMediaButtonReceiver(PlaybackService service, ComponentName mediaButtonReceiver) {
        service.mediaButtonReceiver = mediaButtonReceiver;
        return mediaButtonReceiver;
    }

    public static Timer setTimer(PlaybackService service, Timer timer) {
        service.timer = timer;
        return timer;
    }

    public static StreamProxy setProxy(PlaybackService service, StreamProxy proxy) {
        service.proxy = proxy;
        return proxy;
    }

    public static RemoteControlClientCompat setRemoteControlClient(PlaybackService service,
                                                                   RemoteControlClientCompat remoteControlClient) {
        service.remoteControlClient = remoteControlClient;
        return remoteControlClient;
    }

    /**
     * Removes only the first entry whose hash matches; the break matters because carrying on with
     * the for-each after remove would throw ConcurrentModificationException.
     */
    public static void removeFromHistory(PlayInfo info) {
        for (PlayInfo historyInfo : playHistory) {
            if (historyInfo.getHash().equals(info.getHash())) {
                playHistory.remove(historyInfo);
                break;
            }
        }
    }

    /**
     * A null info is ignored; type 3 goes to article tracking with the media title added, 4 to
     * program tracking and 5 to clip tracking, and any other type is not tracked.
     */
    public static void trackAudioFinish(PlayInfo info, int position, int duration) {
        if (info != null) {
            switch (info.type) {
                case 3:
                    TrackingUtils.articleAudioFinish(info.contentId, info.title, info.media.title, position, duration);
                    break;
                case 4:
                    TrackingUtils.programAudioFinish(info.contentId, info.title, position, duration);
                    break;
                case 5:
                    TrackingUtils.clipAudioFinish(info.contentId, info.title, position, duration);
                    break;
                default:
                    break;
            }
        }
    }

    public static boolean setProxyReset(boolean proxyReset) {
        PlaybackService.proxyReset = proxyReset;
        return proxyReset;
    }

    public static PlayerController getPlayerController(PlaybackService service) {
        return service.playerController;
    }

    public static LinkedList<PlayInfo> getPlayHistory() {
        return playHistory;
    }

    public static HashSet<String> getExcludedHashes() {
        return excludedHashes;
    }

    public static boolean markSelfPaused(PlaybackService service) {
        service.selfPaused = true;
        return true;
    }

    public static boolean isProxyReset() {
        return proxyReset;
    }

    public static boolean isSelfPaused(PlaybackService service) {
        return service.selfPaused;
    }

    public static Timer getTimer(PlaybackService service) {
        return service.timer;
    }

    public static StreamProxy getProxy(PlaybackService service) {
        return service.proxy;
    }

    /**
     * The string is read on the caller's thread, and the runnable is posted to mainHandler so it
     * runs on the thread that created the service.
     */
    public static void showCannotPlayMessage(PlaybackService service) {
        String message = service.getString(R.string.msg_cannot_play_audio);
        service.mainHandler.post(new CannotPlayRunnable(service, message));
    }

    public static RemoteControlClientCompat getRemoteControlClient(PlaybackService service) {
        return service.remoteControlClient;
    }

    public static void triggerNext(PlaybackService service) {
        service.playNext();
    }

    public static void stopForegroundMode(PlaybackService service) {
        service.stopForeground(true);
    }

    public static int getSavedPosition(PlaybackService service) {
        return service.savedPosition;
    }

    public static ComponentName getMediaButtonReceiver(PlaybackService service) {
        return service.mediaButtonReceiver;
    }

    public static boolean isDestroyed(PlaybackService service) {
        return service.destroyed;
    }

    public static void resetProxySettings() {
        proxyReset = false;
    }

    public static PhoneStateListener getPhoneStateListener(PlaybackService service) {
        return service.phoneStateListener;
    }

    /**
     * Returning null makes the service unbindable; clients drive it only with the intents from the
     * INTENT_ factories.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // The handlers are created before the player because MediaPlayerController is given
        // updateProgressHandler.
        mainHandler = new Handler();

        HandlerThread handlerThread = new HandlerThread("PlaybackService.ServiceHandler");
        handlerThread.start();
        serviceHandler = new ServiceHandler(handlerThread.getLooper(), this);

        updateProgressThread = new HandlerThread("PlaybackService.UpdateProgress");
        updateProgressThread.start();
        Handler updateProgressHandler = new Handler(updateProgressThread.getLooper());

        // Both static collections are created only if null, so a restarted service keeps history
        // and exclusions from the previous instance.
        if (playHistory == null) {
            playHistory = new LinkedList<PlayInfo>();
        }

        if (excludedHashes == null) {
            excludedHashes = new HashSet<String>();
        }

        // Below SDK 8 there is no focus helper, so focus is marked held and audio focus callbacks
        // never arrive.
        if (Build.VERSION.SDK_INT >= 8) {
            audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            audioFocus = AudioFocusState.Focused;
        }

        playerController = new MediaPlayerController(this, updateProgressHandler);
        playerController.start();

        playbackReceiver = new NotificationPlaybackUpdateReceiver();

        // The receiver is registered for this event here and unregistered in onDestroy.
        AppUtil.getBroadcaster(getApplicationContext()).register(playbackReceiver,
                "eventLiveRadioDowloaded");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the queues are cleared, so code checking isDestroyed can stop
        // early.
        destroyed = true;
        serviceHandler.removeCallbacksAndMessages(null);
        playerController.destroy();
        serviceHandler.getLooper().quit();
        updateProgressThread.quit();
        // After this, the null checks in pause, stop, playNext and pauseIfPlaying skip the player.
        playerController = null;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        mainHandler.removeCallbacksAndMessages(null);
        AppUtil.getBroadcaster(this).unregister(playbackReceiver);
        AppUtil.getBroadcaster(this).send("eventPlayerDestroyed");
    }

    /**
     * START_STICKY lets the system restart the service with a null intent, which onHandleIntent
     * ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
        return START_STICKY;
    }

    /**
     * Handles one intent delivered through the single-threaded service handler.
     */
    public void onHandleIntent(Intent intent) {
        // A null intent comes from a sticky restart and carries no command.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action.equals("actionPlay")) {
            PlayInfo info = intent.getParcelableExtra("playInfo");
            TrackingUtils.trackAudioStart(info);
            // A missing extra counts as true, so intents not built by INTENT_PLAY still add to the
            // playlist.
            boolean addToPlaylist = intent.getBooleanExtra("addToPlaylist", true);
            playerController.play(info, addToPlaylist);
            // Forcing cancels the old notification first; playbackState is updated only
            // afterwards, so updateNotification compares the new state against the previous one.
            updateNotification(true, 1);
            playbackState = 1;
        } else if (action.equals("actionPause")) {
            if (playerController != null) {
                playerController.pause();
            }
            updateNotification(false, 0);
            boolean isSelfPaused = intent.getBooleanExtra("selfInvokedPause", false);
            // A self-invoked pause stores 3 so that regaining audio focus resumes; a user pause
            // stores 0 and stays paused.
            if (isSelfPaused) {
                playbackState = 3;
            } else {
                playbackState = 0;
            }
        } else if (action.equals("actionPrevious")) {
            // History normally ends with the item now playing. If the polled entry has the current
            // hash and older entries remain, the one before it is used instead; with empty history
            // the current item is replayed. Example: history A, B with B current polls B, then
            // polls and plays A, which is added again, so next and completion go on from A.
            PlayInfo info = playHistory.pollLast();
            // The current item's hash is reopened so the fallback chain may pick it again later.
            if (playerController.currentInfo() != null) {
                excludedHashes.remove(playerController.currentInfo().getHash());
            }
            boolean repeatsActual = info != null && playerController.currentInfo() != null
                    && info.getHash().equals(playerController.currentInfo().getHash());
            if (repeatsActual && playHistory.size() > 0) {
                info = playHistory.pollLast();
            }
            // With nothing left in history the current item is replayed; both paths go through
            // PlaybackManager rather than the controller directly.
            if (info == null) {
                PlayInfo info2 = playerController.currentInfo();
                AppUtil.getPlaybackManager(getApplicationContext()).play(info2);
            } else {
                AppUtil.getPlaybackManager(getApplicationContext()).play(info);
            }
        } else if (action.equals("actionNext")) {
            playNext();
        } else if (action.equals("actionResume")) {
            // Items of type 0 are started again with play, without adding them to the playlist,
            // instead of resumed.
            if (playerController.currentInfo().type == 0) {
                playerController.play(playerController.currentInfo(), false);
            } else {
                playerController.resume();
            }
            updateNotification(false, 1);
            playbackState = 1;
        } else if (action.equals("actionSeekTo")) {
            // A missing position seeks to 0.
            int position = intent.getIntExtra("seekPosition", 0);
            playerController.seekTo(position);
        } else if (action.equals("actionStop")) {
            if (playerController != null) {
                playerController.stop();
            }
            // Stop records state 2 but leaves the notification as it is.
            playbackState = 2;
        } else if (action.equals("actionUpdateOngoing")) {
            // State 4 makes updateNotification return after its duplicate check without changing
            // the notification.
            updateNotification(false, 4);
        }
    }

    /**
     * Picks the next clip from all clips when online or from the service's favorite clips when
     * offline; returns true once PlaybackManager was asked to play one.
     */
    private boolean playClipFallback(PlayInfo info, boolean offline) {

        List<Clip> clips = null;
        if (!offline) {
            clips = ClipOperations.queryClipsAll(getContentResolver());
        } else {
            clips = ClipOperations.queryClipsFavorites(getContentResolver(),
                    AppUtil.getCfg(getApplicationContext()).serviceCode());
        }

        // A user-chosen clip reopens every other clip, restarting the cycle; automatic picks keep
        // the exclusions.
        if (!info.isFromAutomaticPlaybackSystem) {
            for (Clip clip : clips) {
                PlayInfo clipInfo = PlayInfo.newClipAudio(clip, offline);
                if (!clipInfo.getHash().equals(info.getHash())) {
                    excludedHashes.remove(clipInfo.getHash());
                }
            }
        }

        // Searches from the end for the current clip and tries the clips after it in list order.
        // Example: clips A, B, C with B current and C excluded finds nothing after B, so the loop
        // below plays A.
        if (clips.size() > 1) {
            for (int index = clips.size() - 1; index >= 0; index--) {
                Clip clip = clips.get(index);
                if (clip.clipId.equals(info.contentId)) {
                    for (int index2 = index + 1; index2 < clips.size(); index2++) {
                        Clip clip2 = clips.get(index2);
                        PlayInfo clipInfo = PlayInfo.newClipAudio(clip2, offline);
                        if (!isExcluded(clipInfo)) {
                            // Marking the pick as automatic keeps the next fallback from resetting
                            // exclusions.
                            clipInfo.isFromAutomaticPlaybackSystem = true;
                            AppUtil.getPlaybackManager(getApplicationContext()).play(clipInfo);
                            return true;
                        }
                    }
                }
            }
        }

        // Wraps around: the first unexcluded clip in list order is played, or false if all are
        // excluded or the list is empty.
        for (int index = 0; index < clips.size(); index++) {
            Clip clip = clips.get(index);
            PlayInfo clipInfo = PlayInfo.newClipAudio(clip, offline);
            if (!isExcluded(clipInfo)) {
                clipInfo.isFromAutomaticPlaybackSystem = true;
                AppUtil.getPlaybackManager(getApplicationContext()).play(clipInfo);
                return true;
            }
        }

        return false;
    }

    /**
     * Requires info and its categoryId to be non-null, then tries lists in order: audio of the
     * same article, of its category, of categories "-100" and "-90", and of all articles for the
     * service code; the || chain stops at the first list that plays something.
     */
    private boolean playArticleFallback(PlayInfo info, boolean offline) {
        return info != null && info.categoryId != null
                && (playFromList(
                info,
                ArticleOperations.queryAudioForArticle(getApplicationContext().getContentResolver(),
                        info.contentId, offline))
                || playFromList(
                info,
                ArticleOperations.queryAudioForCategory(getApplicationContext().getContentResolver(),
                        info.categoryId, offline))
                || playFromList(
                info,
                ArticleOperations.queryAudioForCategory(getApplicationContext().getContentResolver(), "-100",
                        offline))
                || playFromList(
                info,
                ArticleOperations.queryAudioForCategory(getApplicationContext().getContentResolver(), "-90",
                        offline)) || playFromList(
                info,
                ArticleOperations.queryAudio(getApplicationContext().getContentResolver(),
                        AppUtil.getCfg(getApplicationContext()).serviceCode(),
                        offline)));
    }

    /**
     * Offline, it plays the first unexcluded program from queryProgramsAll; online, it scans
     * today's programs, loaded synchronously on the calling thread by loadInBackground.
     */
    private boolean playProgramFallback(PlayInfo info, boolean offline) {
        if (offline) {
            List<Program> programs = ProgramOperations.queryProgramsAll(getApplicationContext().getContentResolver(),
                    true);
            // Only a user-chosen favorite reopens the other offline programs.
            if (!info.isFromAutomaticPlaybackSystem && info.isFavorite) {
                for (Program program : programs) {
                    PlayInfo program2 = PlayInfo.newProgramAudio(program, true);
                    if (!program2.getHash().equals(info.getHash())) {
                        excludedHashes.remove(program2.getHash());
                    }
                }
            }
            for (Program program : programs) {
                PlayInfo program2 = PlayInfo.newProgramAudio(program, true);
                if (!isExcluded(program2)) {
                    program2.isFromAutomaticPlaybackSystem = true;
                    AppUtil.getPlaybackManager(getApplicationContext()).play(program2);
                    return true;
                }
            }
        } else {
            // A user-chosen non-favorite reopens all of today's programs, including the current
            // one, since no hash is compared here.
            if (!info.isFromAutomaticPlaybackSystem && !info.isFavorite) {
                Cursor cursor = ProgramOperations.loaderProgramsForDate(getApplicationContext(),
                        DateUtil.toYMDString(System.currentTimeMillis()), false).loadInBackground();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Program program = Contract.ProgramHelper.fromCursor(cursor);
                        PlayInfo programInfo = PlayInfo.newProgramAudio(program, false);
                        excludedHashes.remove(programInfo.getHash());
                    }
                }
                cursor.close();
            }
            Cursor cursor = ProgramOperations.loaderProgramsForDate(getApplicationContext(),
                    DateUtil.toYMDString(System.currentTimeMillis()), false).loadInBackground();
            // Program end times are compared with this epoch millisecond value; a program ending
            // before now is eligible, while one ending later is skipped.
            Date date = new Date();
            long ms = date.getTime();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Program program = Contract.ProgramHelper.fromCursor(cursor);
                    PlayInfo programInfo = PlayInfo.newProgramAudio(program, false);
                    if (!isExcluded(programInfo)) {
                        // only programs that have already ended are played
                        if (program.timeTo >= ms) {
                            continue;
                        }
                        // Programs without a media url are skipped; the cursor is closed on both
                        // the played and the not-found path.
                        if (programInfo.media.url != null) {
                            programInfo.isFromAutomaticPlaybackSystem = true;
                            AppUtil.getPlaybackManager(getApplicationContext()).play(programInfo);
                            cursor.close();
                            return true;
                        }
                    }
                }
            }
            cursor.close();
            return false;
        }
        return false;
    }

    /**
     * Asks for the current position first, then tries the fallback chain. If nothing is found,
     * exclusions are reset to just the current item and the chain runs once more; if that fails
     * too, playback stops. Example: when every clip has been excluded, the second pass can start
     * the cycle again without the current clip.
     */
    private void playNext() {
        AppUtil.getBroadcaster(this).send("eventPlayerCurrentPosition");
        if (!playFallbackContent()) {
            excludedHashes.clear();
            PlayInfo info = playerController.currentInfo();
            if (info != null) {
                excludedHashes.add(info.getHash());
            }
            boolean success = playFallbackContent();
            if (!success) {
                if (playerController != null) {
                    playerController.stop();
                }
            }
        }
    }

    /**
     * Bases the choice on the last history entry; types 0 and 2 or an empty history give no
     * fallback.
     */
    private boolean playFallbackContent() {
        boolean played = false;
        PlayInfo info = playHistory.peekLast();
        if (info != null && info.type != 2 && info.type != 0) {
            boolean offline = info.isFavorite;
            boolean repeat = false;
            // Without connectivity only offline sources are tried; otherwise the favorite flag
            // chooses which side is tried first.
            if (!ConnectivityInfoUtil.isOnlineOrConnecting(this)) {
                repeat = true;
            }
            if (repeat) {
                offline = true;
            }
            // The matching kind is tried first, then article, clip and program in turn. Example:
            // an online favorite of type 5 tries clip, article, clip and program offline, then
            // article, clip and program online.
            if (info.type == 3) {
                played = playArticleFallback(info, offline);
            } else if (info.type == 5) {
                played = playClipFallback(info, offline);
            } else if (info.type == 4) {
                played = playProgramFallback(info, offline);
            }
            if (!played) {
                played = playArticleFallback(info, offline);
            }
            if (!played) {
                played = playClipFallback(info, offline);
            }
            if (!played) {
                played = playProgramFallback(info, offline);
            }
            if (!repeat) {
                if (!played) {
                    played = playArticleFallback(info, !offline);
                }
                if (!played) {
                    played = playClipFallback(info, !offline);
                }
                if (!played) {
                    played = playProgramFallback(info, !offline);
                }
            }
        }
        return played;
    }

    /**
     * Reopens the list's other entries for a user-chosen item, then plays the first unexcluded
     * entry; an empty list returns false.
     */
    private boolean playFromList(PlayInfo info, List<PlayInfo> infos) {
        if (!info.isFromAutomaticPlaybackSystem) {
            for (PlayInfo info2 : infos) {
                if (!info2.getHash().equals(info.getHash())) {
                    excludedHashes.remove(info2.getHash());
                }
            }
        }
        for (PlayInfo info2 : infos) {
            if (!isExcluded(info2)) {
                info2.isFromAutomaticPlaybackSystem = true;
                AppUtil.getPlaybackManager(getApplicationContext()).play(info2);
                return true;
            }
        }

        return false;
    }

    private static boolean isExcluded(PlayInfo info) {
        return excludedHashes.contains(info.getHash());
    }

    /**
     * Shows the playback notification unless it would show the same content as before.
     *
     * @param force         if true, the current notification is cancelled first
     * @param playbackState the playback state the notification is shown for
     */

    private void updateNotification(boolean force, int playbackState) {
        try {
            // Blocks the calling thread for 300 ms before reading now-playing info; when called
            // from onHandleIntent, later queued intents wait as well.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (force) {
            NotificationManager notificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id that startForeground uses below, so the foreground notification is
            // removed.
            notificationManager.cancel(227);
        }
        PlayInfo playInfo
                = AppUtil.getPlaybackManager(getApplicationContext()).getNowPlaying();
        // The rebuild is skipped only when the last type shown was 0, title and description are
        // unchanged and the state matches the field; any other type is rebuilt on every call.
        if (lastDescription != null
                && lastTitle != null
                && playInfo != null
                && playInfo.title != null
                && playInfo.description != null
                && lastDescription.equals(playInfo.description)
                && lastTitle.equals(playInfo.title)
                && lastPlayType == 0
                && this.playbackState == playbackState) {
            return;
        }
        if (playbackState == 4) {
            // update-ongoing requests keep the current notification text
            return;
        }
        if (playInfo == null) {
            return;
        }

        // Recorded before the notification is built so the next call can compare against it.
        lastPlayType = playInfo.type;
        lastTitle = playInfo.title;
        lastDescription = playInfo.description;

        String notificationHeader = "";
        String notificationBody = "";
        // For live radio the live program title and description are used, or the live radio label
        // when no title is known.
        if (AppUtil.getPlaybackManager(getApplicationContext()).isPlayingLiveRadio()) {
            LiveAudio.Info liveAudioInfo =
                    AppUtil.getLiveAudio(getApplicationContext()).getInfo();
            if (liveAudioInfo == null || liveAudioInfo.programTitle == null) {
                notificationHeader = getString(R.string.lbl_live_radio);
            } else {
                notificationHeader = liveAudioInfo.programTitle != null ? liveAudioInfo.programTitle : "";
                notificationBody = liveAudioInfo.programDescription != null ? liveAudioInfo.programDescription : "";
            }

        } else {
            notificationHeader = playInfo.title;
            notificationBody = playInfo.description != null && playInfo.description.isEmpty() == false
                    ? playInfo.description : "";
        }

        Notification notification = NotificationUtil.playbackNotification(
                getApplicationContext(), notificationHeader, notificationBody);
        // Each call replaces the notification under the same id and keeps the service in the
        // foreground.
        startForeground(227, notification);
    }

    @Override
    public void onGainedAudioFocus() {
        // Only a state of 3, a self-invoked pause, is resumed; a pause the user chose stays
        // paused.
        audioFocus = AudioFocusState.Focused;
        PlaybackManager playbackManager =
                AppUtil.getPlaybackManager(getApplicationContext());
        if (playbackManager.isPaused()) {
            if (playbackState == 3) {
                playbackManager.resume();
            }
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // Ducking is recorded but playback still pauses in both cases.
        audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        pauseIfPlaying();
    }

    public final void pauseIfPlaying() {
        PlaybackManager playbackManager =
                AppUtil.getPlaybackManager(getApplicationContext());
        // The cast relies on onCreate always building a MediaPlayerController; pausing goes
        // through PlaybackManager.selfPause rather than the controller.
        if ((playerController != null)
                && (((MediaPlayerController) playerController).getState() == PlayerState.PLAYING)) {
            playbackManager.selfPause();
        }
    }

    /**
     * Each factory's action string and extra keys must match the ones onHandleIntent reads.
     */
    public static final Intent INTENT_PLAY(Context context, PlayInfo info,
                                           boolean addToPlaylistIfAudio) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("actionPlay");
        intent.putExtra("playInfo", info);
        intent.putExtra("addToPlaylist", addToPlaylistIfAudio);
        return intent;
    }

    public static final Intent INTENT_PREVIOUS(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("actionPrevious");
        return intent;
    }

    public static final Intent INTENT_NEXT(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("actionNext");
        return intent;
    }

    public static final Intent INTENT_STOP(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("actionStop");
        return intent;
    }

    public static final Intent INTENT_SEEK_TO(Context context, int position) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("actionSeekTo");
        intent.putExtra("seekPosition", position);
        return intent;
    }

    /**
     * isSelfPaused true leads to state 3, so regaining audio focus resumes playback.
     */
    public static final Intent INTENT_PAUSE(Context context, boolean isSelfPaused) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("actionPause");
        intent.putExtra("selfInvokedPause", isSelfPaused);
        return intent;
    }

    public static final Intent INTENT_RESUME(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("actionResume");
        return intent;
    }

    public static final Intent INTENT_UPDATE_ONGOING(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("actionUpdateOngoing");
        return intent;
    }

}
