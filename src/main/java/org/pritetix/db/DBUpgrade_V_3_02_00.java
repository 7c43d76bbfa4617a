package org.pritetix.db;

import android.database.sqlite.SQLiteDatabase;

import org.pritetix.util.db.DBUpgrade;

/**
 * Adds the show-headline flag to the widget table. Existing widgets keep showing the headline.
 * onCreate builds the whole current schema.
 */
public class DBUpgrade_V_3_02_00 extends DBUpgrade {

    @Override
    protected int getVersion() {
        return DBOpenHelper.DBVersions.V_3_02_00;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        new DBUpgrade_V_3_01_00().onCreate(db);

        upgrade(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        super.onUpgrade(db);

        upgrade(db);
    }

    protected void upgrade(SQLiteDatabase db) {
        db.execSQL(DBUpgrade_V_3_00_00.addColumnSql(DBOpenHelper.Tables.WIDGET, "show_headline", "INTEGER DEFAULT 1"));
    }
}
