// Stand-in for the Cast device API: a cast receiver device. The media router here finds none,
// so the app only holds this type and never gets an instance.
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {
	private CastDevice() {
	}

	/** The device a media route's extras name; no route here carries one. */
	public static CastDevice getFromBundle(Bundle extras) {
		return null;
	}
}
