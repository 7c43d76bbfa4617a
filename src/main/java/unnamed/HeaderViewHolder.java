package unnamed;

import android.view.View;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.ui.fragment.HeadlinesAdapter;

/**
 * Views of a category header row (li_header): the bar, its title, and the "more" area with its
 * arrow.
 */
public class HeaderViewHolder {

	public final HeadlinesAdapter adapter;
	public final View headerLayout;
	public final TextView text;
	public final View mmLayout;
	public final View mmArrow;

	public HeaderViewHolder(HeadlinesAdapter adapter, View view) {
		this.adapter = adapter;
		this.headerLayout = view.findViewById(R.id.gi_header);
		this.text = (TextView) view.findViewById(R.id.li_header_title);
		this.mmLayout = view.findViewById(R.id.li_header_more);
		this.mmArrow = view.findViewById(R.id.li_header_arrow);
	}
}
