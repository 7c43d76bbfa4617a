/*
 * Builds the app's Android notifications and returns them to the caller without posting them:
 * download progress, sync status, push messages, program reminders and a media-playback control
 * panel. The push, reminder and playback builders read the app config from AppUtil.getCfg. When
 * its custom-typeface flag is on, text is drawn into bitmaps by DisplayUtils and shown in image
 * views of a RemoteViews layout; its RTL flag picks the right-to-left variant of that layout.
 * playbackNotification reads play state from the PlaybackManager and wires each button to a
 * broadcast to NotificationPlaybackActionsReceiver carrying one of the action strings below. On
 * newer devices it also calls getPlaybackBigView for the expanded layout.
 */
package org.pritetix.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import gov.bbg.rfa.R;

import java.util.Random;

import org.pritetix.app.AppUtil;
import org.pritetix.app.PlaybackManager;
import org.pritetix.receiver.NotificationPlaybackActionsReceiver;
import org.pritetix.ui.activity.DialogActivity;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.MainActivity;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.article.WebViewActivity;

public class NotificationUtil {


    /**
     * NotificationPlaybackActionsReceiver gets one of these four strings as the Intent action,
     * depending on which playback button was tapped.
     */
    public static final String NOTIFICATION_ACTION_STOP = "stop";

    public static final String NOTIFICATION_ACTION_PLAY_PAUSE = "play/pause";

    public static final String NOTIFICATION_ACTION_NEXT = "next";

    public static final String NOTIFICATION_ACTION_PREVIOUS = "previous";

    // The ids of the different notifications
    public static final int ONGOING_NOTIFICATION_ID = 227;
    /**
     * Each id is distinct; posting a notification under an id already in use replaces the earlier
     * one instead of adding a second.
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = 1;
    public static final int PUSH_NOTIFICATION_ID = 2;
    public static final int ALARM_NOTIFICATION_ID = 4;
    public static final int SYNC_NOTIFICATION_ID = 3;

    /**
     * processed is appended to the label as it is; finalCapacity and currentCapacity are byte
     * counts that drive the size suffix and the progress bar.
     */
    public static Notification downloadNotification(Context context, int processed, long finalCapacity, long currentCapacity) {

        String content = context.getString(R.string.lbl_downloading) + processed;
        // The size suffix is added only from 1024 bytes up, so smaller totals show the label
        // alone. Example: 5,000,000 gives 5000000/1024/1024 = 4, shown as (4MB); 300,000 gives
        // (292kB); exactly 1024 is not above 1024, so it falls to the bytes branch and shows
        // (1024B).
        if ((finalCapacity / 1024) >= 1) {
            String size;
            if (finalCapacity > 1024) {
                if (finalCapacity > 1048576) {
                    size = (finalCapacity / 1024 / 1024) + "MB";
                } else {
                    size = (finalCapacity / 1024) + "kB";
                }
            } else {
                size = finalCapacity + "B";
            }
            content += " (" + size + ")";
        }

        Intent resultIntent = DialogActivity.INTENT_DOWNLOAD(context);

        // With request code 0 and no flags, a repeat call for the same target gets back the
        // PendingIntent the system already holds rather than a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        int progress = 100;
        // The product is taken in long before the cast, so large byte counts do not overflow int.
        // A zero total counts as complete. Example: 2,500,000 of 5,000,000 gives 50, drawn on a
        // bar whose maximum is 100.
        int percentage = (int) (finalCapacity != 0 ? 100 * currentCapacity / finalCapacity : 100);

        // Auto-cancel is off, so tapping opens the download dialog but leaves the notification in
        // place; the caller has to update or cancel it.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.applicationTitle))
                .setContentText(content)
                .setProgress(progress, percentage, false)
                .setAutoCancel(false);

        return b.build();
    }

