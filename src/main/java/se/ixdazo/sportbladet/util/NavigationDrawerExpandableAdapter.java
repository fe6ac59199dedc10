/*
 * Adapts a two-level list of SideMenuItem to an ExpandableListView: the items are the groups and
 * each item's getChildren list holds its children. The constructor takes over the view's group and
 * child click handlers and reports only positions to the listener, so a tap on a row never expands
 * or collapses it; only the toggle button does that. Every bind reads the item's title, selection,
 * icon and banner as they are at that moment.
 */
package se.ixdazo.sportbladet.util;

import java.util.List;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;

/**
 * The rows of a side drawer. A tap on a row goes to the listener; the toggle button of a group
 * with children opens or closes the group.
 */
public class NavigationDrawerExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * A group tap gets only the group's index; a child tap gets both indices.
	 */
	public interface MenuButtonListener {
		void onMenuButtonPressed(int groupPosition, int childPosition);

		void onMenuButtonPressed(int groupPosition);
	}

	private final ExpandableListView listView;
	private final List<SideMenuItem> items;
	private final int toggleButtonId;

	public NavigationDrawerExpandableAdapter(ExpandableListView listView, List<SideMenuItem> items,
			int toggleButtonId, final MenuButtonListener listener) {
		this.listView = listView;
		this.items = items;
		this.toggleButtonId = toggleButtonId;
		// Returning true marks the click as handled, which stops the list's own expand or collapse
		// on a group tap.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				listener.onMenuButtonPressed(groupPosition);
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				listener.onMenuButtonPressed(groupPosition, childPosition);
				return true;
			}
		});
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).getChildren().size();
	}

	@Override
	public SideMenuItem getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public SideMenuItem getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the child's position, so children of different groups share ids;
		// hasStableIds is false accordingly.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_group_item, parent, false);
			// The toggle's id is replaced by toggleButtonId once, when the row is inflated, so
			// every later lookup, on recycled rows too, must use toggleButtonId and not
			// R.id.menuToggle.
			row.findViewById(R.id.menuToggle).setId(toggleButtonId);
		}
		SideMenuItem item = getGroup(groupPosition);
		bind(row, item);
		ImageView banner = (ImageView) row.findViewById(R.id.menuBanner);
		// A banner id of 0 hides the banner; the image is set only for a nonzero id.
		banner.setVisibility(item.getBannerResourceId() == 0 ? View.GONE : View.VISIBLE);
		if (item.getBannerResourceId() != 0) {
			banner.setImageResource(item.getBannerResourceId());
		}
		View toggle = row.findViewById(toggleButtonId);
		// INVISIBLE, unlike GONE, keeps the button's space in the row for a group without
		// children.
		toggle.setVisibility(item.getChildren().isEmpty() ? View.INVISIBLE : View.VISIBLE);
		toggle.setSelected(isExpanded);
		// Set on each bind because a recycled row may now show another group; the click reads the
		// group's expansion from the list itself rather than the isExpanded passed in.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroup(groupPosition);
				} else {
					listView.expandGroup(groupPosition);
				}
			}
		});
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_child_item, parent, false);
		}
		bind(row, getChild(groupPosition, childPosition));
		return row;
	}

	private static void bind(View row, SideMenuItem item) {
		((TextView) row.findViewById(R.id.menuTitle)).setText(item.getTitle());
		row.setSelected(item.isSelected());
		// Both background and selection are set on every bind, so a recycled row never keeps the
		// previous item's highlight.
		row.setBackgroundResource(item.isSelected() ? R.color.drawer_selected : R.color.drawer_background);
		ImageView icon = (ImageView) row.findViewById(R.id.menuIcon);
		// An icon id of 0 hides the icon, as with the group banner.
		icon.setVisibility(item.getMenuIconResourceId() == 0 ? View.GONE : View.VISIBLE);
		if (item.getMenuIconResourceId() != 0) {
			icon.setImageResource(item.getMenuIconResourceId());
		}
	}
}
