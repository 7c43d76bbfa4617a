/*
 * Stores and finds downloaded images, video, audio and recorded audio as files in four
 * subdirectories of the app's external files directory, choosing the subdirectory from the
 * CONTENT_* type codes. The constructor derives the four paths once and then runs computeStatus,
 * which creates any missing directories when storage is mounted writable; canWrite and canRead
 * repeat that check on each call. saveFile copies a stream into the chosen directory through
 * writeStream, reporting progress to a Notifier and asking it whether to cancel. The path, exists,
 * delete and cleanup methods resolve names against the same directories, and getImage decodes
 * stored images with fallbacks for low memory.
 */
package org.pritetix.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import gov.bbg.rfa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.pritetix.util.MD5Util;

import unnamed.DummyNotifier;
import unnamed.OldFileFilter;

public class FileManager {

	/**
	 * Content type codes; saveFile, fileExists and deleteFile map each one to its directory and
	 * throw a RuntimeException for any other value.
	 */
	public static final int CONTENT_IMAGE = 1;
	public static final int CONTENT_VIDEO = 2;
	public static final int CONTENT_AUDIO = 3;
	public static final int CONTENT_AUDIO_RECORD = 4;

	/**
	 * Shared Notifier instance that callers can hand to saveFile.
	 */
	public static final Notifier DUMMY_NOTIFIER = new DummyNotifier();

	/**
	 * Directory paths fixed in the constructor; all four are empty strings when the external files
	 * directory was not available at construction time.
	 */
	private final String imagesDir;
	private final String videoDir;
	private final String audioDir;
	private final String audioRecordsDir;

	private App app;
	/**
	 * Decoded once in the constructor and returned by loadBitmap when even the downsampled decode
	 * runs out of memory.
	 */
	private Bitmap placeholderBitmap;

	/**
	 * Derives a file name by passing the URL through MD5Util.diggest, so the same URL maps to the
	 * same name on every call.
	 */
	public static final String fileNameFromUrl(String imageUrl) {
		return MD5Util.diggest(imageUrl);
	}

	public String getImagesDir() {
		return imagesDir;
	}

	public FileManager(App app) {
		this.app = app;

		// getExternalFilesDir(null) returns null when shared storage is not currently available,
		// which is why the empty-path branch below exists.
		File externalStorageDir = this.app.getExternalFilesDir(null);
		if (externalStorageDir != null) {
			imagesDir = externalStorageDir.getPath() + File.separator + "image";
			videoDir = externalStorageDir.getPath() + File.separator + "video";
			audioDir = externalStorageDir.getPath() + File.separator + "audio";
			audioRecordsDir = externalStorageDir.getPath() + File.separator
					+ "audio_records";
		} else {
			imagesDir = "";
			videoDir = "";
			audioDir = "";
			audioRecordsDir = "";
		}

		placeholderBitmap = BitmapFactory.decodeResource(this.app
				.getResources(), R.drawable.ic_image_loading);

		// Called for its side effect of creating the content directories; the returned status is
		// discarded.
		computeStatus();
	}

	/**
	 * WRITE_BROKEN means storage is mounted writable but at least one content directory could not
	 * be created; canWrite and canRead both report false for it.
	 */
	public static enum Status {
		WRITE, WRITE_BROKEN, READ, UNAVAILABLE
	}

	public boolean canWrite() {
		return computeStatus() == Status.WRITE;
	}

	public boolean canRead() {
		Status status = computeStatus();
		return status == Status.WRITE || status == Status.READ;
	}