    /**
     * message serves as both title and text; tapping opens the home screen and leaves the
     * notification in place.
     */
    public static Notification syncNotification(Context context, String message) {

        Intent resultIntent = HomeActivity.INTENT_HOME(context);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(message)
                .setContentText(message)
                .setAutoCancel(false);

        return b.build();
    }



    /**
     * Builds a push-message notification. The tap target depends on which fields are set: an
     * article id wins over a URL, and with neither the home screen opens.
     */
    public static Notification gcmNotification(Context context, String fullArticleId, String alertMessage, String destinationUrl) {
        Intent resultIntent = null;
        if (!TextUtils.isEmpty(fullArticleId)) {
            resultIntent = ArticleActivity.INTENT_PUSH(context, 0);
        } else {
            if (TextUtils.isEmpty(destinationUrl)) {
                resultIntent = HomeActivity.INTENT_HOME(context);
            } else {
                // The URL case is reported to TrackingUtils when the notification is built, not
                // when it is tapped.
                TrackingUtils.webFromNotification(destinationUrl);
                // alertMessage becomes the web view's title, or the app title when it is null.
                resultIntent = WebViewActivity.INTENT_NEW_TASK(context, destinationUrl, alertMessage == null ? context.getString(R.string.applicationTitle) : alertMessage);
            }
        }

        // The request code comes from the article id's hash, so pushes for different articles keep
        // separate PendingIntents instead of overwriting one slot; a null id uses code 0.
        int idx = fullArticleId == null ? 0 : fullArticleId.hashCode();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, idx, resultIntent, 0);

        String longMessage = alertMessage;

        String appName = context.getString(R.string.applicationTitle);
        Notification n = null;


        // With the custom typeface on, the message body is drawn into a bitmap and shown in the
        // body image view, while the text body view is hidden and the title stays plain text. The
        // big-text style still carries the raw message for the expanded form.
        if (AppUtil.getCfg(context).serviceUseCustomTypeface()) {

            int remoteViewId = R.layout.notification_custom_default;

            // The RTL flag only swaps the layout resource; the same view ids are used with either
            // one.
            if (AppUtil.getCfg(context).serviceRtl()) {
                remoteViewId = R.layout.notification_custom_default_rtl;
            }

            RemoteViews remoteViews;
            remoteViews = new RemoteViews(context.getPackageName(), remoteViewId);

            n = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(longMessage))
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .build();

