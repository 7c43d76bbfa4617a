/*
 * Runs one upload: onPreExecute picks the file and opens the progress dialog, doInBackground posts
 * it off the main thread, and onPostExecute or onCancelled closes the dialog and clears the
 * fragment's task reference. The setters fill the text fields and must run before execute, since
 * doInBackground builds the body from them. Progress comes back through transferred, which the
 * counting stream calls as bytes go out.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import gov.bbg.rfa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.util.EntityUtils;
import org.pritetix.app.AppUtil;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.fragment.UploadFormFragment;
import org.pritetix.ui.fragment.dialog.ProgressDialog;
import org.pritetix.util.io.HttpUtil;

/**
 * Sends the upload form to the upload server (Cfg.urlUpload) as a multipart/form-data post with
 * the fields title, description and contact and the part file. The body goes through the form's
 * CountingOutputStream, so the progress dialog follows the bytes sent and a cancel stops the
 * transfer.
 */
public class UploadTask extends AsyncTask<Void, Void, Boolean> implements UploadFormFragment.ProgressListener {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String BOUNDARY = "----UploadFormBoundary7MA4YWxkTrZu0gW";

	private final UploadFormFragment fragment;
	private final Context context;
	private String title;
	private String description;
	private String contact;
	private File file;
	/**
	 * Set when the body is built, and used both as the Content-Length and as the divisor for
	 * progress.
	 */
	private long totalBytes;
	private int lastPercent = -1;
	/**
	 * Volatile because cancel runs on the main thread while doInBackground sets and uses it on the
	 * worker thread.
	 */
	private volatile HttpPost post;

	public UploadTask(UploadFormFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity().getApplicationContext();
	}

	public static void setTitle(UploadTask task, String title) {
		task.title = title;
	}

	public static void setDescription(UploadTask task, String description) {
		task.description = description;
	}

	public static void setContact(UploadTask task, String contact) {
		task.contact = contact;
	}

	/**
	 * Stops the upload: the task is cancelled and a running request aborted.
	 */
	public void cancel() {
		// cancel(true) interrupts the worker and makes isCancelled true, which ends the file loop
		// in writeTo; abort then breaks a request that is blocked on the network.
		cancel(true);
		HttpPost running = post;
		if (running != null) {
			running.abort();
		}
	}

	@Override
	protected void onPreExecute() {
		Activity activity = fragment.getActivity();
		// A text post sends its note file; a camera shot (marked "NEW") its capture path; other
		// media the file the form resolved.
		Uri mediaUri = UploadFormFragment.getMediaUri(fragment);
		String launchUri = activity.getIntent().getStringExtra("uri");
		if (UploadFormFragment.getContentType(fragment) == 4) {
			file = activity.getFileStreamPath(UploadFormFragment.getTextFileName(fragment));
		} else if (mediaUri == null || (launchUri != null && launchUri.startsWith("NEW"))) {
			file = new File(UploadFormFragment.getFilePath(fragment));
		} else {
			file = new File(mediaUri.getPath());
		}
		UploadFormFragment.setProgressDialog(fragment, ProgressDialog.showDialog(fragment.getFragmentManager(),
				fragment.getString(R.string.lbl_upload), fragment.getString(R.string.msg_uploading)));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			post = new HttpPost(AppUtil.getCfg(context).urlUpload());
			// Building the entity computes totalBytes, so it is never zero by the time transferred
			// is called, because the head alone has bytes.
			post.setEntity(new MultipartEntity());
			HttpResponse response = HttpUtil.newHttpClient(context, AppUtil.getCfg(context).userProxyEnabled()).execute(post);
			if (response.getEntity() != null) {
				// Reading the response body to its end lets the client release the connection.
				EntityUtils.consume(response.getEntity());
			}
			int status = response.getStatusLine().getStatusCode();
			// Success needs a 2xx status and no cancel, so a body cut short by a cancel is never
			// reported as sent.
			return !isCancelled() && status >= 200 && status < 300;
		} catch (IOException e) {
			// Only IOException is caught here; the failure is logged and reported as not sent.
			Log.e(UploadFormFragment.getLogTag(), "Upload of " + file + " failed", e);
			return false;
		}
	}

	@Override
	public void transferred(long num) {
		// For example, 500 of 2000 bytes gives 25. The dialog is updated only when the whole
		// percent changes, so at most about a hundred times.
		int percent = (int) (num * 100 / totalBytes);
		ProgressDialog dialog = UploadFormFragment.getProgressDialog(fragment);
		if (percent != lastPercent && dialog != null) {
			lastPercent = percent;
			dialog.updateProgress(percent);
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		// Runs before the null check so the dialog and the task reference are cleared even when
		// the fragment has lost its activity.
		finish();
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		if (sent) {
			if (UploadFormFragment.getContentType(fragment) == 4) {
				activity.deleteFile(UploadFormFragment.getTextFileName(fragment));
			}
			Toaster.showText(activity, R.string.msg_upload_finished);
			// A finished upload closes the upload screen; a failure keeps it open with the form
			// for another try.
			activity.finish();
		} else {
			Toaster.showText(activity, R.string.msg_upload_failed);
		}
	}

	@Override
	protected void onCancelled() {
		finish();
	}

	private void finish() {
		ProgressDialog dialog = UploadFormFragment.getProgressDialog(fragment);
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
			UploadFormFragment.setProgressDialog(fragment, null);
		}
		UploadFormFragment.clearUploadTask(fragment);
	}

	private static byte[] textPart(String name, String value) {
		// Builds one text part: the boundary line, the part headers, a blank line, the value and a
		// CRLF. A null value is sent empty.
		return ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (value == null ? "" : value) + "\r\n")
				.getBytes(UTF_8);
	}

	/**
	 * The request body, written once, through the counting stream.
	 */
	private class MultipartEntity extends AbstractHttpEntity {

		private final byte[] head;
		private final byte[] tail;

		MultipartEntity() {
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			byte[] fields = concat(concat(textPart("title", title), textPart("description", description)),
					textPart("contact", contact));
			head = concat(fields, ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + (mimeType != null ? mimeType : "application/octet-stream")
					+ "\r\n\r\n").getBytes(UTF_8));
			tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(UTF_8);
			// The declared length must equal the bytes writeTo sends: for example, a 300-byte
			// head, a 10,000-byte file and a 50-byte tail give 10,350.
			totalBytes = head.length + file.length() + tail.length;
			setContentType("multipart/form-data; boundary=" + BOUNDARY);
		}

		@Override
		public boolean isRepeatable() {
			// The file is streamed once, so the client cannot resend the body on its own.
			return false;
		}

		@Override
		public long getContentLength() {
			return totalBytes;
		}

		@Override
		public InputStream getContent() {
			throw new UnsupportedOperationException("The upload body is only written");
		}

		@Override
		public boolean isStreaming() {
			return false;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			OutputStream counting = new UploadFormFragment.CountingOutputStream(out, UploadTask.this);
			counting.write(head);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// The cancel check comes before each read, so a cancel stops reading within one 8
				// KB buffer.
				while (!isCancelled() && (read = in.read(buffer)) != -1) {
					counting.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			counting.write(tail);
			counting.flush();
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
