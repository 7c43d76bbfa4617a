/*
 * Brings the database to the 3.00.00 schema by building on the 2.07.00 one. A fresh install first
 * builds the 2.07.00 tables and then applies the same changes an upgrade does, so both paths end
 * with one schema.
 */
package org.pritetix.db;

import android.database.sqlite.SQLiteDatabase;

import org.pritetix.util.db.DBUpgrade;
import org.pritetix.util.db.TableCreateBuilder;

/**
 * Adds the introduction and last-updated columns to both article tables and the related_stories
 * table on top of the 2.07.00 schema.
 */
public class DBUpgrade_V_3_00_00 extends DBUpgrade {

    @Override
    protected int getVersion() {
        return DBOpenHelper.DBVersions.V_3_00_00;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        // The earlier schema must exist first, since upgrade alters its article tables.
        new DBUpgrade_V_2_07_00().onCreate(db);

        upgrade(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        super.onUpgrade(db);

        // Assumes the existing database has the 2.07.00 tables to alter.
        upgrade(db);
    }

    protected void upgrade(SQLiteDatabase db) {
        // SQLite gives existing rows NULL in the new column and throws SQLiteException if the
        // column already exists.
        db.execSQL(addColumnSql(DBOpenHelper.Tables.ARTICLE, "introduction", "TEXT"));
        db.execSQL(addColumnSql(DBOpenHelper.Tables.ARTICLE, "last_updated_date", "INTEGER"));

        db.execSQL(addColumnSql(DBOpenHelper.Tables.FAVORITE_ARTICLE, "introduction", "TEXT"));
        db.execSQL(addColumnSql(DBOpenHelper.Tables.FAVORITE_ARTICLE, "last_updated_date", "INTEGER"));

        db.execSQL(TableCreateBuilder
                .table(DBOpenHelper.Tables.RELATED_STORIES)
                .primaryKey("_id")
                .columnTextUnique("article_id")
                .columnTextUnique("story_id")
                .columnText("title")
                .columnText("url")
                .columnText("twitter_url")
                .columnText("thumbnail_url")
                .columnText("thumbnail_file")
                .columnInt("publication_date")
                .columnText("multimedia_type")
                .build());
    }

    /**
     * E.g. addColumnSql("t", "c", "TEXT") gives "ALTER TABLE t ADD COLUMN c TEXT".
     */
    static String addColumnSql(String tableName, String columnName, String type) {
        return "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type;
    }
}
