/*
 * Defines the contract shared by the content provider and its callers: the authority, the content
 * URIs of each table, the column names, and plain data classes for categories, articles,
 * multimedia, clips, programs, alarms, audio records, related stories and widgets. Most data
 * classes have a Columns interface that names their columns and a Helper that copies fields into
 * ContentValues for writes and, for most of them, back out of a Cursor for reads, skipping any
 * column the cursor lacks. The favorite variants of the helpers put "starred" on top of the
 * ordinary values. The URI classes build item URIs by appending path segments and recover ids by
 * segment position, so each builder and its parser must agree on the layout. The Parcelable types
 * write their fields in a fixed order that their creators must read back in the same order.
 */
package org.pritetix.provider;

import android.os.Parcel;
import android.os.Parcelable;
import org.pritetix.app.FileManager;
import org.pritetix.util.db.Mapper;
import unnamed.MultimediaCreator;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import unnamed.ClipCreator;
import android.content.Context;
import android.app.PendingIntent;
import org.pritetix.common.Identifiable;
import unnamed.ArticleCreator;
import unnamed.AudioRecordCreator;
import unnamed.ProgramCreator;
import unnamed.StoryCreator;

public class Contract {

/**
 * The content resolver routes by authority, so this must be the authority the provider is
 * registered under; every URI in this class is built from it, so changing it moves every table at
 * once.
 */
public static final String AUTHORITY = "gov.bbg.rfa.news";

public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

public static class Category {
    /**
     * The CategoryHelper factories write these same ids as literals rather than through the
     * constants, so a change to one of these values must be made in the matching factory too.
     */
    public static final String CATEGORY_BREAKING_NEWS = "-100";

    public static final String CATEGORY_TOP_STORIES = "-90";

    public static final String CATEGORY_MULTIMEDIA = "-80";

    public static final String CATEGORY_PUSH = "-70";

    public static final String CATEGORY_INNER = "-60";

    public static final String CATEGORY_LIVE_BLOGS = "-50";

    public static final String CATEGORY_SEARCH = "-200";

    /**
     * The database row id, read from "_id". It stays null on a category built by the factories,
     * and toContentValues never writes it.
     */
    public Long id;

    public String categoryId;

    public String title;

    public Boolean categoryVisible;

    public Boolean headlinesVisible;

    public Boolean editable;

    public String updateCode;

    /**
     * The sort key stored in the categoryOrder column, which ViewList.ORDER_BY sorts on. The
     * factories use -4 to -1 for the built-in categories and 100000 for the push category.
     */
    public Integer order;

    @Override
    public String toString() {
        // For example, id 12, title "Politics" and update code "0" print as "12: Politics [0]"; a
        // null field prints as "null".
        return this.id + ": " + this.title + " [" + this.updateCode + "]";
    }
}

/**
 * ARTICLE_COUNT is neither written by CategoryHelper.toContentValues nor read by fromCursor. It
 * appears only in the projection and selections of CategoryQueries.ViewList.
 */
public abstract static interface CategoryColumns extends Contract.Identity
{
  public static final String CATEGORY_ID = "category_id";
  public static final String TITLE = "title";
  public static final String ARTICLE_COUNT = "article_count";
  public static final String HEADLINES_VISIBLE = "headlines_visible";
  public static final String CATEGORY_VISIBLE = "category_visible";
  public static final String EDITABLE = "editable";
  public static final String UPDATE_CODE = "update_code";
  /**
   * The column is named categoryOrder, not order. An unquoted column named order would clash with
   * the SQL keyword ORDER in statements such as ORDER_BY.
   */
  public static final String ORDER = "categoryOrder";
}

/**
 * A video or photogallery item. type holds one of the TYPE_ constants. The video and the two
 * gallery lists are kept as parsed objects and stored in their string forms through the *Content
 * accessors, which MultimediaHelper uses for writes.
 */
public static class Multimedia extends Contract.BaseItem
        implements Parcelable
{
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTOGALLERY = 2;
    /**
     * Value 3 is the multimedia_type that the favorite_article insert trigger of the 3.01.00
     * upgrade copies into favorite_multimedia when an article is starred.
     */
    public static final int TYPE_ARTICLE_PHOTOGALLERY = 3;
    public Long id;
    public String multimediaId;
    public Integer type;
    public String title;
    public Boolean starred;
    public Long publicationDate;
    public String thumbnailUrl;
    public String thumbnailFile;
    public String imageOriginalUrl;
    public String imageOriginalFile;
    /**
     * imageTitle and content are neither written by writeToParcel nor put into ContentValues, and
     * fromCursor does not read them. They therefore live only on the in-memory object.
     */
    public String imageTitle;
    public String url;
    public String shortUrl;
    public String authors;
    public String content;
    public Media video;
    public MediaList photogallery;
    public MediaList photogalleryThumbnails;
    public String service;
    public Boolean rtl;

    /**
     * Must read the fields in the exact order writeToParcel writes them, including the -1 long
     * sentinels for a null id and a null publication date.
     */
    public static Parcelable.Creator<Contract.Multimedia> CREATOR = new MultimediaCreator();

    public String getPhotogaleryContent()
    {
        // This string form is what goes into the photogalery column and the parcel, and
        // setPhotogaleryContent parses it back through MediaList.fromString. A null list stays
        // null instead of becoming a string.
        return this.photogallery == null ? null : this.photogallery.toString();
    }

    public void setPhotogaleryContent(String content)
    {
        this.photogallery = MediaList.fromString(content);
    }

    public String getPhotogaleryThumbnailsContent()
    {
        return this.photogalleryThumbnails == null ? null : this.photogalleryThumbnails.toString();
    }

    public void setPhotogaleryThumbnailsContent(String content)
    {
        this.photogalleryThumbnails = MediaList.fromString(content);
    }

    public String getVideoContent()
    {
        return this.video == null ? null : this.video.toString();
    }

    public void setVideoContent(String content)
    {
        // The video text is parsed through Media.fromString, so the same string form round-trips
        // between the database column, the parcel and this object.
        this.video = Media.fromString(content);
    }

    public void setPhotoThumbnail(String imageUrl)
    {
        // String.replace rewrites every ".jpg" in the URL. For example, "photos/p1.jpg" becomes
        // "photos/p1_w96.jpg", and a URL without ".jpg" is kept unchanged. The thumbnail file name
        // is then derived from the rewritten URL, so it has to be set second. A null imageUrl
        // throws NullPointerException.
        this.thumbnailUrl = imageUrl.replace(".jpg", "_w96.jpg");
        this.thumbnailFile = FileManager.fileNameFromUrl(this.thumbnailUrl);
    }

    public void setVideoThumbnail(String thumbnailUrl)
    {
        // Unlike setPhotoThumbnail, the URL is stored as given. Only the local file name is
        // derived from it.
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailFile = FileManager.fileNameFromUrl(this.thumbnailUrl);
    }

    @Override
    public int hashCode()
    {
        // Depends only on multimediaId, which keeps it consistent with equals. The result is 31
        // plus the id's hash, or just 31 when the id is null, so two items with the same id land
        // in one HashSet entry whatever their other fields hold.
        int result = 31;
        if (this.multimediaId != null)
            result += this.multimediaId.hashCode();
        return result;
    }

    /**
     * getClass() is used instead of instanceof, so a subclass instance never equals a
     * Contract.Multimedia. Two null ids count as equal.
     */
    @Override
    public boolean equals(Object other)
    {
        boolean equal = true;
        if (this != other)
        {
            if (other == null)
            {
                equal = false;
            }
            else if (getClass() != other.getClass())
            {
                equal = false;
            }
            else
            {
                // The cast is safe because the getClass check above has already required an
                // identical runtime class.
                Contract.Multimedia multimedia = (Contract.Multimedia)other;
                if (this.multimediaId == null)
                {
                    if (multimedia.multimediaId != null)
                        equal = false;
                }
                else if (!this.multimediaId.equals(multimedia.multimediaId))
                    equal = false;
            }
        }
        return equal;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The value -1 marks a null id. Every field is written unconditionally, so the creator
        // always reads the same sequence whatever is null.
        parcel.writeLong(this.id == null ? -1L : this.id.longValue());
        parcel.writeString(this.multimediaId);
        // type is unboxed here, so a Multimedia with a null type throws NullPointerException when
        // it is parceled. Set type before passing the object in an Intent or Bundle.
        parcel.writeInt(this.type.intValue());
        parcel.writeString(this.title);
        // starred and rtl travel as ints through Mapper.booleanToInt, the same conversion the
        // helpers use for the database columns.
        parcel.writeInt(Mapper.booleanToInt(this.starred));
        parcel.writeLong(this.publicationDate == null ? -1L : this.publicationDate.longValue());
        parcel.writeString(this.thumbnailUrl);
        parcel.writeString(this.thumbnailFile);
        parcel.writeString(this.imageOriginalUrl);
        parcel.writeString(this.imageOriginalFile);
        parcel.writeString(this.url);
        parcel.writeString(this.shortUrl);
        parcel.writeString(this.authors);
        // The media lists are sent in the same string form the database stores, and a null list is
        // written as a null string.
        parcel.writeString(this.video == null ? null : this.video.toString());
        parcel.writeString(this.photogallery == null ? null : this.photogallery.toString());
        parcel.writeString(this.photogalleryThumbnails == null ? null : this.photogalleryThumbnails.toString());
        parcel.writeString(this.service);
        parcel.writeInt(Mapper.booleanToInt(this.rtl));
    }
}

/**
 * Factories for the built-in categories, plus the cursor and ContentValues mapping. Every factory
 * sets editable to false and updateCode to "0"; the factories differ only in id, title source, the
 * two visibility flags and order.
 */
public static class CategoryHelper
  implements Contract.CategoryColumns
{
  public static Contract.Category newPushCategory(String title)
  {
    Contract.Category category = new Contract.Category();
    // Same value as CATEGORY_PUSH. This is the only factory whose order is 100000, so it sorts
    // after every category with a lower order under ViewList's ascending ORDER_BY. Its category is
    // visible, but its headlines are hidden.
    category.categoryId = "-70";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(true);
    category.headlinesVisible = Boolean.valueOf(false);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(100000);
    return category;
  }

  public static Contract.Category newBreakingNewsCategory(String title)
  {
    Contract.Category category = new Contract.Category();
    // Same value as CATEGORY_BREAKING_NEWS. Both visibility flags are false, so
    // ViewList.SELECTION, which requires category_visible = 1, never lists this category.
    category.categoryId = "-100";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(false);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-4);
    return category;
  }

