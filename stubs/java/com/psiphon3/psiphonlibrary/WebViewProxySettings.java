// Stand-in for the proxy tunnel library: points web views at the local HTTP proxy on the given
// port through the process's proxy properties; port 0 clears them.
package com.psiphon3.psiphonlibrary;

import android.content.Context;

public final class WebViewProxySettings {
	private static final String HOST = "127.0.0.1";

	private WebViewProxySettings() {
	}

	public static void setLocalProxy(Context context, int port) {
		for (String scheme : new String[] { "http", "https" }) {
			if (port == 0) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			} else {
				System.setProperty(scheme + ".proxyHost", HOST);
				System.setProperty(scheme + ".proxyPort", String.valueOf(port));
			}
		}
	}
}
