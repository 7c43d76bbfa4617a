/*
 * Base list adapter that holds a list of items and leaves view creation and binding to subclasses.
 * getView calls newView only when no recycled view is passed, then always calls bindView, so
 * bindView must reset every field a reused view may carry. Item ids are positions, and a null list
 * becomes an empty one so getCount always has a list to read.
 */
package org.pritetix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public abstract class SimpleListAdapter<E> extends BaseAdapter {

	/**
	 * The list is held by reference, not copied, so a caller's later changes show once
	 * notifyDataSetChanged runs.
	 */
	private List<E> items;

	private Context context;

	private int layoutResId;

	private LayoutInflater inflater;

	public SimpleListAdapter(Context context, int layoutResId) {
		this(context, layoutResId, null);
	}

	public SimpleListAdapter(Context context, int layoutResId, List<E> items) {
		setItems(items);
		this.context = context;
		this.layoutResId = layoutResId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public E getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because the position is the id, an item's id changes when it moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(position, convertView, parent);
		}
		bindView(position, convertView, parent);
		return convertView;
	}

	/**
	 * Replaces the list and notifies attached views; a null list clears the adapter to empty.
	 */
	public void swapItems(List<E> newItems) {
		setItems(newItems);
		notifyDataSetChanged();
	}

	private void setItems(List<E> newItems) {
		if (newItems == null) {
			items = Collections.<E> emptyList();
		} else {
			items = newItems;
		}
	}

	public Context getContext() {
		return context;
	}

	public LayoutInflater getLayoutInflater() {
		return inflater;
	}

	/**
	 * Inflates with parent so the parent's layout params apply, but without attaching, because an
	 * adapter returns its views unattached.
	 */
	public View inflateView(int position, ViewGroup parent) {
		return inflater.inflate(layoutResId, parent, false);
	}

	public abstract void bindView(int position, View convertView, ViewGroup parent);

	public abstract View newView(int position, View convertView, ViewGroup parent);

}
