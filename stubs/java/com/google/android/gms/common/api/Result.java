// Stand-in for the Google Play services client library: the result of a call, with its status.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
