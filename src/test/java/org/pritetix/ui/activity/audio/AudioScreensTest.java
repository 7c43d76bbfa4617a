/*
 * Exercises the audio screens under Robolectric on a fixed 360x1000 dp screen. Each test opens its
 * screens through open, which keeps their controllers, and tearDown then pauses, stops and
 * destroys them before stopping the feed server started in setUp. The tests wait for synced
 * content and press play, star, reminder and share controls. They check the services started, the
 * provider's rows, scheduled alarms, notifications and the requests the server recorded.
 * startedService and pageShowing are public static so that other screen tests can share them.
 */
package org.pritetix.ui.activity.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.common.PlayInfo;
import org.pritetix.provider.Contract;
import org.pritetix.service.DownloaderService;
import org.pritetix.service.PlaybackService;
import org.pritetix.service.PlaybackTest;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.util.DateUtil;
import org.pritetix.util.NotificationUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The audio screens against the feed server stand-in: the programs of a day and the date picker,
 * a program's page with play, star and reminder, the clips grid and a clip's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AudioScreensTest {

	/**
	 * The titles expected in order for any day asked for. The reminder test relies on the first
	 * two airing at 6:00 and 12:00.
	 */
	private static final List<String> PROGRAMS = Arrays.asList("Morning Edition", "World Today", "Business Hour", "Night Music");
	/**
	 * The text a star control shows once its item is starred.
	 */
	private static final String STARRED = "\uf005";

	private App app;
	private ContentResolver resolver;
	private FeedServer server;
	/**
	 * Controllers of every screen opened in a test, torn down in opening order.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		server = SyncServiceTest.startServer(app);
		// Storage is reported as mounted before any screen opens, and the star checks expect
		// DownloaderService to be started for the starred media.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void programsOfTodayAndOfADayPickedInTheHeader() {
		AudioListPagerActivity audio = open(AudioListPagerActivity.class, AudioListPagerActivity.INTENT_AUDIO(app));
		((ViewPager) audio.findViewById(R.id.viewPager)).setCurrentItem(1);
		long now = System.currentTimeMillis();
		SyncServiceTest.await("today's programs", () -> PROGRAMS.equals(programTitles(audio)));
		// The header shows the medium date format of the current day, and the request carries the
		// same day as a YMD string.
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(now), text(audio.getWindow().getDecorView(), R.id.f_datepicker_date));
		assertTrue(server.requests().contains("en/programs.xml?date=" + DateUtil.toYMDString(now)));

		audio.findViewById(R.id.f_datepicker_picker).performClick();
		// The picker dialog is shown only once the main looper has run.
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so the pick three days ahead is valid on
		// any day.
		day.add(Calendar.DAY_OF_MONTH, 3);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime());
		// Both the header date and the list must show the picked day before its request is
		// checked.
		SyncServiceTest.await("the picked day's programs", () -> date.equals(text(audio.getWindow().getDecorView(), R.id.f_datepicker_date)) && PROGRAMS.equals(programTitles(audio)));
		assertTrue(server.requests().contains("en/programs.xml?date=" + DateUtil.toYMDString(day.getTimeInMillis())));

		AbsListView list = programList(audio);
		// Clicking row 1 opens the program pager on the picked date at position 1.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(ProgramPagerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(DateUtil.toYMDString(day.getTimeInMillis()), page.getStringExtra("date"));
		assertEquals(1, page.getIntExtra("position", -1));
	}

	@Test
	public void aProgramsPagePlaysStarsAndRemindsAtItsTime() {
		Calendar day = Calendar.getInstance();
		// Reminders are set for the programs of the day after today.
		day.add(Calendar.DAY_OF_MONTH, 1);
		String date = DateUtil.toYMDString(day.getTimeInMillis());
		ProgramPagerActivity pager = open(ProgramPagerActivity.class, ProgramPagerActivity.INTENT_DATE(app, date, 0));
		SyncServiceTest.await("the program's page", () -> pager.findViewById(R.id.f_program_title) != null);
		View page = pageShowing(pager, R.id.f_program_title, "Morning Edition");

		page.findViewById(R.id.f_program_play).performClick();
		// Pressing play must start PlaybackService with the program's media and the program type.
		PlayInfo played = startedService(PlaybackService.class).getParcelableExtra("playInfo");
		assertEquals(server.url() + "/media/morning.mp3", played.media.url);
		assertEquals(PlayInfo.TYPE_AUDIO_PROGRAM, played.type);

		page.findViewById(R.id.f_program_star).performClick();
		assertEquals(STARRED, text(page, R.id.f_program_star));
		// Starring adds one favorite row and starts a download of the same media.
		assertEquals(1, count(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, "favprograms/en")));
		assertEquals(server.url() + "/media/morning.mp3", startedService(DownloaderService.class).getStringExtra("url"));

		// reminders for two programs; the one unset again is cancelled, the other fires at its time
		page.findViewById(R.id.f_program_schedule).performClick();
		((ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(1);
		// The pager lays out page 1 only after the looper runs, so pageShowing can find it.
		ShadowLooper.idleMainLooper();
		View second = pageShowing(pager, R.id.f_program_title, "World Today");
		second.findViewById(R.id.f_program_schedule).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// notifInterval is taken as seconds and converted to milliseconds. At 300 it would be
		// 300000, putting the two alarms at 5:55 and 11:55.
		long lead = AppUtil.getCfg(app).notifInterval() * 1000L;
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			times.add(alarm.triggerAtTime);
		}
		// The alarms are sorted because the order they were scheduled in is not relied on.
		Collections.sort(times);
		assertEquals(Arrays.asList(at(day, 6) - lead, at(day, 12) - lead), times);
		// A second press on the second program unsets it, leaving one stored alarm and one
		// scheduled alarm.
		second.findViewById(R.id.f_program_schedule).performClick();
		assertEquals(1, count(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, "alarms")));
		scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			alarms.fireAlarm(alarm);
		}
		ShadowLooper.idleMainLooper();
		// Firing the remaining alarm posts one reminder for Morning Edition whose tap plays live,
		// and the stored alarm row is removed.
		assertEquals(1, shadowOf(notifications).size());
		Notification reminder = shadowOf(notifications).getNotification(NotificationUtil.ALARM_NOTIFICATION_ID);
		assertEquals(app.getString(R.string.msg_program_reminder, "Morning Edition"), shadowOf(reminder).getContentText().toString());
		assertTrue(shadowOf(reminder.contentIntent).getSavedIntent().getBooleanExtra("playLive", false));
		assertEquals(0, count(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, "alarms")));
	}

	@Test
	public void theClipsGridShowsDetailsPlaysStarsAndShares() {
		PlaybackTest.sync(app);
		AudioListPagerActivity audio = open(AudioListPagerActivity.class, AudioListPagerActivity.INTENT_AUDIO_CLIPS(app));
		AbsListView grid = (AbsListView) audio.findViewById(R.id.grid_view);
		// The grid must lay out its three clips before their titles are read.
		SyncServiceTest.await("the clips", () -> grid.getChildCount() == 3);
		assertEquals(Arrays.asList("The summit in four minutes", "Living with floods", "The probe team"),
				Arrays.asList(text(grid.getChildAt(0), R.id.li_clip_title), text(grid.getChildAt(1), R.id.li_clip_title), text(grid.getChildAt(2), R.id.li_clip_title)));
		View row = grid.getChildAt(1);

		row.performClick();
		// One second of main-looper time is run so the detail panel's delayed showing is done
		// before isShown is checked, and again after done for hiding it.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View detail = audio.findViewById(R.id.detail);
		assertTrue(detail.isShown());
		assertEquals("Living with floods", text(detail, R.id.title));
		assertEquals("A farmer on the river bank.", text(detail, R.id.description));
		detail.findViewById(R.id.done_button).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(detail.isShown());

		row.findViewById(R.id.li_clip_play).performClick();
		PlayInfo played = startedService(PlaybackService.class).getParcelableExtra("playInfo");
		assertEquals(server.url() + "/media/clip-flood.mp3", played.media.url);
		assertEquals(PlayInfo.TYPE_AUDIO_CLIP, played.type);

		row.findViewById(R.id.li_clip_star).performClick();
		assertEquals(STARRED, text(row, R.id.li_clip_star));
		assertEquals(1, count(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, "favclips/en")));
		assertEquals(server.url() + "/media/clip-flood.mp3", startedService(DownloaderService.class).getStringExtra("url"));

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Compose";
		mail.nonLocalizedLabel = "Mail";
		// A composer labelled Mail is made to resolve for text/plain ACTION_SEND, so the share
		// popup lists it first.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		row.findViewById(R.id.li_clip_share).performClick();
		ListPopupWindow popup = shadowOf(app).getLatestListPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("Mail", ((SharePopupMenu.PopupMenuItem) popup.getListView().getAdapter().getItem(0)).name);
		popup.performItemClick(0);
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals("org.example.mail", share.getPackage());
		// The shared text is the clip's title, a newline, then its media address.
		assertEquals("Living with floods\n" + server.url() + "/media/clip-flood.mp3", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aClipsPagePlaysAndStars() {
		PlaybackTest.sync(app);
		// Position 2 opens on the third clip, The probe team, the same order as in the grid.
		ClipPagerActivity pager = open(ClipPagerActivity.class, ClipPagerActivity.INTENT_VIEW(app, 2));
		SyncServiceTest.await("the clip's page", () -> pager.findViewById(R.id.f_clip_title) != null);
		View page = pageShowing(pager, R.id.f_clip_title, "The probe team");
		assertEquals("Engineers talk about the launch.", text(page, R.id.f_clip_description));

		page.findViewById(R.id.f_clip_play).performClick();
		assertEquals(server.url() + "/media/clip-probe.mp3",
				((PlayInfo) startedService(PlaybackService.class).getParcelableExtra("playInfo")).media.url);

		page.findViewById(R.id.f_clip_star).performClick();
		assertEquals(STARRED, text(page, R.id.f_clip_star));
		assertEquals(1, count(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, "favclips/en")));
		// A second press on the star unstars the clip and removes its favorite row.
		page.findViewById(R.id.f_clip_star).performClick();
		assertEquals(0, count(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, "favclips/en")));
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private static long at(Calendar day, int hour) {
		// The day is cloned so the caller's Calendar is not changed. The result is that day at
		// hour:00:00.000 in local time.
		Calendar time = (Calendar) day.clone();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time.getTimeInMillis();
	}

	private Intent startedService(Class<?> service) {
		return startedService(app, service);
	}

	/** The next intent started for the service, skipping those for others. */
	public static Intent startedService(App app, Class<?> service) {
		Intent intent;
		// Intents for other services are consumed while searching, so a later call cannot see
		// them. An AssertionError is thrown when the queue runs out.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (new ComponentName(app, service).equals(intent.getComponent())) {
				return intent;
			}
		}
		throw new AssertionError(service.getSimpleName() + " not started");
	}

	private int count(Uri uri) {
		// Counts the rows the provider returns for the URI and closes the cursor.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** The page of the pager whose view titleId shows the title. */
	public static View pageShowing(Activity pager, int titleId, String title) {
		ViewGroup pages = (ViewGroup) pager.findViewById(R.id.viewPager);
		// Only the pages the ViewPager currently holds as children are searched, so a page far
		// from the current one is not found.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (title.equals(text(pages.getChildAt(i), titleId))) {
				return pages.getChildAt(i);
			}
		}
		throw new AssertionError("no page of " + title);
	}

	private static List<String> programTitles(AudioListPagerActivity audio) {
		List<String> titles = new ArrayList<String>();
		AbsListView list = programList(audio);
		// A list not created yet gives an empty list, so awaited comparisons stay false. Only
		// laid-out rows are read.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			titles.add(text(list.getChildAt(i), R.id.li_program_title));
		}
		return titles;
	}

	private static AbsListView programList(AudioListPagerActivity audio) {
		// The first AbsListView below the programs container is taken.
		return (AbsListView) PlaybackTest.find(audio.findViewById(R.id.f_programs_for_day_list), AbsListView.class);
	}

	private static String text(View view, int id) {
		// Throws when no view with this id exists below the view, or when it is not a TextView.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
