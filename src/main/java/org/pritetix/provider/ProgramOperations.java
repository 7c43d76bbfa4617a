/*
 * Wraps content provider access for program rows in a main table and per-service favorites.
 * Readers return loaders, lists, a single program or a set of file paths, always closing their
 * cursors. Favorites are made by reading a program from the main table, setting starred and
 * inserting it under the service's favorites URI; the starred column also decides which favorites
 * deleteUnstarredFavorite keeps.
 */
package org.pritetix.provider;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Program;
import org.pritetix.provider.Contract.ProgramHelper;
import org.pritetix.provider.Contract.Programs;

public class ProgramOperations {

    public static CursorLoader loaderFavorites(Activity activity, String serviceCode) {
		return new CursorLoader(activity, Programs.getFavoriteProgramsUri(serviceCode), null, null, null, "_id DESC");
	}

    public static boolean hasFavorites(Context context) {

        // The service code comes from the app configuration rather than from a parameter.
        Uri favProgUri = Programs.getFavoriteProgramsUri(AppUtil.getCfg(context).serviceCode());
        Cursor cursor = context.getContentResolver().query(favProgUri, null, null, null, null);
        boolean hasAny = cursor.getCount() > 0;
        cursor.close();

        return hasAny;

    }

    public static CursorLoader loaderProgramsForDate(Context context, String date, boolean order) {
        // order true sorts by time_from ascending, false descending.
        return new CursorLoader(context, Programs.getProgramsUri(date), null, null, null, order ? "time_from" : "time_from DESC");
    }

	public static List<Program> queryProgramsAll(ContentResolver resolver, boolean isFavorite) {
		List<Program> programs = new ArrayList<Program>();
		Cursor cursor = null;
		
		// isFavorite chooses the table; both are sorted by time_from, newest first.
		if(!isFavorite)
			cursor = resolver.query(Programs.CONTENT_URI, null, null, null, "time_from DESC");
		else
			cursor = resolver.query(Programs.CONTENT_URI_FAVORITES, null, null, null, "time_from DESC");
		
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext())	{
				programs.add(ProgramHelper.fromCursor(cursor));
			}			
		}
		cursor.close();
		
		return programs;
	}

    /**
     * Collects the file column from both tables; a path found in both is kept once.
     */
    public static Set<String> queryAudioFiles(ContentResolver resolver) {
        Set<String> filesOnDisk = new HashSet<>();
        Cursor cursorPrograms = resolver.query(Programs.CONTENT_URI, new String[]{"file"}, null, null, null);
        while (cursorPrograms.moveToNext()){
            filesOnDisk.add( cursorPrograms.getString(cursorPrograms.getColumnIndex("file")) );
        }
        cursorPrograms.close();

        cursorPrograms = resolver.query(Programs.CONTENT_URI_FAVORITES, new String[]{"file"}, null, null, null);
        while (cursorPrograms.moveToNext()){
            filesOnDisk.add( cursorPrograms.getString(cursorPrograms.getColumnIndex("file")) );
        }
        cursorPrograms.close();

        return filesOnDisk;
    }

    public static Program queryProgram(ContentResolver resolver, String service, String programId) {
        // The lookup URI is built from programId; null is returned unless exactly one row comes
        // back.
        Cursor cursor = resolver.query(Programs.getProgramUri(programId), null, null, null, null);
        Program program = null;
        if (cursor.getCount() == 1 && cursor.moveToFirst()) {
            program = ProgramHelper.fromCursor(cursor);
        }

        cursor.close();
        return program;
    }

    /**
     * Nothing happens when the program is not found; after the insert, observers of that program's
     * favorite URI are notified.
     */
    public static void insertFavoriteProgram(ContentResolver resolver, String service, String programId) {
        Program program = queryProgram(resolver, service, programId);
        if (program != null) {
            program.starred = true;
            ContentValues values = ProgramHelper.toFavoriteContentValues(program);
            resolver.insert(Programs.getFavoriteProgramsUri(service), values);
            resolver.notifyChange(Programs.getFavoriteProgramUri(service, programId), null);
        }
    }

    /**
     * Writes only the starred column of the single favorite row; no change notification is sent
     * here.
     */
    public static void updateFavoriteProgram(ContentResolver resolver, String service, String programId, boolean starred) {
        Uri uri = Programs.getFavoriteProgramUri(service, programId);
        ContentValues values = new ContentValues();
        values.put("starred", starred);
        resolver.update(uri, values, null, null);
    }

    public static int deleteUnstarredFavorite(ContentResolver resolver, String service) {
        // Keeps only favorites whose starred equals 1, and returns the number removed.
        return resolver.delete(Programs.getFavoriteProgramsUri(service), "starred!= 1", null);
    }

    public static int deleteFavorites(ContentResolver resolver, String service) {
        return resolver.delete(Programs.getFavoriteProgramsUri(service), null, null);
    }

    public static int deleteFavoriteProgram(ContentResolver resolver, String service, String programId) {
        // Programs.CONTENT_URI is notified even when nothing was deleted.
        int result = resolver.delete(Programs.getFavoriteProgramUri(service, programId), null, null);
		resolver.notifyChange(Programs.CONTENT_URI, null);
        return result;
    }

	public static ContentProviderOperation operationDeleteAll() {
		return ContentProviderOperation.newDelete(Programs.CONTENT_URI).build();
	}

	public static ContentProviderOperation operationInsert(Program program, String service) {
		ContentValues values = ProgramHelper.toContentValues(program);
		// The insert target is the URI from Programs.getProgramsUri(service).
		return ContentProviderOperation.newInsert(Programs.getProgramsUri(service)).withValues(values).build();
	}

}
