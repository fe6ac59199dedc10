package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;

/**
 * One list of sections, each a header row followed by the rows of its own adapter. The header is
 * a title unless a subclass draws it otherwise. The rows' adapters must not reuse a row of another
 * adapter, as the list recycles all rows together.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW = 1;

	private final List<Object> headers = new ArrayList<Object>();
	private final List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

	/** Callers notify the change once they have added all sections. */
	protected void addSection(Object header, BaseAdapter adapter) {
		headers.add(header);
		adapters.add(adapter);
	}

	/**
	 * Notifies at once: a list shown over an adapter that shrank unnoticed fails at its next
	 * layout.
	 */
	public void clear() {
		headers.clear();
		adapters.clear();
		notifyDataSetChanged();
	}

	/** Draws a section's header; by default its title. */
	protected View getHeaderView(Object header, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section_title, parent, false);
		((TextView) view.findViewById(R.id.sectionTitle)).setText(String.valueOf(header));
		return view;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (BaseAdapter adapter : adapters) {
			count += 1 + adapter.getCount();
		}
		return count;
	}

	/** The header object for a header row, otherwise the row adapter's item. */
	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? headers.get(at[0]) : adapters.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		return at[1] >= 0 && adapters.get(at[0]).isEnabled(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return getHeaderView(headers.get(at[0]), convertView, parent);
		}
		return adapters.get(at[0]).getView(at[1], convertView, parent);
	}

	/** The section of a list position and the row within it, -1 for the section's header. */
	private int[] locate(int position) {
		int rest = position;
		for (int section = 0; section < adapters.size(); section++) {
			int size = 1 + adapters.get(section).getCount();
			if (rest < size) {
				return new int[] { section, rest - 1 };
			}
			rest -= size;
		}
		throw new IndexOutOfBoundsException("No row " + position);
	}
}
