/*
 * Robolectric tests of recording audio for the upload form and of the saved records list. Each
 * screen is built with build(), which checks that the intent targets that activity, runs setup and
 * idles the main looper. A screen's result is passed back by hand with receiveResult, going from
 * the record screen to the recorder and then to the form. insert writes a row to the audio records
 * provider. recordFile writes the matching .3gp file and registers a 5000 ms duration, so a record
 * screen only opens once its file exists.
 */
package org.pritetix.ui.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.ui.fragment.AudioRecordFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Recording audio for the audio upload form (Robolectric's ShadowMediaRecorder and
 * ShadowMediaPlayer stand in for the device), and the list of saved records.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordingTest {

	/**
	 * Application under test, set in setUp.
	 */
	private App app;

	@Before
	public void setUp() {
		app = (App) RuntimeEnvironment.getApplication();
		// Granted up front so recording can start without a permission prompt.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	@Test
	public void aRecordingIsSavedPlayedNotedAndSentToTheForm() throws Exception {
		UploadFormActivity form = build(UploadFormActivity.class, UploadFormActivity.INTENT_AUDIO(app, null));
		form.findViewById(R.id.multimedia_new).performClick();
		// Captured so the recorder's result can later be delivered to the form with this intent.
		ShadowActivity.IntentForResult toRecorder = shadowOf(form).getNextStartedActivityForResult();
		AudioRecorderActivity recorder = build(AudioRecorderActivity.class, toRecorder.intent);
		TextView timer = (TextView) recorder.findViewById(R.id.recorder_duration);

		recorder.findViewById(R.id.recorder_record_button).performClick();
		// The send button shows as soon as recording starts.
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.send_button).getVisibility());
		ShadowLooper.idleMainLooper();
		assertEquals("0:00", timer.getText().toString());
		// Both real time and looper time move past one second, so whichever clock the timer reads
		// it shows between 0:01 and 0:09.
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("0:0[1-9]"));

		recorder.findViewById(R.id.send_button).performClick();
		// Send stores exactly one record row, named with the REC_ prefix.
		Cursor rows = app.getContentResolver().query(Contract.AudioRecords.CONTENT_URI, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		Contract.AudioRecord saved = Contract.AudioRecordHelper.fromCursor(rows);
		rows.close();
		assertTrue(saved.name, saved.name.startsWith("REC_"));
		ShadowActivity.IntentForResult toRecord = shadowOf(recorder).getNextStartedActivityForResult();

		// on a device the recorder has written the file by now
		File file = recordFile(saved.name);
		// Duration 0:05 comes from the 5000 ms that recordFile registered for this path.
		AudioRecordActivity record = build(AudioRecordActivity.class, toRecord.intent);
		assertEquals(saved.name, ((TextView) record.findViewById(R.id.title)).getText().toString());
		assertEquals("0:05", ((TextView) record.findViewById(R.id.recorder_duration)).getText().toString());
		// The play button's label changes once playback starts.
		record.findViewById(R.id.recorder_play_button).performClick();
		assertEquals("\uf04c", ((TextView) record.findViewById(R.id.recorder_play_button)).getText().toString());
		assertTrue(AudioRecordFragment.getPlayer(record.getFragment()).mediaPlayer.isPlaying());
		((EditText) record.findViewById(R.id.recorder_text)).setText("  At the market ");
		// Sending stores the note trimmed of the surrounding spaces.
		record.findViewById(R.id.send_button).performClick();

		assertEquals("At the market", note(saved.id));
		// The record's result finishes the recorder, and the recorder's result fills the form's
		// audio file name and description.
		shadowOf(recorder).receiveResult(toRecord.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
		assertTrue(recorder.isFinishing());
		shadowOf(form).receiveResult(toRecorder.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		assertEquals(file.getName(), ((TextView) form.findViewById(R.id.act_upload_form_audioPath)).getText().toString());
		assertEquals("At the market", ((EditText) form.findViewById(R.id.act_upload_form_description)).getText().toString());
	}

	@Test
	public void theRecordsListShowsTheSavedRecordsAndOpensOne() throws IOException {
		// Dates 1000 and 2000; the list is expected to show first before second.
		Contract.AudioRecord first = insert("REC_first", 1000L);
		Contract.AudioRecord second = insert("REC_second", 2000L);
		UploadFormActivity form = build(UploadFormActivity.class, UploadFormActivity.INTENT_AUDIO(app, null));
		// multimedia_upload opens the saved records list for a result.
		form.findViewById(R.id.multimedia_upload).performClick();
		AudioRecordsActivity records = build(AudioRecordsActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
		ListView list = (ListView) records.findViewById(android.R.id.list);
		// Waits until both rows are laid out as list children.
		SyncServiceTest.await("the records", () -> list.getChildCount() == 2);

		assertEquals(first.name, ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals(second.name, ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		// Opening position 1 starts the record screen for the second record.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

		Intent open = shadowOf(records).getNextStartedActivityForResult().intent;
		// The file must exist before the record screen is built, or the screen finishes at once as
		// the last test shows.
		recordFile(second.name);
		AudioRecordActivity record = build(AudioRecordActivity.class, open);
		assertEquals(second.name, ((TextView) record.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aRecordWhoseFileIsGoneClosesItsScreen() {
		// No file is written for REC_gone, so the screen closes while opening.
		AudioRecordActivity record = build(AudioRecordActivity.class, AudioRecordActivity.INTENT(app, insert("REC_gone", 1000L)));
		assertTrue(record.isFinishing());
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// The intent must name this activity class, which checks where the previous screen sent
		// the user.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private Contract.AudioRecord insert(String name, long recordingDate) {
		// Returns the object as built, not a row read back from the provider.
		Contract.AudioRecord record = new Contract.AudioRecord();
		record.name = name;
		record.recordingDate = recordingDate;
		app.getContentResolver().insert(Contract.AudioRecords.CONTENT_URI, Contract.AudioRecordHelper.toContentValues(record));
		return record;
	}

	/** Writes the record's file and tells the player stand-in that it lasts 5 s. */
	private File recordFile(String name) throws IOException {
		// The file is name plus .3gp under the file manager's audio record directory; the parent
		// directory is created if missing.
		File file = new File(AppUtil.getFileManager(app).getAudioRecordDir(), name + ".3gp");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[1024]);
		}
		// The duration is keyed by the file's absolute path, the data source the player is given.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		return file;
	}

	private String note(long id) {
		// Reads the row back by id and returns only its note, assuming the row exists.
		Cursor cursor = app.getContentResolver().query(Contract.AudioRecords.buildAudioRecordUri(id), null, null, null, null);
		cursor.moveToFirst();
		String note = Contract.AudioRecordHelper.fromCursor(cursor).note;
		cursor.close();
		return note;
	}
}
