package org.pritetix.app;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Collections;

import unnamed.MultimediaBuildTask;

public class MultimediaCache {
	public Context mContext;

	private Handler handler;

	private static boolean plone = false;

	public static void updateHolder(MultimediaCache cache, MultimediaCache$MultimediaHolder holder) {
		cache.setHolder(holder);
	}

	public static boolean isPlone2() {
		return plone;
	}

	/**
	 * Starts with fifteen empty lists, so getHolder never returns null before the first build has
	 * finished.
	 */
	private MultimediaCache$MultimediaHolder holder = new MultimediaCache$MultimediaHolder(Collections.EMPTY_LIST, Collections.EMPTY_LIST,
			Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST,
			Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST,
			Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST,
			Collections.EMPTY_LIST);

	private Runnable buildTask = new MultimediaBuildTask(this);

	public MultimediaCache(Context context) {
		mContext = context;
		HandlerThread handlerThread = new HandlerThread("MultimediaCacheBuilder");
		handlerThread.start();
		handlerThread.getLooper();

		// The flag is static, so the most recently constructed cache decides what isPlone2
		// reports.
		plone = AppUtil.getCfg(mContext).isPlone();
		handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Dropping a queued build before posting collapses repeated calls into one pending run; a
	 * build already running is not interrupted.
	 */
	public void build() {
		handler.removeCallbacks(buildTask);
		handler.post(buildTask);
	}

	private synchronized void setHolder(MultimediaCache$MultimediaHolder holder) {
		this.holder = holder;
	}

	public MultimediaCache$MultimediaHolder getHolder() {
		return this.holder;
	}
}
