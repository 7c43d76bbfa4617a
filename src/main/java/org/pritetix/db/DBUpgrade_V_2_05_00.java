/*
 * Adds link tables between articles and multimedia, two views, and two triggers on
 * favorite_article. onCreate rebuilds the whole schema up to this step by running the V_2_01_00
 * create and the V_2_02_00 column additions before createTables. onUpgrade runs only createTables
 * against the existing tables. The triggers keep the favorite link and favorite multimedia tables
 * in step with favorite_article as rows are inserted and deleted.
 */
package org.pritetix.db;

import android.database.sqlite.SQLiteDatabase;

import org.pritetix.util.db.DBUpgrade;
import org.pritetix.util.db.TableCreateBuilder;

public class DBUpgrade_V_2_05_00 extends DBUpgrade {

    @Override
    protected int getVersion() {
        return DBOpenHelper.DBVersions.V_2_05_00;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        new DBUpgrade_V_2_01_00().onCreate(db);
        new DBUpgrade_V_2_02_00().alterTables(db);

        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        super.onUpgrade(db);

        createTables(db);
    }

    /**
     * Must run once per database: the views are created without the if-not-exists guard that the
     * triggers use, so a second run fails at the first create view.
     */
    protected void createTables(SQLiteDatabase db) {
        db.execSQL(TableCreateBuilder
                .table(DBOpenHelper.Tables.ARTICLE_MULTIMEDIA)
                .primaryKey("_id")
                .columnTextUnique("article_id")
                .columnTextUnique("multimedia_id")
                .build());
        		

        db.execSQL(TableCreateBuilder
                .table(DBOpenHelper.Tables.FAVORITE_ARTICLE_MULTIMEDIA)
                .primaryKey("_id")
                .columnTextUnique("article_id")
                .columnTextUnique("multimedia_id")
                .build());
        		
        // @formatter:off
        db.execSQL(
            "create view " + DBOpenHelper.Views.V_ARTICLE_MULTIMEDIA + " as "
            + "select a.article_id, m.* "
            + "from " + DBOpenHelper.Tables.ARTICLE_MULTIMEDIA + " as a " 
            + " join " + DBOpenHelper.Tables.MULTIMEDIA + " as m "
            + "on a.multimedia_id = m.multimedia_id "
            + "where m.multimedia_type = 3"
        );
        
        // Both views join link rows to their multimedia rows on multimedia_id and keep only
        // multimedia_type 3, returning article_id together with every multimedia column. This view
        // reads the favorite tables, and the one above reads the live tables.
        db.execSQL(
            "create view " + DBOpenHelper.Views.V_FAVORITE_ARTICLE_MULTIMEDIA + " as "
            + "select a.article_id, m.* "
            + "from " + DBOpenHelper.Tables.FAVORITE_ARTICLE_MULTIMEDIA + " as a "
            + "join " + DBOpenHelper.Tables.FAVORITE_MULTIMEDIA + " as m "
            + "on a.multimedia_id = m.multimedia_id "
            + "where m.multimedia_type = 3"
        );
        // @formatter:on
        
        /* Triggers */
        // @formatter:off
        db.execSQL(
        
            "create trigger if not exists favorite_article_photogalleries_insert after insert on " + DBOpenHelper.Tables.FAVORITE_ARTICLE + " for each row\n" +
            "begin\n" + 
            "    insert into " + DBOpenHelper.Tables.FAVORITE_ARTICLE_MULTIMEDIA + " select null, article_id, multimedia_id " + 
            	"from " + DBOpenHelper.Tables.ARTICLE_MULTIMEDIA + " where article_id = new.article_id;\n" +
			"    insert into " + DBOpenHelper.Tables.FAVORITE_MULTIMEDIA + " select null, "   
                    + "multimedia_id, "
                    + "multimedia_type, "
                    + "title, "
                    + "publication_date, "
                    + "thumbnail_url, "
                    + "thumbnail_file, "
                    + "url, "
                    + "short_url, "
                    + "authors, "
                    + "video, "
                    + "photogalery, "
                    + "photogalery_thumbnails, " 
                    + "service, " 
                    + "rtl, "
                    + "1 \n"
            	+ "    from " + DBOpenHelper.Tables.MULTIMEDIA + " where multimedia_id in "
                    + "(select multimedia_id from " + DBOpenHelper.Tables.ARTICLE_MULTIMEDIA + " where article_id = new.article_id) "
                    + "and multimedia_type = 3;\n"
            + "end"
        );
            
        // The insert trigger above copies a new favorite article's link rows and its type 3
        // multimedia rows, setting starred to 1. This trigger runs before a favorite article is
        // deleted: it removes that article's link rows, then every favorite_multimedia row that no
        // link row still references, including orphans left by other articles.
        db.execSQL(    
            "create trigger if not exists favorite_article_photogalleries__delete before delete on " + DBOpenHelper.Tables.FAVORITE_ARTICLE + " for each row\n" +
            "begin\n" + 
            "    delete from " + DBOpenHelper.Tables.FAVORITE_ARTICLE_MULTIMEDIA + " where article_id = old.article_id;\n" +
            "    delete from " + DBOpenHelper.Tables.FAVORITE_MULTIMEDIA + " where not exists (select 1 from " + DBOpenHelper.Tables.FAVORITE_ARTICLE_MULTIMEDIA + "  " +
            		"where " + DBOpenHelper.Tables.FAVORITE_MULTIMEDIA + ".multimedia_id = " + DBOpenHelper.Tables.FAVORITE_ARTICLE_MULTIMEDIA + ".multimedia_id);\n" +
            "end"
        );
		
		// @formatter:on
    }
}
