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
 * A player's statistics, one section per tournament: a header with the tournament's name followed
 * by the rows of that tournament's adapter. A section without rows is left out, so the list is
 * empty when no tournament has a statistic to show.
 */
public class PlayerStatisticsListSectionedAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW = 1;

	private final List<String> titles = new ArrayList<String>();
	private final List<PlayerStatisticsListAdapter> sections = new ArrayList<PlayerStatisticsListAdapter>();

	public void clear() {
		titles.clear();
		sections.clear();
	}

	public void addSection(String title, PlayerStatisticsListAdapter sectionAdapter) {
		if (sectionAdapter.getCount() > 0) {
			titles.add(title);
			sections.add(sectionAdapter);
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		for (PlayerStatisticsListAdapter section : sections) {
			count += 1 + section.getCount();
		}
		return count;
	}

	/** The section title for a header, else the child adapter's item. */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0) {
				return titles.get(i);
			}
			int rows = sections.get(i).getCount();
			if (position <= rows) {
				return sections.get(i).getItem(position - 1);
			}
			position -= 1 + rows;
		}
		throw new IndexOutOfBoundsException();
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
		for (PlayerStatisticsListAdapter section : sections) {
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (position <= section.getCount()) {
				return TYPE_ROW;
			}
			position -= 1 + section.getCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/** Nothing in the list reacts to taps. */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			PlayerStatisticsListAdapter section = sections.get(i);
			if (position == 0) {
				View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_playerstatistics_section, parent, false);
				((TextView) view.findViewById(R.id.statisticsSectionTitle)).setText(titles.get(i));
				return view;
			}
			if (position <= section.getCount()) {
				return section.getView(position - 1, convertView, parent);
			}
			position -= 1 + section.getCount();
		}
		throw new IndexOutOfBoundsException();
	}
}
