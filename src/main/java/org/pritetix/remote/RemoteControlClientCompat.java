package org.pritetix.remote;

import android.app.PendingIntent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

/**
 * The lock screen's and headset's remote control: a framework RemoteControlClient that sends its
 * media button events to the given PendingIntent and shows the playback state and the title.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

	private final RemoteControlClient client;

	public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
		client = new RemoteControlClient(mediaButtonIntent);
		client.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
				| RemoteControlClient.FLAG_KEY_MEDIA_STOP);
	}

	/**
	 * state is one of RemoteControlClient.PLAYSTATE_*.
	 */
	public void setPlaybackState(int state) {
		client.setPlaybackState(state);
	}

	public void setMetadata(String title, String description) {
		client.editMetadata(true)
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
				.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, description)
				.apply();
	}

	public void register(AudioManager audioManager) {
		audioManager.registerRemoteControlClient(client);
	}

	public void unregister(AudioManager audioManager) {
		audioManager.unregisterRemoteControlClient(client);
	}
}
