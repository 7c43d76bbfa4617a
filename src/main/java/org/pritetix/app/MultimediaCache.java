/*
 * Keeps the latest media lists in one immutable-looking holder and rebuilds them off the main
 * thread. The constructor starts a dedicated HandlerThread, and build() queues the one shared
 * MultimediaBuildTask on it. That task gets this cache, and a new holder is swapped in through the
 * synchronized setter, which the static updateHolder helper calls. Readers take the current holder
 * with getHolder() and read its lists, while the favorite methods change the starred flag of the
 * stored items in place and refresh the holder's timestamp.
 */
package org.pritetix.app;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Collections;

import unnamed.MultimediaBuildTask;
import java.util.ArrayList;
import java.util.List;
import org.pritetix.provider.Contract.Multimedia;

import org.pritetix.provider.Contract;
public class MultimediaCache {
	/**
	 * Public so the build task and other callers can reach the Context this cache was created
	 * with.
	 */
	public Context mContext;

	/**
	 * Bound to the looper of the builder thread, so posted work runs there and not on the caller's
	 * thread.
	 */
	private Handler handler;

	/**
	 * Static, so it is shared by every instance and holds the value read by the most recently
	 * constructed cache.
	 */
	private static boolean plone = false;

	public static void updateHolder(MultimediaCache cache, MultimediaCache.MultimediaHolder holder) {
		cache.setHolder(holder);
	}

	public static boolean isPlone2() {
		return plone;
	}

	/**
	 * Starts with fifteen empty lists, so getHolder() never returns null and every getter returns
	 * an empty list before the first build finishes.
	 */
	private MultimediaCache.MultimediaHolder holder = new MultimediaCache.MultimediaHolder(Collections.EMPTY_LIST, Collections.EMPTY_LIST,
			Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST,
			Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST,
			Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST,
			Collections.EMPTY_LIST);

	/**
	 * Created once per cache and reused for every build, which lets build() find and drop a
	 * pending run by identity.
	 */
	private Runnable buildTask = new MultimediaBuildTask(this);

	public MultimediaCache(Context context) {
		mContext = context;
		HandlerThread handlerThread = new HandlerThread("MultimediaCacheBuilder");
		handlerThread.start();
		// The builder thread must be started before its looper is used for the Handler below.
		handlerThread.getLooper();

		// Read at construction only, so a config change after this point is not seen until another
		// cache is created.
		plone = AppUtil.getCfg(mContext).isPlone();
		handler = new Handler(handlerThread.getLooper());
	}

	public void build() {
		// Removing the pending run first means several build() calls before it starts collapse
		// into one run; a run already executing is not interrupted and a new one is queued behind
		// it.
		handler.removeCallbacks(buildTask);
		handler.post(buildTask);
	}

	/**
	 * The lock covers only the reference swap, so readers see either the old or the new holder,
	 * never a half-set one; changes inside a holder are not covered by it.
	 */
	private synchronized void setHolder(MultimediaCache.MultimediaHolder holder) {
		this.holder = holder;
	}

	public synchronized MultimediaCache.MultimediaHolder getHolder() {
		return this.holder;
	}

/**
 * One snapshot of the media data: the raw Contract.Multimedia lists for videos, photos and both
 * together, plus for each a flat list of items and lists grouped by two, three and four. The
 * timestamp marks when the snapshot was made or when a favorite flag last changed, so callers can
 * compare it to tell whether their view is out of date.
 */
public static class MultimediaHolder {
	private List<MultimediaCache.MultimediaItem> videoItems = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> videoItemsGrouppedInPairs = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> videoItemsGrouppedInTriplets = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> videoItemsGrouppedInTetrads = new ArrayList<MultimediaCache.MultimediaItem>();

	private List<MultimediaCache.MultimediaItem> photoItems = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> photoItemsGrouppedInPairs = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> photoItemsGrouppedInTriplets = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> photoItemsGrouppedInTetrads = new ArrayList<MultimediaCache.MultimediaItem>();

