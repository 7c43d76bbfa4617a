/*
 * Schema step that adds a TEXT feed_date column to the program and favorite program tables. A
 * fresh install first builds the earlier schema through the previous step's onCreate and then adds
 * the columns. An existing database runs only upgrade, after super.onUpgrade.
 */
package org.pritetix.db;

import android.database.sqlite.SQLiteDatabase;

import org.pritetix.util.db.DBUpgrade;

/**
 * Adds feed_date to both program tables, so programs are cached per requested schedule date.
 */
public class DBUpgrade_V_3_00_01 extends DBUpgrade {

    @Override
    protected int getVersion() {
        return DBOpenHelper.DBVersions.V_3_00_01;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        // The earlier schema must exist first, since upgrade alters its tables.
        new DBUpgrade_V_3_00_00().onCreate(db);

        upgrade(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        super.onUpgrade(db);

        upgrade(db);
    }

    protected void upgrade(SQLiteDatabase db) {
        db.execSQL(DBUpgrade_V_3_00_00.addColumnSql(DBOpenHelper.Tables.PROGRAM, "feed_date", "TEXT"));
        db.execSQL(DBUpgrade_V_3_00_00.addColumnSql(DBOpenHelper.Tables.FAVORITE_PROGRAM, "feed_date", "TEXT"));
    }
}
