/*
 * Static helpers for clips stored through a ContentResolver, split between the shared clips URI
 * and a per-service favorites URI. Reads convert rows with Contract.ClipHelper.fromCursor and
 * close their cursors, while the batch helpers return operations that have not run yet. A favorite
 * is made by copying a clip found by id, and favorite insert and delete notify the clips URI so
 * clip lists see the change.
 */
package org.pritetix.provider;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pritetix.app.AppUtil;

public class ClipOperations {

	/**
	 * Empties the whole clips URI; placed before operationInsert entries in one batch, it replaces
	 * all clips with the inserted ones.
	 */
	public static ContentProviderOperation operationDeleteAll() {
		return ContentProviderOperation.newDelete( Contract.Clips.CONTENT_URI ).
			build();
	}

	public static ContentProviderOperation operationInsert( Contract.Clip clip ) {
		ContentValues cv = Contract.ClipHelper.toContentValues(clip);
		return ContentProviderOperation.newInsert(Contract.Clips.CONTENT_URI).
			withValues(cv).build();
	}

	/**
	 * Collects the file column of every clip and every favorite clip; a file present in both
	 * appears once in the set.
	 */
	public static Set<String> queryAudioFiles(ContentResolver c) {
		Set<String> files = new HashSet<String>();
		String[] projectionClip = { "file" };
		Cursor clipCursor = c.query( Contract.Clips.CONTENT_URI, projectionClip, null, null, null );
		while (clipCursor.moveToNext()) {
			files.add(clipCursor.getString(clipCursor.getColumnIndex(
						"file"))); 
		}
		clipCursor.close();

		String[] projectionFavoriteClip = { "file" };
		Cursor favoriteClipCursor = c.query(Contract.Clips.CONTENT_URI_FAVORITES,
				projectionFavoriteClip, null, null, null );
		while (favoriteClipCursor.moveToNext()) {
			files.add(favoriteClipCursor.getString(favoriteClipCursor.getColumnIndex(
						"file"))); 
		}
		favoriteClipCursor.close();
		return files;
	}

	/**
	 * Returns the clip at its id URI only when exactly one row matches; zero or several rows give
	 * null.
	 */
	public static Contract.Clip queryClipById( ContentResolver cr, String clipId ) {
		Contract.Clip clip = null;
		Cursor clipCursor = cr.query( Contract.Clips.getClipUri(clipId),
				null, null, null, null);
		if ( clipCursor.getCount() == 1 && clipCursor.moveToFirst() ) {
			clip = Contract.ClipHelper.fromCursor(clipCursor);
		}
		clipCursor.close();
		return clip;
	}

	/**
	 * Deletes the service's favorite clips whose starred column is not 1 and returns the number of
	 * rows deleted.
	 */
	public static int deleteUnstarredFavorites( ContentResolver cr, String serviceCode ) {
		return cr.delete(Contract.Clips.getFavoriteClipUri(serviceCode),
				"starred" + "!= 1", null);
	}

	/**
	 * Copies the clip found by queryClipById into the service's favorites with starred set; a
	 * missing clip inserts nothing and sends no notification.
	 */
	public static void insertFavoriteClip( ContentResolver cr, String serviceCode, String clipId ) {
		Contract.Clip clip = queryClipById(cr, clipId);
		if ( clip != null ) {
			clip.starred = true;
			ContentValues cv = Contract.ClipHelper.toFavoriteContentValues(clip);
			cr.insert(Contract.Clips.getFavoriteClipUri(serviceCode), cv);
			cr.notifyChange(Contract.Clips.CONTENT_URI, null);
		}
	}

	public static int deleteFavorites( ContentResolver cr, String serviceCode ) {
		return cr.delete(Contract.Clips.getFavoriteClipUri(serviceCode), null, null);
	}

	/**
	 * Returns the provider's delete count; the clips URI is notified even when that count is 0.
	 */
	public static int deleteFavoriteClip( ContentResolver cr, String serviceCode, String clipId ) {
		int n = cr.delete(Contract.Clips.getFavoriteClipItemUri(serviceCode, clipId),
			null, null);
		cr.notifyChange(Contract.Clips.CONTENT_URI, null);
		return n;
	}

	/**
	 * Changes only the starred flag of one favorite and sends no change notification.
	 */
	public static void updateFavoriteClip( ContentResolver cr, String serviceCode, String clipId, boolean starred ) {
		Uri favoriteUri = Contract.Clips.getFavoriteClipItemUri(serviceCode, clipId);
		ContentValues cv = new ContentValues();
		cv.put( "starred", starred);
		cr.update(favoriteUri, cv, null, null);
	}

	/**
	 * Newest clips first by time_from, the same order queryClipsAll uses.
	 */
	public static CursorLoader loaderClipsAll(Activity activity) {
		CursorLoader cursorLoader = new CursorLoader(
			activity,	
			Contract.Clips.CONTENT_URI,
			null, // leaving "columns" null just returns all the columns
			null, null, "time_from" + " DESC" );
		return cursorLoader;
	}

	/**
	 * Returns all clips by descending time_from; no rows give an empty list, never null.
	 */
	public static List<Contract.Clip> queryClipsAll(ContentResolver contentResolver) {
		List<Contract.Clip> clips = new ArrayList<Contract.Clip>();
		Cursor clipCursor = contentResolver.query( Contract.Clips.CONTENT_URI,
				null, null, null,
				"time_from" + " DESC");
		if (clipCursor.getCount() > 0) {
			while (clipCursor.moveToNext()) {
				clips.add(Contract.ClipHelper.fromCursor(clipCursor));  
			}
		}
		clipCursor.close();
		return clips;
	}

	/**
	 * Favorites are ordered by descending _ID, not by time_from as the full clip list is.
	 */
	public static List<Contract.Clip> queryClipsFavorites( ContentResolver cr, String serviceCode ) {
		List<Contract.Clip> clips = new ArrayList<Contract.Clip>();
		Cursor clipCursor = cr.query( Contract.Clips.getFavoriteClipUri(serviceCode),
				null, null, null, BaseColumns._ID + " DESC" );
		if ( clipCursor.getCount() > 0 ) {
			while ( clipCursor.moveToNext() ) {
				clips.add( Contract.ClipHelper.fromCursor(clipCursor) );  
			}
		}
		clipCursor.close();
		return clips;
	}

	public static CursorLoader loaderFavoriteClipssAll(Activity activity,
			String serviceCode) {	
		CursorLoader cursorLoader = new CursorLoader(
			activity, 
			Contract.Clips.getFavoriteClipUri(serviceCode),
			null, // leaving "columns" null just returns all the columns
			null, null, BaseColumns._ID + " DESC" );
		return cursorLoader;
	}

	/**
	 * Takes the service code from the app configuration and reports whether its favorites URI
	 * returns any row.
	 */
	public static boolean hasFavorites( Context context ) {
		Uri uri = Contract.Clips.getFavoriteClipUri(AppUtil.getCfg(context).serviceCode());
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		boolean hasAny = c.getCount() > 0;
		c.close();
		return hasAny;
	}
}
