/*
 * Wraps content provider access for multimedia rows in a main table and a per-service favorites
 * table, filtering on the multimedia_type column. Loader methods return CursorLoaders for UI
 * lists, query methods read a cursor into Multimedia objects or file-path sets and close it, and
 * write methods insert, delete or notify observers. The operation builders return
 * ContentProviderOperations that change nothing until applied as a batch. Favorites are created by
 * copying a row from the main table, marking it starred and inserting it under a service URI.
 */
package org.pritetix.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pritetix.provider.Contract.ArticleMultimedias;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.Contract.MultimediaHelper;
import org.pritetix.provider.Contract.Multimedias;

public class MultimediaOperations {

    /**
     * Wraps one value as the argument array for a single ? placeholder.
     */
    private static String[] selectionArgs(String value) {
        return new String[] {value};
    }

    public static CursorLoader loaderMultimedia(Context context) {
        // Type 1 and 2 rows, newest publication date first; type 3 rows are left out.
        String selection = "multimedia_type= 2 OR multimedia_type= 1";
        return new CursorLoader(context, Multimedias.CONTENT_URI, null, selection, null, "publication_date DESC");
    }

    public static CursorLoader loaderMultimediaPhotos(Context context) {
        return new CursorLoader(context, Multimedias.CONTENT_URI, null, "multimedia_type= 2", null, "publication_date DESC");
    }

    public static CursorLoader loaderMultimediaVideos(Context context) {
        return new CursorLoader(context, Multimedias.CONTENT_URI, null, "multimedia_type= 1", null, "publication_date DESC");
    }

    public static CursorLoader loaderFavoriteVideos(Context context, String service) {
		// Orders by _id, highest first, rather than by publication date.
		return new CursorLoader(context, Multimedias.getFavoriteMultimediaUri(service), null, "multimedia_type= 1", null, "_id DESC");
	}

    public static CursorLoader loaderFavoritePhotos(Context context, String service) {
		return new CursorLoader(context, Multimedias.getFavoriteMultimediaUri(service), null, "multimedia_type= 2", null, "_id DESC");
	}

    public static List<Multimedia> queryFavouriteVideos(ContentResolver resolver, String serviceCode) {
        List<Multimedia> medias = new ArrayList<>();
        // Same type 1 filter as loaderFavoriteVideos; the cursor is drained into a list and closed
        // before returning, giving an empty list when no rows match.
        Cursor cursor = resolver.query(Multimedias.getFavoriteMultimediaUri(serviceCode), null, "multimedia_type= 1", null, "_id DESC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                medias.add(MultimediaHelper.fromCursor(cursor));
            }
        }
        cursor.close();

