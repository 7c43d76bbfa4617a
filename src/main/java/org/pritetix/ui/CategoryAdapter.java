/*
 * Adapts a list of categories to editable rows, each with a title, a visibility checkbox and a
 * drag handle. Rows use the right-to-left layout when rtl is set. swapData replaces the backing
 * list and refreshes the attached list view. After disableDragging, getView hides the drag handle
 * on each row it returns.
 */
package org.pritetix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;

import org.pritetix.provider.Contract;

public class CategoryAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 until swapData supplies a list.
     */
    private List<Contract.Category> categories = new ArrayList<Contract.Category>();
    private boolean draggable = true;
    private boolean rtl;

    public CategoryAdapter(Context context, boolean rtl)
    {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rtl = rtl;
    }

    /**
     * Returns the adapter's own list object, so changes made through it affect the rows without a
     * notifyDataSetChanged call.
     */
    public List<Contract.Category> getCategories() {
        return categories;
    }

    public void swapData(List<Contract.Category> categories)
    {
        // The list is kept by reference; passing null would make getCount throw.
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this.categories.size();
    }

    @Override
    public Contract.Category getItem(int position)
    {
        return this.categories.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so ids shift whenever the list is reordered.
        return position;
    }


    public void disableDragging()
    {
        this.draggable = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        Contract.Category category = getItem(position);

        // A new row gets its CategoryHolder stored as the tag; recycled rows reuse that holder and
        // only rebind it.
        if (convertView == null) {
            view = this.inflater.inflate(rtl ? R.layout.li_category_edit_rtl : R.layout.li_category_edit, parent, false);
            final CategoryHolder categoryHolder = new CategoryHolder(view);
            view.setTag(categoryHolder);

            categoryHolder.bindView(category);

        } else {
            view = convertView;
            final CategoryHolder categoryHolder = (CategoryHolder) view.getTag();

            categoryHolder.bindView(category);
        }

        // The handle is only ever hidden here, so once dragging is disabled every row returned
        // afterwards has no handle.
        if (!this.draggable) {
            view.findViewById(R.id.list_category_edit_dragger).setVisibility(View.GONE);
        }

        return view;
    }
}
