// Stand-in for the proxy tunnel library: its log.
package com.psiphon3.psiphonlibrary;

public final class Utils {
	private Utils() {
	}

	public static final class MyLog {
		private MyLog() {
		}

		/** Brings back the log of earlier runs; there is no tunnel here, so there is none. */
		public static void restoreLogHistory() {
		}
	}
}