  public static Contract.Category newTopStoriesCategory(String title)
  {
    Contract.Category category = new Contract.Category();
    // Same value as CATEGORY_TOP_STORIES. The category is hidden from the list, but its headlines
    // are visible, at order -3.
    category.categoryId = "-90";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-3);
    return category;
  }

  public static Contract.Category newLiveBlogsCategory(String title)
  {
    Contract.Category category = new Contract.Category();

    // Same value as CATEGORY_LIVE_BLOGS. It carries the same flags as top stories, at order -4.
    category.categoryId = "-50";

    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";

    category.order = Integer.valueOf(-4);
    return category;
  }

  public static Contract.Category newMultimediaCategory(String title)
  {
    Contract.Category category = new Contract.Category();
    // Same value as CATEGORY_MULTIMEDIA. The category is hidden from the list, but its headlines
    // are visible, at order -2.
    category.categoryId = "-80";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-2);
    return category;
  }

  public static Contract.Category newInnerCategory()
  {
    Contract.Category category = new Contract.Category();
    category.categoryId = "-60";
    // Same value as CATEGORY_INNER. The title is the fixed text "inner" instead of a caller's
    // title. It is the only built-in category besides push with category_visible set, and it has
    // order -1.
    category.title = "inner";
    category.categoryVisible = Boolean.valueOf(true);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-1);
    return category;
  }
  public static Contract.Category fromCursor(Cursor cursor)
  {
    // getColumnIndex returns -1 for a column the cursor lacks, and each guard below then leaves
    // that field null. This lets one method serve cursors built from any projection.
    int idIndex = cursor.getColumnIndex("_id");
    int categoryIdIndex = cursor.getColumnIndex("category_id");
    int titleIndex = cursor.getColumnIndex("title");
    int headlinesVisibleIndex = cursor.getColumnIndex("headlines_visible");
    int categoryVisibleIndex = cursor.getColumnIndex("category_visible");
    int editableIndex = cursor.getColumnIndex("editable");
    int updateCodeIndex = cursor.getColumnIndex("update_code");
    int orderIndex = cursor.getColumnIndex("categoryOrder");

    Contract.Category category = new Contract.Category();
    if (idIndex >= 0)
      category.id = cursor.getLong(idIndex);
    if (categoryIdIndex >= 0)
      category.categoryId = cursor.getString(categoryIdIndex);
    if (titleIndex >= 0)
      category.title = cursor.getString(titleIndex);
    if (headlinesVisibleIndex >= 0)
      category.headlinesVisible = Mapper.booleanFromInt(cursor.getInt(headlinesVisibleIndex));
    if (categoryVisibleIndex >= 0)
      category.categoryVisible = Mapper.booleanFromInt(cursor.getInt(categoryVisibleIndex));
    if (editableIndex >= 0)
      category.editable = Mapper.booleanFromInt(cursor.getInt(editableIndex));
    if (updateCodeIndex >= 0)
      category.updateCode = cursor.getString(updateCodeIndex);
    if (orderIndex >= 0)
      category.order = Integer.valueOf(cursor.getInt(orderIndex));
    return category;
  }

  public static ContentValues toContentValues(Contract.Category category)
  {
    // Neither id nor article_count is written, so an insert lets the database assign _id. A null
    // order is put as a null value and is stored as NULL.
    ContentValues values = new ContentValues();
    values.put("category_id", category.categoryId);
    values.put("title", category.title);
    values.put("headlines_visible", Integer.valueOf(Mapper.booleanToInt(category.headlinesVisible)));
    values.put("category_visible", Integer.valueOf(Mapper.booleanToInt(category.categoryVisible)));
    values.put("editable", Integer.valueOf(Mapper.booleanToInt(category.editable)));
    values.put("update_code", category.updateCode);
    values.put("categoryOrder", category.order);
    return values;
  }
}

/**
 * Maps clips to ContentValues and back from a Cursor. The ordinary values carry neither _id nor
 * starred, so only toFavoriteContentValues sets the favorite flag.
 */
