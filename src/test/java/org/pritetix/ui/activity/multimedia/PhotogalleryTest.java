/*
 * Tests a synced photo gallery built from the "g1" item's gallery and thumbnail data, covering
 * swiping, pinch zoom, hiding bars, the preview grid and sharing. setUp opens the gallery and
 * keeps its pager and caption view in fields that every test reads. Gestures are composed from
 * MotionEvent objects built by event and dispatched straight to views. The swipe then advances the
 * main looper frame by frame and calls computeScroll so the pager settles on the next page.
 * Results from the preview activity are fed back to the gallery by hand through the shadow's
 * receiveResult.
 */
package org.pritetix.ui.activity.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.provider.Contract;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.service.PlaybackTest;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.widget.TouchImageView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PhotoPagerAdapter;

/**
 * A synced photo gallery: swiping, zoom, the bars, the preview grid and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotogalleryTest {

	/**
	 * Set fresh in setUp for every test and read by the tests and helpers.
	 */
	private App app;
	private FeedServer server;
	private PhotogalleryActivity gallery;
	private ViewPager pager;
	private TextView description;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		server = SyncServiceTest.startServer(app);
		SyncServiceTest.sync(app);
		// "g1" is the gallery "Winter in the mountains"; its gallery and thumbnail data build the
		// start intent.
		Contract.Multimedia winter = MultimediaOperations.queryMultimediaById(app.getContentResolver(), "g1");
		gallery = Robolectric.buildActivity(PhotogalleryActivity.class, PhotogalleryActivity.INTENT_NEW(app, winter.photogallery.toString(),
				winter.photogalleryThumbnails.toString(), winter.rtl, winter.service)).setup().get();
		// Idles so the pager and caption are filled before the fields are read.
		ShadowLooper.idleMainLooper();
		pager = (ViewPager) gallery.findViewById(R.id.viewPager);
		description = (TextView) gallery.findViewById(R.id.image_description);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void swipingShowsEachPhotoWithItsCaptionAndPlaceAndLeavesNoZoomBehind() {
		// The subtitle is the 1-based position over the photo count, here the first of 3.
		assertEquals("1/3", gallery.getSupportActionBar().getSubtitle());
		assertEquals("First snow", description.getText().toString());
		assertEquals(View.VISIBLE, description.getVisibility());

		TouchImageView first = currentPhoto();
		// The photo loads in the background, and the zoom starts from its fitted scale once the
		// drawable exists.
		SyncServiceTest.await("the photo", () -> first.getDrawable() != null);
		float fitted = scale(first);
		// Spreading the fingers from 200 to 400 px must raise the horizontal scale above 1.5 times
		// the fitted scale.
		pinch(first, 200, 400);
		assertTrue(scale(first) > fitted * 1.5f);

		swipeLeft();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", gallery.getSupportActionBar().getSubtitle());
		assertEquals("The village road", description.getText().toString());
		// After the swipe, the first photo's scale type must be back to FIT_CENTER.
		assertEquals(ImageView.ScaleType.FIT_CENTER, first.getScaleType());
	}

	@Test
	public void theBarsHideAfterAWhileAndATapBringsThemBack() {
		assertTrue(gallery.getSupportActionBar().isShowing());
		// Advances the main looper's clock by 3 seconds so the delayed hiding of the bars runs.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(gallery.getSupportActionBar().isShowing());
		assertEquals(View.GONE, description.getVisibility());

		tap(currentPhoto());
		assertTrue(gallery.getSupportActionBar().isShowing());
		assertEquals(View.VISIBLE, description.getVisibility());
	}

	@Test
	public void aPickInThePreviewGridReturnsToThatPhoto() {
		shadowOf(gallery).clickMenuItem(R.id.menu_all_photos);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PhotogalleryPreviewActivity.class.getName(), intent.getComponent().getClassName());

		PhotogalleryPreviewActivity preview = Robolectric.buildActivity(PhotogalleryPreviewActivity.class, intent).setup().get();
		GridView grid = (GridView) PlaybackTest.find(preview.getWindow().getDecorView(), GridView.class);
		assertEquals(3, grid.getCount());
		// Picks position 2, the third photo; the preview must finish with RESULT_OK.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

		// Hands the preview's result to the gallery as if it had returned; idling applies the jump
		// to page 2, shown as "3/3".
		shadowOf(gallery).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", gallery.getSupportActionBar().getSubtitle());
		assertEquals("Sunset on the peaks", description.getText().toString());
	}

	@Test
	public void shareSendsTheCurrentPhoto() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// Registers an activity that accepts ACTION_SEND with text/plain, so the share popup lists
		// a target with that package.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
		swipeLeft();

		shadowOf(gallery).clickMenuItem(R.id.menu_share);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView targets = (ListView) PlaybackTest.find(popup.getContentView(), ListView.class);
		// Clicks the row whose package matches the registered activity.
		for (int i = 0; i < targets.getCount(); i++) {
			if ("org.example.mail".equals(((SharePopupMenu.PopupMenuItem) targets.getItemAtPosition(i)).packageName)) {
				targets.performItemClick(targets.getChildAt(i), i, i);
			}
		}

		Intent shared = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("org.example.mail", shared.getPackage());
		// The share carries the second photo's caption as subject and ends its text with that
		// photo's image name.
		assertEquals("The village road", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("snow-2_w600_s.png"));
	}

	private TouchImageView currentPhoto() {
		return PhotoPagerAdapter.getCurrentFragment(PhotogalleryActivity.getPagerAdapter(gallery)).getTouchImageView();
	}

	private static float scale(ImageView view) {
		// getValues fills a 3x3 matrix in row order; MSCALE_X is the horizontal scale.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers on a horizontal line, spread from one span to the other. */
	private static void pinch(View view, float fromSpan, float toSpan) {
		// Both fingers sit on the view's horizontal centre line, moving apart symmetrically around
		// its middle.
		float cx = view.getWidth() / 2f;
		float cy = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, cx - fromSpan / 2, cy));
		// The pointer index is shifted into the action bits, so the second finger, index 1, goes
		// down.
		view.dispatchTouchEvent(event(time += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx - fromSpan / 2, cy, cx + fromSpan / 2, cy));
		for (int step = 1; step <= 5; step++) {
			// Five even steps between the spans; from 200 to 400 these are 240, 280, 320, 360 and
			// 400.
			float span = fromSpan + (toSpan - fromSpan) * step / 5;
			view.dispatchTouchEvent(event(time += 10, MotionEvent.ACTION_MOVE, cx - span / 2, cy, cx + span / 2, cy));
		}
		// Lifts the second finger first, then the first one 10 ms later, ending the gesture.
		view.dispatchTouchEvent(event(time += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx - toSpan / 2, cy, cx + toSpan / 2, cy));
		view.dispatchTouchEvent(event(time + 10, MotionEvent.ACTION_UP, cx - toSpan / 2, cy));
	}

	private static void tap(View view) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f));
		// 50 ms between down and up at the centre makes a short tap; idling runs what the tap
		// posts.
		view.dispatchTouchEvent(event(time + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f));
		ShadowLooper.idleMainLooper();
	}

	/** A quick finger stroke from right to left across the pager. */
	private void swipeLeft() {
		float y = pager.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// The finger moves from 0.8 to 0.2 of the width in six 10 ms steps, fast enough to count
		// as a fling to the next page.
		pager.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f, y));
		for (int step = 1; step <= 6; step++) {
			pager.dispatchTouchEvent(event(time += 10, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.8f - 0.1f * step), y));
		}
		pager.dispatchTouchEvent(event(time + 10, MotionEvent.ACTION_UP, pager.getWidth() * 0.2f, y));
		// the frames a device draws, each of which moves the pager's scroll on
		for (int frame = 0; frame < 60; frame++) {
			// Sixty 16 ms frames give the pager about a second to finish scrolling; computeScroll
			// moves it along its scroller at each frame.
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			pager.computeScroll();
		}
	}

	private static MotionEvent event(long time, int action, float... xy) {
		// xy holds x,y pairs, one per finger, so its length over 2 is the pointer count.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// After the coordinates come metaState 0, buttonState 0, x and y precision 1, then
		// deviceId, edgeFlags, source and flags all 0; down time and event time are both the given
		// time.
		return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
