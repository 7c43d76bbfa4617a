/*
 * Adds three text columns to both article tables. When upgrading, it also fills the new
 * image_original_file column from each row's image_original_url. onCreate instead builds the
 * V_2_01_00 schema first and adds the columns to the new, empty tables, so it needs no backfill.
 * Later steps call alterTables directly when they rebuild the schema.
 */
package org.pritetix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.pritetix.app.FileManager;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.ArticleHelper;
import org.pritetix.util.db.DBUpgrade;

import org.pritetix.provider.Contract;
public class DBUpgrade_V_2_02_00 extends DBUpgrade {

    @Override
    protected int getVersion() {
        return DBOpenHelper.DBVersions.V_2_02_00;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        new DBUpgrade_V_2_01_00().onCreate(db);

        alterTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        super.onUpgrade(db);

        // The columns must exist before updateArticles writes image_original_file into them.
        alterTables(db);

        updateArticles(db, DBOpenHelper.Tables.ARTICLE);
        updateArticles(db, DBOpenHelper.Tables.FAVORITE_ARTICLE);
    }

    protected void alterTables(SQLiteDatabase db) {
        db.execSQL(addTextColumnSql(DBOpenHelper.Tables.ARTICLE, "image_original_file"));
        db.execSQL(addTextColumnSql(DBOpenHelper.Tables.ARTICLE, "articleImages"));
        db.execSQL(addTextColumnSql(DBOpenHelper.Tables.ARTICLE, "fullImages"));

        db.execSQL(addTextColumnSql(DBOpenHelper.Tables.FAVORITE_ARTICLE, "image_original_file"));
        db.execSQL(addTextColumnSql(DBOpenHelper.Tables.FAVORITE_ARTICLE, "articleImages"));
        db.execSQL(addTextColumnSql(DBOpenHelper.Tables.FAVORITE_ARTICLE, "fullImages"));
    }

    /**
     * Reads four columns per row and maps them with ArticleHelper.fromCursor. It then writes the
     * file name derived from image_original_url back to every row with the same category_id and
     * article_id, and closes the cursor after the loop.
     */
    protected void updateArticles(SQLiteDatabase db, String tableName) {
        // @formatter:off
        Cursor c = db.query(
            tableName,
            new String[] {
                    "_id",
                    "article_id",
                    "category_id",
                    "image_original_url"
            },
            null,
            null, null, null, null
        );
        // @formatter:on

        while (c.moveToNext()) {
            Contract.Article article = Contract.ArticleHelper.fromCursor(c);

            ContentValues cv = new ContentValues();

            cv.put("image_original_file", FileManager.fileNameFromUrl(article.imageOriginalUrl));

            // @formatter:off
            String where =  "category_id" + " = ? AND " + 
                            "article_id" + " = ? ";
            db.update(
                    tableName,
                    cv,
                    where,
                    new String[] {
                            article.categoryId,
                            article.articleId
                    }
            );
            // @formatter:on
        }

        c.close();
    }

    private static String addTextColumnSql(final String tableName, final String columnName) {
        // For example, ("article", "fullImages") gives "ALTER TABLE article ADD COLUMN fullImages
        // TEXT".
        return "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " TEXT";
    }
}
