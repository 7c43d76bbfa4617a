/*
 * Wraps the AudioManager focus calls for the music stream and turns focus-change callbacks into
 * MusicFocusable's two methods. The helper itself is the registered listener, so abandonFocus
 * releases only the focus that this same instance requested.
 */
package org.pritetix.remote;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons the music stream's audio focus and passes focus changes on to a
 * MusicFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	private final AudioManager audioManager;
	private final MusicFocusable focusable;

	public AudioFocusHelper(Context context, MusicFocusable focusable) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.focusable = focusable;
	}

	public boolean requestFocus() {
		// Asks for lasting focus; the result is true only when it is granted, and false when the
		// request fails.
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public boolean abandonFocus() {
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			focusable.onGainedAudioFocus();
			break;
		// Permanent and transient losses both report canDuck false.
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			focusable.onLostAudioFocus(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			focusable.onLostAudioFocus(true);
			break;
		// Any other code, such as a transient gain, is ignored.
		default:
			break;
		}
	}
}
