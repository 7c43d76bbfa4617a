package unnamed;

/**
 * The state of PlaybackService's player.
 */
public enum PlayerState {
	STOPPED, PREPARING, PLAYING, PAUSED
}