	private List<MultimediaCache.MultimediaItem> allMultimediaItems = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> allMultimediaItemsGrouppedInPairs = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> allMultimediaItemsGrouppedInTriplets = new ArrayList<MultimediaCache.MultimediaItem>();
	private List<MultimediaCache.MultimediaItem> allMultimediaItemsGrouppedInTetrads = new ArrayList<MultimediaCache.MultimediaItem>();

	private List<Contract.Multimedia> photos = new ArrayList<Contract.Multimedia>();
	private List<Contract.Multimedia> videos = new ArrayList<Contract.Multimedia>();
	private List<Contract.Multimedia> allMultimedia = new ArrayList<Contract.Multimedia>();

	private long timestamp;

	/**
	 * The parameter order differs from the field order: each group starts with the raw list, then
	 * pairs, triplets and tetrads, and ends with the flat item list. Callers must pass arguments
	 * in this order. The lists are stored as given, replacing the field initializers.
	 */
	public MultimediaHolder(List<Contract.Multimedia> videos, List<MultimediaCache.MultimediaItem> videoItemsGrouppedInPairs, List<MultimediaCache.MultimediaItem> videoItemsGrouppedInTriplets, List<MultimediaCache.MultimediaItem> videoItemsGrouppedInTetrads, List<MultimediaCache.MultimediaItem> videoItems,
											List<Contract.Multimedia> photos, List<MultimediaCache.MultimediaItem> photoItemsGrouppedInPairs, List<MultimediaCache.MultimediaItem> photoItemsGrouppedInTriplets, List<MultimediaCache.MultimediaItem> photoItemsGrouppedInTetrads, List<MultimediaCache.MultimediaItem> photoItems,
											List<Contract.Multimedia> allMultimedia, List<MultimediaCache.MultimediaItem> allMultimediaItemsGrouppedInPairs, List<MultimediaCache.MultimediaItem> allMultimediaItemsGrouppedInTriplets, List<MultimediaCache.MultimediaItem> allMultimediaItemsGrouppedInTetrads, List<MultimediaCache.MultimediaItem> allMuktimediaItems)
	{
		this.videoItemsGrouppedInPairs = videoItemsGrouppedInPairs;
		this.videoItemsGrouppedInTriplets = videoItemsGrouppedInTriplets;
		this.videoItemsGrouppedInTetrads = videoItemsGrouppedInTetrads;
		this.videoItems = videoItems;

		this.photoItemsGrouppedInPairs = photoItemsGrouppedInPairs;
		this.photoItemsGrouppedInTriplets = photoItemsGrouppedInTriplets;
		this.photoItemsGrouppedInTetrads = photoItemsGrouppedInTetrads;
		this.photoItems = photoItems;

		this.allMultimediaItemsGrouppedInPairs = allMultimediaItemsGrouppedInPairs;
		this.allMultimediaItemsGrouppedInTriplets = allMultimediaItemsGrouppedInTriplets;
		this.allMultimediaItemsGrouppedInTetrads = allMultimediaItemsGrouppedInTetrads;
		this.allMultimediaItems = allMuktimediaItems;

		this.videos = videos;
		this.photos = photos;
		this.allMultimedia = allMultimedia;

		timestamp = System.currentTimeMillis();
	}

	public List<MultimediaCache.MultimediaItem> getVideoItems() {
		return videoItems;
	}

	public List<MultimediaCache.MultimediaItem> getVideoItemsGrouppedInPairs() {
		return videoItemsGrouppedInPairs;
	}

	public List<MultimediaCache.MultimediaItem> getVideoItemsGrouppedInTriplets() {
		return videoItemsGrouppedInTriplets;
	}

	public List<MultimediaCache.MultimediaItem> getVideoItemsGrouppedInTetrads() {
		return videoItemsGrouppedInTetrads;
	}

	public List<MultimediaCache.MultimediaItem> getPhotoItems() {
		return photoItems;
	}

	public List<MultimediaCache.MultimediaItem> getPhotoItemsGrouppedInPairs() {
		return photoItemsGrouppedInPairs;
	}

	public List<MultimediaCache.MultimediaItem> getPhotoItemsGrouppedInTriplets() {
		return photoItemsGrouppedInTriplets;
	}

	public List<MultimediaCache.MultimediaItem> getPhotoItemsGrouppedInTetrads() {
		return photoItemsGrouppedInTetrads;
	}