public static class ClipHelper
  implements Contract.ClipColumns
{
  public static ContentValues toContentValues(Contract.Clip clip)
  {
    ContentValues values = new ContentValues();
    values.put("clip_id", clip.clipId);
    values.put("title", clip.title);
    values.put("description", clip.description);
    values.put("time_from", clip.timeFrom);
    values.put("time_to", clip.timeTo);
    values.put("url", clip.url);
    values.put("file", clip.file);
    // playStatus and the two times go in as their boxed values, and a null is stored as NULL. rtl
    // is put as a Boolean.
    values.put("play_status", clip.playStatus);
    values.put("service", clip.service);
    values.put("rtl", clip.rtl);
    return values;
  }

  public static ContentValues toFavoriteContentValues(Contract.Clip clip)
  {
    // Starts from the ordinary values and adds only "starred", so both paths write the same set of
    // shared columns.
    ContentValues values = toContentValues(clip);
    values.put("starred", Integer.valueOf(Mapper.booleanToInt(clip.starred)));
    return values;
  }

  public static Contract.Clip fromCursor(Cursor cursor)
  {
    // A column the cursor lacks gives index -1, and the field then stays null. The time and play
    // status columns are read through primitive getters, so a NULL value in them does not come
    // back as null.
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

    Contract.Clip clip = new Contract.Clip();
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

/**
 * Inherits "_id", "starred", "service" and "rtl" from the three parent interfaces, so these names
 * also resolve through ClipHelper and Clips.
 */
public abstract static interface ClipColumns extends Contract.Identity, Contract.Favorite, Contract.ServiceInfo
{

    public static final String CLIP_ID = "clip_id";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "description";

    public static final String TIME_FROM = "time_from";

    public static final String TIME_TO = "time_to";

    public static final String URL = "url";

    public static final String FILE = "file";

    public static final String PLAY_STATUS = "play_status";

}

public abstract static interface Identity
{
  /**
   * Android's CursorAdapter requires a row-id column with exactly this name.
   */
  public static final String ID = "_id";
}

/**
 * URIs for multimedia: base/multimedia/<multimediaId> for items and
 * base/favmultimedia/<segment>/<multimediaId> for favorites.
 */
public static class Multimedias implements Contract.MultimediaColumns
{
  static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.
  buildUpon().appendPath("multimedia").build();

  public static final Uri CONTENT_URI_FAVORITES = Contract.BASE_CONTENT_URI.buildUpon().appendPath("favmultimedia").build();
  /**
   * The helpers look columns up by name rather than by position, so the order of this array does
   * not affect MultimediaHelper.fromCursor.
   */
  static final String PROJECTION[] = { "_id", "multimedia_id", "multimedia_type", "title", "publication_date", "thumbnail_url", "thumbnail_file", "image_original_url", "image_original_file", "url", "short_url", "authors", "video", "photogalery", "photogalery_thumbnails", "starred", "service", "rtl" };

  static Uri getMultimediaUri(String multimediaId)
  {
    return CONTENT_URI.buildUpon().appendPath(multimediaId).build();
  }

  static final Uri getFavoriteMultimediaUri(String segment)
  {
    return CONTENT_URI_FAVORITES.buildUpon().appendPath(segment).build();
  }

  static Uri getFavoriteMultimediaItemUri(String segment, String multimediaId)
  {
    return getFavoriteMultimediaUri(segment).buildUpon().appendPath(multimediaId).build();
  }

  static String getMultimediaId(Uri uri)
  {
    // The path segments of base/multimedia/<id> are ["multimedia", <id>], so segment 1 is the id.
    // For example, base/multimedia/m42 yields "m42".
    return uri.getPathSegments().get(1);
  }

  static String getFavoriteMultimediaId(Uri uri)
  {
    // In base/favmultimedia/<segment>/<id> the id is the third and last segment, so it is read
    // from the end rather than by index.
    return uri.getLastPathSegment();
  }
}

public static class CategoryQueries
{

/**
 * Projection, selections and sort order for the category list screen. Each "?" is bound in order
 * from the matching args array.
 */
public static class ViewList
{
  public static final String[] PROJECTION = { "_id", "category_id", "title", "article_count", "category_visible" };

  /**
   * Lists only visible categories that have articles. The CAST gives the left side integer
   * affinity, so SQLite converts the bound text "0" to a number and compares numerically. For
   * example, a count of 10 then counts as greater than 9, which a text comparison would not give.
   */
  public static final String SELECTION = "(category_visible=? AND CAST(article_count AS INTEGER)> ?)";
  public static final String[] SELECTION_ARGS = { "1", "0" };

  /**
   * Drops the visibility test and keeps only categories with at least one article, including
   * hidden built-in ones such as breaking news.
   */
  public static final String SELECTION_ALL = "(CAST(article_count AS INTEGER)> ?)";
  public static final String[] SELECTION_ALL_ARGS = { "0" };

  /**
   * No direction is given, so SQL sorts ascending. The built-in categories at -4 to -1 therefore
   * come before the push category at 100000.
   */
  public static final String ORDER_BY = "categoryOrder";
}
}

/**
 * These names must match the columns of the multimedia and favorite_multimedia tables, and the
 * MULTIMEDIA_COLUMNS list in the 3.01.00 upgrade's trigger, which names the same columns.
 */
public abstract static interface MultimediaColumns extends Contract.Identity, Contract.Favorite, Contract.ServiceInfo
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

public abstract static interface Favorite
{
  /**
   * Only the toFavoriteContentValues methods write this column; the ordinary values never carry
   * it.
   */
  public static final String STARRED = "starred";
}

public static class Clip implements Parcelable
{
  public Long id;
  public String clipId;
  public String title;
  public String description;
  public Long timeFrom;
  public Long timeTo;
  public String url;
  public String file;
  public Integer playStatus;
  public Boolean starred;
  public String service;
  public Boolean rtl;
  /**
   * Must read the fields in the order writeToParcel writes them, with -1 standing for a null id or
   * a null time.
   */
  public static Parcelable.Creator<Contract.Clip> CREATOR = new ClipCreator();


  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Each null Long is sent as -1, so the reading side cannot tell a null value from a real -1.
    parcel.writeLong(this.id == null ? -1L : this.id.longValue());
    parcel.writeString(this.clipId);
    parcel.writeString(this.title);
    parcel.writeString(this.description);
    parcel.writeLong(this.timeFrom == null ? -1L : this.timeFrom.longValue());
    parcel.writeLong(this.timeTo == null ? -1L : this.timeTo.longValue());
    parcel.writeString(this.url);
    parcel.writeString(this.file);
    // playStatus is unboxed here, so a clip with a null playStatus throws NullPointerException
    // when it is parceled.
    parcel.writeInt(this.playStatus.intValue());
    parcel.writeInt(Mapper.booleanToInt(this.starred));
    parcel.writeString(this.service);
    parcel.writeInt(Mapper.booleanToInt(this.rtl));
  }
}

public static class MultimediaHelper
  implements Contract.MultimediaColumns
{
  /**
   * This is the only helper in the class whose ordinary values include "_id". A null id is put as
   * a null value, and "starred" is left to toFavoriteContentValues.
   */
  public static ContentValues toContentValues(Contract.Multimedia multimedia)
  {
    ContentValues values = new ContentValues();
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
    // The media lists go through the *Content accessors, so a null list is stored as NULL and any
    // other list as the same string form that fromCursor parses back.
    values.put("video", multimedia.getVideoContent());
    values.put("photogalery", multimedia.getPhotogaleryContent());
    values.put("photogalery_thumbnails", multimedia.getPhotogaleryThumbnailsContent());
    values.put("service", multimedia.service);
    values.put("rtl", multimedia.rtl);
    return values;
  }

  public static ContentValues toFavoriteContentValues(Contract.Multimedia multimedia)
  {
    ContentValues values = toContentValues(multimedia);
    values.put("starred", Integer.valueOf(Mapper.booleanToInt(multimedia.starred)));
    return values;
  }

  /**
   * Missing columns leave fields null. The video and gallery text is parsed back through
   * Media.fromString and MediaList.fromString. "authors" is read when the cursor has it.
   */
  public static Contract.Multimedia fromCursor(Cursor cursor)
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
    int authorsIndex = cursor.getColumnIndex("authors");
    int videoIndex = cursor.getColumnIndex("video");
    int photogalleryIndex = cursor.getColumnIndex("photogalery");
    int photogalleryThumbnailsIndex = cursor.getColumnIndex("photogalery_thumbnails");
    int serviceIndex = cursor.getColumnIndex("service");
    int rtlIndex = cursor.getColumnIndex("rtl");

    Contract.Multimedia multimedia = new Contract.Multimedia();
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
    if (authorsIndex >= 0)
      multimedia.authors = cursor.getString(authorsIndex);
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

  public static void setImageUrls(Context context, Contract.Multimedia multimedia, String imageUrl)
  {
    // Only the original-size URL and its file are set here. The thumbnail comes from
    // setPhotoThumbnail or setVideoThumbnail. The file name is derived after the URL is assigned,
    // because it reads the field just set.
    multimedia.imageOriginalUrl = MediaUtil.maxUrl(context, imageUrl);
    multimedia.imageOriginalFile = FileManager.fileNameFromUrl(multimedia.imageOriginalUrl);
  }
}

/**
 * URIs for clips: base/clips/<clipId> for items and base/favclips/<service>/<clipId> for
 * favorites.
 */
public static class Clips implements Contract.ClipColumns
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

  static Uri getFavoriteClipUri(String segment)
  {
    return CONTENT_URI_FAVORITES.buildUpon().appendPath(segment).build();
  }

  static Uri getFavoriteClipItemUri(String segment, String clipId)
  {
    return getFavoriteClipUri(segment).buildUpon().appendPath(clipId).build();
  }

  /**
   * Same URI as getFavoriteClipItemUri: base/favclips/<service>/<clipId>.
   */
  static Uri getFavoriteClipUri(String service, String clipId)
  {
    return getFavoriteClipItemUri(service, clipId);
  }

  static String getClipId(Uri uri)
  {
    // For base/clips/<clipId> the last segment is the clip id. For example, base/clips/c7 yields
    // "c7".
    return uri.getLastPathSegment();
  }

  static String getFavoriteClipId(Uri uri)
  {
    return uri.getPathSegments().get(1);
  }
}

