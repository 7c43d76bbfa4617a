/*
 * Drives one MediaPlayer for the playback service through the states STOPPED, PREPARING, PLAYING
 * and PAUSED, keeping the service's shared timer, proxy, saved position, remote control client and
 * audio focus in step. start must run first, since it creates the player and the remote control
 * client that later calls use. play resets the player and prepares it asynchronously; onPrepared
 * then applies any saved seek and starts playback only if the state is still PREPARING, so a pause
 * in between holds it. The public methods and the player callbacks are synchronized on this
 * object, and the callbacks do nothing once the service reports itself destroyed.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

import org.pritetix.app.AppUtil;
import org.pritetix.common.PlayInfo;
import org.pritetix.io.StreamProxy;
import org.pritetix.receiver.NotificationPlaybackActionsReceiver;
import org.pritetix.remote.RemoteControlClientCompat;
import org.pritetix.service.PlaybackService;

/**
 * PlaybackService's player: a MediaPlayer that plays the local file or the stream (through the
 * StreamProxy while the user's proxy is on), holds the audio focus and the remote control, sends
 * the eventPlayer... broadcasts and, while playing, eventPlayerCurrentPosition with "position" and
 * "duration" (ms) every second. A completed item is followed by the next one when auto play is
 * on; a failure shows the cannot-play message and stops.
 */
