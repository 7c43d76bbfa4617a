package org.pritetix.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.AppUtil;
import org.pritetix.app.FileManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.WidgetCategoryContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The content provider through the app's ContentResolver and the *Operations helpers, with the
 * URIs, values and projections the program uses. Queries that would download (an uncached article
 * by id, a date without programs) are not made.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	private Context context;
	private ContentResolver resolver;
	/**
	 * The configured service code: every factory stamps it on its rows, and the favourite and
	 * headline queries filter by it.
	 */
	private String service;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		service = AppUtil.getCfg(context).serviceCode();
	}

	// categories

	@Test
	public void categoryListCountsOnlyEachCategorysOwnArticles() throws Exception {
		// Starts from an empty category table, then inserts the inner category, two visible
		// categories and one hidden one. Article a1 goes into both category 1 and category 2.
		batch(ContentProviderOperation.newDelete(Contract.Categories.CONTENT_URI).build(),
				insertCategory(Contract.CategoryHelper.newInnerCategory()),
				insertCategory(category("1", true, 2)),
				insertCategory(category("2", true, 1)),
				insertCategory(category("3", false, 3)),
				ArticleOperations.operationInsert("1", values(article("1", "a1"))),
				ArticleOperations.operationInsert("1", values(article("1", "a2"))),
				ArticleOperations.operationInsert("2", values(article("2", "a1"))),
				ArticleOperations.operationInsert("3", values(article("3", "a3"))));

		Cursor cursor = resolver.query(Contract.Categories.CONTENT_URI, Contract.CategoryQueries.ViewList.PROJECTION,
				Contract.CategoryQueries.ViewList.SELECTION, Contract.CategoryQueries.ViewList.SELECTION_ARGS,
				Contract.CategoryQueries.ViewList.ORDER_BY);
		// Category 3 is hidden and the inner category does not appear; 2 sorts first by order 1.
		// Article id a1 exists in both 1 and 2, yet each count covers only its own category's
		// rows: 2 for category 1, 1 for category 2.
		assertEquals(Arrays.asList("2:1", "1:2"), rows(cursor, "category_id", "article_count"));
	}

	@Test
	public void categoryUpdatesChangeOnlyTheirRow() throws Exception {
		batch(insertCategory(category("1", true, 0)), insertCategory(category("2", true, 1)));
		ContentValues values = new ContentValues();
		values.put("category_visible", false);
		values.put("categoryOrder", 5);
		// Two updates by single-category URI, each touching only the columns in its values.
		batch(ContentProviderOperation.newUpdate(Contract.Categories.buildCategoryUri("1")).withValues(values).build(),
				ContentProviderOperation.newUpdate(Contract.Categories.buildCategoryUri("2")).withValue("update_code", "9").build());

		Cursor cursor = resolver.query(Contract.Categories.CONTENT_URI, null, "editable= ?", new String[] {"1"}, "categoryOrder");
		// Category 1 now sorts after 2 (order 5 against 1) and reads visible 0 with update_code
		// still 1. Category 2 keeps visible 1 and takes code 9. Booleans read back as 0 or 1.
		assertEquals(Arrays.asList("2:1:9", "1:0:1"), rows(cursor, "category_id", "category_visible", "update_code"));
	}

	@Test
	public void clearingCategoriesKeepsOnlyPushArticles() throws Exception {
		batch(insertCategory(category("1", true, 0)),
				insertCategory(Contract.CategoryHelper.newPushCategory("Push")),
				ArticleOperations.operationInsert("1", values(article("1", "a1"))),
				ArticleOperations.operationInsert("-70", values(article("-70", "p1"))));

		// The returned 3 is more than the two category rows inserted here, so the count covers
		// more than category rows; afterwards only article p1 is left.
		assertEquals(3, resolver.delete(Contract.Categories.CONTENT_URI, null, null));
		assertEquals(0, count(Contract.Categories.CONTENT_URI));
		assertEquals(Collections.singletonList("p1"),
				rows(resolver.query(Contract.Articles.CONTENT_URI, null, null, null, null), "article_id"));
	}

	@Test
	public void failedBatchLeavesEveryTableAsItWas() throws Exception {
		batch(insertCategory(category("1", true, 0)));

		// The second insert of category 2 fails with SQLException, and the assertion after it
		// shows the delete and the first insert of that same batch were undone.
		assertThrows(SQLException.class, () -> batch(ContentProviderOperation.newDelete(Contract.Categories.CONTENT_URI).build(),
				insertCategory(category("2", true, 0)), insertCategory(category("2", true, 1))));
		assertEquals(Collections.singletonList("1"),
				rows(resolver.query(Contract.Categories.CONTENT_URI, null, null, null, null), "category_id"));
	}

	// articles

	@Test
	public void articlesAreStoredQueriedAndDeletedPerCategory() throws Exception {
		batch(ArticleOperations.operationInsert("1", values(article("1", "a1"))),
				ArticleOperations.operationInsert("1", values(article("1", "a2"))),
				ArticleOperations.operationInsert("2", values(article("2", "b1"))));
		ArticleOperations.insertArticle(resolver, article("2", "b2"));
		// An empty article id: category 2 later lists only b1 and b2, so this row never shows up.
		ArticleOperations.insertArticle(resolver, article("2", ""));

		// Articles of a category come back in insertion order, and queryFirstArticle returns the
		// first of them.
		assertEquals(Arrays.asList("a1", "a2"), articleIds(ArticleOperations.queryArticles(resolver, "1")));
		assertEquals("a1", ArticleOperations.queryFirstArticle(resolver, "1").articleId);
		assertEquals("Title b2", ArticleOperations.queryArticle(resolver, "2", "b2").title);
		// The lookup needs category and id together: b1 exists, but only under category 2.
		assertNull(ArticleOperations.queryArticle(resolver, "1", "b1"));

		// Deleting category 1's articles leaves category 2's untouched.
		ArticleOperations.deleteCategory(resolver, "1");
		assertNull(ArticleOperations.queryFirstArticle(resolver, "1"));
		assertEquals(Arrays.asList("b1", "b2"), articleIds(ArticleOperations.queryArticles(resolver, "2")));
	}

	@Test
	public void articlesCountTheirPhotogalleryLinks() throws Exception {
		batch(ArticleOperations.operationInsert("1", values(article("1", "a1"))),
				ArticleOperations.operationInsert("1", values(article("1", "a2"))),
				MultimediaOperations.operationInsert(multimedia("g1", Contract.Multimedia.TYPE_ARTICLE_PHOTOGALLERY, 1L)),
				MultimediaOperations.operationInsert(multimedia("g2", Contract.Multimedia.TYPE_ARTICLE_PHOTOGALLERY, 2L)),
				ArticleMultimediaOperations.operationInsert(link("a1", "g1")),
				ArticleMultimediaOperations.operationInsert(link("a1", "g2")));

		assertEquals(Arrays.asList("g1", "g2"), multimediaIds(MultimediaOperations.queryArticlePhotogalleries(resolver, "a1")));
		Cursor cursor = resolver.query(Contract.Articles.buildCategoryUri("1"),
				new String[] {"article_id", "photogalleries_count"}, null, null, "_id");
		// photogalleries_count counts the article_multimedia links of each article: two for a1,
		// none for a2.
		assertEquals(Arrays.asList("a1:2", "a2:0"), rows(cursor, "article_id", "photogalleries_count"));
	}

	/**
	 * The batch SyncService.updateArticles applies for a category, run for two syncs: the category
	 * delete leaves the article_multimedia links, which the second sync's links replace.
	 */
	@Test
	public void categorySyncBatchReplacesItsArticles() throws Exception {
		batch(insertCategory(category("1", true, 0)));
		// Each pass replays the whole batch. The second pass inserts g1, the a1-g1 link and story
		// s1 again, and the assertions expect a single copy of each afterwards.
		for (String title : new String[] {"old", "new"}) {
			Contract.Article article = article("1", "a1");
			article.title = title;
			batch(ArticleOperations.operationDeleteCategoryArticles("1"),
					ArticleOperations.operationInsert("1", values(article)),
					MultimediaOperations.operationInsert(multimedia("g1", Contract.Multimedia.TYPE_ARTICLE_PHOTOGALLERY, 1L)),
					ArticleMultimediaOperations.operationInsert(link("a1", "g1")),
					RelatedStoriesOperations.operationInsert(story("s1", "a1")),
					ContentProviderOperation.newUpdate(Contract.Categories.buildCategoryUri("1")).withValue("update_code", title).build());
		}

		List<Contract.Article> articles = ArticleOperations.queryArticles(resolver, "1");
		assertEquals(1, articles.size());
		assertEquals("new", articles.get(0).title);
		// One link counted, though both passes inserted a1-g1.
		assertEquals(1, articles.get(0).photogalleriesCount.intValue());
		// Story s1, inserted in both passes, comes back once.
		assertEquals(1, RelatedStoriesOperations.queryRelatedStories(resolver, "a1", 20).size());
		// The category update inside the batch ran too, leaving the last pass's code.
		assertEquals(Collections.singletonList("new"),
				rows(resolver.query(Contract.Categories.CONTENT_URI, null, null, null, null), "update_code"));
	}

	// multimedia

	@Test
	public void multimediaSyncReplacesVideosAndPhotosButKeepsArticleGalleries() throws Exception {
		Contract.Multimedia resent = multimedia("v1", Contract.Multimedia.TYPE_VIDEO, 1L);
		resent.title = "Resent";
		Contract.Multimedia foreign = multimedia("v2", Contract.Multimedia.TYPE_VIDEO, 9L);
		foreign.service = "other";
		// v1 is inserted twice with different titles, v2 under another service, and g1 as an
		// article gallery; publication dates 1, 9, 3, 2 and 4 drive the ordering below.
		batch(MultimediaOperations.operationDeleteAllMultimedias(),
				MultimediaOperations.operationInsert(multimedia("v1", Contract.Multimedia.TYPE_VIDEO, 1L)),
				MultimediaOperations.operationInsert(resent),
				MultimediaOperations.operationInsert(foreign),
				MultimediaOperations.operationInsert(multimedia("p1", Contract.Multimedia.TYPE_PHOTOGALLERY, 3L)),
				MultimediaOperations.operationInsert(multimedia("p2", Contract.Multimedia.TYPE_PHOTOGALLERY, 2L)),
				MultimediaOperations.operationInsert(multimedia("g1", Contract.Multimedia.TYPE_ARTICLE_PHOTOGALLERY, 4L)));

		// Newest first by publication date: p1 (3) before p2 (2), and the limit of 1 keeps only
		// p1.
		assertEquals(Collections.singletonList("p1"), multimediaIds(MultimediaOperations.queryHeadlinesMultimediaPhotos(resolver, service, 1)));
		// v1 (date 1) comes last and only once. v2 belongs to another service and g1 is an article
		// gallery, so neither is listed.
		assertEquals(Arrays.asList("p1", "p2", "v1"),
				multimediaIds(MultimediaOperations.queryHeadlinesMultimediaPhotosVideos(resolver, service, 10)));
		// The second insert of v1 replaced the first, so its title wins.
		assertEquals("Resent", MultimediaOperations.queryMultimediaById(resolver, "v1").title);
		// queryMultimediaById does not return article galleries.
		assertNull(MultimediaOperations.queryMultimediaById(resolver, "g1"));

		batch(MultimediaOperations.operationDeleteAllMultimedias());
		assertFalse(MultimediaOperations.hasMultimedia(resolver, service));
		// The delete removes v2 of the other service too, but spares the article gallery g1.
		assertEquals(Collections.singletonList("g1"),
				rows(resolver.query(Contract.Multimedias.CONTENT_URI, null, null, null, null), "multimedia_id"));
	}

	// programs and alarms

	@Test
	public void programsOfADateComeInStartOrder() throws Exception {
		String date = "20240301";
		batch(ProgramOperations.operationDeleteAll(),
				ProgramOperations.operationInsert(program("p2", date, 2000L), date),
				ProgramOperations.operationInsert(program("p1", date, 1000L), date),
				ProgramOperations.operationInsert(program("p3", "20240302", 500L), "20240302"));

		Cursor cursor = resolver.query(Contract.Programs.getProgramsUri(date), null, null, null, "time_from");
		// Only rows of feed date 20240301, ordered by time_from: p1 (1000) before p2 (2000),
		// though p1 was inserted later.
		assertEquals(Arrays.asList("p1:20240301", "p2:20240301"), rows(cursor, "program_id", "feed_date"));
		// queryProgram finds p3 by service and id whatever its feed date.
		assertEquals("Program p3", ProgramOperations.queryProgram(resolver, service, "p3").title);
	}

	@Test
	public void alarmMarksItsProgramUntilDeleted() throws Exception {
		batch(ProgramOperations.operationInsert(program("p1", "20240301", 1000L), "20240301"));
		Contract.Alarm alarm = new Contract.Alarm();
		alarm.programId = "p1";
		alarm.alarmTitle = "Program p1";
		alarm.programTime = 1000L;
		alarm.alarmTime = 700L;

		// insert returns the new alarm's own URI, which the query below reads.
		Uri uri = resolver.insert(Contract.Alarms.CONTENT_URI, Contract.AlarmHelper.toContentValues(alarm));
		assertEquals(Collections.singletonList("p1:700"), rows(resolver.query(uri, null, null, null, null), "program_id", "alarm_time"));
		// hasNotification follows the alarm row: true while an alarm for p1 exists, false once it
		// is deleted.
		assertTrue(ProgramOperations.queryProgram(resolver, service, "p1").hasNotification);

		assertEquals(1, resolver.delete(Contract.Alarms.CONTENT_URI, "program_id=?", new String[] {"p1"}));
		assertFalse(ProgramOperations.queryProgram(resolver, service, "p1").hasNotification);
	}

	// audio records

	@Test
	public void audioRecordIsStoredAnnotatedAndDeleted() {
		Contract.AudioRecord record = new Contract.AudioRecord();
		record.recordingDate = 1000L;
		record.name = "record.3gp";
		Uri uri = resolver.insert(Contract.AudioRecords.CONTENT_URI, Contract.AudioRecordHelper.toContentValues(record));
		// The new row's id is the last URI segment; the note update targets that row.
		record.id = Long.parseLong(uri.getLastPathSegment());
		record.note = "note";
		assertEquals(1, resolver.update(Contract.AudioRecords.buildAudioRecordUri(record.id),
				Contract.AudioRecordHelper.toUpdateNoteContentValues(record), null, null));

		Cursor cursor = resolver.query(Contract.AudioRecords.CONTENT_URI, null, null, null, null);
		// The name stays record.3gp after the note update, which changes only the note.
		assertEquals(Collections.singletonList(record.id + ":record.3gp:note"), rows(cursor, "_id", "name", "note"));
		assertEquals(1, resolver.delete(uri, null, null));
		assertEquals(0, count(Contract.AudioRecords.CONTENT_URI));
	}

	// clips

	@Test
	public void clipSyncReplacesAllClips() throws Exception {
		batch(ClipOperations.operationDeleteAll(), ClipOperations.operationInsert(clip("c1", 1000L)),
				ClipOperations.operationInsert(clip("c2", 2000L)));
		batch(ClipOperations.operationDeleteAll(), ClipOperations.operationInsert(clip("c2", 2000L)),
				ClipOperations.operationInsert(clip("c3", 3000L)));

		// The second batch removed c1. queryClipsAll lists the latest time_from first: c3 (3000)
		// before c2 (2000).
		assertEquals(Arrays.asList("c3", "c2"),
				ClipOperations.queryClipsAll(resolver).stream().map(c -> c.clipId).collect(Collectors.toList()));
		assertEquals("Clip c2", ClipOperations.queryClipById(resolver, "c2").title);
		assertNull(ClipOperations.queryClipById(resolver, "c1"));
	}

	// favourites

	/**
	 * A new favourite is stored starred, else ArticlesFragment.onResume's
	 * deleteUnstarredFavoriteArticles would drop it.
	 */
	@Test
	public void favoriteArticleIsStarredAndTakesItsPhotogalleries() throws Exception {
		String imageUrl = "http://127.0.0.1:8090/img/a1.jpg";
		Contract.Article a1 = article("1", "a1");
		// The content holds an inline image whose src is a full URL, so the rewrite in the
		// favourite copy can be checked.
		a1.content = "<a class=\"inner_img\" href=\"#\"><img src=\"" + imageUrl + "\"></a>";
		batch(ArticleOperations.operationInsert("1", values(a1)),
				ArticleOperations.operationInsert("1", values(article("1", "a2"))),
				MultimediaOperations.operationInsert(multimedia("g1", Contract.Multimedia.TYPE_ARTICLE_PHOTOGALLERY, 1L)),
				ArticleMultimediaOperations.operationInsert(link("a1", "g1")));
		ArticleOperations.insertFavoriteArticle(resolver, service, "1", "a1");

		Cursor cursor = resolver.query(Contract.Articles.buildCategoryUri("1"), new String[] {"article_id", "starred"}, null, null, "_id");
		// insertFavoriteArticle also sets starred on the cached row of a1 alone.
		assertEquals(Arrays.asList("a1:1", "a2:0"), rows(cursor, "article_id", "starred"));
		cursor = resolver.query(Contract.Articles.buildFavoritesUri(service),
				new String[] {"article_id", "starred", "photogalleries_count", "content"}, null, null, "_id DESC");
		// The favourite copy has the inline image's src replaced by FileManager's file name for
		// that URL, and keeps the gallery count of 1 from the a1-g1 link.
		assertEquals(Collections.singletonList("a1:1:1:<a class=\"inner_img\" href=\"#\"><img src=\"" + FileManager.fileNameFromUrl(imageUrl) + "\"></a>"),
				rows(cursor, "article_id", "starred", "photogalleries_count", "content"));
		assertEquals(Collections.singletonList("g1"), multimediaIds(MultimediaOperations.queryFavoriteArticlePhotogalleries(resolver, "a1")));

		// A starred favourite survives deleteUnstarredFavoriteArticles. Unstarring it first makes
		// the next call remove it together with its photogalleries.
		ArticleOperations.deleteUnstarredFavoriteArticles(resolver, service);
		assertTrue(ArticleOperations.hasFavoriteArticles(context));
		ArticleOperations.updateFavoriteArticle(resolver, service, "1", "a1", false);
		ArticleOperations.deleteUnstarredFavoriteArticles(resolver, service);
		assertFalse(ArticleOperations.hasFavoriteArticles(context));
		assertTrue(MultimediaOperations.queryFavoriteArticlePhotogalleries(resolver, "a1").isEmpty());
	}

	@Test
	public void favoriteArticleOutlivesTheClearedCache() throws Exception {
		batch(insertCategory(category("1", true, 0)), ArticleOperations.operationInsert("1", values(article("1", "a1"))));
		ArticleOperations.insertFavoriteArticle(resolver, service, "1", "a1");
		String[] projection = {"article_id", "category_id", "starred"};
		// While the cached article exists, the single-article URI returns it, starred and with its
		// category.
		assertEquals(Collections.singletonList("a1:1:1"),
				rows(resolver.query(Contract.Articles.buildArticleUri("a1"), projection, null, null, null), projection));

		// Clearing categories empties category 1 but not the favourite.
		resolver.delete(Contract.Categories.CONTENT_URI, null, null);
		assertTrue(ArticleOperations.queryArticles(resolver, "1").isEmpty());
		assertTrue(ArticleOperations.hasFavoriteArticles(context));
		// Served from favorite_article, so no download is attempted.
		Cursor cursor = resolver.query(Contract.Articles.buildArticleUri("a1"), new String[] {"article_id", "title"}, null, null, null);
		assertEquals(Collections.singletonList("a1:Title a1"), rows(cursor, "article_id", "title"));
	}

	@Test
	public void favoriteMultimediaIsStarredAndOutlivesTheSync() throws Exception {
		batch(MultimediaOperations.operationInsert(multimedia("v1", Contract.Multimedia.TYPE_VIDEO, 1L)),
				MultimediaOperations.operationInsert(multimedia("p1", Contract.Multimedia.TYPE_PHOTOGALLERY, 2L)));
		MultimediaOperations.insertFavoriteMultimedia(resolver, service, "v1");
		MultimediaOperations.insertFavoriteMultimedia(resolver, service, "p1");
		assertTrue(MultimediaOperations.queryMultimediaById(resolver, "v1").starred);

		batch(MultimediaOperations.operationDeleteAllMultimedias());
		// After the sync delete, the favourites still list v1 as a video and p1 as a photo.
		assertEquals(Collections.singletonList("v1"), multimediaIds(MultimediaOperations.queryFavouriteVideos(resolver, service)));
		assertEquals(Collections.singletonList("p1"), multimediaIds(MultimediaOperations.queryFavouritePhotos(resolver, service)));

		MultimediaOperations.deleteFavoriteMultimedia(resolver, service, "v1");
		assertTrue(MultimediaOperations.queryFavouriteVideos(resolver, service).isEmpty());
		// The return value counts the rows removed: just p1.
		assertEquals(1, MultimediaOperations.deleteAllFavoritePhotos(resolver, service));
	}

	@Test
	public void favoriteProgramIsStarredAndOutlivesTheSchedule() throws Exception {
		batch(ProgramOperations.operationInsert(program("p1", "20240301", 1000L), "20240301"),
				ProgramOperations.operationInsert(program("p2", "20240301", 2000L), "20240301"));
		ProgramOperations.insertFavoriteProgram(resolver, service, "p1");
		ProgramOperations.insertFavoriteProgram(resolver, service, "p2");
		// No program has this id; the favourite lists below hold only p1 and p2.
		ProgramOperations.insertFavoriteProgram(resolver, service, "missing");
		assertTrue(ProgramOperations.queryProgram(resolver, service, "p1").starred);

		batch(ProgramOperations.operationDeleteAll());
		assertTrue(ProgramOperations.queryProgramsAll(resolver, false).isEmpty());
		// With true the query reads favourites, which outlive deleteAll; false reads the emptied
		// schedule.
		assertEquals(Arrays.asList("p2", "p1"),
				ProgramOperations.queryProgramsAll(resolver, true).stream().map(p -> p.programId).collect(Collectors.toList()));

		ProgramOperations.updateFavoriteProgram(resolver, service, "p1", false);
		// Unstarring p1 makes deleteUnstarredFavorite remove exactly that one; p2 is then removed
		// by id.
		assertEquals(1, ProgramOperations.deleteUnstarredFavorite(resolver, service));
		assertEquals(1, ProgramOperations.deleteFavoriteProgram(resolver, service, "p2"));
		assertFalse(ProgramOperations.hasFavorites(context));
	}

	@Test
	public void favoriteClipIsStarredAndOutlivesTheSync() throws Exception {
		batch(ClipOperations.operationInsert(clip("c1", 1000L)), ClipOperations.operationInsert(clip("c2", 2000L)));
		ClipOperations.insertFavoriteClip(resolver, service, "c1");
		assertTrue(ClipOperations.queryClipById(resolver, "c1").starred);
		assertFalse(ClipOperations.queryClipById(resolver, "c2").starred);

		batch(ClipOperations.operationDeleteAll());
		assertTrue(ClipOperations.hasFavorites(context));
		// Unstarring keeps the favourite row, now with starred false, until deleteFavoriteClip
		// removes it.
		ClipOperations.updateFavoriteClip(resolver, service, "c1", false);
		List<Contract.Clip> favorites = ClipOperations.queryClipsFavorites(resolver, service);
		assertEquals("c1", favorites.get(0).clipId);
		assertFalse(favorites.get(0).starred);

		assertEquals(1, ClipOperations.deleteFavoriteClip(resolver, service, "c1"));
		assertFalse(ClipOperations.hasFavorites(context));
	}

	// widgets and related stories

	@Test
	public void widgetAndItsCategoriesAreReplacedAndDeleted() {
		ContentValues widget = new ContentValues();
		widget.put("widget_id", 7);
		widget.put("refresh_period", 60);
		widget.put("load_images", 1);
		resolver.insert(Contract.Widgets.CONTENT_URI, widget);
		widget.put("refresh_period", 30);
		widget.put("show_headline", 0);
		// Inserting the same widget_id again replaces the row instead of adding one: a single row
		// with refresh_period 30 and show_headline 0.
		Uri uri = resolver.insert(Contract.Widgets.CONTENT_URI, widget);
		assertEquals(Collections.singletonList("7:30:0"),
				rows(resolver.query(uri, null, null, null, null), "widget_id", "refresh_period", "show_headline"));
		assertEquals(1, count(Contract.Widgets.CONTENT_URI));

		resolver.insert(WidgetCategoryContract.CONTENT_URI, widgetCategory(7, "1"));
		resolver.insert(WidgetCategoryContract.CONTENT_URI, widgetCategory(7, "2"));
		resolver.insert(WidgetCategoryContract.CONTENT_URI, widgetCategory(8, "1"));
		// Appending the widget id selects that widget's categories, so the delete below removes
		// two rows and leaves widget 8's one.
		Uri categoriesOf7 = Uri.withAppendedPath(WidgetCategoryContract.CONTENT_URI, "7");
		assertEquals(Arrays.asList("1", "2"), rows(resolver.query(categoriesOf7, null, null, null, "category_id"), "category_id"));
		assertEquals(2, resolver.delete(categoriesOf7, null, null));
		assertEquals(1, count(WidgetCategoryContract.CONTENT_URI));

		assertEquals(1, resolver.delete(uri, null, null));
		assertEquals(0, count(Contract.Widgets.CONTENT_URI));
	}

	@Test
	public void relatedStoriesOfAnArticleAreListedOnceWithTheirCategory() throws Exception {
		// The article s1 stored in category 2 shares its id with story s1. The batch inserts s1
		// twice for a1 and s3 for a9, and s4 is inserted directly.
		batch(ArticleOperations.operationInsert("2", values(article("2", "s1"))),
				RelatedStoriesOperations.operationInsert(story("s1", "a1")),
				RelatedStoriesOperations.operationInsert(story("s2", "a1")),
				RelatedStoriesOperations.operationInsert(story("s1", "a1")),
				RelatedStoriesOperations.operationInsert(story("s3", "a9")));
		RelatedStoriesOperations.insertStory(resolver, story("s4", "a1"));

		List<Contract.Story> stories = RelatedStoriesOperations.queryRelatedStories(resolver, "a1", 20);
		// s1 is listed once and after s2, though first inserted before it; s3 belongs to another
		// article.
		assertEquals(Arrays.asList("s2", "s1", "s4"), stories.stream().map(s -> s.storyId).collect(Collectors.toList()));
		// The limit caps the list, here at 2.
		assertEquals(2, RelatedStoriesOperations.queryRelatedStories(resolver, "a1", 2).size());
		// Maps each story id to the category of a stored article with the same id; only s1 has
		// one, in category 2.
		assertEquals(Collections.singletonMap("s1", "2"), RelatedStoriesOperations.queryRelatedStoriesCategory(resolver, stories));
	}

	@Test
	public void unknownUrisAreRefused() {
		// Each call uses a URI or operation the provider rejects: insert on the article list, a
		// query on an unmatched path, delete of one category and update of the whole category
		// list.
		assertThrows(UnsupportedOperationException.class, () -> resolver.insert(Contract.Articles.CONTENT_URI, new ContentValues()));
		assertThrows(UnsupportedOperationException.class,
				() -> resolver.query(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, "unknown"), null, null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.delete(Contract.Categories.buildCategoryUri("1"), null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.update(Contract.Categories.CONTENT_URI, new ContentValues(), null, null));
	}

	private void batch(ContentProviderOperation... operations) throws Exception {
		// applyBatch takes an ArrayList, hence the copy; its checked exceptions pass through as
		// Exception, which lets assertThrows catch the SQLException in the rollback test.
		resolver.applyBatch(Contract.AUTHORITY, new ArrayList<>(Arrays.asList(operations)));
	}

	/**
	 * Counts all rows at the URI and closes the cursor.
	 */
	private int count(Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Each row as its columns' values joined by ':'; closes the cursor. */
	private static List<String> rows(Cursor cursor, String... columns) {
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				// getString returns numbers and stored booleans as text (true as 1); a null value
				// appends as "null", and a missing column throws.
				row.append(i == 0 ? "" : ":").append(cursor.getString(cursor.getColumnIndexOrThrow(columns[i])));
			}
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	private static List<String> articleIds(List<Contract.Article> articles) {
		return articles.stream().map(a -> a.articleId).collect(Collectors.toList());
	}

	private static List<String> multimediaIds(List<Contract.Multimedia> multimedias) {
		return multimedias.stream().map(m -> m.multimediaId).collect(Collectors.toList());
	}

	private static ContentProviderOperation insertCategory(Contract.Category category) {
		return ContentProviderOperation.newInsert(Contract.Categories.CONTENT_URI)
				.withValues(Contract.CategoryHelper.toContentValues(category)).build();
	}

	/**
	 * Only id, visibility and order vary; headlinesVisible and editable are always true and
	 * updateCode is always "1".
	 */
	private static Contract.Category category(String id, boolean visible, int order) {
		Contract.Category category = new Contract.Category();
		category.categoryId = id;
		category.title = "Category " + id;
		category.categoryVisible = visible;
		category.headlinesVisible = true;
		category.editable = true;
		category.updateCode = "1";
		category.order = order;
		return category;
	}

	private static ContentValues values(Contract.Article article) {
		return Contract.ArticleHelper.toContentValues(article);
	}

	/**
	 * The title is "Title " plus the id, which assertions match; publication date and rtl are
	 * fixed.
	 */
	private Contract.Article article(String categoryId, String articleId) {
		Contract.Article article = new Contract.Article();
		article.categoryId = categoryId;
		article.articleId = articleId;
		article.title = "Title " + articleId;
		article.content = "<p>" + articleId + "</p>";
		article.publicationDate = 1000L;
		article.service = service;
		article.rtl = false;
		return article;
	}

	/**
	 * The publication date sets the order in the headline queries; thumbnail and URLs are built
	 * from the id.
	 */
	private Contract.Multimedia multimedia(String id, int type, long publicationDate) {
		Contract.Multimedia multimedia = new Contract.Multimedia();
		multimedia.multimediaId = id;
		multimedia.type = type;
		multimedia.title = "Media " + id;
		multimedia.publicationDate = publicationDate;
		multimedia.setVideoThumbnail("http://127.0.0.1:8090/" + id + ".jpg");
		multimedia.url = "http://127.0.0.1:8090/" + id;
		multimedia.shortUrl = multimedia.url;
		multimedia.service = service;
		multimedia.rtl = false;
		return multimedia;
	}

	private static Contract.ArticleMultimedia link(String articleId, String multimediaId) {
		Contract.ArticleMultimedia link = new Contract.ArticleMultimedia();
		link.articleId = articleId;
		link.multimediaId = multimediaId;
		return link;
	}

	/**
	 * timeTo is always timeFrom plus 500; the file name is the id with .mp3 appended.
	 */
	private Contract.Program program(String id, String date, long timeFrom) {
		Contract.Program program = new Contract.Program();
		program.programId = id;
		program.title = "Program " + id;
		program.timeFrom = timeFrom;
		program.timeTo = timeFrom + 500L;
		program.url = "http://127.0.0.1:8090/" + id + ".mp3";
		program.file = id + ".mp3";
		program.service = service;
		program.rtl = false;
		program.feedDate = date;
		return program;
	}

	/**
	 * Same fixed span and file naming as program(), with playStatus 0.
	 */
	private Contract.Clip clip(String id, long timeFrom) {
		Contract.Clip clip = new Contract.Clip();
		clip.clipId = id;
		clip.title = "Clip " + id;
		clip.timeFrom = timeFrom;
		clip.timeTo = timeFrom + 500L;
		clip.url = "http://127.0.0.1:8090/" + id + ".mp3";
		clip.file = id + ".mp3";
		clip.playStatus = 0;
		clip.service = service;
		clip.rtl = false;
		return clip;
	}

	private static Contract.Story story(String storyId, String articleId) {
		Contract.Story story = new Contract.Story();
		story.storyId = storyId;
		story.articleId = articleId;
		story.title = "Story " + storyId;
		story.url = "http://127.0.0.1:8090/" + storyId;
		story.publicationDate = 1000L;
		return story;
	}

	/**
	 * Values for one widget_category row linking a widget id to a category id.
	 */
	private static ContentValues widgetCategory(int widgetId, String categoryId) {
		ContentValues values = new ContentValues();
		values.put("widget_id", widgetId);
		values.put("category_id", categoryId);
		return values;
	}
}
