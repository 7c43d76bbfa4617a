package org.pritetix.provider;

import android.net.Uri;

/**
 * Content URIs for multimedia and favourite multimedia under the base URI.
 */
public class Contract$Multimedias implements Contract$MultimediaColumns
{
  static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.
  buildUpon().appendPath("multimedia").build();

  public static final Uri CONTENT_URI_FAVORITES = Contract.BASE_CONTENT_URI.buildUpon().appendPath("favmultimedia").build();
  static final String PROJECTION[] = { "_id", "multimedia_id", "multimedia_type", "title", "publication_date", "thumbnail_url", "thumbnail_file", "image_original_url", "image_original_file", "url", "short_url", "authors", "video", "photogalery", "photogalery_thumbnails", "starred", "service", "rtl" };

  static Uri getMultimediaUri(String multimediaId)
  {
    return CONTENT_URI.buildUpon().appendPath(multimediaId).build();
  }

  /**
   * Builds base/favmultimedia/<segment>.
   */
  static final Uri getFavoriteMultimediaUri(String segment)
  {
    return CONTENT_URI_FAVORITES.buildUpon().appendPath(segment).build();
  }

  /**
   * Builds base/favmultimedia/<segment>/<multimediaId>.
   */
  static Uri getFavoriteMultimediaItemUri(String segment, String multimediaId)
  {
    return getFavoriteMultimediaUri(segment).buildUpon().appendPath(multimediaId).build();
  }

  /**
   * Index 1 holds the id for base/multimedia/<id> only while the base URI adds no path segments of
   * its own.
   */
  static String getMultimediaId(Uri uri)
  {
    return (String)uri.getPathSegments().get(1);
  }

  /**
   * The last segment is the multimedia id of a URI built by getFavoriteMultimediaItemUri.
   */
  static String getFavoriteMultimediaId(Uri uri)
  {
    return uri.getLastPathSegment();
  }
}
