/*
 * Feeds each handler type a small RSS document, either a classpath resource under /feeds/ or an
 * inline string wrapped by feed(), through FeedDownloader.handle, just as a sync reads it. Each
 * test then reads that handler's result getters. All parsing goes through parse, which closes the
 * stream afterwards even when handling throws. Expected timestamps come from parsing D1 and D2
 * with the same DateFormat the handlers get, and expected media URLs and file names are built with
 * MediaUtil and FileManager. As a result, the assertions follow those helpers' rules instead of
 * hard-coding their output.
 */
package org.pritetix.io.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.Cfg;
import org.pritetix.app.FileManager;
import org.pritetix.app.LiveAudio;
import org.pritetix.common.PromoFeed;
import org.pritetix.common.Stoppable;
import org.pritetix.io.DownloadHandler;
import org.pritetix.provider.Contract;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each feed handler parses a small feed of its kind, read through FeedDownloader as a sync does.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedHandlersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One format instance serves both the handlers and time(), so expected and parsed dates use
	 * the same pattern and zone.
	 */
	private final DateFormat dateFormat = Cfg.dateFormatInput();

	/**
	 * D2 is ninety minutes after D1; the article test expects D1 as its publication date and D2 as
	 * its last update.
	 */
	private static final String D1 = "Tue, 02 Jan 2024 10:00:00 +0000";
	private static final String D2 = "Tue, 02 Jan 2024 11:30:00 +0000";

	/**
	 * Generic, so the caller gets back its own handler type and can read results from it; the
	 * finally block closes the stream even when handle throws HandlerException.
	 */
	private static <H extends FeedHandler> H parse(InputStream in, H handler) throws IOException {
		try {
			new FeedDownloader<H>(null).handle(in, "http://n/feed", -1, handler);
		} finally {
			in.close();
		}
		return handler;
	}

	/**
	 * Resources resolve from the classpath root. A missing file gives a null stream, and the
	 * in.close() call in parse then throws NullPointerException.
	 */
	private static <H extends FeedHandler> H parse(String file, H handler) throws IOException {
		return parse(FeedHandlersTest.class.getResourceAsStream("/feeds/" + file), handler);
	}

	/**
	 * Returns epoch milliseconds for a date in the handlers' format; text the format rejects
	 * throws ParseException.
	 */
	private long time(String date) throws Exception {
		return dateFormat.parse(date).getTime();
	}

	/**
	 * Each Media is expected to carry the file name FileManager derives from its URL, next to the
	 * URL and title.
	 */
	private static void assertMedia(Media media, String url, String title) {
		assertEquals(url, media.url);
		assertEquals(FileManager.fileNameFromUrl(url), media.file);
		assertEquals(title, media.title);
	}

	@Test
	public void categoriesSkipDashedHashesAndZonesWithoutName() throws Exception {
		CategoryHandler h = parse("categories.xml", new CategoryHandler(Stoppable.DUMMY, "svc", false));
		List<Contract.Category> list = h.getCategories();
		// Only two zones of the resource survive. Their order values are 0 and 1, their positions
		// among the kept zones, and not taken from their ids 1 and 3.
		assertEquals(2, list.size());
		Contract.Category world = list.get(0);
		assertEquals("1", world.categoryId);
		assertEquals("World", world.title);
		assertEquals("h1", world.updateCode);
		assertEquals(Integer.valueOf(0), world.order);
		assertTrue(world.categoryVisible && world.headlinesVisible && world.editable);
		assertEquals("3", list.get(1).categoryId);
		assertEquals("Asia", list.get(1).title);
		assertEquals(Integer.valueOf(1), list.get(1).order);
		// getCategoryChanges maps each kept category id to its update code.
		assertEquals(2, h.getCategoryChanges().size());
		assertEquals("h3", h.getCategoryChanges().get("3"));
	}

	@Test
	public void articlesWithMediaStoriesAndGallery() throws Exception {
		// The boolean true given here comes back as rtl on the article and on its photogallery;
		// the category id and service are copied onto every article.
		ArticleHandler h = parse("articles.xml", new ArticleHandler(context, Stoppable.DUMMY, "svc", true, "cat", dateFormat));
		// a2 lacks its twitter short url and is dropped
		assertEquals(1, h.getArticles().size());
		Contract.Article a = h.getArticles().get(0);
		assertEquals("a1", a.articleId);
		assertEquals("cat", a.categoryId);
		assertEquals("svc", a.service);
		assertTrue(a.rtl);
		assertEquals("http://n/a1", a.url);
		assertEquals("http://t/a1", a.shortUrl);
		assertEquals(Long.valueOf(time(D1)), a.publicationDate);
		assertEquals(Long.valueOf(time(D2)), a.lastUpdatedDate);
		assertEquals("Floods", a.title);
		assertEquals("Rivers rise", a.introduction);
		assertTrue(a.content.startsWith("<p>Text</p>"));
		// Several authors come out joined by a comma and a space.
		assertEquals("Ann Lee, Bo J Kim", a.authors);
		assertMedia(a.fullImages.getMedias().get(0), "http://n/big.jpg", "Dam");
		assertMedia(a.articleImages.getMedias().get(0), "http://n/mid.jpg", "Dam");
		assertEquals("River", a.imageTitle);
		// imageUrl is expected as MediaUtil's detail-size form of the feed URL, not the raw URL.
		assertEquals(MediaUtil.detailUrl(context, "http://n/a1.jpg"), a.imageUrl);
		assertEquals(1, a.audios.size());
		assertMedia(a.audios.getMedias().get(0), "http://n/a1.mp3", "Report");
		assertEquals(1, a.videos.size());
		assertMedia(a.videos.getMedias().get(0), "http://n/a1.mp4", "Scene");

		assertEquals(1, h.getRelatedStories().size());
		Contract.Story s = h.getRelatedStories().get(0);
		assertEquals("s1", s.storyId);
		assertEquals("a1", s.articleId);
		assertEquals("Rain", s.title);
		assertEquals("1", s.multimediaType);
		assertEquals("http://n/s1", s.url);
		assertEquals("http://t/s1", s.twitterUrl);
		// The story thumbnail goes through MediaUtil.thumbnailUrl, just like gallery thumbnails.
		assertEquals(MediaUtil.thumbnailUrl(context, "http://n/s1.jpg"), s.thumbnailUrl);
		assertEquals(Long.valueOf(time(D1)), s.publicationDate);
		// a story's thumbnail does not hang on its article having an image
		s = parse(feed("<item><article id=\"a3\" url=\"http://n/a3\" twitter=\"http://t/a3\"><title>Three</title><content>z</content><relatedStories>"
				+ "<story id=\"s3\" pubDate=\"" + D1 + "\" type=\"1\" url=\"http://n/s3\" thumbnailUrl=\"http://n/s3.jpg\" twitter=\"http://t/s3\"/></relatedStories></article></item>"),
				new ArticleHandler(context, Stoppable.DUMMY, "svc", false, "cat", dateFormat)).getRelatedStories().get(0);
		assertEquals(MediaUtil.thumbnailUrl(context, "http://n/s3.jpg"), s.thumbnailUrl);

		assertEquals(1, h.getPhotogalleries().size());
		Contract.Multimedia g = h.getPhotogalleries().get(0);
		assertEquals("g1", g.multimediaId);
		assertEquals(Integer.valueOf(Contract.Multimedia.TYPE_ARTICLE_PHOTOGALLERY), g.type);
		assertEquals("Photos", g.title);
		assertTrue(g.rtl);
		// The gallery has no date or short URL of its own here; it takes both from its article,
		// and getArticlePhotogalleris links the two by id.
		assertEquals(a.publicationDate, g.publicationDate);
		assertEquals(a.shortUrl, g.shortUrl);
		assertGallery(g, "http://n/p", "First", "Second");
		assertEquals("a1", h.getArticlePhotogalleris().get(0).articleId);
		assertEquals("g1", h.getArticlePhotogalleris().get(0).multimediaId);
	}

	/** Photos come out by their order attribute (1, 2); the first thumbnail is the gallery's. */
	private void assertGallery(Contract.Multimedia g, String url, String title1, String title2) {
		List<Media> photos = g.photogallery.getMedias();
		Media thumb = g.photogalleryThumbnails.getMedias().get(0);
		assertEquals(2, photos.size());
		// Full photos are expected as MediaUtil.maxUrl of the feed URL and thumbnails as
		// thumbnailUrl; titles may be null, as in the multimedia test.
		assertMedia(photos.get(0), MediaUtil.maxUrl(context, url + "1.jpg"), title1);
		assertMedia(photos.get(1), MediaUtil.maxUrl(context, url + "2.jpg"), title2);
		assertMedia(thumb, MediaUtil.thumbnailUrl(context, url + "1.jpg"), title1);
		assertEquals(thumb.url, g.thumbnailUrl);
		assertEquals(thumb.file, g.thumbnailFile);
	}

	@Test
	public void multimediaKeepsVideosAndGalleriesWithDateAndMedia() throws Exception {
		MultimediaHandler h = parse("multimedia.xml", new MultimediaHandler(context, Stoppable.DUMMY, "svc", false, dateFormat));
		// m3 has an unparsable date, m4 a video without url
		List<Contract.Multimedia> list = h.getMultimedias();
		// Only v1 and g2 remain, in that order.
		assertEquals(2, list.size());
		Contract.Multimedia v = list.get(0);
		assertEquals("v1", v.multimediaId);
		assertEquals(Integer.valueOf(Contract.Multimedia.TYPE_VIDEO), v.type);
		assertEquals("Full speech", v.title);
		assertEquals(Long.valueOf(time(D1)), v.publicationDate);
		assertEquals("http://t/m1", v.shortUrl);
		assertEquals(MediaUtil.thumbnailUrl(context, "http://n/v1.jpg"), v.thumbnailUrl);
		// imageOriginalUrl is the max-size form of the item's image, separate from the video's own
		// thumbnail.
		assertEquals(MediaUtil.maxUrl(context, "http://n/m1.jpg"), v.imageOriginalUrl);
		assertMedia(v.video, "http://n/v1.mp4", "Full speech");
		Contract.Multimedia g = list.get(1);
		assertEquals("g2", g.multimediaId);
		assertEquals(Integer.valueOf(Contract.Multimedia.TYPE_PHOTOGALLERY), g.type);
		assertEquals("Gallery", g.title);
		assertEquals("http://n/m2", g.shortUrl);
		// Null titles: the photos of this gallery carry none.
		assertGallery(g, "http://n/q", null, null);
	}

	@Test
	public void programsGetTimeSpanAndDropUnparsableDates() throws Exception {
		// The last argument is copied onto each program as feedDate; the test expects that value,
		// not one read from the feed.
		ProgramHandler h = parse("programs.xml", new ProgramHandler(context, Stoppable.DUMMY, "svc", false, dateFormat, "20240102"));
		assertEquals(1, h.getPrograms().size());
		Contract.Program p = h.getPrograms().get(0);
		assertEquals("p1", p.programId);
		assertEquals("News", p.title);
		assertEquals("Daily", p.description);
		assertEquals("20240102", p.feedDate);
		assertEquals("svc", p.service);
		assertEquals("http://n/p1.mp3", p.url);
		assertEquals(FileManager.fileNameFromUrl("http://n/p1.mp3"), p.file);
		assertEquals(Long.valueOf(time(D1)), p.timeFrom);
		// The end time is the start plus a duration of 1800 s, converted to milliseconds: time(D1)
		// + 1 800 000.
		assertEquals(Long.valueOf(time(D1) + 1800 * 1000), p.timeTo);
	}

	@Test
	public void clipsGetTimeSpanAndDropUnparsableDates() throws Exception {
		// Reads the same resource as the programs test; clips share the program item format and
		// yield the same single item, without a feed date.
		ClipHandler h = parse("programs.xml", new ClipHandler(Stoppable.DUMMY, "svc", false, dateFormat));
		assertEquals(1, h.getClips().size());
		Contract.Clip c = h.getClips().get(0);
		assertEquals("p1", c.clipId);
		assertEquals("News", c.title);
		assertEquals("Daily", c.description);
		assertEquals(FileManager.fileNameFromUrl("http://n/p1.mp3"), c.file);
		assertEquals(Long.valueOf(time(D1)), c.timeFrom);
		assertEquals(Long.valueOf(time(D1) + 1800 * 1000), c.timeTo);
	}

	/** A bad or missing value drops only its own item, and nothing read for it passes to the next item. */
	@Test
	public void aFaultyItemIsDroppedAloneAndLendsNothingToTheNext() throws Exception {
		// Each program lacks one value the others have: p1 a parsable date, p2 a duration, p3 a
		// title. If fields carried over between items, p2 could take p1's duration or p3 take p2's
		// title, and one item would survive. Zero results shows that none is completed from a
		// neighbour.
		String programs = "<item><program id=\"p1\" duration=\"60\" date=\"later\" url=\"http://n/p1.mp3\"><programTitle>Late</programTitle></program></item>"
				+ "<item><program id=\"p2\" date=\"" + D1 + "\" url=\"http://n/p2.mp3\"><programTitle>No length</programTitle></program></item>"
				+ "<item><program id=\"p3\" duration=\"60\" date=\"" + D1 + "\" url=\"http://n/p3.mp3\"/></item>";
		assertEquals(0, parse(feed(programs), new ProgramHandler(context, Stoppable.DUMMY, "svc", false, dateFormat, "20240102")).getPrograms().size());
		assertEquals(0, parse(feed(programs), new ClipHandler(Stoppable.DUMMY, "svc", false, dateFormat)).getClips().size());

		List<Contract.Category> zones = parse(feed("<item><zone id=\"5\"><name>Sport</name></zone></item>"),
				new CategoryHandler(Stoppable.DUMMY, "svc", false)).getCategories();
		// A zone with only an id and a name is still kept, under its own title.
		assertEquals("Sport", zones.get(0).title);

		ArticleHandler articles = parse(feed("<item><article id=\"a1\" url=\"http://n/a1\" twitter=\"http://t/a1\"><title>One</title><introduction>First</introduction><content>x</content></article></item>"
				+ "<item><article url=\"http://n/x\"><title>No id</title><content><![CDATA[<a href='inner_img:http://n/x.jpg'><img alt=\"X\" src=\"http://n/y.jpg\"/></a>]]></content>"
				+ "<photogallery id=\"g9\"><photo url=\"http://n/g.jpg\" order=\"1\"/></photogallery></article></item>"
				+ "<item><article id=\"a2\" url=\"http://n/a2\" twitter=\"http://t/a2\"><title>Two</title><content>y</content></article></item>"),
				new ArticleHandler(context, Stoppable.DUMMY, "svc", false, "cat", dateFormat));
		// The middle article has no id and no twitter URL and is dropped. Its CDATA content and
		// gallery g9 go with it, so the assertions below expect no photogallery at all.
		assertEquals(2, articles.getArticles().size());
		assertEquals("First", articles.getArticles().get(0).introduction);
		// a2 has no introduction element and must read null, not the "First" left over from a1.
		assertNull(articles.getArticles().get(1).introduction);
		assertEquals(0, articles.getPhotogalleries().size());

		// An item with no date at all is kept with a null publicationDate, unlike m3's unparsable
		// date in the resource test. The caption comes from the image's own title element, not
		// from the article title.
		Contract.Multimedia undated = parse(feed("<item><article url=\"http://n/m5\"><title>Undated</title><image url=\"http://n/m5.jpg\"><title>Caption</title></image>"
				+ "<video id=\"v5\" thumbnail=\"http://n/v5.jpg\" url=\"http://n/v5.mp4\"/></article></item>"),
				new MultimediaHandler(context, Stoppable.DUMMY, "svc", false, dateFormat)).getMultimedias().get(0);
		assertEquals("Undated", undated.title);
		assertEquals("Caption", undated.imageTitle);
		assertNull(undated.publicationDate);
	}

	/**
	 * Wraps item markup in the rss and channel envelope the handlers require (see
	 * channelOutsideRssIsWrongFormat), encoded as UTF-8.
	 */
	private static InputStream feed(String items) {
		return new ByteArrayInputStream(("<rss><channel>" + items + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void liveAudioTakesTheLastProgram() throws Exception {
		// ProgramHandler keeps only p1 from this file, yet the live handler reports p2, the last
		// program in it.
		LiveAudio.Info info = parse("programs.xml", new LiveAudioHandler(Stoppable.DUMMY, "svc", false)).getInfo();
		assertEquals("http://n/p2.mp3", info.programUrl);
		assertEquals("Late", info.programTitle);
		assertEquals("Night", info.programDescription);
	}

	@Test
	public void promoFeed() throws Exception {
		// The hash comes from the attribute, and the content from the CDATA body with its markup
		// kept as text.
		String feed = "<rss><channel><item><promoHtml hash=\"x9\"><![CDATA[<b>Hi</b>]]></promoHtml></item></channel></rss>";
		PromoFeed promo = parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)),
				new PromoFeedHandler(Stoppable.DUMMY, "svc", false)).getPromoFeed();
		assertEquals("x9", promo.getHash());
		assertEquals("<b>Hi</b>", promo.getContent());
	}

	@Test
	public void dynamicConfiguration() throws Exception {
		Cfg.ConfigurationData d = parse("dynamic.xml", new DynamicConfigurationHandler(Stoppable.DUMMY, "svc", false)).getConfigurationData();
		assertEquals("77", d.newsCastZone);
		assertEquals("@news", d.twitterHandle);
		assertEquals("fb@n", d.feedBackEmail);
		assertEquals("bug@n", d.bugReportEmail);
		assertEquals("http://n/bp", d.bestPractices);
		assertEquals(2, d.liveStreams.size());
		Cfg.LiveStream one = d.liveStreams.get(0);
		assertEquals("http://n/live1", one.url);
		assertEquals("One", one.title);
		assertEquals("First", one.description);
		assertEquals("audio", one.type);
		assertEquals("x1", one.tubeId);
		assertEquals("Two", d.liveStreams.get(1).title);
		// A stream without a description element gets null, not an empty string.
		assertNull(d.liveStreams.get(1).description);
		assertEquals("Tw", d.socialMedias.get(0).title);
		assertEquals("http://t/n", d.socialMedias.get(0).url);
	}

	@Test(expected = DownloadHandler.HandlerException.class)
	public void channelOutsideRssIsWrongFormat() throws Exception {
		// The root must be rss; a channel at the top level makes handle throw HandlerException.
		String feed = "<channel><item><promoHtml hash=\"x\">y</promoHtml></item></channel>";
		parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), new PromoFeedHandler(Stoppable.DUMMY, "svc", false));
	}
}
