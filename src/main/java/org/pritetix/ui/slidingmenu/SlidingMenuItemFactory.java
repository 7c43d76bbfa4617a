/*
 * Static helpers that inflate one sliding-menu row for a category name and attach a click handler
 * to it. The row uses the right-to-left layout when the config reports an RTL service.
 */
package org.pritetix.ui.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

import unnamed.CategoryClickListener;

public class SlidingMenuItemFactory {
    
    
    public static View createItem(Context context, String categoryName) {
        boolean isRtl = AppUtil.getCfg(context).serviceRtl();
        int resId = isRtl ? R.layout.li_slidingmenu_rtl : R.layout.li_slidingmenu;
        
        // Inflated without a parent, so the root's layout parameters are not applied until the
        // caller adds the view to a container.
        View view = LayoutInflater.from(context).inflate(resId, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.slidingmenu_category_title);
        txtTitle.setText(categoryName);
        // Each call attaches a new CategoryClickListener instance to the row.
        initOnClickListener(view);
        return view;
    }
    
    public static void initOnClickListener(View categoryContainer) {
        categoryContainer.setOnClickListener(new CategoryClickListener());
    }

    /**
     * Returns null both when the expandable child is missing and when it is some other view type,
     * so callers must check for null.
     */
    public static LinearLayout getExpandableView(View categoryContainerView) {
        View childAt = categoryContainerView.findViewById(R.id.slidingmenu_categories_expandable_content);
        if (childAt instanceof LinearLayout)
        return (LinearLayout) childAt;
        else
            return null;
    }
}