	public List<MultimediaCache.MultimediaItem> getAllMultimediaItems() {
		return allMultimediaItems;
	}

	public List<MultimediaCache.MultimediaItem> getAllMultimediaItemsGrouppedInPairs() {
		return allMultimediaItemsGrouppedInPairs;
	}

	public List<MultimediaCache.MultimediaItem> getAllMultimediaItemsGrouppedInTriplets() {
		return allMultimediaItemsGrouppedInTriplets;
	}

	public List<MultimediaCache.MultimediaItem> getAllMultimediaItemsGrouppedInTetrads() {
		return allMultimediaItemsGrouppedInTetrads;
	}

	public List<Contract.Multimedia> getPhotos() {
		return photos;
	}

	public List<Contract.Multimedia> getVideos() {
		return videos;
	}

	public List<Contract.Multimedia> getAllMultimedia() {
		return allMultimedia;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Stops at the first item whose multimediaId equals id, so a duplicate id later in the list
	 * keeps its old flag; when nothing matches, neither the flag nor the timestamp changes.
	 */
	public void setFavoriteMultimediaVideo(String id) {
		for(Contract.Multimedia mm : videos) {
			if (mm.multimediaId.equals(id)) {
				mm.starred = true;
				// Changing the timestamp tells anyone holding an older value that this holder's
				// contents changed.
				this.timestamp = System.currentTimeMillis();
				break;
			}
		}
	}

	public void unsetFavoriteMultimediaVideo(String id) {
		for(Contract.Multimedia mm : videos) {
			if (mm.multimediaId.equals(id)) {
				mm.starred = false;
				this.timestamp = System.currentTimeMillis();
				break;
			}
		}
	}

	/**
	 * Same lookup as the video version, but over the photos list only, so an id that exists only
	 * among videos is not found.
	 */
	public void setFavoriteMultimediaPhoto(String id) {
		for(Contract.Multimedia mm : photos) {
			if (mm.multimediaId.equals(id)) {
				mm.starred = true;
				this.timestamp = System.currentTimeMillis();
				break;
			}
		}
	}

	public void unsetFavoriteMultimediaPhoto(String id) {
		for(Contract.Multimedia mm : photos) {
			if (mm.multimediaId.equals(id)) {
				mm.starred = false;
				this.timestamp = System.currentTimeMillis();
				break;
			}
		}
	}

	/**
	 * Clears every photo, not just the first match; the timestamp is set on each pass, so an empty
	 * list leaves it unchanged.
	 */
	public void unsetAllFavoriteMultimediaPhotos() {
		for (Contract.Multimedia mm: photos) {
			mm.starred = false;
			this.timestamp = System.currentTimeMillis();
		}
	}

	public void unsetAllFavoriteMultimediaVideos() {
		for (Contract.Multimedia mm: videos) {
			mm.starred = false;
			this.timestamp = System.currentTimeMillis();
		}
	}

}

/**
 * One entry for a media list: either a single media item (type MULTIMEDIA, items null) or a group
 * of child items (type GROUP, multimedia null). The two factory methods are the only way to build
 * one, so ARTICLE is never produced here. itemsReversed is not set in this class and defaults to
 * false.
 */
public static class MultimediaItem {
	public int type;
	public List<MultimediaCache.MultimediaItem> items;
	public Contract.Multimedia multimedia;
	public boolean itemsReversed;

	public static final int ARTICLE = 2;
	public static final int MULTIMEDIA = 4;
	public static final int GROUP = 5;

	private MultimediaItem(int type, List<MultimediaCache.MultimediaItem> items, Contract.Multimedia multimedia) {
		this.type = type;
		this.items = items;
		this.multimedia = multimedia;
	}

	public static MultimediaCache.MultimediaItem newMultimedia(Contract.Multimedia multimedia) {
		return new MultimediaCache.MultimediaItem(MULTIMEDIA, null, multimedia);
	}

	public static MultimediaCache.MultimediaItem newGroup(List<MultimediaCache.MultimediaItem> items) {
		return new MultimediaCache.MultimediaItem(GROUP, items, null);
	}
}
}
