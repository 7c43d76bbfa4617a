/*
 * Feeds a list view whose rows each hold one to three multimedia cells. updateItems picks the item
 * list from the list type read from the fragment's arguments. Favourites are queried from the
 * database and grouped here; other types take the holder's prebuilt lists, grouped to match the
 * column count. getView rebuilds a row only when the recycled one has a different number of cells,
 * then binds every cell's text, thumbnail, star and click handlers, which call back into the
 * fragment.
 */
package unnamed;

import android.content.ContentResolver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.app.MultimediaCache;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.Contract;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.fragment.multimedia.MultimediaFragment;
import org.pritetix.util.DisplayUtils;

/**
 * Rows of videos and photo galleries: the cache holder's videos, photos or all its multimedia, or
 * the service's favourite videos or photos. Phones in portrait show one item a row; wider screens
 * show rows of two or three. A tap opens the item, a long tap selects it, its star toggles the favourite.
 */
public class MultimediaListAdapter extends BaseAdapter {

	public final MultimediaFragment fragment;
	public MultimediaCache.MultimediaHolder holder;
	/**
	 * Replaced as a whole by updateItems and setItems rather than edited in place. It starts empty
	 * so getCount has a list before the first update.
	 */
	public List<MultimediaCache.MultimediaItem> items = new ArrayList<MultimediaCache.MultimediaItem>();

	private final int contentType;
	private final int columns;
	private final boolean tablet;
	private final boolean rtl;
	private final String serviceCode;
	private final ImageLoader imageLoader;

	public MultimediaListAdapter(MultimediaFragment fragment, MultimediaCache.MultimediaHolder holder) {
		this.fragment = fragment;
		this.holder = holder;
		contentType = fragment.getArguments().getInt(MultimediaFragment.ARG_TYPE);
		tablet = fragment.getResources().getBoolean(R.bool.is_tablet);
		boolean portrait = DisplayUtils.isDisplayModePortrait(fragment.getActivity());
		// Example: a tablet in landscape gets 3 columns and a phone in portrait 1; a phone in
		// landscape or a tablet in portrait gets 2.
		columns = tablet ? (portrait ? 2 : 3) : (portrait ? 1 : 2);
		rtl = AppUtil.getCfg(fragment.getActivity()).serviceRtl();
		serviceCode = AppUtil.getCfg(fragment.getActivity()).serviceCode();
		imageLoader = new ImageLoader(AppUtil.getApp(fragment.getActivity()));
		// Must run after the fields above are set, since updateItems reads contentType and
		// columns, and rows also reads rtl and serviceCode.
		updateItems();
	}

	/**
	 * Reloads the items for the list's type from the holder or, for favourites, from the database.
	 */
	public void updateItems() {
		if (contentType == MultimediaFragment.FAVORITES_VIDEO) {
			items = getFavoriteVideoItems(this);
		} else if (contentType == MultimediaFragment.FAVORITES_PHOTO) {
			items = getFavoritePhotoItems(this);
		} else if (contentType == MultimediaFragment.VIDEO) {
			// columns is only ever 1, 2 or 3, matching the holder's plain, paired and triplet
			// lists. The final else branches cover any other type with all multimedia.
			items = columns == 1 ? holder.getVideoItems() : columns == 2 ? holder.getVideoItemsGrouppedInPairs() : holder.getVideoItemsGrouppedInTriplets();
		} else if (contentType == MultimediaFragment.PHOTO) {
			items = columns == 1 ? holder.getPhotoItems() : columns == 2 ? holder.getPhotoItemsGrouppedInPairs() : holder.getPhotoItemsGrouppedInTriplets();
		} else if (columns == 1) {
			items = holder.getAllMultimediaItems();
		} else if (columns == 2) {
			items = holder.getAllMultimediaItemsGrouppedInPairs();
		} else {
			items = holder.getAllMultimediaItemsGrouppedInTriplets();
		}
		// An empty result shows the fragment's status text; a non-empty one leaves its visibility
		// as it was.
		if (items.isEmpty()) {
			MultimediaFragment.getStatusText(fragment).setVisibility(View.VISIBLE);
		}
	}

	public static List<MultimediaCache.MultimediaItem> getItems(MultimediaListAdapter adapter) {
		return adapter.items;
	}

	public static void setItems(MultimediaListAdapter adapter, List<MultimediaCache.MultimediaItem> items) {
		adapter.items = items;
	}

