package org.pritetix.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.pritetix.app.FileManager;
import org.pritetix.util.db.Mapper;

/**
 * Maps multimedia items to and from content values and cursors.
 */
public class Contract$MultimediaHelper
  implements Contract$MultimediaColumns
{
  /**
   * Unlike clips, "_id" is written, so a null id is put as NULL. "starred" is left out so ordinary
   * saves keep the favourite flag unchanged. video and the galleries are stored as their string
   * forms.
   */
  public static ContentValues toContentValues(Contract$Multimedia multimedia)
  {
    ContentValues values = new ContentValues();
    // The row id comes from the object itself, so a null id is put as NULL.
    values.put("_id", multimedia.id);
    values.put("multimedia_id", multimedia.multimediaId);
    values.put("multimedia_type", multimedia.type);
    values.put("title", multimedia.title);
    values.put("publication_date", multimedia.publicationDate);
    values.put("thumbnail_url", multimedia.thumbnailUrl);
    values.put("thumbnail_file", multimedia.thumbnailFile);
    values.put("image_original_url", multimedia.imageOriginalUrl);
    values.put("image_original_file", multimedia.imageOriginalFile);
    values.put("url", multimedia.url);
    values.put("short_url", multimedia.shortUrl);
    values.put("authors", multimedia.authors);
    values.put("video", multimedia.getVideoContent());
    values.put("photogalery", multimedia.getPhotogaleryContent());
    values.put("photogalery_thumbnails", multimedia.getPhotogaleryThumbnailsContent());
    values.put("service", multimedia.service);
    values.put("rtl", multimedia.rtl);
    return values;
  }

  /**
   * This is the only multimedia mapping that writes "starred".
   */
  public static ContentValues toFavoriteContentValues(Contract$Multimedia multimedia)
  {
    ContentValues values = toContentValues(multimedia);
    values.put("starred", Integer.valueOf(Mapper.booleanToInt(multimedia.starred)));
    return values;
  }

  /**
   * Missing columns leave fields null. The video and gallery text is parsed back through
   * Media.fromString and MediaList.fromString. "authors" is not read, even when the cursor has it.
   */
  public static Contract$Multimedia fromCursor(Cursor cursor)
  {
    int idIndex = cursor.getColumnIndex("_id");
    int multimediaIdIndex = cursor.getColumnIndex("multimedia_id");
    int typeIndex = cursor.getColumnIndex("multimedia_type");
    int titleIndex = cursor.getColumnIndex("title");
    int starredIndex = cursor.getColumnIndex("starred");
    int publicationDateIndex = cursor.getColumnIndex("publication_date");
    int thumbnailUrlIndex = cursor.getColumnIndex("thumbnail_url");
    int thumbnailFileIndex = cursor.getColumnIndex("thumbnail_file");
    int imageOriginalUrlIndex = cursor.getColumnIndex("image_original_url");
    int imageOriginalFileIndex = cursor.getColumnIndex("image_original_file");
    int urlIndex = cursor.getColumnIndex("url");
    int shortUrlIndex = cursor.getColumnIndex("short_url");
    int videoIndex = cursor.getColumnIndex("video");
    int photogalleryIndex = cursor.getColumnIndex("photogalery");
    int photogalleryThumbnailsIndex = cursor.getColumnIndex("photogalery_thumbnails");
    int serviceIndex = cursor.getColumnIndex("service");
    int rtlIndex = cursor.getColumnIndex("rtl");

    Contract$Multimedia multimedia = new Contract$Multimedia();
    if (idIndex >= 0)
      multimedia.id = Long.valueOf(cursor.getLong(idIndex));
    if (multimediaIdIndex >= 0)
      multimedia.multimediaId = cursor.getString(multimediaIdIndex);
    if (typeIndex >= 0)
      multimedia.type = Integer.valueOf(cursor.getInt(typeIndex));
    if (titleIndex >= 0)
      multimedia.title = cursor.getString(titleIndex);
    if (starredIndex >= 0)
      multimedia.starred = Mapper.booleanFromInt(cursor.getInt(starredIndex));
    if (publicationDateIndex >= 0)
      multimedia.publicationDate = Long.valueOf(cursor.getLong(publicationDateIndex));
    if (thumbnailUrlIndex >= 0)
      multimedia.thumbnailUrl = cursor.getString(thumbnailUrlIndex);
    if (thumbnailFileIndex >= 0)
      multimedia.thumbnailFile = cursor.getString(thumbnailFileIndex);
    if (imageOriginalUrlIndex >= 0)
      multimedia.imageOriginalUrl = cursor.getString(imageOriginalUrlIndex);
    if (imageOriginalFileIndex >= 0)
      multimedia.imageOriginalFile = cursor.getString(imageOriginalFileIndex);
    if (urlIndex >= 0)
      multimedia.url = cursor.getString(urlIndex);
    if (shortUrlIndex >= 0)
      multimedia.shortUrl = cursor.getString(shortUrlIndex);
    // A NULL video column is passed straight to Media.fromString.
    if (videoIndex >= 0)
      multimedia.video = Media.fromString(cursor.getString(videoIndex));
    if (photogalleryIndex >= 0)
      multimedia.photogallery = MediaList.fromString(cursor.getString(photogalleryIndex));
    if (photogalleryThumbnailsIndex >= 0)
      multimedia.photogalleryThumbnails = MediaList.fromString(cursor.getString(photogalleryThumbnailsIndex));
    if (serviceIndex >= 0)
      multimedia.service = cursor.getString(serviceIndex);
    if (rtlIndex >= 0)
      multimedia.rtl = Mapper.booleanFromInt(cursor.getInt(rtlIndex));
    return multimedia;
  }

  /**
   * The original file name is derived from the URL returned by maxUrl, not from imageUrl itself.
   */
  public static void setImageUrls(Context context, Contract$Multimedia multimedia, String imageUrl)
  {
    multimedia.imageOriginalUrl = MediaUtil.maxUrl(context, imageUrl);
    multimedia.imageOriginalFile = FileManager.fileNameFromUrl(multimedia.imageOriginalUrl);
  }
}
