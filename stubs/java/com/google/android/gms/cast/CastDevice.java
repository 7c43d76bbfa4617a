// Stand-in for the Cast device API: a cast receiver device. The media router here finds none,
// so the app only holds this type and never gets an instance.
package com.google.android.gms.cast;

public final class CastDevice {
	private CastDevice() {
	}
}