/**
 * Common supertype of the items shown in headline and multimedia lists.
 */
public abstract static class BaseItem {
}

/**
 * Columns "service" and "rtl", shared by tables whose rows belong to one language service.
 */
public abstract static interface ServiceInfo {
    public static final String SERVICE = "service";
    public static final String RTL = "rtl";
}

/**
 * An article row. starred and photogalleriesCount come from columns the provider computes per
 * query; the media lists are stored as their string forms.
 */
public static class Article extends Contract.BaseItem implements Parcelable, Identifiable {
    /**
     * The feed's id for the article, not the database row id. Article has no field for _id, and
     * getId, toString and the article URIs all use this value.
     */
    public String articleId;
    public String categoryId;
    public String url;
    public String shortUrl;
    public String title;
    public String introduction;
    public String content;
    public String authors;
    public Long publicationDate;
    public Long lastUpdatedDate;
    public String imageTitle;
    public String imageUrl;
    public String imageFile;
    public String imageOriginalUrl;
    public String imageOriginalFile;
    public String thumbnailUrl;
    public String thumbnailFile;
    public MediaList audios;
    public MediaList videos;
    public MediaList articleImages;
    public MediaList fullImages;
    public String service;
    public Boolean rtl;
    public Boolean starred;
    /**
     * Filled only from a cursor that has the computed photogalleries_count column. The other paths
     * leave it null, and writeToParcel sends a null count as 0.
     */
    public Integer photogalleriesCount;

    public static Parcelable.Creator<Contract.Article> CREATOR = new ArticleCreator();

    @Override
    public String getId() {
        // This is the identity Identifiable exposes, so two articles with the same feed id are
        // treated as the same item wherever that interface is used.
        return this.articleId;
    }

    @Override
    public String toString() {
        // For example, id "a1" with title "Floods" prints as "a1: Floods".
        return this.articleId + ": " + this.title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match ArticleCreator's reads. Null dates are written as -1 and a null
     * photogallery count as 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.articleId);
        parcel.writeString(this.categoryId);
        parcel.writeString(this.url);
        parcel.writeString(this.shortUrl);
        parcel.writeString(this.title);
        parcel.writeString(this.introduction);
        parcel.writeString(this.content);
        parcel.writeString(this.authors);
        parcel.writeLong(this.publicationDate == null ? -1L : this.publicationDate.longValue());
        parcel.writeLong(this.lastUpdatedDate == null ? -1L : this.lastUpdatedDate.longValue());
        parcel.writeString(this.imageTitle);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.imageFile);
        parcel.writeString(this.imageOriginalUrl);
        parcel.writeString(this.imageOriginalFile);
        parcel.writeString(this.thumbnailUrl);
        parcel.writeString(this.thumbnailFile);
        // The media lists are sent in their string forms, and a null list is written as a null
        // string.
        parcel.writeString(this.audios == null ? null : this.audios.toString());
        parcel.writeString(this.videos == null ? null : this.videos.toString());
        parcel.writeString(this.articleImages == null ? null : this.articleImages.toString());
        parcel.writeString(this.fullImages == null ? null : this.fullImages.toString());
        parcel.writeString(this.service);
        // The three trailing ints must be read back in this order: rtl, then starred, then the
        // count.
        parcel.writeInt(Mapper.booleanToInt(this.rtl));
        parcel.writeInt(Mapper.booleanToInt(this.starred));
        parcel.writeInt(this.photogalleriesCount == null ? 0 : this.photogalleriesCount.intValue());
    }
}

/**
 * Column names of the article and favorite_article tables, plus the computed "photogalleries_count".
 */
public abstract static interface ArticleColumns extends Contract.Identity, Contract.Favorite, Contract.ServiceInfo {
    public static final String ARTICLE_ID = "article_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String URL = "url";
    public static final String SHORT_URL = "short_url";
    public static final String TITLE = "title";
    public static final String INTRODUCTION = "introduction";
    public static final String CONTENT = "content";
    public static final String AUTHORS = "authors";
    public static final String PUB_DATE = "publication_date";
    public static final String LAST_UPDATED_DATE = "last_updated_date";
    public static final String IMAGE_TITLE = "image_title";
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGE_FILE = "image_file";
    public static final String IMAGE_ORIGINAL_URL = "image_original_url";
    public static final String IMAGE_ORIGINAL_FILE = "image_original_file";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String THUMBNAIL_FILE = "thumbnail_file";
    public static final String AUDIOS = "audios";
    public static final String VIDEOS = "videos";
    public static final String ARTICLE_IMAGES = "articleImages";
    public static final String FULL_IMAGES = "fullImages";
    public static final String PHOTOGALLERIES_COUNT = "photogalleries_count";
}

/**
 * Maps articles to and from content values and cursors.
 */
public static class ArticleHelper implements Contract.ArticleColumns {

    /**
     * "starred" and "photogalleries_count" are left out; the first is written only for favorites,
     * the second is computed by the provider.
     */
    public static ContentValues toContentValues(Contract.Article article) {
        ContentValues values = new ContentValues();
        values.put("article_id", article.articleId);
        values.put("category_id", article.categoryId);
        values.put("url", article.url);
        values.put("short_url", article.shortUrl);
        values.put("title", article.title);
        values.put("introduction", article.introduction);
        values.put("content", article.content);
        values.put("authors", article.authors);
        values.put("publication_date", article.publicationDate);
        values.put("last_updated_date", article.lastUpdatedDate);
        values.put("image_title", article.imageTitle);
        values.put("image_url", article.imageUrl);
        values.put("image_file", article.imageFile);
        values.put("image_original_url", article.imageOriginalUrl);
        values.put("image_original_file", article.imageOriginalFile);
        values.put("thumbnail_url", article.thumbnailUrl);
        values.put("thumbnail_file", article.thumbnailFile);
        // A null list is stored as NULL. Any other list is stored as the string that
        // MediaList.fromString turns back into a list in fromCursor.
        values.put("audios", article.audios == null ? null : article.audios.toString());
        values.put("videos", article.videos == null ? null : article.videos.toString());
        values.put("articleImages", article.articleImages == null ? null : article.articleImages.toString());
        values.put("fullImages", article.fullImages == null ? null : article.fullImages.toString());
        values.put("service", article.service);
        values.put("rtl", article.rtl);
        return values;
    }

