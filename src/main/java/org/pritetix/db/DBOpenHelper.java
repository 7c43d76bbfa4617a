package org.pritetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.pritetix.util.db.DBUpgrade;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "Database";
    /**
     * Raising this triggers onUpgrade on existing installs, so the new value needs its own case
     * there.
     */
    public static final int DB_VERSION = DBOpenHelper$DBVersions.V_3_02_00;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs build the newest schema in one step instead of replaying every upgrade.
        DBUpgrade upgrade = new DBUpgrade_V_3_02_00();
        upgrade.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Please note that upgrade functions are not composed in pyramid like manner!
        // Please note that fall through ordering differs from other cases!
        switch (oldVersion) {
            // Each case lists every later upgrade in order. Adding a version therefore means
            // appending its upgrade to every case and adding a case for the previous version. An
            // oldVersion with no case runs nothing, while SQLiteOpenHelper still records
            // newVersion as the current version.
            case DBOpenHelper$DBVersions.V_1_00_00: {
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
            case DBOpenHelper$DBVersions.V_2_01_00: {
                new DBUpgrade_V_2_02_00().onUpgrade(db);
                new DBUpgrade_V_2_05_00().onUpgrade(db);
                new DBUpgrade_V_2_07_00().onUpgrade(db);
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper$DBVersions.V_2_02_00: {
                new DBUpgrade_V_2_05_00().onUpgrade(db);
                new DBUpgrade_V_2_07_00().onUpgrade(db);
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper$DBVersions.V_2_05_00: {
                new DBUpgrade_V_2_07_00().onUpgrade(db);
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper$DBVersions.V_2_07_00: {
                new DBUpgrade_V_3_00_00().onUpgrade(db);
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper$DBVersions.V_3_00_00: {
                new DBUpgrade_V_3_00_01().onUpgrade(db);
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
                break;
            }
            case DBOpenHelper$DBVersions.V_3_00_01: {
                new DBUpgrade_V_3_01_00().onUpgrade(db);
                new DBUpgrade_V_3_02_00().onUpgrade(db);
            }
            case DBOpenHelper$DBVersions.V_3_01_00: {
            	new DBUpgrade_V_3_02_00().onUpgrade(db);
            }
        }
    }
}
