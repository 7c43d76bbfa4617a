package unnamed;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.MultimediaCache;
import org.pritetix.app.MultimediaCache.MultimediaHolder;
import org.pritetix.app.MultimediaCache.MultimediaItem;
import org.pritetix.provider.Contract;
import org.pritetix.provider.MultimediaOperations;

/**
 * One build of the multimedia screen's lists: the service's videos, photo galleries and both
 * together, newest first, each as raw rows, as items and as items grouped in pairs, triplets and
 * tetrads. The new holder is handed to the cache.
 */
public class MultimediaBuildTask implements Runnable {

	private final MultimediaCache cache;

	public MultimediaBuildTask(MultimediaCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		ContentResolver cr = cache.mContext.getContentResolver();
		Cfg cfg = AppUtil.getCfg(cache.mContext);
		String service = cfg.serviceCode();
		boolean rtl = cfg.serviceRtl();

		List<Contract.Multimedia> videos = MultimediaOperations.queryHeadlinesMultimediaVideos(cr, service, Integer.MAX_VALUE);
		List<Contract.Multimedia> photos = MultimediaOperations.queryHeadlinesMultimediaPhotos(cr, service, Integer.MAX_VALUE);
		List<Contract.Multimedia> all = MultimediaOperations.queryHeadlinesMultimediaPhotosVideos(cr, service, Integer.MAX_VALUE);
		List<MultimediaItem> videoItems = items(videos);
		List<MultimediaItem> photoItems = items(photos);
		List<MultimediaItem> allItems = items(all);

		MultimediaCache.updateHolder(cache, new MultimediaHolder(
				videos, group(videoItems, 2, rtl), group(videoItems, 3, rtl), group(videoItems, 4, rtl), videoItems,
				photos, group(photoItems, 2, rtl), group(photoItems, 3, rtl), group(photoItems, 4, rtl), photoItems,
				all, group(allItems, 2, rtl), group(allItems, 3, rtl), group(allItems, 4, rtl), allItems));
	}

	static List<MultimediaItem> items(List<Contract.Multimedia> multimedias) {
		List<MultimediaItem> items = new ArrayList<MultimediaItem>();
		for (Contract.Multimedia multimedia : multimedias) {
			items.add(MultimediaItem.newMultimedia(multimedia));
		}
		return items;
	}

	/**
	 * Rows of size items, the last one possibly shorter; right-to-left services get each row
	 * reversed.
	 */
	static List<MultimediaItem> group(List<MultimediaItem> items, int size, boolean rtl) {
		List<MultimediaItem> groups = new ArrayList<MultimediaItem>();
		for (int i = 0; i < items.size(); i += size) {
			List<MultimediaItem> row = new ArrayList<MultimediaItem>(items.subList(i, Math.min(i + size, items.size())));
			if (rtl) {
				Collections.reverse(row);
			}
			MultimediaItem group = MultimediaItem.newGroup(row);
			group.itemsReversed = rtl;
			groups.add(group);
		}
		return groups;
	}
}