    public static ContentValues toFavoriteContentValues(Contract.Article article) {
        ContentValues values = toContentValues(article);
        values.put("starred", Integer.valueOf(Mapper.booleanToInt(article.starred)));
        return values;
    }

    /**
     * Reads only the columns the cursor has; the others stay null.
     */
    public static Contract.Article fromCursor(Cursor cursor) {
        // "_id" is not read, because Article has no field for it. The article is identified by
        // article_id.
        int articleIdIndex = cursor.getColumnIndex("article_id");
        int categoryIdIndex = cursor.getColumnIndex("category_id");
        int urlIndex = cursor.getColumnIndex("url");
        int shortUrlIndex = cursor.getColumnIndex("short_url");
        int titleIndex = cursor.getColumnIndex("title");
        int introductionIndex = cursor.getColumnIndex("introduction");
        int contentIndex = cursor.getColumnIndex("content");
        int authorsIndex = cursor.getColumnIndex("authors");
        int publicationDateIndex = cursor.getColumnIndex("publication_date");
        int lastUpdatedDateIndex = cursor.getColumnIndex("last_updated_date");
        int imageTitleIndex = cursor.getColumnIndex("image_title");
        int imageUrlIndex = cursor.getColumnIndex("image_url");
        int imageFileIndex = cursor.getColumnIndex("image_file");
        int imageOriginalUrlIndex = cursor.getColumnIndex("image_original_url");
        int imageOriginalFileIndex = cursor.getColumnIndex("image_original_file");
        int thumbnailUrlIndex = cursor.getColumnIndex("thumbnail_url");
        int thumbnailFileIndex = cursor.getColumnIndex("thumbnail_file");
        int audiosIndex = cursor.getColumnIndex("audios");
        int videosIndex = cursor.getColumnIndex("videos");
        int articleImagesIndex = cursor.getColumnIndex("articleImages");
        int fullImagesIndex = cursor.getColumnIndex("fullImages");
        int serviceIndex = cursor.getColumnIndex("service");
        int rtlIndex = cursor.getColumnIndex("rtl");
        int starredIndex = cursor.getColumnIndex("starred");
        int photogalleriesCountIndex = cursor.getColumnIndex("photogalleries_count");

        Contract.Article article = new Contract.Article();
        if (articleIdIndex >= 0)
            article.articleId = cursor.getString(articleIdIndex);
        if (categoryIdIndex >= 0)
            article.categoryId = cursor.getString(categoryIdIndex);
        if (urlIndex >= 0)
            article.url = cursor.getString(urlIndex);
        if (shortUrlIndex >= 0)
            article.shortUrl = cursor.getString(shortUrlIndex);
        if (titleIndex >= 0)
            article.title = cursor.getString(titleIndex);
        if (introductionIndex >= 0)
            article.introduction = cursor.getString(introductionIndex);
        if (contentIndex >= 0)
            article.content = cursor.getString(contentIndex);
        if (authorsIndex >= 0)
            article.authors = cursor.getString(authorsIndex);
        // getLong returns a primitive, so a NULL date reads back as a number rather than null.
        // Only a missing column leaves the date null.
        if (publicationDateIndex >= 0)
            article.publicationDate = Long.valueOf(cursor.getLong(publicationDateIndex));
        if (lastUpdatedDateIndex >= 0)
            article.lastUpdatedDate = Long.valueOf(cursor.getLong(lastUpdatedDateIndex));
        if (imageTitleIndex >= 0)
            article.imageTitle = cursor.getString(imageTitleIndex);
        if (imageUrlIndex >= 0)
            article.imageUrl = cursor.getString(imageUrlIndex);
        if (imageFileIndex >= 0)
            article.imageFile = cursor.getString(imageFileIndex);
        if (imageOriginalUrlIndex >= 0)
            article.imageOriginalUrl = cursor.getString(imageOriginalUrlIndex);
        if (imageOriginalFileIndex >= 0)
            article.imageOriginalFile = cursor.getString(imageOriginalFileIndex);
        if (thumbnailUrlIndex >= 0)
            article.thumbnailUrl = cursor.getString(thumbnailUrlIndex);
        if (thumbnailFileIndex >= 0)
            article.thumbnailFile = cursor.getString(thumbnailFileIndex);
        if (audiosIndex >= 0)
            article.audios = MediaList.fromString(cursor.getString(audiosIndex));
        if (videosIndex >= 0)
            article.videos = MediaList.fromString(cursor.getString(videosIndex));
        if (articleImagesIndex >= 0)
            article.articleImages = MediaList.fromString(cursor.getString(articleImagesIndex));
        if (fullImagesIndex >= 0)
            article.fullImages = MediaList.fromString(cursor.getString(fullImagesIndex));
        if (serviceIndex >= 0)
            article.service = cursor.getString(serviceIndex);
        if (rtlIndex >= 0)
            article.rtl = Mapper.booleanFromInt(cursor.getInt(rtlIndex));
        if (starredIndex >= 0)
            article.starred = Mapper.booleanFromInt(cursor.getInt(starredIndex));
        if (photogalleriesCountIndex >= 0)
            article.photogalleriesCount = Integer.valueOf(cursor.getInt(photogalleriesCountIndex));
        return article;
    }

    /**
     * Derives the detail, original (largest) and thumbnail URLs from the feed's image URL, each
     * with the local file name made from it.
     */
    public static void setImageUrls(Context context, Contract.Article article, String imageTitle, String imageUrl) {
        article.imageTitle = imageTitle;
        // The three URLs are all derived from the same feed imageUrl, each by a different
        // MediaUtil method. Each file name is computed only after its URL is set, because it reads
        // the field just assigned.
        article.imageUrl = MediaUtil.detailUrl(context, imageUrl);
        article.imageFile = FileManager.fileNameFromUrl(article.imageUrl);
        article.imageOriginalUrl = MediaUtil.maxUrl(context, imageUrl);
        article.imageOriginalFile = FileManager.fileNameFromUrl(article.imageOriginalUrl);
        article.thumbnailUrl = MediaUtil.thumbnailUrl(context, imageUrl);
        article.thumbnailFile = FileManager.fileNameFromUrl(article.thumbnailUrl);
    }
}

/**
 * Content URIs for articles: base/articles[/<articleId>], base/articles/categories/<categoryId>
 * [/<articleId>], and favorites under base/favarticles/<service>[/<articleId>].
 */
public static class Articles implements Contract.ArticleColumns {
    /**
     * The plain articles path. Item URIs append the article id, and category URIs go under
     * CONTENT_URI_CATEGORIES.
     */
    public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("articles").build();

    public static final Uri CONTENT_URI_FAVORITES = Contract.BASE_CONTENT_URI.buildUpon().appendPath("favarticles").build();

    /**
     * base/articles/categories. It is package-private, so callers outside this package reach it
     * only through buildCategoryUri.
     */
    static final Uri CONTENT_URI_CATEGORIES = CONTENT_URI.buildUpon().appendPath("categories").build();

    /**
     * Includes both columns that the provider computes, starred and photogalleries_count, so
     * ArticleHelper.fromCursor can fill every Article field from a cursor built with it.
     */
    public static final String[] PROJECTION = { "_id", "article_id", "category_id", "url", "short_url", "title",
            "introduction", "content", "authors", "publication_date", "last_updated_date", "image_title", "image_url",
            "image_file", "image_original_url", "image_original_file", "thumbnail_url", "thumbnail_file", "audios",
            "videos", "articleImages", "fullImages", "service", "rtl", "starred", "photogalleries_count" };

