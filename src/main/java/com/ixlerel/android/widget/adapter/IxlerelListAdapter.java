/*
 * Base adapter holding the caller's list and an inflater shared by subclasses, which supply
 * getView. Mutators change that list in place and call notifyDataSetChanged so attached views
 * refresh; setItems swaps the list without notifying.
 */
package com.ixlerel.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

public abstract class IxlerelListAdapter<T> extends BaseAdapter {
	protected Context ctx;
	protected List<T> items;
	protected LayoutInflater inflater;

	public IxlerelListAdapter(Context ctx, List<T> items) {
		this.ctx = ctx;
		this.items = items;
		inflater = LayoutInflater.from(ctx);
	}

	public void add(T object) {
		// Null items are dropped silently, with no refresh.
		if (object != null) {
			this.items.add(object);
			this.notifyDataSetChanged();
		}
	}

	public void addAll(Collection<T> colleciton) {
		// An empty collection changes nothing and skips the refresh.
		if (!colleciton.isEmpty()) {
			this.items.addAll(colleciton);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Inserts at the front keeping newItems' order: items [c, d] with newItems [a, b] become [a,
	 * b, c, d].
	 */
	public void unshiftAll(List<T> newItems) {
		if (!newItems.isEmpty()) {
			this.items.addAll(0, newItems);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public T getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts when items are inserted before it.
		return position;
	}

	
	public T first() {
		// Returns null when the list is null or empty.
		return (items != null && !items.isEmpty()) ? items.get(0) : null;
	}

	
	public T last() {
		// Returns null when the list is null or empty.
		return (items != null && !items.isEmpty()) ? items.get(this.getCount() - 1) : null;
	}
	
	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public void remove(T item) {
		this.items.remove(item);
		this.notifyDataSetChanged();
	}
}
