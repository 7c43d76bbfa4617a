/*
 * Tests push registration and the handling of a pushed message under Robolectric, running
 * GCMIntentService by hand with each intent the app or the test queues. setUp starts a feed server
 * through SyncServiceTest.startServer and a push server, and stores the push server's address
 * under url_push_server before any test step runs; tearDown stops both. Each test starts the
 * service with runPushService and then polls with SyncServiceTest.await, which idles the main
 * looper between checks. It polls until the asynchronous outcome shows up in the push client's
 * state, the push server's registrations, the notification manager or the content provider.
 */
package org.pritetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import gov.bbg.rfa.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.stubs.FeedServer;
import org.pritetix.stubs.PushServer;
import org.pritetix.ui.activity.PreferencesActivity;
import org.pritetix.ui.activity.PreferencesTest;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.favorite.FavoritesTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push messages: registration through the push client stand-in (GCMRegistrar) with the push
 * server stand-in, and a pushed message delivered to the app's push service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private App app;
	private FeedServer feeds;
	private PushServer push;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		feeds = SyncServiceTest.startServer(app);
		push = PushServer.start();
		// The address is committed synchronously, so it is already stored when the app's push code
		// runs in the test body.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url_push_server", push.url()).commit();
	}

	@After
	public void tearDown() {
		push.stop();
		feeds.stop();
	}

	/** Runs the push service with the intent that the app or the push client started it with. */
	private static void runPushService(Intent intent) {
		// Robolectric only records started services, so the service is built here, and
		// startCommand with flags 0 and start id 1 delivers the intent to onStartCommand; the
		// controller is dropped without a destroy.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theAppsStartRegistersTheDeviceOnThePushServerAndPushOffUnregistersIt() {
		// push is on by default, so the app's start has asked the push client for a registration
		runPushService(shadowOf(app).getNextStartedService());
		// Registration finishes off the calling thread, so the test waits until the push client
		// marks the device as registered on the server before reading the id.
		SyncServiceTest.await("the registration on the push server", () -> GCMRegistrar.isRegisteredOnServer(app));

		String regId = GCMRegistrar.getRegistrationId(app);
		// The same registration id must be held in Cfg and sent to the server as DeviceKey, next
		// to the Platform and ServiceCode fields of the single registration.
		assertEquals(regId, AppUtil.getCfg(app).userGcmRegistrationId());
		assertEquals(1, push.registrations().size());
		Map<String, String> device = push.registrations().get(0);
		assertEquals(regId, device.get("DeviceKey"));
		assertEquals("android", device.get("Platform"));
		assertEquals("EN", device.get("ServiceCode"));

		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, PreferencesActivity.INTENT_PREFERENCES(app)).setup().get();
		String key = app.getString(R.string.user_gcm_register);
		// Clicking the checked push setting turns it off, which queues a service intent for the
		// unregistration; that intent only takes effect once runPushService runs it.
		PreferencesTest.click(settings, key);
		runPushService(shadowOf(app).getNextStartedService());
		// Unregistering must clear both the server's registration list and the push client's own
		// registration.
		SyncServiceTest.await("the unregistration", () -> !GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(push.registrations().isEmpty());
		assertFalse(GCMRegistrar.isRegistered(app));

		// A second click turns push back on, and the new registration on the server must carry the
		// id the push client now holds.
		PreferencesTest.click(settings, key);
		runPushService(shadowOf(app).getNextStartedService());
		SyncServiceTest.await("the registration again", () -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(GCMRegistrar.getRegistrationId(app), push.registrations().get(0).get("DeviceKey"));
	}

	@Test
	public void aPushedMessageIsShownStoredInThePushCategoryAndOpens() throws PendingIntent.CanceledException {
		// The intent is shaped like a message from the push client, with id, url and title extras,
		// and is limited to the app's package.
		runPushService(new Intent(GCMRegistrar.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra("id", "1002").putExtra("url", "https://news.example/en/1002.html").putExtra("title", "Talks resume at the summit"));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously under id 2; its text must be the pushed title.
		SyncServiceTest.await("the notification", () -> shadowOf(notifications).getNotification(2) != null);
		Notification notification = shadowOf(notifications).getNotification(2);
		assertEquals("Talks resume at the summit", notification.extras.getString(Notification.EXTRA_TEXT));
		// The pushed article is stored in CATEGORY_PUSH under the pushed id, and the test waits
		// for that row before it checks the id.
		SyncServiceTest.await("the pushed article", () -> !ArticleOperations.queryArticles(app.getContentResolver(), Contract.Category.CATEGORY_PUSH).isEmpty());
		Contract.Article stored = ArticleOperations.queryArticles(app.getContentResolver(), Contract.Category.CATEGORY_PUSH).get(0);
		assertEquals("1002", stored.articleId);

		// Sending the content intent only records an activity start; the article screen is built
		// from that intent, and the looper is idled so its views are filled before the title is
		// looked up.
		notification.contentIntent.send();
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertNotNull(FavoritesTest.label(article.getWindow().getDecorView(), "Talks resume at the summit"));
	}
}
