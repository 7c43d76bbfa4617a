/*
 * Robolectric tests of the upload chooser, the upload forms it opens, and the form's post to a
 * stub upload receiver. setUp points the url_upload_server preference at the receiver, queues
 * AsyncTasks on a paused executor so an upload runs only when a test calls background.runAll(),
 * and registers MediaProvider as the media store under the authority media. media() writes a file
 * and makes it the store's row of its kind. A shared item goes through the chooser into a form
 * with sharedForm. fill, send and accept then fill the fields, pass the title check, accept the
 * terms and return the progress dialog.
 */
package org.pritetix.ui.activity.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.UploadReceiver;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;
import org.pritetix.ui.fragment.dialog.ProgressDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Uploads: the chooser that the action bar opens, the forms it and other apps' shares open, and the
 * form's checks, terms, progress, cancel and post to the upload receiver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private App app;
	/**
	 * Stub HTTP receiver, started and stopped per test; uploads() lists what it was posted.
	 */
	private UploadReceiver receiver;
	/**
	 * Paused executor holding the form's AsyncTasks until runAll(); shutdownNow in tearDown drops
	 * any still queued.
	 */
	private PausedExecutorService background;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		receiver = UploadReceiver.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url_upload_server", receiver.url()).commit();
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The map is static, so it is cleared to start each test with an empty media store.
		MediaProvider.files.clear();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	@After
	public void tearDown() {
		background.shutdownNow();
		receiver.stop();
	}

	@Test
	public void theActionBarUploadButtonOpensTheChooser() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app)).setup().get();
		// Clears the activities started while home was set up, so the next one read is the
		// button's.
		shadowOf(app).clearNextStartedActivities();

		home.findViewById(R.id.actionbar_sidemenu_ugc_button).performClick();

		assertEquals(UploadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachChooserButtonOpensTheFormOfItsKind() throws IOException {
		// One 10-byte file of each kind stands in as the newest image and audio.
		media("images", 7, 10);
		media("audio", 8, 10);
		UploadActivity chooser = Robolectric.buildActivity(UploadActivity.class, UploadActivity.INTENT(app)).setup().get();

		chooser.findViewById(R.id.ugc_upload_photo_video).performClick();
		// Each kind has its own request code and content type; photo and audio carry the newest
		// store item's URI, text carries none.
		assertForm(chooser, 11, UploadFormActivity.CONTENT_TYPE_PHOTO, "content://media/external/images/media/7");
		chooser.findViewById(R.id.ugc_upload_audio).performClick();
		assertForm(chooser, 13, UploadFormActivity.CONTENT_TYPE_AUDIO, "content://media/external/audio/media/8");
		chooser.findViewById(R.id.ugc_upload_text).performClick();
		assertForm(chooser, 14, UploadFormActivity.CONTENT_TYPE_TEXT, null);
	}

	@Test
	public void sharedContentOpensTheFormWithIt() {
		// Each entry holds MIME type, stream URI, expected request code and expected content type.
		String[][] shares = { { "image/jpeg", "content://media/external/images/media/7", "11", "5" },
				{ "video/mp4", "content://media/external/video/media/9", "12", "2" },
				{ "audio/amr", "content://media/external/audio/media/8", "13", "3" } };
		for (String[] share : shares) {
			Intent send = new Intent(Intent.ACTION_SEND).setType(share[0]).putExtra(Intent.EXTRA_STREAM, Uri.parse(share[1]));
			UploadActivity chooser = Robolectric.buildActivity(UploadActivity.class, send).setup().get();
			assertForm(chooser, Integer.parseInt(share[2]), Integer.parseInt(share[3]), share[1]);
		}
		// Shared plain text becomes the form's description.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "What I saw");
		UploadActivity chooser = Robolectric.buildActivity(UploadActivity.class, send).setup().get();
		Intent form = assertForm(chooser, 14, UploadFormActivity.CONTENT_TYPE_TEXT, null);
		UploadFormActivity text = Robolectric.buildActivity(UploadFormActivity.class, form).setup().get();
		assertEquals("What I saw", field(text, R.id.act_upload_form_description).getText().toString());
	}

	@Test
	public void theFormShowsTheSharedFileChecksItAsksForTheTermsAndPostsIt() throws IOException {
		File photo = media("images", 7, 2048);
		UploadFormActivity form = sharedForm("image/jpeg", "content://media/external/images/media/7");

		// 2048 bytes are shown as 2048 / 1024 = 2.0 KB.
		assertEquals("2.0 KB", ((TextView) form.findViewById(R.id.act_upload_form_size)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.lbl_empty).getVisibility());

		// an empty title is refused: no terms, no post
		assertNull(send(form));

		fill(form);
		// With the title filled, send shows the terms dialog.
		DialogFragment terms = send(form);
		assertTrue(terms instanceof OkCancelDialog.UploadDialog);
		assertEquals(app.getString(R.string.msg_upload_legal_info), ((TextView) terms.getDialog().findViewById(R.id.f_yes_no_dialog_message)).getText().toString());
		ProgressDialog progress = accept(form, terms);
		assertEquals(app.getString(R.string.msg_uploading), ((TextView) progress.getDialog().findViewById(R.id.f_progress_dialog_text)).getText().toString());
		// Runs the queued upload; the form finishes once the post completes.
		background.runAll();
		SyncServiceTest.await("the upload", () -> form.isFinishing());

		assertEquals(100, ProgressDialog.getProgressBar(progress).getProgress());
		List<UploadReceiver.Upload> uploads = receiver.uploads();
		assertEquals(1, uploads.size());
		// Name and contact reach the server joined by a space as one contact field.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("title", "Flood in town");
		fields.put("description", "Water over the bridge");
		fields.put("contact", "Ann ann@example.org");
		assertEquals(fields, uploads.get(0).fields);
		assertEquals(photo.getName(), uploads.get(0).fileName);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), uploads.get(0).file);
	}

	@Test
	public void anAudioOfTheMediaStoreIsFoundAndPosted() throws IOException {
		File audio = media("audio", 8, 1024);
		UploadFormActivity form = sharedForm("audio/amr", "content://media/external/audio/media/8");

		assertEquals(audio.getName(), ((TextView) form.findViewById(R.id.act_upload_form_audioPath)).getText().toString());
		// 1024 bytes are shown as 1.0 KB.
		assertEquals("1.0 KB", ((TextView) form.findViewById(R.id.act_upload_form_size)).getText().toString());
		fill(form);
		accept(form, send(form));
		background.runAll();
		SyncServiceTest.await("the upload", () -> form.isFinishing());

		assertEquals(audio.getName(), receiver.uploads().get(0).fileName);
		assertArrayEquals(Files.readAllBytes(audio.toPath()), receiver.uploads().get(0).file);
	}

	@Test
	public void cancelStopsTheUpload() throws IOException {
		media("images", 7, 2048);
		UploadFormActivity form = sharedForm("image/jpeg", "content://media/external/images/media/7");
		fill(form);
		ProgressDialog progress = accept(form, send(form));

		// the post is still queued when the user cancels
		progress.getDialog().findViewById(R.id.f_progress_dialog_negative).performClick();
		// After cancel, running the queue and idling must leave the receiver with no upload and
		// the progress dialog removed.
		background.runAll();
		ShadowLooper.idleMainLooper();

		assertTrue(form.isFinishing());
		assertNull(form.getSupportFragmentManager().findFragmentByTag(ProgressDialog.FRAGMENT_PROGRESS_DIALOG));
		assertEquals(0, receiver.uploads().size());
	}

	private UploadFormActivity sharedForm(String type, String uri) {
		// Shares the URI to the chooser, which forwards it to the form; the form is then built
		// from that started intent.
		Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		UploadActivity chooser = Robolectric.buildActivity(UploadActivity.class, send).setup().get();
		UploadFormActivity form = Robolectric.buildActivity(UploadFormActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return form;
	}

	private static Intent assertForm(Activity chooser, int requestCode, int contentType, String data) {
		// Reads the chooser's next start for a result and checks target, request code,
		// EXTRA_CONTENT_TYPE (0 if missing) and data URI (null for text).
		ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(UploadFormActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		assertEquals(contentType, started.intent.getIntExtra(UploadFormActivity.EXTRA_CONTENT_TYPE, 0));
		assertEquals(data, started.intent.getDataString());
		return started.intent;
	}

	private static void fill(Activity form) {
		// All four fields are filled; only a non-empty title is needed to pass the check.
		field(form, R.id.act_upload_form_title).setText("Flood in town");
		field(form, R.id.act_upload_form_description).setText("Water over the bridge");
		field(form, R.id.act_upload_form_name).setText("Ann");
		field(form, R.id.act_upload_form_contact).setText("ann@example.org");
	}

	/** Clicks send; returns the dialog that it shows, if any. */
	private static DialogFragment send(FragmentActivity form) {
		form.findViewById(R.id.send_button).performClick();
		ShadowLooper.idleMainLooper();
		// Null when the form refused to send and showed no dialog under FRAGMENT_DIALOG.
		return (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
	}

	/** Accepts the terms; returns the progress dialog of the upload. */
	private static ProgressDialog accept(FragmentActivity form, DialogFragment terms) {
		// Accepting the terms starts the upload and shows its progress dialog.
		terms.getDialog().findViewById(R.id.f_yes_no_dialog_button_positive).performClick();
		ShadowLooper.idleMainLooper();
		return (ProgressDialog) form.getSupportFragmentManager().findFragmentByTag(ProgressDialog.FRAGMENT_PROGRESS_DIALOG);
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Puts a file of the given size into the media store stand-in as row id of that kind. */
	private File media(String kind, long id, int size) throws IOException {
		// The file is named kind + id + .bin under the app's external files directory.
		File file = new File(app.getExternalFilesDir(null), kind + id + ".bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			byte[] bytes = new byte[size];
			for (int i = 0; i < size; i++) {
				// Byte i is (i * 31 + id) truncated to a byte, so content varies by position; with
				// id 7, byte 1 is 38.
				bytes[i] = (byte) (i * 31 + id);
			}
			out.write(bytes);
		}
		// put replaces any earlier file of the same kind, so each kind holds one file.
		MediaProvider.files.put(kind, new Object[] { id, file.getAbsolutePath() });
		return file;
	}

	/**
	 * The device's media store, as far as the upload screens read it: the newest file of each kind
	 * under external/&lt;kind&gt;/media, its row under .../media/&lt;id&gt;.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Maps a kind such as images or audio to its id and absolute path.
		 */
		static final Map<String, Object[]> files = new HashMap<String, Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Path segment 1 names the kind: external/images/media/7 gives images.
			Object[] file = files.get(uri.getPathSegments().get(1));
			MatrixCursor cursor = new MatrixCursor(projection);
			// Three segments address the kind's collection and match its one file; four match only
			// when the last segment equals the stored id.
			if (file != null && (uri.getPathSegments().size() == 3 || uri.getLastPathSegment().equals(String.valueOf(file[0])))) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The DATA column gets the path, _id gets the id, and any other column gets
					// 0L.
					values[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? file[1] : "_id".equals(projection[i]) ? file[0] : 0L;
				}
				cursor.addRow(values);
			}
			// An unknown kind or a wrong id yields an empty cursor with the requested columns.
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
	}
}
