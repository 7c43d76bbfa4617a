/*
 * Base for versioned SQLite setup: subclasses supply the version, and the default onCreate and
 * onUpgrade only log that version before any subclass work.
 */
package org.pritetix.util.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class DBUpgrade {

    protected abstract int getVersion();

    public void onCreate(SQLiteDatabase db) {
        Log.i("DBUpgrade", "Creating db. Version: " + getVersion());
    }

    public void onUpgrade(SQLiteDatabase db) {
        Log.i("DBUpgrade", "Upgrading db. Version: " + getVersion());
    }

    public final String DROP_IF_EXISTS(String table) {
        return "DROP TABLE IF EXISTS " + table;
    }
}