        return medias;
    }

    public static List<Multimedia> queryFavouritePhotos(ContentResolver resolver, String serviceCode) {
        List<Multimedia> medias = new ArrayList<>();
        Cursor cursor = resolver.query(Multimedias.getFavoriteMultimediaUri(serviceCode), null, "multimedia_type= 2", null, "_id DESC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                medias.add(MultimediaHelper.fromCursor(cursor));
            }
        }
        cursor.close();
        return medias;
    }

    /**
     * Returns null unless the URI yields exactly one row; type 3 rows are excluded, so an ID that
     * only matches one yields null.
     */
    public static Multimedia queryMultimediaById(ContentResolver resolver, String mediaId) {
        String selection = "multimedia_type!= 3";
        Cursor cursor = resolver.query(Multimedias.getMultimediaUri(mediaId), null, selection, null, null);
        Multimedia multimedia = null;
        if (cursor.getCount() == 1 && cursor.moveToFirst()) {
            multimedia = MultimediaHelper.fromCursor(cursor);
        }

        cursor.close();
        return multimedia;
    }

    /**
     * Gathers every file path referenced by stored rows in both tables; the HashSet drops
     * duplicates shared between the two tables.
     */
    public static Set<String> queryImageFiles(ContentResolver resolver) {
        // Column order matters: the reads below use index 0 for the type, 1 and 2 for the two
        // media lists and 3 for the thumbnail file.
        String[] projection = new String[] {"multimedia_type", "photogalery", "photogalery_thumbnails", "thumbnail_file"};
        Set<String> filesOnDisk = new HashSet<>();
        Cursor cursorMultimedia = resolver.query(Multimedias.CONTENT_URI, projection, null, null, null);
        MediaList mediaList;
        while (cursorMultimedia.moveToNext()){
            // Only type 2 rows have their two media-list columns parsed; a column that fromString
            // turns into null is skipped.
            if(cursorMultimedia.getInt(0) == 2){
                mediaList = MediaList.fromString(cursorMultimedia.getString(1));
                if(mediaList!=null){
                    for(Media media : mediaList.getMedias()){
                        filesOnDisk.add(media.file);
                    }
                }
                mediaList = MediaList.fromString(cursorMultimedia.getString(2));
                if(mediaList!=null){
                    for(Media media : mediaList.getMedias()){
                        filesOnDisk.add(media.file);
                    }
                }
            }

            // Added for every row whatever its type, so a null thumbnail_file puts null into the
            // set.
            filesOnDisk.add(cursorMultimedia.getString(3));
        }
        cursorMultimedia.close();

        // The favorites table is read with the same projection and the same steps.
        cursorMultimedia = resolver.query(Multimedias.CONTENT_URI_FAVORITES, projection, null, null, null);
        while (cursorMultimedia.moveToNext()){
            if(cursorMultimedia.getInt(0) == 2){
                mediaList = MediaList.fromString(cursorMultimedia.getString(1));
                if(mediaList!=null){
                    for(Media media : mediaList.getMedias()){
                        filesOnDisk.add(media.file);
                    }
                }
                mediaList = MediaList.fromString(cursorMultimedia.getString(2));
                if(mediaList!=null){
                    for(Media media : mediaList.getMedias()){
                        filesOnDisk.add(media.file);
                    }
                }
            }

            filesOnDisk.add(cursorMultimedia.getString(3));
        }
        cursorMultimedia.close();

        return filesOnDisk;
    }



    /**
     * Parses the video column of type 1 rows in both tables into one Media each and keeps its
     * file; rows that parse to null add nothing.
     */
    public static Set<String> queryVideoFiles(ContentResolver resolver) {
        Media media = null;
        Set<String> filesOnDisk = new HashSet<>();
        String selectionLocal = "multimedia_type= 1";

        Cursor cursorMultimedia = resolver.query(Multimedias.CONTENT_URI, new String[]{"video"}, selectionLocal, null, null);
        while (cursorMultimedia.moveToNext()){
            media = Media.fromString( cursorMultimedia.getString(0) );
            if(media!=null){
                filesOnDisk.add(media.file);
            }
        }
        cursorMultimedia.close();

        cursorMultimedia = resolver.query(Multimedias.CONTENT_URI_FAVORITES, new String[]{"video"}, selectionLocal, null, null);
        while (cursorMultimedia.moveToNext()){
            media = Media.fromString( cursorMultimedia.getString(0) );
            if(media!=null){
                filesOnDisk.add(media.file);
            }
        }
        cursorMultimedia.close();

        return filesOnDisk;
    }

    /**
     * The limit is applied while reading, not in the query. moveToNext runs before the i < limit
     * test, so at the limit the cursor advances one extra row before stopping; limit 0 gives an
     * empty list.
     */
    public static List<Multimedia> queryHeadlinesMultimediaPhotos(ContentResolver resolver,  String service, int limit) {
        List<Multimedia> photos = new ArrayList<>();
        String selection = "multimedia_type= 2 AND service =?";
        // String.valueOf turns a null service into the text "null", which then becomes the bound
        // argument.
        Cursor cursor = resolver.query(Multimedias.CONTENT_URI, null, selection, selectionArgs(String.valueOf(service)), "publication_date DESC");
        if (cursor.getCount() > 0) {
            for (int i = 0; cursor.moveToNext() && i < limit; ++i) {
                photos.add(MultimediaHelper.fromCursor(cursor));
            }
        }
        cursor.close();

        return photos;
    }

    public static List<Multimedia> queryHeadlinesMultimediaVideos(ContentResolver resolver, String service, int limit) {
        List<Multimedia> videos = new ArrayList<>();
        String selection = "multimedia_type= 1 AND service =?";
        Cursor cursor = resolver.query(Multimedias.CONTENT_URI, null, selection, selectionArgs(String.valueOf(service)), "publication_date DESC");
        if (cursor.getCount() > 0) {
            for (int i = 0; cursor.moveToNext() && i < limit; ++i) {
                videos.add(MultimediaHelper.fromCursor(cursor));
            }
        }
        cursor.close();

        return videos;
    }

    public static List<Multimedia> queryHeadlinesMultimediaPhotosVideos(ContentResolver resolver, String service, int limit) {
        List<Multimedia> multimedias = new ArrayList<>();
        String selection = "( multimedia_type= 2 OR multimedia_type= 1 ) AND service =?";
        Cursor cursor = resolver.query(Multimedias.CONTENT_URI, null, selection, selectionArgs(String.valueOf(service)), "publication_date DESC");
        if (cursor.getCount() > 0) {
            for (int i = 0; cursor.moveToNext() && i < limit; ++i) {
                multimedias.add(MultimediaHelper.fromCursor(cursor));
            }
        }
        cursor.close();

        return multimedias;
    }

	public static boolean hasMultimedia(ContentResolver resolver, String service) {
		// Each query reads at most one row, and the video query runs only when no photo is found.
		return (queryHeadlinesMultimediaPhotos(resolver, service, 1).size() != 0 || queryHeadlinesMultimediaVideos(resolver, service, 1).size() != 0);
	}

    public static ArrayList<Multimedia> queryArticlePhotogalleries(ContentResolver resolver, String articleId) {
        // Reads the article link table, ordered by _id ascending; unlike the headline queries
        // there is no limit.
        Cursor cursor = resolver.query(ArticleMultimedias.CONTENT_URI, null, "multimedia_type= 3 AND article_id=?", selectionArgs(articleId), "_id");
        ArrayList<Multimedia> photogalleries = new ArrayList<>();
        while (cursor.moveToNext()) {
            photogalleries.add(MultimediaHelper.fromCursor(cursor));
        }
        cursor.close();

        return photogalleries;
    }

	public static ArrayList<Multimedia> queryFavoriteArticlePhotogalleries(ContentResolver resolver, String articleId) {
		Cursor cursor = resolver.query(ArticleMultimedias.CONTENT_URI_FAVORITES, null, "multimedia_type= 3 AND article_id=?", selectionArgs(articleId), "_id");
		ArrayList<Multimedia> photogalleries = new ArrayList<>();
		while (cursor.moveToNext()) {
			photogalleries.add(MultimediaHelper.fromCursor(cursor));
		}
		cursor.close();

		return photogalleries;
	}

    /**
     * Copies the main-table row into the service's favorites with starred set to true; nothing is
     * inserted or notified when the ID has no single matching row.
     */
    public static void insertFavoriteMultimedia(ContentResolver resolver, String service, String mediaId) {
        Multimedia multimedia = queryMultimediaById(resolver, mediaId);
        if (multimedia != null) {
            multimedia.starred = true;
            ContentValues values = MultimediaHelper.toFavoriteContentValues(multimedia);
            resolver.insert(Multimedias.getFavoriteMultimediaUri(service), values);
			// Observers of the main multimedia URI are told to reload after the insert.
			resolver.notifyChange(Multimedias.CONTENT_URI, null);
        }
    }

    public static int deleteAllFavoriteVideos(ContentResolver resolver, String service) {
        return resolver.delete(Multimedias.getFavoriteMultimediaUri(service), "multimedia_type= 1", null);
    }

    public static int deleteAllFavoritePhotos(ContentResolver resolver, String service) {
        return resolver.delete(Multimedias.getFavoriteMultimediaUri(service), "multimedia_type= 2", null);
    }

    public static void deleteFavoriteMultimedia(ContentResolver resolver, String service, String mediaId) {
        // Notifies only when a row was actually removed.
        int rows = resolver.delete(Multimedias.getFavoriteMultimediaItemUri(service, mediaId), null, null);
        if(rows > 0) {
			resolver.notifyChange(Multimedias.CONTENT_URI, null);
        }
    }

    public static int deleteUnstarredFavoritePhotogalleries(ContentResolver resolver, String service) {
        // Removes favorite type 2 rows whose starred value is not 1, and returns how many were
        // deleted.
        return resolver.delete(Multimedias.getFavoriteMultimediaUri(service), "multimedia_type=2 AND starred!= 1", null);
    }

    public static ContentProviderOperation operationDeleteAllMultimedias() {
        // Leaves rows of any other type in place.
        return ContentProviderOperation.newDelete(Multimedias.CONTENT_URI)
				.withSelection("multimedia_type= 2 OR multimedia_type= 1", null)
				.build();
    }

    public static ContentProviderOperation operationInsert(Multimedia multimedia) {
		ContentValues values = MultimediaHelper.toContentValues(multimedia);
        return ContentProviderOperation.newInsert(Multimedias.CONTENT_URI).withValues(values).build();
    }

	public static ContentProviderOperation operationInsertFavorite(Multimedia multimedia, String service) {
		ContentValues values = MultimediaHelper.toFavoriteContentValues(multimedia);
		return ContentProviderOperation.newInsert(Multimedias.getFavoriteMultimediaUri(service)).withValues(values).build();
	}

}
