// Stand-in for the Cast device API: the player on a cast device, which tells its listener when
// the device reports a new status. No device is connected here, so no status ever arrives.
package com.google.android.gms.cast;

public final class RemoteMediaPlayer {
	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	private OnStatusUpdatedListener statusListener;

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}
}
