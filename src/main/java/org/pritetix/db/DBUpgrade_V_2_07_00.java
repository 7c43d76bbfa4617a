/*
 * Adds the widget and widget_category tables. onCreate replays the earlier steps' schema pieces in
 * order (the V_2_01_00 create, V_2_02_00 alterTables and V_2_05_00 createTables) before creating
 * its own tables, while onUpgrade adds only the new tables.
 */
package org.pritetix.db;

import android.database.sqlite.SQLiteDatabase;

import org.pritetix.util.db.DBUpgrade;
import org.pritetix.util.db.TableCreateBuilder;

public class DBUpgrade_V_2_07_00 extends DBUpgrade {

    @Override
    protected int getVersion() {
        return DBOpenHelper.DBVersions.V_2_07_00;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        new DBUpgrade_V_2_01_00().onCreate(db);
        new DBUpgrade_V_2_02_00().alterTables(db);
        new DBUpgrade_V_2_05_00().createTables(db);

        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        super.onUpgrade(db);

        createTables(db);
    }
	
    protected void createTables(SQLiteDatabase db) {
        // The widget table is keyed by id rather than the _id used by the other tables built in
        // these steps.
        db.execSQL(TableCreateBuilder
                .table(DBOpenHelper.Tables.WIDGET)
                .primaryKey("id")
                .columnIntUnique("widget_id")
                .columnIntNotNull("refresh_period")
                .columnIntNotNull("load_images")
                .build());

        db.execSQL(TableCreateBuilder
                .table(DBOpenHelper.Tables.WIDGET_CATEGORY)
                .primaryKey("_id")
                .columnIntUnique("widget_id")
                .columnTextUnique("category_id")
                .build());
		
    }
}
