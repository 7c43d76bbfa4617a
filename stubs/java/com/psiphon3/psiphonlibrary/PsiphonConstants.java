// Stand-in for the proxy tunnel library: its settings.
package com.psiphon3.psiphonlibrary;

public final class PsiphonConstants {
	public static boolean DEBUG = false;

	private PsiphonConstants() {
	}
}
