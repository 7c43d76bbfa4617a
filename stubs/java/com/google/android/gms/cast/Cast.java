// Stand-in for the Cast device API: its options, listener and application calls. No cast device
// is ever connected here, so every application call fails with a not-connected status.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class Cast {
	public static final Api<CastOptions> API = new Api<>();

	private Cast() {
	}

	public interface ApplicationConnectionResult extends Result {
	}

	public abstract static class Listener {
		public abstract void onApplicationDisconnected(int statusCode);
	}

	public static final class CastOptions {
		/**
		 * Device and listener are ignored, so a null device passes here, while the library rejects
		 * a null device.
		 */
		public static Builder builder(CastDevice device, Listener listener) {
			return new Builder();
		}

		public static final class Builder {
			public CastOptions build() {
				return new CastOptions();
			}
		}
	}

	public static final class CastApi {
		private CastApi() {
		}

		public static PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId) {
			return new PendingResult<ApplicationConnectionResult>(() -> notConnected(client));
		}

		public static PendingResult<Status> stopApplication(GoogleApiClient client) {
			return new PendingResult<>(notConnected(client));
		}

		private static Status notConnected(GoogleApiClient client) {
			return new Status(client.isConnected() ? Status.SUCCESS : Status.NOT_CONNECTED);
		}
	}
}