@SuppressWarnings("deprecation")
public class MediaPlayerController extends PlayerController implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private final PlaybackService service;
	private final Handler updateProgressHandler;
	private final AudioManager audioManager;
	private MediaPlayer player;
	private PlayerState state = PlayerState.STOPPED;
	/**
	 * True only between onPrepared and the next reset. seekTo and resume use it to tell whether
	 * the player can act now or must wait for onPrepared.
	 */
	private boolean prepared;
	/**
	 * The item last passed to play; stop leaves it in place, so currentInfo still returns it.
	 */
	private PlayInfo info;

	public MediaPlayerController(PlaybackService service, Handler updateProgressHandler) {
		this.service = service;
		this.updateProgressHandler = updateProgressHandler;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	public synchronized PlayerState getState() {
		return state;
	}

	@Override
	public synchronized void start() {
		// Creates the player that every other method uses, so no other method may be called before
		// this one.
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).listen(
				PlaybackService.getPhoneStateListener(service), PhoneStateListener.LISTEN_CALL_STATE);
		// The media button receiver is stored in the service, so takeFocusAndRemote and
		// releaseFocusAndRemote register and unregister the same component.
		ComponentName receiver = PlaybackService.setMediaButtonReceiver(service,
				new ComponentName(service, NotificationPlaybackActionsReceiver.class));
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver);
		PlaybackService.setRemoteControlClient(service,
				new RemoteControlClientCompat(PendingIntent.getBroadcast(service, 0, mediaButtonIntent, 0)));
	}

	@Override
	public synchronized void destroy() {
		cancelTimer();
		// Released rather than reset, so the player cannot be used again without another start.
		player.release();
		state = PlayerState.STOPPED;
		releaseFocusAndRemote();
		StreamProxy proxy = PlaybackService.getProxy(service);
		if (proxy != null) {
			proxy.stop();
			PlaybackService.setProxy(service, null);
		}
	}

	@Override
	public synchronized void play(PlayInfo info, boolean addToPlaylist) {
		// Reports how far the previous item got before it is replaced; trackFinish does nothing if
		// that item was never prepared.
		trackFinish();
		cancelTimer();
		this.info = info;
		// Only items whose type is TYPE_ARTICLE or higher enter the play history, and only when
		// addToPlaylist is set.
		if (addToPlaylist && info.type >= PlayInfo.TYPE_ARTICLE) {
			PlaybackService.removeFromHistory(info);
			PlaybackService.getPlayHistory().add(info);
		}
		PlaybackService.getExcludedHashes().add(info.getHash());
		// A new item starts at 0; a seekTo made while it prepares overwrites this value.
		PlaybackService.setSavedPosition(service, 0);
		takeFocusAndRemote();
		RemoteControlClientCompat remote = PlaybackService.getRemoteControlClient(service);
		remote.setMetadata(info.title, info.description);
		// reset returns the player to idle, so setDataSource is allowed again. prepared stays
		// false until onPrepared sets it.
		player.reset();
		prepared = false;
		try {
			player.setDataSource(dataSource(info));
			player.prepareAsync();
		} catch (Exception e) {
			failed();
			return;
		}
		state = PlayerState.PREPARING;
		remote.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
		send("eventPlayerPreparing");
	}

	/**
	 * A pause while preparing keeps the player from starting once prepared.
	 */
	@Override
	public synchronized void pause() {
		// From PLAYING the player itself pauses. From PREPARING only the state changes, which
		// onPrepared sees. From STOPPED or PAUSED the call does nothing.
		if (state == PlayerState.PLAYING) {
			player.pause();
		} else if (state != PlayerState.PREPARING) {
			return;
		}
		cancelTimer();
		state = PlayerState.PAUSED;
		PlaybackService.getRemoteControlClient(service).setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		send("eventPlayerPaused");
	}

	@Override
	public synchronized void resume() {
		if (state == PlayerState.PAUSED) {
			takeFocusAndRemote();
			// If preparation has not finished, returning to PREPARING lets onPrepared start
			// playback when it arrives.
			if (prepared) {
				startPlaying();
			} else {
				state = PlayerState.PREPARING;
				send("eventPlayerPreparing");
			}
		}
	}

	/**
	 * While preparing, the position is kept and taken once the player is prepared.
	 */
	@Override
	public synchronized void seekTo(int position) {
		// Example: seekTo(30000) during preparation stores 30000; onPrepared then seeks there and
		// resets the saved value to 0. While STOPPED the call is ignored.
		if (prepared && state != PlayerState.STOPPED) {
			player.seekTo(position);
		} else if (state != PlayerState.STOPPED) {
			PlaybackService.setSavedPosition(service, position);
		}
	}

	/**
	 * Stops the player and with it the service, which sends eventPlayerDestroyed.
	 */
	@Override
	public synchronized void stop() {
		trackFinish();
		cancelTimer();
		player.reset();
		prepared = false;
		state = PlayerState.STOPPED;
		releaseFocusAndRemote();
		PlaybackService.stopForegroundMode(service);
		service.stopSelf();
	}

	@Override
	public synchronized PlayInfo currentInfo() {
		return info;
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		// Player callbacks can still arrive after the service is torn down; they are dropped then.
		if (PlaybackService.isDestroyed(service)) {
			return;
		}
		prepared = true;
		int position = PlaybackService.getSavedPosition(service);
		if (position > 0) {
			player.seekTo(position);
			PlaybackService.setSavedPosition(service, 0);
		}
		// If the user paused during preparation, the state is PAUSED here, so the player stays
		// prepared but silent until resume.
		if (state == PlayerState.PREPARING) {
			startPlaying();
		}
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		if (PlaybackService.isDestroyed(service) || state != PlayerState.PLAYING) {
			return;
		}
		cancelTimer();
		// Position and duration are both the duration, recording the item as played to its end.
		PlaybackService.trackAudioFinish(info, player.getDuration(), player.getDuration());
		state = PlayerState.STOPPED;
		prepared = false;
		PlaybackService.getRemoteControlClient(service).setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
		send("eventPlayerCompleted");
		if (AppUtil.getCfg(service).isAutoPlaybackEnabled()) {
			// The next item is triggered later through the handler, outside this synchronized
			// callback, and is skipped if the service has been destroyed meanwhile.
			updateProgressHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!PlaybackService.isDestroyed(service)) {
						PlaybackService.triggerNext(service);
					}
				}
			});
		} else {
			// Without auto play, the service stops after the item ends.
			stop();
		}
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		if (!PlaybackService.isDestroyed(service)) {
			failed();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void failed() {
		PlaybackService.showCannotPlayMessage(service);
		stop();
	}

	private String dataSource(PlayInfo info) {
		// Local items play their file. Streams play their URL directly unless the user's proxy is
		// on; then they go through a StreamProxy. The proxy is rebuilt when none exists or the
		// service's reset flag is false, after which the flag is set so later items reuse it.
		if (!info.isStream) {
			return info.media.file;
		}
		if (!AppUtil.getCfg(service).userProxyEnabled()) {
			return info.media.url;
		}
		StreamProxy proxy = PlaybackService.getProxy(service);
		if (proxy == null || !PlaybackService.isProxyReset()) {
			if (proxy != null) {
				proxy.stop();
			}
			proxy = PlaybackService.setProxy(service, new StreamProxy(AppUtil.getApp(service), true));
			proxy.init();
			proxy.start();
			PlaybackService.setProxyReset(true);
		}
		return proxy.getUrl(info.media.url);
	}

	private void startPlaying() {
		player.start();
		state = PlayerState.PLAYING;
		PlaybackService.getRemoteControlClient(service).setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		send("eventPlayerPlaying");
		// The timer thread is a daemon. Each tick posts to the handler so sendPosition runs on the
		// handler's thread, first at once and then every 1000 ms.
		Timer timer = PlaybackService.setTimer(service, new Timer("PlaybackService.Position", true));
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				updateProgressHandler.post(new Runnable() {
					@Override
					public void run() {
						sendPosition();
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Ticks still queued after a pause or stop find the state no longer PLAYING and send nothing.
	 */
	private synchronized void sendPosition() {
		if (state == PlayerState.PLAYING) {
			Bundle params = new Bundle();
			params.putInt("position", player.getCurrentPosition());
			params.putInt("duration", player.getDuration());
			AppUtil.getBroadcaster(service).send("eventPlayerCurrentPosition", params);
		}
	}

	private void cancelTimer() {
		Timer timer = PlaybackService.getTimer(service);
		if (timer != null) {
			timer.cancel();
			PlaybackService.setTimer(service, null);
		}
	}

	private void trackFinish() {
		// Reports only an item that was prepared and is not already stopped. After onCompletion
		// has tracked and set STOPPED, the following stop does not report it again.
		if (info != null && prepared && state != PlayerState.STOPPED) {
			PlaybackService.trackAudioFinish(info, player.getCurrentPosition(), player.getDuration());
		}
	}

	private void takeFocusAndRemote() {
		// Focus is requested only when not already held, and its state changes only if the request
		// succeeds. The media buttons and the remote control client are registered on every call.
		if (service.audioFocusHelper != null && service.audioFocus != AudioFocusState.Focused
				&& service.audioFocusHelper.requestFocus()) {
			service.audioFocus = AudioFocusState.Focused;
		}
		audioManager.registerMediaButtonEventReceiver(PlaybackService.getMediaButtonReceiver(service));
		PlaybackService.getRemoteControlClient(service).register(audioManager);
	}

	private void releaseFocusAndRemote() {
		// The focus state becomes NoFocusNoDuck only when the helper reports that abandoning focus
		// succeeded.
		if (service.audioFocusHelper != null && service.audioFocusHelper.abandonFocus()) {
			service.audioFocus = AudioFocusState.NoFocusNoDuck;
		}
		RemoteControlClientCompat remote = PlaybackService.getRemoteControlClient(service);
		remote.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
		remote.unregister(audioManager);
		audioManager.unregisterMediaButtonEventReceiver(PlaybackService.getMediaButtonReceiver(service));
	}

	private void send(String event) {
		AppUtil.getBroadcaster(service).send(event);
	}
}
