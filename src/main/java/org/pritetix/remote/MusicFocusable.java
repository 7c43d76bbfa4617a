package org.pritetix.remote;

/**
 * Told by AudioFocusHelper when the audio focus is gained or lost.
 */
public interface MusicFocusable {

	public void onGainedAudioFocus();

	/**
	 * canDuck: the loss allows playing on at a lower volume.
	 */
	public void onLostAudioFocus(boolean canDuck);
}
