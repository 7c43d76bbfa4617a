// Stand-in for the Google Play services client library: a call's status code (0 is success).
package com.google.android.gms.common.api;

public final class Status implements Result {
	public static final int SUCCESS = 0;
	public static final int NOT_CONNECTED = 4;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
