package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.ui.fragment.article.CategoriesEditFragment;

/**
 * Views of a row of the category edit list: the title and the visibility check box.
 */
public class CategoryViewHolder {

	public final CategoriesEditFragment fragment;
	public final TextView titleView;
	public final CheckBox visibleCheckBox;

	public CategoryViewHolder(CategoriesEditFragment fragment, View view) {
		this.fragment = fragment;
		this.titleView = (TextView) view.findViewById(R.id.li_category_edit_title);
		this.visibleCheckBox = (CheckBox) view.findViewById(R.id.li_category_edit_enabler);
	}
}
