/*
 * Builds the V_2_01_00 schema: category, article, program, clip and multimedia tables, with each
 * of the four content kinds paired with a favorite twin, plus audio records and alarms. onCreate
 * only creates the tables. onUpgrade first drops them and then recreates them, so rows from older
 * databases are discarded rather than migrated. The private helpers return CREATE statements built
 * with TableCreateBuilder, and each helper shares one column list between a table and its favorite
 * twin.
 */
package org.pritetix.db;

import android.database.sqlite.SQLiteDatabase;

import org.pritetix.util.db.DBUpgrade;
import org.pritetix.util.db.TableCreateBuilder;

public class DBUpgrade_V_2_01_00 extends DBUpgrade {

    @Override
    protected int getVersion() {
        return DBOpenHelper.DBVersions.V_2_01_00;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        super.onUpgrade(db);

        // create reuses the names just dropped, so the two calls cannot be swapped; every row in
        // these tables is lost at this point.
        drop(db);
        create(db);
    }

    /**
     * Drops headline as well, although create does not build it, so an upgraded database ends up
     * without that table.
     */
    protected void drop(SQLiteDatabase db) {
        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.ARTICLE));
        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.FAVORITE_ARTICLE));

        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.PROGRAM));
        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.FAVORITE_PROGRAM));

        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.CLIP));
        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.FAVORITE_CLIP));

        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.MULTIMEDIA));
        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.FAVORITE_MULTIMEDIA));

        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.HEADLINE));
        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.CATEGORY));
        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.AUDIO_RECORDS));
        db.execSQL(DROP_IF_EXISTS(DBOpenHelper.Tables.ALARM));
    }

    /**
     * Creates eleven tables. onCreate and onUpgrade both end here, so a fresh database and an
     * upgraded one get the same V_2_01_00 layout.
     */
    protected void create(SQLiteDatabase db) {
        db.execSQL(TableCreateBuilder
                .table(DBOpenHelper.Tables.CATEGORY)
                .primaryKey("_id")
                .columnTextUnique("category_id")
                .columnTextNotNull("update_code")
                .columnTextNotNull("title")
                .columnIntNotNull("editable")
                .columnIntNotNull("headlines_visible")
                .columnIntNotNull("category_visible")
                .columnIntNotNull("categoryOrder")
                .build());

        // Each content kind gets a live table and a favorite table from the same helper, which
        // appends a starred column only for the favorite name.
        db.execSQL(articleTableSql(DBOpenHelper.Tables.ARTICLE));
        db.execSQL(articleTableSql(DBOpenHelper.Tables.FAVORITE_ARTICLE));

        db.execSQL(programTableSql(DBOpenHelper.Tables.PROGRAM));
        db.execSQL(programTableSql(DBOpenHelper.Tables.FAVORITE_PROGRAM));

        db.execSQL(clipTableSql(DBOpenHelper.Tables.CLIP));
        db.execSQL(clipTableSql(DBOpenHelper.Tables.FAVORITE_CLIP));

        db.execSQL(multimediaTableSql(DBOpenHelper.Tables.MULTIMEDIA));
        db.execSQL(multimediaTableSql(DBOpenHelper.Tables.FAVORITE_MULTIMEDIA));

        db.execSQL(TableCreateBuilder
                .table(DBOpenHelper.Tables.AUDIO_RECORDS)
                .primaryKey("_id")
                .columnIntNotNull("recording_date")
                .columnTextNotNull("name")
                .columnText("note")
                .build());

        db.execSQL(TableCreateBuilder
                .table(DBOpenHelper.Tables.ALARM)
                .primaryKey("_id")
                .columnTextUnique("program_id")
                .columnTextNotNull("alarm_title")
                .columnIntNotNull("alarm_time")
                .columnIntNotNull("program_time")
                .build());
    }

    /**
     * The favorite variant is chosen by exact name match: "favorite_article" gets a trailing
     * starred integer column, while "article" does not.
     */
    private static String articleTableSql(final String tableName) {
        TableCreateBuilder builder = TableCreateBuilder.table(tableName);

        // @formatter:off
        builder
                .primaryKey("_id")
                .columnTextUnique("category_id")
                .columnTextUnique("article_id")
                .columnText("url")
                .columnText("short_url")
                .columnText("title")
                .columnInt("publication_date")
                .columnText("authors")
                .columnText("content")
                .columnText("image_title")
                .columnText("image_original_url")
                .columnText("image_url")
                .columnText("image_file")
                .columnText("thumbnail_url")
                .columnText("thumbnail_file")
                .columnText("videos")
                .columnText("service")
                .columnText("rtl")
                .columnText("audios");
        // @formatter:on
        
        if (tableName.equals(DBOpenHelper.Tables.FAVORITE_ARTICLE)) {
            builder.columnInt("starred");
        }
        
        return builder.build();
    }

    /**
     * Same pattern for programs: only "favorite_program" gets starred, and every other column is
     * shared with the live program table.
     */
    private static String programTableSql(final String tableName) {
        TableCreateBuilder builder = TableCreateBuilder.table(tableName);

        // @formatter:off
        builder
            .primaryKey("_id")
            .columnTextUnique("program_id")
            .columnTextNotNull("title")
            .columnIntNotNull("time_from")
            .columnIntNotNull("time_to")
            .columnText("description")
            .columnText("url")
            .columnText("file")
            .columnInt("play_status")
            .columnTextNotNull("service")
            .columnTextNotNull("rtl");
        // @formatter:on

        if (tableName.equals(DBOpenHelper.Tables.FAVORITE_PROGRAM)) {
            builder.columnInt("starred");
        }

        return builder.build();
    }

    /**
     * Same pattern for clips: only "favorite_clip" gets the extra starred column.
     */
    private static String clipTableSql(final String tableName) {
        TableCreateBuilder builder = TableCreateBuilder.table(tableName);

        // @formatter:off
        builder
            .primaryKey("_id")
            .columnTextUnique("clip_id")
            .columnTextNotNull("title")
            .columnInt("time_from")
            .columnInt("time_to")
            .columnText("description")
            .columnText("url")
            .columnText("file")
            .columnInt("play_status")
            .columnTextNotNull("service")
            .columnTextNotNull("rtl");
        // @formatter:on

        if (tableName.equals(DBOpenHelper.Tables.FAVORITE_CLIP)) {
            builder.columnInt("starred");
        }

        return builder.build();
    }

    /**
     * The favorite_multimedia insert trigger in DBUpgrade_V_2_05_00 inserts without a column list.
     * It supplies a null for _id, the fourteen columns from multimedia_id to rtl in this order,
     * and then 1 for starred, so reordering or adding columns here breaks it.
     */
    private static String multimediaTableSql(final String tableName) {
        TableCreateBuilder builder = TableCreateBuilder.table(tableName);

        // @formatter:off
        builder
            .primaryKey("_id")
            .columnTextUnique("multimedia_id")
            .columnIntUnique("multimedia_type")
            .columnTextNotNull("title")
            .columnInt("publication_date")
            .columnTextNotNull("thumbnail_url")
            .columnTextNotNull("thumbnail_file")
            .columnTextNotNull("url")
            .columnTextNotNull("short_url")
            .columnText("authors")
            .columnText("video")
            .columnText("photogalery")
            .columnText("photogalery_thumbnails")
            .columnTextNotNull("service")
            .columnTextNotNull("rtl");
        // @formatter:on

        if (tableName.equals(DBOpenHelper.Tables.FAVORITE_MULTIMEDIA)) {
            builder.columnInt("starred");
        }

        return builder.build();
    }
}
