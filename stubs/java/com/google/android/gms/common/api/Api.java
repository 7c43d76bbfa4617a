// Stand-in for the Google Play services client library: names an API that a client can add,
// with options of type O.
package com.google.android.gms.common.api;

public final class Api<O> {
}