    /**
     * Projection of the audio queries on CONTENT_URI, where the provider computes both "starred"
     * and "photogalleries_count".
     */
    public static final String[] SB_PROJ = { "_id", "article_id", "category_id", "title", "audios", "service", "rtl",
            "starred", "photogalleries_count" };

    /**
     * Projection of the audio queries on CONTENT_URI_FAVORITES, whose table has "starred" but no
     * photogallery count.
     */
    public static final String[] SB_PROJ_FAVORITES = { "_id", "article_id", "category_id", "title", "audios",
            "service", "rtl", "starred" };

    public static Uri buildArticleUri(String articleId) {
        // For example, "a1" gives base/articles/a1, whose segments are ["articles", "a1"].
        return CONTENT_URI.buildUpon().appendPath(articleId).build();
    }

    static Uri createArticleUri(String articleId) {
        return buildArticleUri(articleId);
    }

    public static Uri buildCategoryUri(String categoryId) {
        // For example, "5" gives base/articles/categories/5, where getCategoryId reads segment 2.
        return CONTENT_URI_CATEGORIES.buildUpon().appendPath(categoryId).build();
    }

    public static Uri buildCategoryArticleUri(String categoryId, String articleId) {
        // Produces base/articles/categories/<categoryId>/<articleId>, so getArticleId, which reads
        // the last segment, still finds the article id.
        return buildCategoryUri(categoryId).buildUpon().appendPath(articleId).build();
    }

    public static Uri buildFavoritesUri(String service) {
        // Favorites are grouped by service. getService reads that service back from segment 1.
        return CONTENT_URI_FAVORITES.buildUpon().appendPath(service).build();
    }

    public static Uri buildFavoriteArticleUri(String service, String articleId) {
        return buildFavoritesUri(service).buildUpon().appendPath(articleId).build();
    }

    static Uri getFavoriteArticleUri(String service, String articleId) {
        return buildFavoriteArticleUri(service, articleId);
    }

    /**
     * The article id is the last segment in all article item URIs built here.
     */
    public static String getArticleId(Uri uri) {
        return uri.getLastPathSegment();
    }

    /**
     * Segment 2 of base/articles/categories/<categoryId>[/<articleId>].
     */
    static String getCategoryId(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    /**
     * Segment 1 of base/favarticles/<service>[/<articleId>].
     */
    static String getService(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}

/**
 * A link row between an article and one of its photogalleries.
 */
public static class ArticleMultimedia {
    /**
     * Both fields hold feed ids. ArticleMultimedias puts them into the query parameters article_id
     * and multimedia_id.
     */
    public String articleId;
    public String multimediaId;
}

/**
 * URIs of the article_multimedia links and their favorite copies. Reads go to the views that join
 * the links with their multimedia rows.
 */
public static class ArticleMultimedias {
    /**
     * The plain path for article and multimedia links. Individual links are named by query
     * parameters rather than by path segments.
     */
    public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("articlemultimedia").build();

    public static final Uri CONTENT_URI_FAVORITES = Contract.BASE_CONTENT_URI.buildUpon().appendPath("favarticlemultimedia").build();

    /**
     * The provider matches only the bare path, so the link is named by query parameters.
     */
    static Uri createArticleUri(String articleId, String multimediaId) {
        return CONTENT_URI.buildUpon().appendQueryParameter("article_id", articleId)
                .appendQueryParameter("multimedia_id", multimediaId).build();
    }

    static Uri createFavoriteArticleUri(String articleId, String multimediaId) {
        return CONTENT_URI_FAVORITES.buildUpon().appendQueryParameter("article_id", articleId)
                .appendQueryParameter("multimedia_id", multimediaId).build();
    }
}

/**
 * Content URIs for categories: base/categories[/<categoryId>].
 */
public static class Categories implements Contract.CategoryColumns {
    /**
     * The ContentResolver delete on this URI with no selection removes every category row.
     * App.changeService relies on this when the service changes.
     */
    public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("categories").build();

    public static Uri buildCategoryUri(String categoryId) {
        return CONTENT_URI.buildUpon().appendPath(categoryId).build();
    }

    static String getCategoryId(Uri uri) {
        // The segments of base/categories/<categoryId> are ["categories", <categoryId>]. For
        // example, base/categories/-90 yields "-90".
        return uri.getPathSegments().get(1);
    }
}

/**
 * A scheduled radio program. starred and hasNotification come from columns the provider computes
 * from the favorite and alarm tables.
 */
public static class Program implements Parcelable {
    /**
     * The feed's program id. Like Article, Program has no field for the database _id.
     */
    public String programId;
    public String title;
    public String description;
    public Long timeFrom;
    public Long timeTo;
    public String url;
    public String file;
    public String service;
    public Boolean rtl;
    /**
     * Kept as text and written to feed_date unchanged. buildDateUri also takes the schedule day as
     * a string path segment.
     */
    public String feedDate;
    public Boolean starred;
    public Boolean hasNotification;

    public static Parcelable.Creator<Contract.Program> CREATOR = new ProgramCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match ProgramCreator's reads. Null times are written as -1.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.programId);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        // Null times are sent as -1, so a real value of -1 cannot be told apart from a null time.
        parcel.writeLong(this.timeFrom == null ? -1L : this.timeFrom.longValue());
        parcel.writeLong(this.timeTo == null ? -1L : this.timeTo.longValue());
        parcel.writeString(this.url);
        parcel.writeString(this.file);
        parcel.writeString(this.service);
        // The three booleans travel as ints through Mapper.booleanToInt. feedDate sits between rtl
        // and starred, so the creator must read them in that order.
        parcel.writeInt(Mapper.booleanToInt(this.rtl));
        parcel.writeString(this.feedDate);
        parcel.writeInt(Mapper.booleanToInt(this.starred));
        parcel.writeInt(Mapper.booleanToInt(this.hasNotification));
    }
}

/**
 * Column names of the program tables, plus the computed "notification".
 */
public abstract static interface ProgramColumns extends Contract.Identity, Contract.Favorite, Contract.ServiceInfo {
    public static final String PROGRAM_ID = "program_id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String TIME_FROM = "time_from";
    public static final String TIME_TO = "time_to";
    public static final String URL = "url";
    public static final String FILE = "file";
    public static final String FEED_DATE = "feed_date";
    public static final String NOTIFICATION = "notification";
}

/**
 * Maps programs to and from content values and cursors.
 */
public static class ProgramHelper implements Contract.ProgramColumns {

    /**
     * "starred" is left out so ordinary saves keep the favorite flag; "notification" is computed.
     */
    public static ContentValues toContentValues(Contract.Program program) {
        ContentValues values = new ContentValues();
        values.put("program_id", program.programId);
        values.put("title", program.title);
        values.put("description", program.description);
        values.put("time_from", program.timeFrom);
        values.put("time_to", program.timeTo);
        values.put("url", program.url);
        values.put("file", program.file);
        values.put("service", program.service);
        values.put("rtl", program.rtl);
        values.put("feed_date", program.feedDate);
        return values;
    }

    /**
     * Adds "starred" to the ordinary values. It is the only way a program write sets the favorite
     * flag.
     */
    public static ContentValues toFavoriteContentValues(Contract.Program program) {
        ContentValues values = toContentValues(program);
        values.put("starred", Integer.valueOf(Mapper.booleanToInt(program.starred)));
        return values;
    }

