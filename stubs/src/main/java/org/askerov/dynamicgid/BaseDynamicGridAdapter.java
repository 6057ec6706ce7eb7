package org.askerov.dynamicgid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BaseDynamicGridAdapter of the DynamicGrid library (org.askerov.dynamicgid), which
 * is not served: a list-backed adapter whose items DynamicGridView can reorder and remove.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<Object> items = new ArrayList<Object>();
	private final int columnCount;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.context = context;
		this.items.addAll(items);
		this.columnCount = columnCount;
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
		// Ids here follow the position and change on reorder, unlike the library, whose ids stay
		// with each item and are reported as stable.
		return position;
	}

	public void remove(Object item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	/** Moves the item at originalPosition to newPosition, shifting the ones between. */
	public void reorderItems(int originalPosition, int newPosition) {
		if (newPosition < getCount()) {
			items.add(newPosition, items.remove(originalPosition));
			notifyDataSetChanged();
		}
	}

	public Context getContext() {
		return context;
	}

	public int getColumnCount() {
		return columnCount;
	}
}
