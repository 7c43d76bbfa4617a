// Stand-in for the Cast device API: a cast device's player state as it last reported it.
package com.google.android.gms.cast;

public final class MediaStatus {
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;

	private final int playerState;

	public MediaStatus(int playerState) {
		this.playerState = playerState;
	}

	public int getPlayerState() {
		return playerState;
	}
}
