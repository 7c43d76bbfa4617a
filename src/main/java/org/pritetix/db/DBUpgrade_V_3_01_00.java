package org.pritetix.db;

import android.database.sqlite.SQLiteDatabase;

import org.pritetix.util.db.DBUpgrade;

/**
 * Adds the original image columns to both multimedia tables and recreates the favorite article
 * insert trigger of 2.05.00, whose positional insert no longer matches favorite_multimedia. The
 * views select m.*, which SQLite expands on each use, so they pick up the new columns unchanged.
 */
public class DBUpgrade_V_3_01_00 extends DBUpgrade {

    private static final String MULTIMEDIA_COLUMNS = "multimedia_id, multimedia_type, title, publication_date, "
            + "thumbnail_url, thumbnail_file, url, short_url, authors, video, photogalery, "
            + "photogalery_thumbnails, service, rtl, image_original_url, image_original_file";

    @Override
    protected int getVersion() {
        return DBOpenHelper.DBVersions.V_3_01_00;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        new DBUpgrade_V_3_00_01().onCreate(db);

        upgrade(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        super.onUpgrade(db);

        upgrade(db);
    }

    protected void upgrade(SQLiteDatabase db) {
        db.execSQL(DBUpgrade_V_3_00_00.addColumnSql(DBOpenHelper.Tables.MULTIMEDIA, "image_original_url", "TEXT"));
        db.execSQL(DBUpgrade_V_3_00_00.addColumnSql(DBOpenHelper.Tables.MULTIMEDIA, "image_original_file", "TEXT"));

        db.execSQL(DBUpgrade_V_3_00_00.addColumnSql(DBOpenHelper.Tables.FAVORITE_MULTIMEDIA, "image_original_url", "TEXT"));
        db.execSQL(DBUpgrade_V_3_00_00.addColumnSql(DBOpenHelper.Tables.FAVORITE_MULTIMEDIA, "image_original_file", "TEXT"));

        // Same trigger as in 2.05.00, with explicit column lists.
        db.execSQL("DROP TRIGGER IF EXISTS favorite_article_photogalleries_insert");
        // @formatter:off
        db.execSQL(
            "create trigger favorite_article_photogalleries_insert after insert on " + DBOpenHelper.Tables.FAVORITE_ARTICLE + " for each row\n" +
            "begin\n" +
            "    insert into " + DBOpenHelper.Tables.FAVORITE_ARTICLE_MULTIMEDIA + " (article_id, multimedia_id) select article_id, multimedia_id " +
                "from " + DBOpenHelper.Tables.ARTICLE_MULTIMEDIA + " where article_id = new.article_id;\n" +
            "    insert into " + DBOpenHelper.Tables.FAVORITE_MULTIMEDIA + " (" + MULTIMEDIA_COLUMNS + ", starred) select " + MULTIMEDIA_COLUMNS + ", 1\n" +
            "    from " + DBOpenHelper.Tables.MULTIMEDIA + " where multimedia_id in " +
                "(select multimedia_id from " + DBOpenHelper.Tables.ARTICLE_MULTIMEDIA + " where article_id = new.article_id) " +
                "and multimedia_type = 3;\n" +
            "end"
        );
        // @formatter:on
    }
}
