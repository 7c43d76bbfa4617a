/*
 * Fills a tablet row layout of two or three slots with article cells. The constructor clears each
 * slot and inflates a cell, using the right-to-left layout when the adapter says so. It wraps each
 * cell in an ArticleViewHolder and registers itself as the cell's click and long-click listener.
 * bind maps the row's items onto the slots and records which item sits in each. The click handlers
 * then find the touched cell's item by view identity.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import gov.bbg.rfa.R;

import java.util.List;

import org.pritetix.app.HeadlinesCache.HeadlinesItem;
import org.pritetix.ui.fragment.HeadlinesAdapter;

/**
 * A tablet row of two or three articles (li_article_row_of_two_items / _three_items). Each slot
 * holds one article cell; a click on a cell opens its article and a long press starts the action
 * mode for it through cellAdapter. A short last row of a right-to-left service fills the slots from
 * the right.
 */
public class ArticleRowHolder implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * There are three slot ids, so a columnCount above 3 would index past this array.
	 */
	private static final int[] SLOT_IDS = { R.id.li_article_group_first, R.id.li_article_group_second, R.id.li_article_group_third };

	private final HeadlinesAdapter cellAdapter;
	private final int columnCount;
	private final View[] cells;
	private final ArticleViewHolder[] holders;
	private final HeadlinesItem[] items;

	public ArticleRowHolder(HeadlinesAdapter adapter, View view, int columnCount, HeadlinesAdapter cellAdapter) {
		this.cellAdapter = cellAdapter;
		this.columnCount = columnCount;
		this.cells = new View[columnCount];
		this.holders = new ArticleViewHolder[columnCount];
		this.items = new HeadlinesItem[columnCount];
		LayoutInflater inflater = LayoutInflater.from(HeadlinesAdapter.getActivity(adapter));
		int layout = HeadlinesAdapter.isRtl(adapter) ? R.layout.li_article_tablet_rtl : R.layout.li_article_tablet;
		for (int i = 0; i < columnCount; i++) {
			FrameLayout slot = (FrameLayout) view.findViewById(SLOT_IDS[i]);
			// Clearing first keeps a slot from holding two cells if the row view is built on
			// again.
			slot.removeAllViews();
			cells[i] = inflater.inflate(layout, slot, false);
			slot.addView(cells[i]);
			// Position -1 with second=false in bind means a cell never counts as the lead row, so
			// it shows the thumbnail rather than the large image.
			holders[i] = new ArticleViewHolder(adapter, cells[i], true, -1, 2);
			cells[i].setBackgroundResource(R.drawable.list_selector);
			cells[i].setOnClickListener(this);
			cells[i].setOnLongClickListener(this);
		}
	}

	public void bind(HeadlinesItem row) {
		List<HeadlinesItem> rowItems = row.items;
		// Example: three columns and a reversed row of two items give an offset of 1, so slot 0
		// stays empty and slots 1 and 2 show items 0 and 1.
		int offset = row.itemsReversed ? columnCount - rowItems.size() : 0;
		for (int i = 0; i < columnCount; i++) {
			int index = i - offset;
			if (index >= 0 && index < rowItems.size()) {
				items[i] = rowItems.get(index);
				holders[i].bind(items[i].article, -1, false);
				cells[i].setVisibility(View.VISIBLE);
			} else {
				items[i] = null;
				// INVISIBLE keeps the empty slot's space, so the filled cells stay in their
				// columns. The null item makes a click on the slot do nothing.
				cells[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	private HeadlinesItem itemOf(View cell) {
		for (int i = 0; i < columnCount; i++) {
			if (cells[i] == cell) {
				return items[i];
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		HeadlinesItem item = itemOf(v);
		if (item != null) {
			cellAdapter.openItem(item);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		HeadlinesItem item = itemOf(v);
		if (item != null) {
			cellAdapter.startActionMode(v, item, item.categoryPosition);
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
