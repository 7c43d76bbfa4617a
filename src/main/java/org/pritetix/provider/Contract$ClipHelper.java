package org.pritetix.provider;

import android.content.ContentValues;
import android.database.Cursor;

import org.pritetix.util.db.Mapper;

/**
 * Maps clips to and from content values and cursors.
 */
public class Contract$ClipHelper
  implements Contract$ClipColumns
{
  /**
   * "starred" is left out, so a plain insert or update never changes the favourite flag. "_id" is
   * also left to the database. rtl is put as a Boolean, not through Mapper.
   */
  public static ContentValues toContentValues(Contract$Clip clip)
  {
    ContentValues values = new ContentValues();
    values.put("clip_id", clip.clipId);
    values.put("title", clip.title);
    values.put("description", clip.description);
    values.put("time_from", clip.timeFrom);
    values.put("time_to", clip.timeTo);
    values.put("url", clip.url);
    values.put("file", clip.file);
    values.put("play_status", clip.playStatus);
    values.put("service", clip.service);
    values.put("rtl", clip.rtl);
    return values;
  }

  /**
   * This is the only clip mapping that writes "starred", as an int via Mapper.
   */
  public static ContentValues toFavoriteContentValues(Contract$Clip clip)
  {
    ContentValues values = toContentValues(clip);
    values.put("starred", Integer.valueOf(Mapper.booleanToInt(clip.starred)));
    return values;
  }

  /**
   * Fields whose columns are missing from the cursor stay null. Times are read as longs, and
   * starred and rtl go through Mapper.booleanFromInt.
   */
  public static Contract$Clip fromCursor(Cursor cursor)
  {
    int idIndex = cursor.getColumnIndex("_id");
    int clipIdIndex = cursor.getColumnIndex("clip_id");
    int titleIndex = cursor.getColumnIndex("title");
    int descriptionIndex = cursor.getColumnIndex("description");
    int timeFromIndex = cursor.getColumnIndex("time_from");
    int timeToIndex = cursor.getColumnIndex("time_to");
    int urlIndex = cursor.getColumnIndex("url");
    int fileIndex = cursor.getColumnIndex("file");
    int playStatusIndex = cursor.getColumnIndex("play_status");
    int starredIndex = cursor.getColumnIndex("starred");
    int serviceIndex = cursor.getColumnIndex("service");
    int rtlIndex = cursor.getColumnIndex("rtl");

    Contract$Clip clip = new Contract$Clip();
    if (idIndex >= 0)
      clip.id = cursor.getLong(idIndex);
    if (clipIdIndex >= 0)
      clip.clipId = cursor.getString(clipIdIndex);
    if (titleIndex >= 0)
      clip.title = cursor.getString(titleIndex);
    if (descriptionIndex >= 0)
      clip.description = cursor.getString(descriptionIndex);
    if (timeFromIndex >= 0)
      clip.timeFrom = Long.valueOf(cursor.getLong(timeFromIndex));
    if (timeToIndex >= 0)
      clip.timeTo = Long.valueOf(cursor.getLong(timeToIndex));
    if (urlIndex >= 0)
      clip.url = cursor.getString(urlIndex);
    if (fileIndex >= 0)
      clip.file = cursor.getString(fileIndex);
    if (playStatusIndex >= 0)
      clip.playStatus = Integer.valueOf(cursor.getInt(playStatusIndex));
    if (starredIndex >= 0)
      clip.starred = Mapper.booleanFromInt(cursor.getInt(starredIndex));
    if (serviceIndex >= 0)
      clip.service = cursor.getString(serviceIndex);
    if (rtlIndex >= 0)
      clip.rtl = Mapper.booleanFromInt(cursor.getInt(rtlIndex));
    return clip;
  }
}
