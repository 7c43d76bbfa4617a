package org.pritetix.provider;

import android.net.Uri;

/**
 * Content URIs for clips and favourite clips under the base URI.
 */
public class Contract$Clips implements Contract$ClipColumns
{
  static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon()
          .appendPath("clips").build();

  public static final Uri CONTENT_URI_FAVORITES = Contract.BASE_CONTENT_URI
          .buildUpon().appendPath("favclips").build();
  static String PROJECTION[] = { "_id", "clip_id", "title", "time_from",
          "time_to", "description", "url", "file", "play_status", "starred",
          "service", "rtl" };

  static Uri getClipUri(String clipId)
  {
    return CONTENT_URI.buildUpon().appendPath(clipId).build();
  }

  /**
   * Builds base/favclips/<segment>.
   */
  static Uri getFavoriteClipUri(String segment)
  {
    return CONTENT_URI_FAVORITES.buildUpon().appendPath(segment).build();
  }

  /**
   * Builds base/favclips/<segment>/<clipId>.
   */
  static Uri getFavoriteClipItemUri(String segment, String clipId)
  {
    return getFavoriteClipUri(segment).buildUpon().appendPath(clipId).build();
  }

  /**
   * Takes the last segment, so it gives the clip id of a URI built by getClipUri.
   */
  static String getClipId(Uri uri)
  {
    return uri.getLastPathSegment();
  }

  /**
   * Takes the path segment at index 1, which is the value right after "favclips" as long as the
   * base URI has no path of its own.
   */
  static String getFavoriteClipId(Uri uri)
  {
    return (String)uri.getPathSegments().get(1);
  }
}
