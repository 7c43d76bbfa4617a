/*
 * Queries the content provider for data it does not hold yet, with a local FeedServer started
 * before each test and stopped after it. Each test checks both the rows returned and the exact
 * request paths the provider sent. The tests that get data query twice and expect a single
 * request, so the first fetch must have been stored and the second query answered from the
 * database. An article the server lacks gives an empty cursor after one request.
 */
package org.pritetix.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider's on-demand paths against the feed server stand-in: an article by id that is not
 * cached, and the programs of a date that has none.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderDownloadTest {

	private ContentResolver resolver;
	private FeedServer server;

	@Before
	public void setUp() throws Exception {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		server = SyncServiceTest.startServer(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void anUncachedArticleIsFetchedByIdOnce() {
		Uri uri = Contract.Articles.buildArticleUri("1001");
		Cursor cursor = resolver.query(uri, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Floods close river ports", cursor.getString(cursor.getColumnIndex("title")));
		// The test expects the fetched article stored under category id -60.
		assertEquals("-60", cursor.getString(cursor.getColumnIndex("category_id")));
		cursor.close();

		assertEquals(1, resolver.query(uri, null, null, null, null).getCount());
		// The request path carries the article id as a query parameter; the second query added no
		// request.
		assertEquals(Arrays.asList("en/article.xml?id=1001"), server.requests());
	}

	@Test
	public void anArticleTheServerLacksGivesAnEmptyCursor() {
		assertEquals(0, resolver.query(Contract.Articles.buildArticleUri("999"), null, null, null, null).getCount());
		assertEquals(Collections.singletonList("en/article.xml?id=999"), server.requests());
	}

	@Test
	public void aDateWithoutProgramsFetchesThatDayOnce() {
		Uri uri = Contract.Programs.getProgramsUri("20261216");
		// Sorting by time_from puts Morning Edition first among the four programs.
		Cursor cursor = resolver.query(uri, null, null, null, "time_from");
		assertEquals(4, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Morning Edition", cursor.getString(cursor.getColumnIndex("title")));
		assertEquals("20261216", cursor.getString(cursor.getColumnIndex("feed_date")));
		cursor.close();

		// The repeat query, unsorted, still finds the four stored rows and adds no request.
		assertEquals(4, resolver.query(uri, null, null, null, null).getCount());
		assertEquals(Arrays.asList("en/programs.xml?date=20261216"), server.requests());
	}
}