            remoteViews.setViewVisibility(R.id.notification_title, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notification_title_imageview, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_body, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_body_imageview, View.VISIBLE);
            remoteViews.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.applicationTitle));

            Bitmap bitmapTextImage = DisplayUtils.getNotificationFontBitmap(longMessage, false, context);
            remoteViews.setImageViewBitmap(R.id.notification_body_imageview, bitmapTextImage);

            // Assigned after build(), so this layout replaces the one the builder generated.
            n.contentView = remoteViews;
        } else {
            // Plain path: the app name is the title, and the message appears both as collapsed
            // text and as big text.
            NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(appName)
                    .setContentText(alertMessage)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(alertMessage))
                    .setContentIntent(resultPendingIntent).setAutoCancel(true);

            n = b.build();
        }

        return n;
    }

    /**
     * Builds a program reminder that opens live radio when tapped. FLAG_CANCEL_CURRENT cancels the
     * earlier PendingIntent for this target before making a new one, so tapping an older reminder
     * no longer launches anything. The description is shown as text or, with the custom typeface,
     * as a bitmap in the same layout gcmNotification uses.
     */
    public static Notification programTimeNotification(Context context, String description, boolean fineTuned) {
        //This intent is called when you click the notification window
        PendingIntent programTimeIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, HomeActivity.INTENT_LIVE_RADIO(context), PendingIntent.FLAG_CANCEL_CURRENT);

        Notification n = null;
        if (AppUtil.getCfg(context).serviceUseCustomTypeface()) {

            int remoteViewId = R.layout.notification_custom_default;

            if (AppUtil.getCfg(context).serviceRtl()) {
                remoteViewId = R.layout.notification_custom_default_rtl;
            }

            RemoteViews remoteViews;
            remoteViews = new RemoteViews(context.getPackageName(), remoteViewId);
            // Vibration patterns alternate off and on durations in milliseconds, starting with a
            // delay. {0,100,200,300} buzzes 100 ms, pauses 200 ms, then buzzes 300 ms; {0} has no
            // on segment, so there is no vibration.
            n = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(programTimeIntent)
                    .setAutoCancel(true)
                    .setVibrate(fineTuned ? new long[] { 0, 100, 200, 300 } : new long[] { 0 })
                    .build();
            remoteViews.setViewVisibility(R.id.notification_title, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notification_title_imageview, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_body, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_body_imageview, View.VISIBLE);
            remoteViews.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.applicationTitle));
            Bitmap bitmapTextImage = DisplayUtils.getNotificationFontBitmap(description, false, context);
            remoteViews.setImageViewBitmap(R.id.notification_body_imageview, bitmapTextImage);
            // Replaces the builder's layout, just as in gcmNotification.
            n.contentView = remoteViews;
        } else {
            n = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getResources().getString(R.string.applicationTitle))
                    .setContentText(description)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(programTimeIntent)
                    .setAutoCancel(true)
                    .setVibrate(fineTuned ? new long[] { 0, 100, 200, 300 } : new long[] { 0 })
                    .build();
        }

        return n;
    }

    /**
     * Builds the ongoing playback notification: a small layout and, for non-live audio on API 16
     * and up, an expanded one. description must not be null, since isEmpty() is called on it; an
     * empty description hides the body.
     */
    public static Notification playbackNotification(Context context, String trackTitle, String description) {
        // A null or empty title falls back to the generic audio label, so the title text and title
        // bitmap are never built from empty text.
        if (trackTitle == null || trackTitle != null && trackTitle.isEmpty()) {
            trackTitle = context.getString(R.string.lbl_audio);
        }

        PlaybackManager pm = AppUtil.getPlaybackManager(context);

        // Tapping the body opens MainActivity in a new task. FLAG_UPDATE_CURRENT lets each rebuild
        // refresh the existing PendingIntent in place.
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // The content title only feeds the default layout, which contentView replaces further
        // down.
        Notification n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(resultPendingIntent)
                .setOngoing(true)
                .setContentTitle(trackTitle)
                .build();
        RemoteViews remoteViews;

        int remoteViewId = R.layout.notification_playback;

        if (AppUtil.getCfg(context).serviceRtl()) {
            remoteViewId = R.layout.notification_playback_rtl;
        }

        remoteViews = new RemoteViews(context.getPackageName(), remoteViewId);
        // Custom typeface: the title and description text views are hidden and their bitmap
        // versions shown. The title bitmap is rendered with the true flag and the body with false.
        if (AppUtil.getCfg(context).serviceUseCustomTypeface()) {

            remoteViews.setViewVisibility(R.id.notification_playback_title, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_title_imageview, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notification_playback_description, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_body_imageview, View.VISIBLE);

            Bitmap titleImage = DisplayUtils.getNotificationFontBitmap(trackTitle, true, context);
            remoteViews.setImageViewBitmap(R.id.notification_title_imageview, titleImage);

            if (!description.isEmpty()) {

                Bitmap textImage = DisplayUtils.getNotificationFontBitmap(description, false, context);
                remoteViews.setImageViewBitmap(R.id.notification_body_imageview, textImage);
            } else {
                remoteViews.setViewVisibility(R.id.notification_body_imageview, View.GONE);
            }
        } else {
            remoteViews.setTextViewText(R.id.notification_playback_title, trackTitle);
            if (!description.isEmpty()) {
                remoteViews.setTextViewText(R.id.notification_playback_description, description);
            } else {
                remoteViews.setViewVisibility(R.id.notification_playback_description, View.GONE);
            }
        }


        // The buttons follow the player state. For live radio, x shows and pause is hidden; play
        // shows while paused, and the stop view shows while playing. For on-demand audio, next,
        // previous and x show and stop is hidden; play or pause shows depending on the pause
        // state.
        if (pm.isPlayingLiveRadio()) {
            remoteViews.setViewVisibility(R.id.notification_playback_x, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notification_playback_pause, View.GONE);
            if (pm.isPaused()) {
                remoteViews.setViewVisibility(R.id.notification_playback_play, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.notification_playback_stop, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.notification_playback_play, View.GONE);
                remoteViews.setViewVisibility(R.id.notification_playback_stop, View.VISIBLE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.notification_playback_next, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notification_playback_previous, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notification_playback_x, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notification_playback_stop, View.GONE);
            if (pm.isPaused()) {
                remoteViews.setViewVisibility(R.id.notification_playback_pause, View.GONE);
                remoteViews.setViewVisibility(R.id.notification_playback_play, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.notification_playback_pause, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.notification_playback_play, View.GONE);
            }
        }


        //Intent STOP action
        Intent intentStop = new Intent(context, NotificationPlaybackActionsReceiver.class);
        intentStop.setAction(NOTIFICATION_ACTION_STOP);
        // Each PendingIntent gets a fresh random request code. The four broadcasts also differ by
        // action, so each button resolves to its own intent.
        PendingIntent pendingStopIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_playback_x, pendingStopIntent);

        // Intent PAUSE-PLAY action
        Intent intentPlayPause = new Intent(context, NotificationPlaybackActionsReceiver.class);
        intentPlayPause.setAction(NOTIFICATION_ACTION_PLAY_PAUSE);
        PendingIntent pendingPlayPauseIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), intentPlayPause, 0);
        // The play, pause and stop views all send the play/pause action; only the x button sends
        // stop.
        remoteViews.setOnClickPendingIntent(R.id.notification_playback_play, pendingPlayPauseIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_playback_pause, pendingPlayPauseIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_playback_stop, pendingPlayPauseIntent);

        // Intent NEXT action
        Intent intentNext = new Intent(context, NotificationPlaybackActionsReceiver.class);
        intentNext.setAction(NOTIFICATION_ACTION_NEXT);
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), intentNext, 0);
        remoteViews.setOnClickPendingIntent(R.id.notification_playback_next, pendingNextIntent);

        // Intent PREVIOUS action
        Intent intentPrevious = new Intent(context, NotificationPlaybackActionsReceiver.class);
        intentPrevious.setAction(NOTIFICATION_ACTION_PREVIOUS);
        PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), intentPrevious, 0);
        remoteViews.setOnClickPendingIntent(R.id.notification_playback_previous, pendingPreviousIntent);


        // Replaces the builder's default layout with these controls.
        n.contentView = remoteViews;

        // Plain assignment replaces any flags build() set. The result cannot be swiped away or
        // removed by clear-all while it is shown.
        n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        // bigContentView exists from API 16 (Jelly Bean), and live radio keeps only the small
        // view. The big view is a separate RemoteViews, so each click handler is attached again,
        // reusing the same PendingIntents.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && !pm.isPlayingLiveRadio()) {

            remoteViews = getPlaybackBigView(context, trackTitle, description, pm);

            remoteViews.setOnClickPendingIntent(R.id.notification_playback_x, pendingStopIntent);
            remoteViews.setOnClickPendingIntent(R.id.notification_playback_play, pendingPlayPauseIntent);
            remoteViews.setOnClickPendingIntent(R.id.notification_playback_pause, pendingPlayPauseIntent);
            remoteViews.setOnClickPendingIntent(R.id.notification_playback_stop, pendingPlayPauseIntent);
            remoteViews.setOnClickPendingIntent(R.id.notification_playback_next, pendingNextIntent);
            remoteViews.setOnClickPendingIntent(R.id.notification_playback_previous, pendingPreviousIntent);


            n.bigContentView = remoteViews;
        }


        return n;
    }

    /**
     * Builds the expanded playback layout with the same text and button rules as the small one but
     * attaches no click handlers; the caller must add them, as playbackNotification does. pm and
     * description must not be null.
     */
    public static RemoteViews getPlaybackBigView(Context context, String trackTitle, String description, PlaybackManager pm) {
        int remoteViewId = R.layout.notification_playback_big;
        if (AppUtil.getCfg(context).serviceRtl()) {
            remoteViewId = R.layout.notification_playback_big_rtl;
        }
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), remoteViewId);
        if (AppUtil.getCfg(context).serviceUseCustomTypeface()) {

            remoteView.setViewVisibility(R.id.notification_playback_title, View.GONE);
            remoteView.setViewVisibility(R.id.notification_title_imageview, View.VISIBLE);
            remoteView.setViewVisibility(R.id.notification_playback_description, View.GONE);
            remoteView.setViewVisibility(R.id.notification_body_imageview, View.VISIBLE);

            Bitmap titleImage = DisplayUtils.getNotificationFontBitmap(trackTitle, true, context);
            remoteView.setImageViewBitmap(R.id.notification_title_imageview, titleImage);

            if (!description.isEmpty()) {

                Bitmap textImage = DisplayUtils.getNotificationFontBitmap(description, false, context);
                remoteView.setImageViewBitmap(R.id.notification_body_imageview, textImage);
            } else {
                remoteView.setViewVisibility(R.id.notification_body_imageview, View.GONE);
            }
        } else {
            remoteView.setTextViewText(R.id.notification_playback_title, trackTitle);
            if (!description.isEmpty()) {
                remoteView.setTextViewText(R.id.notification_playback_description, description);
            } else {
                remoteView.setViewVisibility(R.id.notification_playback_description, View.GONE);
                // The plain path also hides the body image view, so an empty description leaves no
                // body area.
                remoteView.setViewVisibility(R.id.notification_body_imageview, View.GONE);
            }
        }

        // For live radio, next and previous are hidden and x shows. The single toggle is play
        // while paused or the stop view while playing, and the stop view sends play/pause.
        if (pm.isPlayingLiveRadio()) {
            remoteView.setViewVisibility(R.id.notification_playback_next, View.GONE);
            remoteView.setViewVisibility(R.id.notification_playback_previous, View.GONE);
            remoteView.setViewVisibility(R.id.notification_playback_x, View.VISIBLE);

            remoteView.setViewVisibility(R.id.notification_playback_pause, View.GONE);
            if (pm.isPaused()) {
                remoteView.setViewVisibility(R.id.notification_playback_play, View.VISIBLE);
                remoteView.setViewVisibility(R.id.notification_playback_stop, View.GONE);
            } else {
                remoteView.setViewVisibility(R.id.notification_playback_play, View.GONE);
                remoteView.setViewVisibility(R.id.notification_playback_stop, View.VISIBLE);
            }
        } else {
            remoteView.setViewVisibility(R.id.notification_playback_next, View.VISIBLE);
            remoteView.setViewVisibility(R.id.notification_playback_previous, View.VISIBLE);
            remoteView.setViewVisibility(R.id.notification_playback_x, View.VISIBLE);
            remoteView.setViewVisibility(R.id.notification_playback_stop, View.GONE);
            if (pm.isPaused()) {
                remoteView.setViewVisibility(R.id.notification_playback_pause, View.GONE);
                remoteView.setViewVisibility(R.id.notification_playback_play, View.VISIBLE);
            } else {
                remoteView.setViewVisibility(R.id.notification_playback_pause, View.VISIBLE);
                remoteView.setViewVisibility(R.id.notification_playback_play, View.GONE);
            }
        }
        return remoteView;
    }

}
