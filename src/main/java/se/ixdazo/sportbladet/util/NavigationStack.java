package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The main activity's record of its screens: the root screen at the bottom and the stacked
 * screens over it, in the order of the fragment back stack. It also keeps the back-stack entry
 * count last seen, so a drop in the count can be told from a push.
 */
public class NavigationStack {

	private final List<NavigationItem> items = new ArrayList<NavigationItem>();
	private int backStackCount;

	/**
	 * A root item (not added to the stack) replaces the whole content, so it starts the record
	 * anew; a stacked item goes on top.
	 */
	public void push(NavigationItem item) {
		if (!item.isAddToStack()) {
			items.clear();
		}
		items.add(item);
	}

	/** Removes and returns the top item; null when empty. */
	public NavigationItem pop() {
		return items.isEmpty() ? null : items.remove(items.size() - 1);
	}

	/** Null when empty. */
	public NavigationItem top() {
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}

	/** Keeps only the bottom item: what is left once the fragment back stack is empty. */
	public void popOfToFirst() {
		while (items.size() > 1) {
			items.remove(items.size() - 1);
		}
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public boolean isNotEmpty() {
		return !items.isEmpty();
	}

	public boolean stackHasMoreThanOneItem() {
		return items.size() > 1;
	}

	public boolean containsFragment(int fragmentCode) {
		for (NavigationItem item : items) {
			if (item.getFragmentCode() == fragmentCode) {
				return true;
			}
		}
		return false;
	}

	public int getBackStackCount() {
		return backStackCount;
	}

	public void setBackStackCount(int backStackCount) {
		this.backStackCount = backStackCount;
	}
}
