/*
 * Caches a category row's title and checkbox views and fills them from a category. Each bind
 * attaches a fresh CategoryCheckListener, so a click acts on the category the row shows now.
 */
package org.pritetix.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.provider.Contract;

import unnamed.CategoryCheckListener;

public class CategoryHolder
{
    private TextView titleView;
    private CheckBox enabler;

    CategoryHolder(View view)
    {
        this.titleView = (TextView)view.findViewById(R.id.li_category_edit_title);
        this.enabler = (CheckBox)view.findViewById(R.id.li_category_edit_enabler);
    }

    public void bindView(Contract.Category category)
    {
        titleView.setText(category.title);

        this.enabler.setChecked(category.categoryVisible);

        // A new listener replaces the one from the category this recycled row showed before.
        this.enabler.setOnClickListener(new CategoryCheckListener(this, category));
    }

    /**
     * Static accessor for the checkbox of a given holder.
     */
    public static CheckBox getEnabler(CategoryHolder categoryHolder) {
        return categoryHolder.enabler;
    }

    public void setChecked(boolean status) {
        this.enabler.setChecked(status);
    }
}
