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

public class Contract {

/**
 * A category row; fields are boxed so a value not present in the cursor stays null. The negative
 * ids are reserved for built-in categories, and search sits at -200.
 */
public static class Category {
    public static final String CATEGORY_BREAKING_NEWS = "-100";

    public static final String CATEGORY_TOP_STORIES = "-90";

    public static final String CATEGORY_MULTIMEDIA = "-80";

    public static final String CATEGORY_PUSH = "-70";

    public static final String CATEGORY_INNER = "-60";

    public static final String CATEGORY_LIVE_BLOGS = "-50";

    public static final String CATEGORY_SEARCH = "-200";

    public Long id;

    public String categoryId;

    public String title;

    public Boolean categoryVisible;

    public Boolean headlinesVisible;

    public Boolean editable;

    public String updateCode;

    public Integer order;

    @Override
    public String toString() {
        return this.id + ": " + this.title + " [" + this.updateCode + "]";
    }
}

/**
 * Column names for the category table. Rows also carry "_id" from the identity interface.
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
   * This column is named "categoryOrder" because a bare "order" would collide with the SQL keyword
   * ORDER.
   */
  public static final String ORDER = "categoryOrder";
}

/**
 * A video or photo gallery item. Its identity comes only from multimediaId.
 */
public static class Multimedia extends Contract.BaseItem
        implements Parcelable
{
    /**
     * Values stored in the "multimedia_type" column.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTOGALLERY = 2;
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

    public static Parcelable.Creator<Contract.Multimedia> CREATOR = new MultimediaCreator();

    /**
     * A null gallery gives null, so the column stays NULL rather than holding text.
     */
    public String getPhotogaleryContent()
    {
        return this.photogallery == null ? null : this.photogallery.toString();
    }

    /**
     * Parsing is left entirely to MediaList.fromString.
     */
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
        this.video = Media.fromString(content);
    }

    /**
     * Every ".jpg" in the URL is replaced, not just the ending. Example: "a/p.jpg" becomes
     * "a/p_w96.jpg". imageUrl must be non-null.
     */
    public void setPhotoThumbnail(String imageUrl)
    {
        this.thumbnailUrl = imageUrl.replace(".jpg", "_w96.jpg");
        this.thumbnailFile = FileManager.fileNameFromUrl(this.thumbnailUrl);
    }

    /**
     * The URL is stored as given, and the local file name is derived from it.
     */
    public void setVideoThumbnail(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailFile = FileManager.fileNameFromUrl(this.thumbnailUrl);
    }

    /**
     * Matches equals, which depends only on multimediaId. A null id hashes to 31.
     */
    @Override
    public int hashCode()
    {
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

    /**
     * Field order must match MultimediaCreator's reads. imageTitle and content are not written, so
     * they do not survive parceling.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeLong(this.id == null ? -1L : this.id.longValue());
        parcel.writeString(this.multimediaId);
        // type must be non-null, or unboxing throws.
        parcel.writeInt(this.type.intValue());
        parcel.writeString(this.title);
        parcel.writeInt(Mapper.booleanToInt(this.starred));
        // A null date is written as -1, like a null id.
        parcel.writeLong(this.publicationDate == null ? -1L : this.publicationDate.longValue());
        parcel.writeString(this.thumbnailUrl);
        parcel.writeString(this.thumbnailFile);
        parcel.writeString(this.imageOriginalUrl);
        parcel.writeString(this.imageOriginalFile);
        parcel.writeString(this.url);
        parcel.writeString(this.shortUrl);
        parcel.writeString(this.authors);
        parcel.writeString(this.video == null ? null : this.video.toString());
        parcel.writeString(this.photogallery == null ? null : this.photogallery.toString());
        parcel.writeString(this.photogalleryThumbnails == null ? null : this.photogalleryThumbnails.toString());
        parcel.writeString(this.service);
        parcel.writeInt(Mapper.booleanToInt(this.rtl));
    }
}

/**
 * Builds the fixed built-in categories and maps categories to and from database rows.
 */
public static class CategoryHelper
  implements Contract.CategoryColumns
{
  /**
   * Always sorts at order 100000, after every built-in category below zero.
   */
  public static Contract.Category newPushCategory(String title)
  {
    Contract.Category category = new Contract.Category();
    // Same value as CATEGORY_PUSH. The two must stay equal or lookups by constant miss this row.
    category.categoryId = "-70";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(true);
    category.headlinesVisible = Boolean.valueOf(false);
    category.editable = Boolean.valueOf(false);
    // Update code "0" is shared by every built-in category made here.
    category.updateCode = "0";
    category.order = Integer.valueOf(100000);
    return category;
  }

  /**
   * Order -4 puts it first, and its category and headline flags are both off.
   */
  public static Contract.Category newBreakingNewsCategory(String title)
  {
    Contract.Category category = new Contract.Category();
    category.categoryId = "-100";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(false);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-4);
    return category;
  }

  /**
   * Order -3, with headlines shown but no category entry.
   */
  public static Contract.Category newTopStoriesCategory(String title)
  {
    Contract.Category category = new Contract.Category();
    category.categoryId = "-90";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-3);
    return category;
  }

  /**
   * Order -4 is the same as breaking news, so the order between those two rows is not fixed by
   * this column.
   */
  public static Contract.Category newLiveBlogsCategory(String title)
  {
    Contract.Category category = new Contract.Category();

    category.categoryId = "-50";

    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";

    category.order = Integer.valueOf(-4);
    return category;
  }

  /**
   * Order -2, after top stories and before the inner category.
   */
  public static Contract.Category newMultimediaCategory(String title)
  {
    Contract.Category category = new Contract.Category();
    category.categoryId = "-80";
    category.title = title;
    category.categoryVisible = Boolean.valueOf(false);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-2);
    return category;
  }

  /**
   * Order -1 puts it last among the negative orders. Its title is always the fixed text "inner",
   * not a caller value.
   */
  public static Contract.Category newInnerCategory()
  {
    Contract.Category category = new Contract.Category();
    category.categoryId = "-60";
    category.title = "inner";
    category.categoryVisible = Boolean.valueOf(true);
    category.headlinesVisible = Boolean.valueOf(true);
    category.editable = Boolean.valueOf(false);
    category.updateCode = "0";
    category.order = Integer.valueOf(-1);
    return category;
  }
  /**
   * Reads only the columns the cursor actually has; any other field stays null. Example: a cursor
   * built from ViewList.PROJECTION has no "headlines_visible", so headlinesVisible is null.
   */
  public static Contract.Category fromCursor(Cursor cursor)
  {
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

  /**
   * "_id" is not written, so the row id is left to the database. A null order is stored as SQL
   * NULL.
   */
  public static ContentValues toContentValues(Contract.Category category)
  {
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
 * Maps clips to and from content values and cursors.
 */
public static class ClipHelper
  implements Contract.ClipColumns
{
  /**
   * "starred" is left out, so a plain insert or update never changes the favourite flag. "_id" is
   * also left to the database. rtl is put as a Boolean, not through Mapper.
   */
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
    values.put("play_status", clip.playStatus);
    values.put("service", clip.service);
    values.put("rtl", clip.rtl);
    return values;
  }

  /**
   * This is the only clip mapping that writes "starred", as an int via Mapper.
   */
  public static ContentValues toFavoriteContentValues(Contract.Clip clip)
  {
    ContentValues values = toContentValues(clip);
    values.put("starred", Integer.valueOf(Mapper.booleanToInt(clip.starred)));
    return values;
  }

  /**
   * Fields whose columns are missing from the cursor stay null. Times are read as longs, and
   * starred and rtl go through Mapper.booleanFromInt.
   */
  public static Contract.Clip fromCursor(Cursor cursor)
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
 * Clip columns. "_id", "starred", and the service columns come from the extended interfaces.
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

    /**
     * Stored as an integer and read back with getInt.
     */
    public static final String PLAY_STATUS = "play_status";

}

/**
 * Android's CursorAdapter requires a column named "_id".
 */
public abstract static interface Identity
{
  public static final String ID = "_id";
}

/**
 * Content URIs for multimedia and favourite multimedia under the base URI.
 */
public static class Multimedias implements Contract.MultimediaColumns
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

/**
 * Holder only; the query sets live in nested classes such as ViewList.
 */
public static class CategoryQueries
{

/**
 * Query pieces for the category list, sorted by categoryOrder.
 */
public static class ViewList
{
  public static final String[] PROJECTION = { "_id", "category_id", "title", "article_count", "category_visible" };

  /**
   * The CAST gives article_count integer affinity, so the bound "0" compares as a number. Only
   * visible categories with at least one article pass.
   */
  public static final String SELECTION = "(category_visible=? AND CAST(article_count AS INTEGER)> ?)";
  public static final String[] SELECTION_ARGS = { "1", "0" };

  /**
   * Same article filter with no visibility check.
   */
  public static final String SELECTION_ALL = "(CAST(article_count AS INTEGER)> ?)";
  public static final String[] SELECTION_ALL_ARGS = { "0" };

  public static final String ORDER_BY = "categoryOrder";
}
}

/**
 * Column names for the multimedia table. The gallery columns keep the single-l spelling
 * "photogalery".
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

/**
 * Column shared by tables whose rows can be starred as favourites.
 */
public abstract static interface Favorite
{
  public static final String STARRED = "starred";
}

/**
 * A media clip row that can also be passed in a Parcel.
 */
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
   * The creator must read values in exactly the order writeToParcel writes them.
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
    // A null Long is written as -1, so a stored -1 and a missing value look the same after
    // parceling.
    parcel.writeLong(this.id == null ? -1L : this.id.longValue());
    parcel.writeString(this.clipId);
    parcel.writeString(this.title);
    parcel.writeString(this.description);
    parcel.writeLong(this.timeFrom == null ? -1L : this.timeFrom.longValue());
    parcel.writeLong(this.timeTo == null ? -1L : this.timeTo.longValue());
    parcel.writeString(this.url);
    parcel.writeString(this.file);
    // playStatus must be non-null here, or unboxing throws.
    parcel.writeInt(this.playStatus.intValue());
    parcel.writeInt(Mapper.booleanToInt(this.starred));
    parcel.writeString(this.service);
    parcel.writeInt(Mapper.booleanToInt(this.rtl));
  }
}

/**
 * Maps multimedia items to and from content values and cursors.
 */
public static class MultimediaHelper
  implements Contract.MultimediaColumns
{
  /**
   * Unlike clips, "_id" is written, so a null id is put as NULL. "starred" is left out so ordinary
   * saves keep the favourite flag unchanged. video and the galleries are stored as their string
   * forms.
   */
  public static ContentValues toContentValues(Contract.Multimedia multimedia)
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
  public static ContentValues toFavoriteContentValues(Contract.Multimedia multimedia)
  {
    ContentValues values = toContentValues(multimedia);
    values.put("starred", Integer.valueOf(Mapper.booleanToInt(multimedia.starred)));
    return values;
  }

  /**
   * Missing columns leave fields null. The video and gallery text is parsed back through
   * Media.fromString and MediaList.fromString. "authors" is not read, even when the cursor has it.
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
  public static void setImageUrls(Context context, Contract.Multimedia multimedia, String imageUrl)
  {
    multimedia.imageOriginalUrl = MediaUtil.maxUrl(context, imageUrl);
    multimedia.imageOriginalFile = FileManager.fileNameFromUrl(multimedia.imageOriginalUrl);
  }
}

/**
 * Content URIs for clips and favourite clips under the base URI.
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
}
