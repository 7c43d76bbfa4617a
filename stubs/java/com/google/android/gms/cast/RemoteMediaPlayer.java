// Stand-in for the Cast device API: the player on a cast device, which tells its listener when
// the device reports a new status. No device is connected here, so no status ever arrives and
// every call fails with a not-connected status.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class RemoteMediaPlayer {
	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface MediaChannelResult extends Result {
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay) {
		return notConnected(client);
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		return notConnected(client);
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		return notConnected(client);
	}

	public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
		return notConnected(client);
	}

	/** The last status the device reported: none, as no device reports one here. */
	public MediaStatus getMediaStatus() {
		return null;
	}

	private static PendingResult<MediaChannelResult> notConnected(GoogleApiClient client) {
		return new PendingResult<MediaChannelResult>(
				() -> new Status(client.isConnected() ? Status.SUCCESS : Status.NOT_CONNECTED));
	}
}
