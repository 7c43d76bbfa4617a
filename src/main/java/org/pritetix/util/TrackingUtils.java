/*
 * Every public method ends in track, which writes one info line to the log; screen events also add
 * the simple class name of the given context. Event names are fixed strings, and values follow in
 * the order each method passes them, so a line can be split on the separator. Of the methods that
 * take a Context, only the screen ones read it.
 */
package org.pritetix.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.pritetix.common.PlayInfo;

/**
 * The usage events the app reports: screens, shares, stars, plays and settings. They go to the
 * device log under the tag "Tracking" only; nothing leaves the device.
 */
public class TrackingUtils {

	private static final String TAG = "Tracking";

	private static void track(String event, Object... values) {
		// With no values the line is the event alone; otherwise track("article", "7", "12",
		// "Title") logs "article: 7 | 12 | Title".
		Log.i(TAG, values.length == 0 ? event : event + ": " + TextUtils.join(" | ", values));
	}

	private static void screen(Context context, String screen) {
		// The label comes first and the context's class second, so homeScreen from an activity
		// class named Main logs "screen: home | Main".
		track("screen", screen, context.getClass().getSimpleName());
	}

	// activity life cycle

	public static void onCreate(Activity activity) {
		// Logs the activity's simple class name, e.g. "create: Main"; the four life cycle methods
		// differ only in the event word.
		track("create", activity.getClass().getSimpleName());
	}

	public static void onResume(Activity activity) {
		track("resume", activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		track("pause", activity.getClass().getSimpleName());
	}

	public static void onDestroy(Activity activity) {
		track("destroy", activity.getClass().getSimpleName());
	}

	// screens

	public static void homeScreen(Context context) {
		// The screen methods below differ only in their label; the same label from two activities
		// stays distinct through the class name that screen adds.
		screen(context, "home");
	}

	public static void zoneList(Context context) {
		screen(context, "zone list");
	}

	public static void editCategories(Context context) {
		screen(context, "edit categories");
	}

	public static void liveBlogs(Context context) {
		screen(context, "live blogs");
	}

	public static void breakingNews(Context context) {
		screen(context, "breaking news");
	}

	public static void multimediaList(Context context) {
		screen(context, "multimedia");
	}

	public static void audioClips(Context context) {
		screen(context, "audio clips");
	}

	public static void audioPrograms(Context context) {
		screen(context, "audio programs");
	}

	public static void audioNewsCast(Context context) {
		screen(context, "news cast");
	}

	public static void favoriteArticle(Context context) {
		screen(context, "favorite articles");
	}

	public static void favoriteMultimedia(Context context) {
		screen(context, "favorite multimedia");
	}

	public static void favoriteVideo(Context context) {
		screen(context, "favorite videos");
	}

	public static void favoritePhotogalleries(Context context) {
		screen(context, "favorite photo galleries");
	}

	public static void favoriteAudio(Context context) {
		screen(context, "favorite audio");
	}

	public static void favoritePrograms(Context context) {
		screen(context, "favorite programs");
	}

	public static void favoriteClips(Context context) {
		screen(context, "favorite clips");
	}

	public static void uploadImage(Context context) {
		screen(context, "upload image");
	}

	public static void uploadVideo(Context context) {
		screen(context, "upload video");
	}

	public static void uploadAudio(Context context) {
		screen(context, "upload audio");
	}

	public static void uploadText(Context context) {
		screen(context, "upload text");
	}

	// articles

	public static void articleDetail(Context context, String categoryId, String articleId, String title) {
		// The category id comes before the article id; the widget variant below has no category.
		track("article", categoryId, articleId, title);
	}

	public static void articleDetailFromWidget(Context context, String articleId, String title) {
		track("article from widget", articleId, title);
	}

	public static void articleDetailBitLy(String bitLyId) {
		track("article from short link", bitLyId);
	}

	public static void webFromNotification(String url) {
		track("web page from notification", url);
	}

	public static void articleShared(Context context, String articleId, String title) {
		// The shared and starred events for each kind of content log the id and title under their
		// own event word.
		track("article shared", articleId, title);
	}

	public static void articleStarred(Context context, String articleId, String title) {
		track("article starred", articleId, title);
	}

	// multimedia

	public static void imageGallery(Context context, String multimediaId, String title) {
		track("photo gallery", multimediaId, title);
	}

	public static void galleryShared(Context context, String multimediaId, String title) {
		track("photo gallery shared", multimediaId, title);
	}

	public static void galleryStarred(Context context, String multimediaId, String title) {
		track("photo gallery starred", multimediaId, title);
	}

	public static void videoPlay(Context context, String contentId, String videoTitle) {
		track("video", contentId, videoTitle);
	}

	public static void videoLive(Context context, String contentId, String videoTitle) {
		// Same fields as videoPlay; only the event word sets a live stream apart.
		track("live video", contentId, videoTitle);
	}

	public static void articleVideoStart(String contentId, String articleTitle, String videoTitle) {
		// Takes no Context; the article title comes before the video title.
		track("article video", contentId, articleTitle, videoTitle);
	}

	public static void videoShared(Context context, String multimediaId, String title) {
		track("video shared", multimediaId, title);
	}

	public static void videoStarred(Context context, String multimediaId, String title) {
		track("video starred", multimediaId, title);
	}

	// audio

	public static void trackAudioStart(PlayInfo info) {
		// Reads type, contentId and title straight from the PlayInfo, so info must not be null.
		track("audio start", info.type, info.contentId, info.title);
	}

	public static void articleAudioFinish(String contentId, String title, String mediaTitle, int position, int duration) {
		// Position and duration are logged as the ints given, so 30000 and 120000 end the line as
		// "| 30000 | 120000".
		track("article audio finish", contentId, title, mediaTitle, position, duration);
	}

	public static void programAudioFinish(String contentId, String title, int position, int duration) {
		track("program audio finish", contentId, title, position, duration);
	}

	public static void clipAudioFinish(String contentId, String title, int position, int duration) {
		track("clip audio finish", contentId, title, position, duration);
	}

	public static void programShared(Context context, String programId, String title) {
		track("program shared", programId, title);
	}

	public static void programStarred(Context context, String programId, String title) {
		track("program starred", programId, title);
	}

	public static void clipShared(Context context, String clipId, String title) {
		track("clip shared", clipId, title);
	}

	public static void clipStarred(Context context, String clipId, String title) {
		track("clip starred", clipId, title);
	}

	// settings and widget

	public static void settingsStartLoadOn(Context context) {
		// The boolean is boxed and printed, giving "setting: update on start | true"; each On/Off
		// pair shares the event and label and differs only in this last value.
		track("setting", "update on start", true);
	}

	public static void settingsStartLoadOff(Context context) {
		track("setting", "update on start", false);
	}

	public static void settingsLoadImgOn(Context context) {
		track("setting", "load images", true);
	}

	public static void settingsLoadImgOff(Context context) {
		track("setting", "load images", false);
	}

	public static void widgetEnabled(Context context) {
		// No values, so the line is just "widget enabled", with no colon.
		track("widget enabled");
	}
}
