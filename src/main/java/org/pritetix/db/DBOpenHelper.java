/*
 * Opens the SQLite database named by DB_NAME and brings it to DB_VERSION. A new database gets its
 * whole schema from the V_3_02_00 step's onCreate. An older database is migrated in onUpgrade,
 * which runs, in order, every upgrade step newer than its stored version. The nested interfaces
 * hold the version numbers and the table and view names that the upgrade classes use in their SQL.
 */
package org.pritetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.pritetix.util.db.DBUpgrade;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "Database";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases. The new
     * version's step must then be appended to every case below, and a case added for the version
     * it replaces.
     */
    public static final int DB_VERSION = DBOpenHelper.DBVersions.V_3_02_00;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the newest step's onCreate runs here, so that step must produce the complete
        // current schema on its own; the shown steps' onCreate methods do this by calling their
        // predecessors' pieces.
        DBUpgrade upgrade = new DBUpgrade_V_3_02_00();
        upgrade.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Please note that upgrade functions are not composed in pyramid like manner!
        switch (oldVersion) {
            case DBOpenHelper.DBVersions.V_1_00_00: {
                new DBUpgrade_V_2_01_00().onUpgrade(db);
                new DBUpgrade_V_2_02_00().onUpgrade(db);
                new DBUpgrade_V_2_05_00().onUpgrade(db);
                new DBUpgrade_V_2_07_00().onUpgrade(db);
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper.DBVersions.V_2_01_00: {
                new DBUpgrade_V_2_02_00().onUpgrade(db);
                new DBUpgrade_V_2_05_00().onUpgrade(db);
                new DBUpgrade_V_2_07_00().onUpgrade(db);
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper.DBVersions.V_2_02_00: {
                new DBUpgrade_V_2_05_00().onUpgrade(db);
                new DBUpgrade_V_2_07_00().onUpgrade(db);
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper.DBVersions.V_2_05_00: {
                new DBUpgrade_V_2_07_00().onUpgrade(db);
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper.DBVersions.V_2_07_00: {
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper.DBVersions.V_3_00_00: {
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper.DBVersions.V_3_00_01: {
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper.DBVersions.V_3_01_00: {
            	// The last case has no break and simply reaches the end of the switch.
            	new DBUpgrade_V_3_02_00().onUpgrade(db);
            }
        }
    }

public  static interface DBVersions {		
	/**
	 * The values must rise with each release, because SQLiteOpenHelper compares the stored value
	 * against DB_VERSION to decide whether to call onUpgrade.
	 */
	public static final int V_1_00_00 = 12;		
	public static final int V_2_01_00 = 20100;
	public static final int V_2_02_00 = 20200;
	public static final int V_2_05_00 = 20500;
	public static final int V_2_07_00 = 20700;
	public static final int V_3_00_00 = 30000;
	public static final int V_3_00_01 = 30001;
	public static final int V_3_01_00 = 30100;
	public static final int V_3_02_00 = 30200;
}

public  static interface Views {
	String V_ARTICLE_MULTIMEDIA = "v_article_multimedia";
    String V_FAVORITE_ARTICLE_MULTIMEDIA = "v_favorite_article_multimedia";
}

/**
 * Changing a value here does not rename a table that already exists on a device, so later
 * statements would refer to a table that is not there.
 */
public  static interface Tables {
	String CATEGORY = "category";
	String ARTICLE = "article";
	String FAVORITE_ARTICLE = "favorite_article";
	String PROGRAM = "program";
	String FAVORITE_PROGRAM = "favorite_program";
	String CLIP = "clip";
	String FAVORITE_CLIP = "favorite_clip";
	String MULTIMEDIA = "multimedia";
	String FAVORITE_MULTIMEDIA = "favorite_multimedia";
	String ARTICLE_MULTIMEDIA = "article_multimedia";
	String FAVORITE_ARTICLE_MULTIMEDIA = "favorite_article_multimedia";
	String HEADLINE = "headline";
	String RELATED_STORIES = "related_stories";
	String AUDIO_RECORDS = "records";
	String ALARM = "alarm";
	String WIDGET = "widget";
	String WIDGET_CATEGORY = "widget_category";
}
}