	/**
	 * Returns the absolute path only when the file is already on disk, otherwise null; videoPath
	 * and audioRecordPath follow the same pattern.
	 */
	public String imagePath(String imageName) {
		File file = new File(imagesDir, imageName);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public String audioRecordPath(String fileName) {
		// Recordings are stored with a .3gp extension that callers leave off, e.g. the name
		// "note1" resolves to audio_records/note1.3gp.
		File file = new File(audioRecordsDir, fileName + ".3gp");
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public String audioPath(String url) {
		// A url that already names an existing file is returned unchanged; otherwise it is treated
		// as a file name inside the audio directory.
		String fileName = new File(url).exists() ? url : null;
		if (fileName != null)
			return fileName;

		File file = new File(audioDir, url);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public String videoPath(String videoFileName) {
		File file = new File(videoDir, videoFileName);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public String getAudioRecordDir() {
		return audioRecordsDir;
	}

	/**
	 * Reads the external storage state afresh on every call, so the result follows mounting and
	 * unmounting between calls.
	 */
	private Status computeStatus() {
		Status status = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			status = Status.WRITE;

		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			status = Status.READ;

		} else {
			status = Status.UNAVAILABLE;
		}

		// Writable storage counts as broken when a content directory cannot be created
		if (status == Status.WRITE
				&& !(createDirIfMissing(imagesDir) && createDirIfMissing(audioDir)
						&& createDirIfMissing(videoDir) && createDirIfMissing(audioRecordsDir))) {
			status = Status.WRITE_BROKEN;
		}
		return status;
	}

	/**
	 * True when the path already exists or mkdirs created it with any parents; only exists() is
	 * checked, so an existing plain file at that path also gives true.
	 */
	private static boolean createDirIfMissing(String dirPath) {
		File dir = new File(dirPath);
		return !dir.exists() ? dir.mkdirs() : true;
	}

	/**
	 * Yields null when no file with that name is stored.
	 */
	public Bitmap getImage(String imageUUID) {
		File imageFile = new File(imagesDir, imageUUID);
		return loadBitmap(new File(imageFile.getPath()));
	}

	/**
	 * Opens the file twice: `first` does the normal decode and is closed at once, while `in` stays
	 * unread for the retry in the OutOfMemoryError branch and is closed in the finally block. A
	 * missing file returns null; content that BitmapFactory cannot decode also gives null.
	 */
	private Bitmap loadBitmap(File imageFile) {
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(imageFile);
			FileInputStream first = new FileInputStream(imageFile);
			try {
				bitmap = BitmapFactory.decodeStream(first);
			} finally {
				closeQuietly(first);
			}
		} catch (OutOfMemoryError e) {
			// Retry after a GC, then downsampled, finally fall back to the placeholder
			System.gc();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (OutOfMemoryError ee) {
				try {
					bitmap = decodeSampled(imageFile);
				} catch (OutOfMemoryError eee) {
					bitmap = placeholderBitmap;
				}
			}
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			closeQuietly(in);
		}

		return bitmap;
	}

	/**
	 * Swallows close errors so cleanup in finally blocks cannot replace the outcome already
	 * computed.
	 */
	private static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Two passes over the file: the first reads only the image bounds, the second decodes with the
	 * power-of-two sample size chosen in between. An IOException yields null.
	 */
	private static Bitmap decodeSampled(File file) {
		Bitmap result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}

			// Example, assuming four bytes per pixel: a 4000x3000 image needs 48,000,000 bytes at
			// sample size 1; with a 64 MB heap the limit is 67,108,864 / 5 = 13,421,772, so sample
			// size 2 (2000x1500, 12,000,000 bytes) is chosen.
			long maxMemory = Runtime.getRuntime().maxMemory();
			int maxBitmapSize = (int) (maxMemory / 5);

			// Double the sample size until the decoded bitmap fits in a fifth of the heap
			int sampleSize = 1;
			int current = 0;
			while (true) {
				current = options.outWidth / sampleSize
						* (options.outHeight / sampleSize) * 4;
				if (current <= maxBitmapSize) {
					break;
				}
				sampleSize *= 2;
			}

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = sampleSize;

			in = new FileInputStream(file);
			try {
				result = BitmapFactory.decodeStream(in, null, options2);
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * A null name gives false without looking at the type; a non-null name with an unknown type
	 * throws.
	 */
	public boolean fileExists(int contentType, String fileName) {
		boolean exists = fileName == null ? false : false;
		if (fileName != null) {
			switch (contentType) {
			case CONTENT_IMAGE:
				exists = new File(imagesDir, fileName).exists();
				break;

			case CONTENT_VIDEO:
				exists = new File(videoDir, fileName).exists();
				break;

			case CONTENT_AUDIO:
				exists = new File(audioDir, fileName).exists();
				break;

			case CONTENT_AUDIO_RECORD:
				exists = new File(audioRecordsDir, fileName).exists();
				break;

			default:
				throw new RuntimeException("Unsuported content");
			}
		}

		return exists;
	}

	/**
	 * Picks the directory for the type and delegates to writeStream; the notifier must not be
	 * null, because writeStream calls it after every chunk.
	 */
	public boolean saveFile(int contentType, String fileName,
			InputStream serverStream, FileManager.Notifier progressNotifier) {
		boolean saved = false;
		switch (contentType) {
		case CONTENT_IMAGE:
			saved = writeStream(imagesDir, fileName, serverStream, progressNotifier);
			break;

		case CONTENT_VIDEO:
			saved = writeStream(videoDir, fileName, serverStream, progressNotifier);
			break;

		case CONTENT_AUDIO:
			saved = writeStream(audioDir, fileName, serverStream, progressNotifier);
			break;

		case CONTENT_AUDIO_RECORD:
			saved = writeStream(audioRecordsDir, fileName, serverStream, progressNotifier);
			break;

		default:
			throw new RuntimeException("Unsuported content");
		}

		return saved;
	}

	/**
	 * Returns false when the file is absent or cannot be deleted; an unknown type throws before
	 * any file is touched.
	 */
	public boolean deleteFile(int contentType, String fileName) {
		File file = null;
		switch (contentType) {
		case CONTENT_IMAGE:
			file = new File(imagesDir, fileName);
			break;

		case CONTENT_VIDEO:
			file = new File(videoDir, fileName);
			break;

		case CONTENT_AUDIO:
			file = new File(audioDir, fileName);
			break;

		case CONTENT_AUDIO_RECORD:
			file = new File(audioRecordsDir, fileName);
			break;

		default:
			throw new RuntimeException("Unsuported content");
		}
		return file.delete();
	}

	/**
	 * Copies the stream into the named file in the directory. A file that
	 * was not completely written is deleted again.
	 * 
	 * @return true on success, false otherwise
	 */
	private static boolean writeStream(String saveDir, String filename,
			InputStream responseStream, FileManager.Notifier progressNotifier) {
		boolean downloadSuccess = false;
		File file = new File(saveDir, filename);
		// An existing file is deleted first; if that deletion fails, nothing is written and false
		// is returned.
		if (!file.exists() || file.delete()) {
			OutputStream output = null;
			try {
				file.createNewFile();
				output = new FileOutputStream(file);
				long fileSize = 0;
				byte[] buffer = new byte[1024];
				int readLength = -1;
				// Reads in chunks of up to 1 KB; fileSize is the running total passed to
				// notifyProgress, e.g. 1024, 2048, then 2548 for a 2548-byte stream whose reads
				// fill the buffer.
				while ((readLength = responseStream.read(buffer, 0, buffer.length)) != -1) {
					output.write(buffer, 0, readLength);
					fileSize += readLength;
					if (progressNotifier.cancelProcess()) {
						break;
					} else {
						progressNotifier.notifyProgress(fileSize);
					}
				}
				// Cancellation is asked once more after the loop, so a cancel that arrives after
				// the last chunk still counts as failure and the file is removed below.
				if (!progressNotifier.cancelProcess()) {
					downloadSuccess = true;
				}
			} catch (FileNotFoundException e) {
				Log.e(FileManager.class.getSimpleName(), "File not saved", e);
			} catch (IOException ioE) {
				Log.e(FileManager.class.getSimpleName(),
						"Saving to sdcard failed", ioE);
			} catch (Exception e) {
				Log.e(FileManager.class.getSimpleName(),
						"Fatal exception during save", e);
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						Log.e(FileManager.class.getSimpleName(),
								"Closing output stream failed", e);
					}
				}
			}
			// Runs after the output stream has been closed, so the delete acts on a closed file.
			if (!downloadSuccess) {
				file.delete();
			}
		}
		return downloadSuccess;
	}

	/**
	 * Deletes the files in the directory of the given content type that the
	 * filter built from {@code excludeFileNames} accepts.
	 * 
	 * @return number of deleted files
	 */
	public int deleteOldFiles(int contentType,
			Collection<String> excludeFileNames) {
		int deletedFiles = 0;

		String dir = null;
		switch (contentType) {
		case CONTENT_IMAGE:
			dir = imagesDir;
			break;

		case CONTENT_VIDEO:
			dir = videoDir;
			break;

		case CONTENT_AUDIO:
			dir = audioDir;
			break;
		}

		OldFileFilter filter = new OldFileFilter(this, excludeFileNames);
		File targetDir = new File(dir);
		File[] oldFiles = targetDir.listFiles(filter);
		// listFiles returns null when the directory does not exist or cannot be read, giving a
		// count of zero.
		if (oldFiles == null) {
			return deletedFiles;
		}
		for (File file : oldFiles) {
			if (file.delete()) {
				deletedFiles++;
			}
		}
		return deletedFiles;
	}

	/**
	 * A listener for the progress of the download
	 */
	public static interface Notifier {

		/**
		 * Called after each written chunk with the number of bytes written so
		 * far.
		 */
		public void notifyProgress(long downloadedSize);

		/**
		 * Returns true when the transfer should stop.
		 */
		public boolean cancelProcess();

	}

}
