/*
 * Drives the app end to end under Robolectric. It starts the local feed server through
 * SyncServiceTest.startServer, opens MainActivity and clicks the first service in its chooser
 * list, then builds HomeActivity from the intent that click started. A sync runs through
 * PreferencesTest.sync, the decor view is saved as a PNG, the side menu is opened with its toggle
 * button, and a second PNG is saved. Progress goes to standard output, and the server is stopped
 * in a finally block even when a step throws.
 */
package org.pritetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.PreferencesTest;
import org.pritetix.ui.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app as its user does, against the feed server stand-in, and saves the
 * home screen and the side menu under target/screens. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		// The cast fails unless the application object the runner creates is an App.
		App app = (App) RuntimeEnvironment.getApplication();
		FeedServer server = SyncServiceTest.startServer(app);
		say("feed server at " + server.url());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView services = (ListView) main.findViewById(android.R.id.list);
			say("chooser shows " + services.getCount() + " services; picking the first");
			// A click only records the activity it starts, so the next lines wait for that
			// recorded intent and build HomeActivity from it themselves.
			services.performItemClick(services.getChildAt(0), 0, services.getItemIdAtPosition(0));
			SyncServiceTest.await("the home screen", () -> shadowOf(app).peekNextStartedActivity() != null);
			Intent homeIntent = shadowOf(app).getNextStartedActivity();
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
			say("home screen open; " + AppUtil.getCfg(app).serviceCode() + " service selected");

			PreferencesTest.sync(app);
			say("sync done: " + server.requests().size() + " requests served");

			save(home, "home");
			home.findViewById(gov.bbg.rfa.R.id.actionbar_sidemenu_toggle_button).performClick();
			SyncServiceTest.await("the side menu", () -> home.getSlidingMenu().isMenuShowing());
			// Advances the main looper by one second so that delayed work posted when the menu
			// opened runs before the second capture.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			save(home, "menu");
		} finally {
			server.stop();
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		SyncServiceTest.await("layout", () -> true);
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. At mdpi one dp is one pixel, so the
		// @Config qualifiers give a 360 by 640 pixel screen. createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens relative to the working directory and ignores the result; if the
		// directory cannot be made, FileOutputStream throws instead.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so compress ignores the quality of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("saved " + file);
	}

	private static void say(String text) {
		System.out.println("Launch: " + text);
	}
}
