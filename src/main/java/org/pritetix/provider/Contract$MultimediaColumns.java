package org.pritetix.provider;

/**
 * Column names for the multimedia table. The gallery columns keep the single-l spelling
 * "photogalery".
 */
public abstract interface Contract$MultimediaColumns extends Contract$Identity, Contract$Favorite, Contract$ServiceInfo
{
 
  public static final String MULTIMEDIA_ID = "multimedia_id";
  public static final String TYPE = "multimedia_type";
  public static final String TITLE = "title";
  public static final String PUB_DATE = "publication_date";
  public static final String THUMBNAIL_URL = "thumbnail_url";
  public static final String THUMBNAIL_FILE = "thumbnail_file";
  public static final String IMAGE_ORIGINAL_URL = "image_original_url";
  public static final String IMAGE_ORIGINAL_FILE = "image_original_file";
  public static final String URL = "url";
  public static final String SHORT_URL = "short_url";
  public static final String AUTHORS = "authors";
  public static final String VIDEO = "video";
  public static final String PHOTOGALERY = "photogalery";
  public static final String PHOTOGALERY_THUMBNAILS = "photogalery_thumbnails";
}
