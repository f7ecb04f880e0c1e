/*
 * Flattens several named sections into one list, each preceded by a header row rendered by a
 * string ArrayAdapter. Sections keep insertion order in a LinkedHashMap, and headers receives
 * names in that same order, so the nth header matches the nth section. Every position lookup walks
 * the sections in order, subtracting each section's size plus one for its header. One shared
 * observer registered on every section adapter turns their changes into a change of this adapter.
 */
package com.ixlerel.android.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.ixlerel.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter implements
		ObservableAdapter {
	public static final int TYPE_SECTION_HEADER = 0;

	private final ArrayAdapter<String> headers;
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.list_header);
	}

	private DataSetObserver mDataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			SeparatedListAdapter.this.notifyDataSetChanged();
		}
	};

	/**
	 * Registers the shared observer so later changes inside this section refresh the whole list.
	 */
	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
		adapter.registerDataSetObserver(mDataSetObserver);
	}

	@Override
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	/**
	 * With section A holding 2 items and B holding 1: position 0 is "A", 1 and 2 are A's items 0
	 * and 1, 3 is "B", 4 is B's item 0, and 5 or more falls out of the loop and returns null.
	 * Header rows return the section title string.
	 */
	@Override
	public Object getItem(int position) {
		for (Map.Entry<String, Adapter> entry : sections.entrySet()) {
			String section = entry.getKey();
			Adapter adapter = entry.getValue();
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Same walk as getItem; sectionNum counts the sections passed so the header view comes from
	 * the matching entry of headers.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionNum = 0;
		for (Map.Entry<String, Adapter> entry : sections.entrySet()) {
			Adapter adapter = entry.getValue();
			int size = adapter.getCount() + 1;
			// check if position inside this section
			if (position == 0)
				return headers.getView(sectionNum, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			// otherwise jump into next section
			position -= size;
			sectionNum++;
		}
		return null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Type 0 is reserved for headers, and each section's own types are shifted by 1 plus the type
	 * counts of earlier sections. With A having 2 types and B 1, A's rows get 1 or 2 and B's rows
	 * get 3, within getViewTypeCount's 4. A position past the end returns -1.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Map.Entry<String, Adapter> entry : sections.entrySet()) {
			Adapter adapter = entry.getValue();
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		// One type for headers plus every section's own types, matching the offsets used by
		// getItemViewType.
		int total = 1;
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	/**
	 * Header rows are not clickable; because areAllItemsEnabled is false, the list asks this for
	 * each row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	/**
	 * Forwards only to sections that implement ObservableAdapter; other sections are skipped.
	 */
	@Override
	public void removeObserver() {
		for (Adapter adapter : sections.values()) {
			if (adapter instanceof ObservableAdapter) {
				((ObservableAdapter) adapter).removeObserver();
			}
		}

	}
}
