// Stand-in for the Cast device API: the title and other text shown for media played on a device.
package com.google.android.gms.cast;

import android.os.Bundle;

public final class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;
	public static final String KEY_TITLE = "title";
	public static final String KEY_SUBTITLE = "subtitle";

	private final int mediaType;
	private final Bundle values = new Bundle();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void putString(String key, String value) {
		values.putString(key, value);
	}

	public String getString(String key) {
		return values.getString(key);
	}
}