	public static List<MultimediaCache.MultimediaItem> getFavoriteVideoItems(MultimediaListAdapter adapter) {
		ContentResolver resolver = adapter.fragment.getActivity().getContentResolver();
		return adapter.rows(MultimediaOperations.queryFavouriteVideos(resolver, adapter.serviceCode));
	}

	public static List<MultimediaCache.MultimediaItem> getFavoritePhotoItems(MultimediaListAdapter adapter) {
		ContentResolver resolver = adapter.fragment.getActivity().getContentResolver();
		return adapter.rows(MultimediaOperations.queryFavouritePhotos(resolver, adapter.serviceCode));
	}

	/**
	 * The items in rows of this adapter's column count, each row reversed for right-to-left
	 * services, as the cache groups them.
	 */
	private List<MultimediaCache.MultimediaItem> rows(List<Contract.Multimedia> multimedias) {
		List<MultimediaCache.MultimediaItem> items = MultimediaBuildTask.items(multimedias);
		// Example: 7 favourites with 3 columns give rows of 3, 3 and 1; with 1 column there is no
		// grouping at all.
		return columns == 1 ? items : MultimediaBuildTask.group(items, columns, rtl);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultimediaCache.MultimediaItem item = items.get(position);
		// A group's cells are its row members; a single item is wrapped in a list so both cases
		// bind the same way.
		List<MultimediaCache.MultimediaItem> cells = item.type == MultimediaCache.MultimediaItem.GROUP
				? item.items : Collections.singletonList(item);

		LinearLayout row = (LinearLayout) convertView;
		// A recycled row is reused only with the same cell count. For example, the 1-cell last row
		// of a 3-column list gets a fresh row rather than a 3-cell one.
		if (row == null || row.getChildCount() != cells.size()) {
			row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			// The weight sum equals the column count and each cell has weight 1, so cells keep the
			// same width and a short last row leaves empty space instead of stretching.
			row.setWeightSum(columns);
			// Reversed rows align right, so a short last row in a right-to-left list sits against
			// the right edge.
			row.setGravity(item.itemsReversed ? Gravity.RIGHT : Gravity.LEFT);
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			int layout = tablet ? (rtl ? R.layout.gi_headlines_multimedia_rtl_tablet : R.layout.gi_headlines_multimedia_tablet)
					: (rtl ? R.layout.gi_headlines_multimedia_rtl_phone : R.layout.gi_headlines_multimedia_phone);
			for (int i = 0; i < cells.size(); i++) {
				View cell = inflater.inflate(layout, row, false);
				row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				((ViewGroup) cell).getChildAt(0).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
		// Binding runs for reused rows too, replacing the previous cells' text, images and
		// listeners.
		for (int i = 0; i < cells.size(); i++) {
			bindCell(row.getChildAt(i), position, cells.get(i));
		}
		return row;
	}

	private void bindCell(View cell, final int position, final MultimediaCache.MultimediaItem item) {
		final Contract.Multimedia multimedia = item.multimedia;
		((TextView) cell.findViewById(R.id.mm_desc)).setText(multimedia.title);
		imageLoader.loadImage((ImageView) cell.findViewById(R.id.mm_image), multimedia.thumbnailUrl, multimedia.thumbnailFile);

		TextView starButton = (TextView) cell.findViewById(R.id.multimedia_star_button);
		starButton.setText(multimedia.starred ? "\uf005" : "\uf006");
		starButton.setTextColor(fragment.getResources().getColor(
				multimedia.starred ? R.color.primary : R.color.text_button_selector_from_dark_grey));
		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same steps as the context menu's favourite entries, on this item.
				Contract.Multimedia selected = MultimediaFragment.setSelectedMultimedia(fragment, multimedia);
				// The fragment's selection is swapped to this item only for the favourite handler,
				// then restored, so a selection made earlier by a long tap survives.
				if (multimedia.starred) {
					fragment.onClickMultimediaStarred();
				} else {
					fragment.onClickMultimediaUnstarred();
				}
				MultimediaFragment.setSelectedMultimedia(fragment, selected);
				// The fragment then refreshes the star state for this item's id.
				MultimediaFragment.updateStarredStatus(fragment, multimedia.id);
			}
		});

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens this cell's own item, not the whole row's group.
				MultimediaFragment.openMultimedia(fragment, item);
			}
		});
		cell.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The row position is passed along with the cell's item, so every cell of a row
				// reports the same position.
				return MultimediaFragment.onMultimediaLongClick(fragment, v, position, item);
			}
		});
	}
}