    public static Contract.Program fromCursor(Cursor cursor) {
        // A column the cursor lacks gives index -1, and the field then stays null. starred and
        // notification are filled only when the query's projection includes them, as
        // Programs.PROJECTION does.
        int programIdIndex = cursor.getColumnIndex("program_id");
        int titleIndex = cursor.getColumnIndex("title");
        int descriptionIndex = cursor.getColumnIndex("description");
        int timeFromIndex = cursor.getColumnIndex("time_from");
        int timeToIndex = cursor.getColumnIndex("time_to");
        int urlIndex = cursor.getColumnIndex("url");
        int fileIndex = cursor.getColumnIndex("file");
        int serviceIndex = cursor.getColumnIndex("service");
        int rtlIndex = cursor.getColumnIndex("rtl");
        int feedDateIndex = cursor.getColumnIndex("feed_date");
        int starredIndex = cursor.getColumnIndex("starred");
        int notificationIndex = cursor.getColumnIndex("notification");

        Contract.Program program = new Contract.Program();
        if (programIdIndex >= 0)
            program.programId = cursor.getString(programIdIndex);
        if (titleIndex >= 0)
            program.title = cursor.getString(titleIndex);
        if (descriptionIndex >= 0)
            program.description = cursor.getString(descriptionIndex);
        if (timeFromIndex >= 0)
            program.timeFrom = Long.valueOf(cursor.getLong(timeFromIndex));
        if (timeToIndex >= 0)
            program.timeTo = Long.valueOf(cursor.getLong(timeToIndex));
        if (urlIndex >= 0)
            program.url = cursor.getString(urlIndex);
        if (fileIndex >= 0)
            program.file = cursor.getString(fileIndex);
        if (serviceIndex >= 0)
            program.service = cursor.getString(serviceIndex);
        if (rtlIndex >= 0)
            program.rtl = Mapper.booleanFromInt(cursor.getInt(rtlIndex));
        if (feedDateIndex >= 0)
            program.feedDate = cursor.getString(feedDateIndex);
        if (starredIndex >= 0)
            program.starred = Mapper.booleanFromInt(cursor.getInt(starredIndex));
        // Read from the computed "notification" column, not from a stored program column.
        if (notificationIndex >= 0)
            program.hasNotification = Mapper.booleanFromInt(cursor.getInt(notificationIndex));
        return program;
    }
}

/**
 * Content URIs for programs: base/programs[/<programId>], a schedule day as
 * base/programs/date/<date>, and favorites under base/favprograms/<service>[/<programId>].
 */
public static class Programs implements Contract.ProgramColumns {
    public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("programs").build();

    public static final Uri CONTENT_URI_FAVORITES = Contract.BASE_CONTENT_URI.buildUpon().appendPath("favprograms").build();

    /**
     * Includes the computed "notification" column alongside "starred", so ProgramHelper.fromCursor
     * can fill every Program field.
     */
    static final String[] PROJECTION = { "_id", "program_id", "title", "description", "time_from", "time_to", "url",
            "file", "service", "rtl", "feed_date", "starred", "notification" };

    static Uri buildDateUri(String date) {
        // For example, "20240101" gives base/programs/date/20240101, whose segments are
        // ["programs", "date", "20240101"], and getDate reads index 2.
        return CONTENT_URI.buildUpon().appendPath("date").appendPath(date).build();
    }

    static Uri getProgramsUri(String date) {
        return buildDateUri(date);
    }

    static Uri getProgramUri(String programId) {
        // For example, "p9" gives base/programs/p9, a two-segment path.
        return CONTENT_URI.buildUpon().appendPath(programId).build();
    }

    static Uri getFavoriteProgramsUri(String service) {
        return CONTENT_URI_FAVORITES.buildUpon().appendPath(service).build();
    }

    static Uri getFavoriteProgramUri(String service, String programId) {
        return getFavoriteProgramsUri(service).buildUpon().appendPath(programId).build();
    }

    static Uri getProgramUri(String service, String programId) {
        // Unlike the one-argument getProgramUri, which builds base/programs/<programId>, this
        // overload builds the favorites URI base/favprograms/<service>/<programId>, the same as
        // getFavoriteProgramUri.
        return getFavoriteProgramUri(service, programId);
    }

    /**
     * The last segment of base/programs/<programId> and base/favprograms/<service>/<programId>.
     */
    static String getProgramId(Uri uri) {
        return uri.getLastPathSegment();
    }

    static String getService(Uri uri) {
        // Gives the service only on base/favprograms/<service>[/<programId>]. On
        // base/programs/<programId>, segment 1 is the program id, and on a date URI it is "date".
        return uri.getPathSegments().get(1);
    }

    static String getDate(Uri uri) {
        return uri.getPathSegments().get(2);
    }
}

/**
 * A reminder for the start of a program.
 */
public static class Alarm {
    /**
     * Links the alarm to its program through the feed's program id, not through a row id.
     */
    public String programId;
    public String alarmTitle;
    public Long alarmTime;
    public Long programTime;
}

public abstract static interface AlarmColumns extends Contract.Identity {
    public static final String PROGRAM_ID = "program_id";
    public static final String ALARM_TITLE = "alarm_title";
    public static final String ALARM_TIME = "alarm_time";
    public static final String PROGRAM_TIME = "program_time";
}

/**
 * The ordinary values carry no "_id", so inserts get a row id from the database. Alarms are
 * addressed by that numeric id in Alarms.buildAlarmUri.
 */
public static class AlarmHelper implements Contract.AlarmColumns {
    public static ContentValues toContentValues(Contract.Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("program_id", alarm.programId);
        values.put("alarm_title", alarm.alarmTitle);
        values.put("alarm_time", alarm.alarmTime);
        values.put("program_time", alarm.programTime);
        return values;
    }
}

/**
 * Content URIs for alarms: base/alarms[/<rowId>].
 */
public static class Alarms implements Contract.AlarmColumns {
    public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("alarms").build();

    static Uri buildAlarmUri(long id) {
        // For example, row 42 gives base/alarms/42. getAlarmId returns the string "42", which
        // callers must parse to a number themselves.
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
    }

    static String getAlarmId(Uri uri) {
        return uri.getLastPathSegment();
    }
}

/**
 * A user's audio recording, stored in the "records" table.
 */
public static class AudioRecord implements Parcelable {
    /**
     * The database row id. It is null until the record has been read back from a cursor, because
     * toContentValues never writes it.
     */
    public Long id;
    public Long recordingDate;
    public String name;
    public String note;

    public static Parcelable.Creator<Contract.AudioRecord> CREATOR = new AudioRecordCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match AudioRecordCreator's reads. A null id or date is written as -1.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null id or date is sent as -1. name and note follow as strings.
        parcel.writeLong(this.id == null ? -1L : this.id.longValue());
        parcel.writeLong(this.recordingDate == null ? -1L : this.recordingDate.longValue());
        parcel.writeString(this.name);
        parcel.writeString(this.note);
    }
}

/**
 * Besides "_id", these are the only columns AudioRecordHelper reads or writes.
 */
public abstract static interface AudioRecordColumns extends Contract.Identity {
    public static final String RECORDING_DATE = "recording_date";
    public static final String NAME = "name";
    public static final String NOTE = "note";
}

public static class AudioRecordHelper implements Contract.AudioRecordColumns {
    /**
     * "_id" is left to the database; the provider returns it in the inserted row's URI.
     */
    public static ContentValues toContentValues(Contract.AudioRecord audioRecord) {
        ContentValues values = new ContentValues();
        values.put("recording_date", audioRecord.recordingDate);
        values.put("name", audioRecord.name);
        values.put("note", audioRecord.note);
        return values;
    }

    public static ContentValues toUpdateNoteContentValues(Contract.AudioRecord audioRecord) {
        // Carries only "note", so an update with these values changes the note and leaves the
        // recording date and name as they are.
        ContentValues values = new ContentValues();
        values.put("note", audioRecord.note);
        return values;
    }

