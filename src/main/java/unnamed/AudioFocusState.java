package unnamed;

/**
 * Whether PlaybackService holds the audio focus, and whether a loss lets it duck.
 */
public enum AudioFocusState {
	NoFocusNoDuck, NoFocusCanDuck, Focused
}
