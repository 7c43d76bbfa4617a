/*
 * Checks DBOpenHelper's schema in two ways. A fresh database must reach DB_VERSION with every
 * table, view and trigger in OBJECTS and every column in COLUMNS. Old databases are rebuilt by
 * replaying the recorded steps up to 2.01.00, 2.05.00 and 2.07.00, each seeded with a few rows.
 * Each must then upgrade through the helper to the same sqlite_master text that onCreate makes,
 * keep its rows, and keep the favorite triggers working. setUp deletes the database file first,
 * and createOldDatabase deletes it again for each version.
 */
package org.pritetix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.FileManager;
import org.pritetix.db.DBOpenHelper.DBVersions;
import org.pritetix.db.DBOpenHelper.Tables;
import org.pritetix.db.DBOpenHelper.Views;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Schema of a fresh database and of databases upgraded from 2.01.00, 2.05.00 and 2.07.00.
 */
@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

	/**
	 * The upgrade test runs these in order, each on a newly deleted file.
	 */
	private static final int[] OLD_VERSIONS = { DBVersions.V_2_01_00, DBVersions.V_2_05_00, DBVersions.V_2_07_00 };
	/**
	 * Seeds article a1. The 2.02.00 step derives image_original_file from it.
	 */
	private static final String IMAGE_URL = "http://example.org/image.jpg";

	/** Tables (HEADLINE is dropped by 2.01.00 and used nowhere), views and triggers the code uses. */
	private static final String[][] OBJECTS = {
		{ "table", Tables.CATEGORY, Tables.ARTICLE, Tables.FAVORITE_ARTICLE, Tables.PROGRAM, Tables.FAVORITE_PROGRAM,
			Tables.CLIP, Tables.FAVORITE_CLIP, Tables.MULTIMEDIA, Tables.FAVORITE_MULTIMEDIA, Tables.ARTICLE_MULTIMEDIA,
			Tables.FAVORITE_ARTICLE_MULTIMEDIA, Tables.RELATED_STORIES, Tables.AUDIO_RECORDS, Tables.ALARM,
			Tables.WIDGET, Tables.WIDGET_CATEGORY },
		{ "view", Views.V_ARTICLE_MULTIMEDIA, Views.V_FAVORITE_ARTICLE_MULTIMEDIA },
		{ "trigger", "favorite_article_photogalleries_insert", "favorite_article_photogalleries__delete" }
	};

	/** Columns the code reads that came after the 2.01.00 baseline, first the table or view. */
	private static final String[][] COLUMNS = {
		{ Tables.ARTICLE, "image_original_file", "articleImages", "fullImages", "introduction", "last_updated_date" },
		{ Tables.FAVORITE_ARTICLE, "image_original_file", "articleImages", "fullImages", "introduction", "last_updated_date", "starred" },
		{ Tables.PROGRAM, "feed_date" },
		{ Tables.FAVORITE_PROGRAM, "feed_date", "starred" },
		{ Tables.MULTIMEDIA, "image_original_url", "image_original_file" },
		{ Tables.FAVORITE_MULTIMEDIA, "image_original_url", "image_original_file", "starred" },
		{ Views.V_ARTICLE_MULTIMEDIA, "article_id", "multimedia_id", "image_original_url", "image_original_file" },
		{ Views.V_FAVORITE_ARTICLE_MULTIMEDIA, "article_id", "multimedia_id", "image_original_url", "image_original_file" },
		{ Tables.RELATED_STORIES, "story_id", "article_id", "title", "url", "twitter_url", "thumbnail_url", "thumbnail_file",
			"publication_date", "multimedia_type" },
		{ Tables.WIDGET, "widget_id", "refresh_period", "load_images", "show_headline" }
	};

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Removes any file a previous test left, so that the first open runs onCreate.
		context.deleteDatabase(DBOpenHelper.DB_NAME);
	}

	@Test
	public void freshDatabaseHasEveryObjectAndColumn() {
		DBOpenHelper helper = new DBOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// getWritableDatabase creates or upgrades the file as needed, so the version read back is
		// the one the helper set.
		assertEquals(DBOpenHelper.DB_VERSION, db.getVersion());
		for (String[] objects : OBJECTS) {
			for (int i = 1; i < objects.length; i++) {
				// Entry 0 of each OBJECTS row is the sqlite_master type; each later name must
				// occur exactly once with that type.
				assertEquals(objects[0] + " " + objects[i], 1, DatabaseUtils.queryNumEntries(db, "sqlite_master",
						"type = ? AND name = ?", new String[] { objects[0], objects[i] }));
			}
		}
		for (String[] expected : COLUMNS) {
			String present = columns(db, expected[0]);
			for (int i = 1; i < expected.length; i++) {
				// present starts and ends with a space, so the match on " name " finds whole
				// column names only; starred would not match a column such as starred_at.
				assertTrue(expected[0] + "." + expected[i] + " in" + present, present.contains(" " + expected[i] + " "));
			}
		}
		assertFavoriteCopiesMultimedia(db, "fresh");
		helper.close();
	}

	@Test
	public void oldDatabasesUpgradeKeepingTheirRows() {
		// SQLiteDatabase.create(null) makes an in-memory database. Running onCreate on it directly
		// gives the reference schema without touching the file that the upgrades use.
		SQLiteDatabase fresh = SQLiteDatabase.create(null);
		new DBOpenHelper(context).onCreate(fresh);
		String freshSchema = schema(fresh);
		fresh.close();

		for (int version : OLD_VERSIONS) {
			String from = "from " + version;
			createOldDatabase(version);
			DBOpenHelper helper = new DBOpenHelper(context);
			// The file carries an older version, so opening it through the helper runs onUpgrade.
			SQLiteDatabase db = helper.getWritableDatabase();

			assertEquals(from, DBOpenHelper.DB_VERSION, db.getVersion());
			assertEquals(from, 1, DatabaseUtils.queryNumEntries(db, Tables.CATEGORY, "category_id = 'c1' AND title = 'Category'"));
			// a1 keeps its image_original_url through every upgrade. The image_original_file check
			// that follows depends on order. From 2.01.00 the upgrade passes through 2.02.00 after
			// the rows exist, so a1 gets FileManager.fileNameFromUrl(IMAGE_URL). The 2.05.00 and
			// 2.07.00 files got their rows after that step had already run, so they keep null.
			assertEquals(from, 1, DatabaseUtils.queryNumEntries(db, Tables.ARTICLE, "article_id = 'a1' AND image_original_url = '" + IMAGE_URL + "'"));
			assertEquals(from, 1, DatabaseUtils.queryNumEntries(db, Tables.FAVORITE_ARTICLE, "article_id = 'f1' AND starred = 1"));
			// Only the 2.02.00 step fills image_original_file of existing articles.
			assertEquals(from, version < DBVersions.V_2_02_00 ? FileManager.fileNameFromUrl(IMAGE_URL) : null,
					DatabaseUtils.stringForQuery(db, "SELECT image_original_file FROM article WHERE article_id = 'a1'", null));
			// The whole sqlite_master text is compared, with column lists included. An upgraded
			// database must therefore match onCreate in column order and SQL text, not only in
			// names.
			assertEquals(from, freshSchema, schema(db));
			assertFavoriteCopiesMultimedia(db, from);
			helper.close();
		}
	}

	/**
	 * Builds the schema as that version's code left it (2.01.00 create, then each later upgrade) and
	 * adds a category, an article and a favorite article in the 2.01.00 columns.
	 */
	private void createOldDatabase(int version) {
		// Each old database starts from an empty file.
		context.deleteDatabase(DBOpenHelper.DB_NAME);
		// Opened directly rather than through DBOpenHelper, so none of the helper's create or
		// upgrade logic runs here.
		SQLiteDatabase db = context.openOrCreateDatabase(DBOpenHelper.DB_NAME, Context.MODE_PRIVATE, null);
		new DBUpgrade_V_2_01_00().onCreate(db);
		// Steps apply cumulatively: 2.05.00 runs the 2.02.00 and 2.05.00 steps, and 2.07.00 adds
		// its own step after those.
		if (version >= DBVersions.V_2_02_00)
			new DBUpgrade_V_2_02_00().onUpgrade(db);
		if (version >= DBVersions.V_2_05_00)
			new DBUpgrade_V_2_05_00().onUpgrade(db);
		if (version >= DBVersions.V_2_07_00)
			new DBUpgrade_V_2_07_00().onUpgrade(db);
		// The stamped version is what later makes DBOpenHelper treat the file as old and upgrade
		// from there.
		db.setVersion(version);

		// The rows use only 2.01.00 columns, so they insert into any of the three schemas.
		db.execSQL("INSERT INTO category (category_id, update_code, title, editable, headlines_visible, category_visible, categoryOrder) "
				+ "VALUES ('c1', 'u1', 'Category', 1, 1, 1, 0)");
		db.execSQL("INSERT INTO article (category_id, article_id, title, image_original_url) VALUES ('c1', 'a1', 'Article', ?)",
				new Object[] { IMAGE_URL });
		db.execSQL("INSERT INTO favorite_article (category_id, article_id, title, starred) VALUES ('c1', 'f1', 'Favorite', 1)");
		db.close();
	}

	/** Starring an article copies its type 3 multimedia into the favorite tables; unstarring removes them. */
	private static void assertFavoriteCopiesMultimedia(SQLiteDatabase db, String message) {
		db.execSQL("INSERT INTO multimedia (multimedia_id, multimedia_type, title, thumbnail_url, thumbnail_file, url, short_url, "
				+ "service, rtl, image_original_url) VALUES ('m1', 3, 'Gallery', 't', 'tf', 'u', 's', 'en', '0', 'o')");
		db.execSQL("INSERT INTO article_multimedia (article_id, multimedia_id) VALUES ('a2', 'm1')");
		// Starring is the last insert, so the copies asserted next can only come from a trigger on
		// favorite_article.
		db.execSQL("INSERT INTO favorite_article (category_id, article_id, title, starred) VALUES ('c1', 'a2', 'Starred', 1)");

		assertEquals(message, 1, DatabaseUtils.queryNumEntries(db, Tables.FAVORITE_ARTICLE_MULTIMEDIA, "article_id = 'a2' AND multimedia_id = 'm1'"));
		assertEquals(message, 1, DatabaseUtils.queryNumEntries(db, Tables.FAVORITE_MULTIMEDIA,
				"multimedia_id = 'm1' AND title = 'Gallery' AND rtl = '0' AND image_original_url = 'o' AND starred = 1"));
		assertEquals(message, 1, DatabaseUtils.queryNumEntries(db, Views.V_FAVORITE_ARTICLE_MULTIMEDIA, "article_id = 'a2'"));

		db.execSQL("DELETE FROM favorite_article WHERE article_id = 'a2'");
		// a2's gallery was the only favorite multimedia, so removing the favorite article must
		// leave the table empty.
		assertEquals(message, 0, DatabaseUtils.queryNumEntries(db, Tables.FAVORITE_MULTIMEDIA));
	}

	/** Type, name, columns and SQL of every object but SQLite's and Android's own. */
	private static String schema(SQLiteDatabase db) {
		StringBuilder schema = new StringBuilder();
		// Skips SQLite's internal objects and android_metadata, which Android adds to the
		// databases it opens, so the in-memory and file databases compare equal. Ordering by type
		// and name keeps the text independent of creation order.
		Cursor c = db.rawQuery("SELECT type, name, sql FROM sqlite_master "
				+ "WHERE name NOT LIKE 'sqlite_%' AND name <> 'android_metadata' ORDER BY type, name", null);
		while (c.moveToNext()) {
			schema.append(c.getString(0)).append(' ').append(c.getString(1)).append(columns(db, c.getString(1)))
					.append(c.getString(2)).append('\n');
		}
		c.close();
		return schema.toString();
	}

	/** The column names of a table or view, in order, each followed by a space. */
	private static String columns(SQLiteDatabase db, String table) {
		StringBuilder columns = new StringBuilder(" ");
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			columns.append(c.getString(c.getColumnIndexOrThrow("name"))).append(' ');
		}
		c.close();
		return columns.toString();
	}
}
