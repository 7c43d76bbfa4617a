// Stand-in for the Google Play services client library: a client for the APIs added to it.
// There is no Play services here, so connect() reports a failure and the client never connects;
// the APIs and connection callbacks are therefore never used.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

		public Builder(Context context) {
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(new ArrayList<>(failedListeners));
		}
	}

	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GoogleApiClient(List<OnConnectionFailedListener> failedListeners) {
		this.failedListeners = failedListeners;
	}

	public void connect() {
		handler.post(() -> {
			for (OnConnectionFailedListener listener : failedListeners) {
				listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
			}
		});
	}

	public boolean isConnected() {
		return false;
	}

	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
	}
}