    public static Contract.AudioRecord fromCursor(Cursor cursor) {
        // A column the cursor lacks gives index -1, and the field then stays null. Both longs are
        // read through getLong, so a NULL value does not come back as null.
        int idIndex = cursor.getColumnIndex("_id");
        int recordingDateIndex = cursor.getColumnIndex("recording_date");
        int nameIndex = cursor.getColumnIndex("name");
        int noteIndex = cursor.getColumnIndex("note");

        Contract.AudioRecord audioRecord = new Contract.AudioRecord();
        if (idIndex >= 0)
            audioRecord.id = Long.valueOf(cursor.getLong(idIndex));
        if (recordingDateIndex >= 0)
            audioRecord.recordingDate = Long.valueOf(cursor.getLong(recordingDateIndex));
        if (nameIndex >= 0)
            audioRecord.name = cursor.getString(nameIndex);
        if (noteIndex >= 0)
            audioRecord.note = cursor.getString(noteIndex);
        return audioRecord;
    }
}

/**
 * Content URIs for audio records: base/audiorecords[/<rowId>].
 */
public static class AudioRecords implements Contract.AudioRecordColumns {
    public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("audiorecords").build();

    public static Uri buildAudioRecordUri(long id) {
        // For example, row 7 gives base/audiorecords/7, and getAudioRecordId returns "7".
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
    }

    static String getAudioRecordId(Uri uri) {
        return uri.getLastPathSegment();
    }
}

/**
 * A story related to an article, as listed in the article's feed entry.
 */
public static class Story implements Parcelable {
    public String storyId;
    public String articleId;
    public String title;
    public String url;
    public String twitterUrl;
    public String thumbnailUrl;
    public String thumbnailFile;
    public Long publicationDate;
    /**
     * A string here, whereas Multimedia.type is an Integer. It is stored and read back as text in
     * the multimedia_type column.
     */
    public String multimediaType;

    public static Parcelable.Creator<Contract.Story> CREATOR = new StoryCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match StoryCreator's reads. A null date is written as -1.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.storyId);
        parcel.writeString(this.articleId);
        parcel.writeString(this.title);
        parcel.writeString(this.url);
        parcel.writeString(this.twitterUrl);
        parcel.writeString(this.thumbnailUrl);
        parcel.writeString(this.thumbnailFile);
        // A null date is sent as -1. multimediaType follows as the last field.
        parcel.writeLong(this.publicationDate == null ? -1L : this.publicationDate.longValue());
        parcel.writeString(this.multimediaType);
    }
}

public abstract static interface StoryColumns extends Contract.Identity {
    public static final String STORY_ID = "story_id";
    public static final String ARTICLE_ID = "article_id";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String TWITTER_URL = "twitter_url";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String THUMBNAIL_FILE = "thumbnail_file";
    public static final String PUB_DATE = "publication_date";
    public static final String MULTIMEDIA_TYPE = "multimedia_type";
}

public static class StoryHelper implements Contract.StoryColumns {
    public static ContentValues toContentValues(Contract.Story story) {
        // No "_id" is written, so the database assigns the row id. The story is linked to its
        // article through article_id.
        ContentValues values = new ContentValues();
        values.put("story_id", story.storyId);
        values.put("article_id", story.articleId);
        values.put("title", story.title);
        values.put("url", story.url);
        values.put("twitter_url", story.twitterUrl);
        values.put("thumbnail_url", story.thumbnailUrl);
        values.put("thumbnail_file", story.thumbnailFile);
        values.put("publication_date", story.publicationDate);
        values.put("multimedia_type", story.multimediaType);
        return values;
    }

    public static Contract.Story fromCursor(Cursor cursor) {
        // A column the cursor lacks gives index -1, and the field then stays null. A NULL
        // publication_date reads back as a number, because getLong returns a primitive.
        int storyIdIndex = cursor.getColumnIndex("story_id");
        int articleIdIndex = cursor.getColumnIndex("article_id");
        int titleIndex = cursor.getColumnIndex("title");
        int urlIndex = cursor.getColumnIndex("url");
        int twitterUrlIndex = cursor.getColumnIndex("twitter_url");
        int thumbnailUrlIndex = cursor.getColumnIndex("thumbnail_url");
        int thumbnailFileIndex = cursor.getColumnIndex("thumbnail_file");
        int publicationDateIndex = cursor.getColumnIndex("publication_date");
        int multimediaTypeIndex = cursor.getColumnIndex("multimedia_type");

        Contract.Story story = new Contract.Story();
        if (storyIdIndex >= 0)
            story.storyId = cursor.getString(storyIdIndex);
        if (articleIdIndex >= 0)
            story.articleId = cursor.getString(articleIdIndex);
        if (titleIndex >= 0)
            story.title = cursor.getString(titleIndex);
        if (urlIndex >= 0)
            story.url = cursor.getString(urlIndex);
        if (twitterUrlIndex >= 0)
            story.twitterUrl = cursor.getString(twitterUrlIndex);
        if (thumbnailUrlIndex >= 0)
            story.thumbnailUrl = cursor.getString(thumbnailUrlIndex);
        if (thumbnailFileIndex >= 0)
            story.thumbnailFile = cursor.getString(thumbnailFileIndex);
        if (publicationDateIndex >= 0)
            story.publicationDate = Long.valueOf(cursor.getLong(publicationDateIndex));
        if (multimediaTypeIndex >= 0)
            story.multimediaType = cursor.getString(multimediaTypeIndex);
        return story;
    }

    /**
     * The thumbnail URL is sized from imageUrl and the local file name is derived from the result.
     */
    public static void setImageUrls(Context context, Contract.Story story, String imageUrl) {
        story.thumbnailUrl = MediaUtil.thumbnailUrl(context, imageUrl);
        story.thumbnailFile = FileManager.fileNameFromUrl(story.thumbnailUrl);
    }
}

/**
 * Content URIs for related stories: base/relatedstories[/<storyId>].
 */
public static class RelatedStories implements Contract.StoryColumns {
    public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("relatedstories").build();

    public static Uri buildRelatedStoriesUri(String storyId) {
        // For example, "s3" gives base/relatedstories/s3, and getRelatedStoriesId reads back the
        // last segment, "s3".
        return CONTENT_URI.buildUpon().appendPath(storyId).build();
    }

    static String getRelatedStoriesId(Uri uri) {
        return uri.getLastPathSegment();
    }
}

/**
 * A home screen widget's settings. serviceIntent is the refresh alarm's intent, kept only in
 * memory.
 */
public static class Widget {
    /**
     * The widget id the launcher assigns. HomescreenWidgetConfigurationActivity fills loadImages
     * from the user's settings and showHeadline from its intent extra before it stores the row.
     */
    public Integer widgetId;
    /**
     * Maps to the refresh_period column. A widget configured again keeps the value from its stored
     * row.
     */
    public Integer refreshInterval;
    public Boolean showHeadline;
    public Boolean loadImages;
    public PendingIntent serviceIntent;
}

/**
 * Column names of the widget table. Its key column is "id", not "_id".
 */
public abstract static interface WidgetColumns {
    public static final String WIDGET_ID = "widget_id";
    public static final String REFRESH_PERIOD = "refresh_period";
    public static final String LOAD_IMAGES = "load_images";
    /**
     * Added by the 3.02.00 upgrade with DEFAULT 1, so rows that existed before the upgrade read
     * back as showing the headline.
     */
    public static final String SHOW_HEADLINE = "show_headline";
}

/**
 * Content URIs for widgets: base/widgets[/<widgetId>].
 */
public static class Widgets implements Contract.WidgetColumns {
    public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("widgets").build();

    public static Uri buildWidgetUri(String widgetId) {
        // Takes the id as a string, so callers holding the launcher's int widget id must convert
        // it first. For example, 12 gives base/widgets/12.
        return CONTENT_URI.buildUpon().appendPath(widgetId).build();
    }

    /**
     * Segment 1, the widget id in both base/widgets/<widgetId> and base/widgetcategory/<widgetId>.
     */
    static String getWidgetId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
}
