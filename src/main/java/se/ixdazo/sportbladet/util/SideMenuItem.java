/*
 * Keeps one side-drawer entry: its title, the action it runs and its child entries, plus a
 * selected flag and banner and icon resource ids that setters change after construction; the
 * title, flag and ids are read through package-private getters, so only this package reads them.
 */
package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a side drawer: a title, the action it runs, and its child entries.
 */
public class SideMenuItem {

	private final String title;
	private final List<SideMenuItem> children;
	private final Runnable actionCommand;
	private boolean selected;
	private int bannerResourceId;
	private int menuIconResourceId;

	public SideMenuItem(String title, Runnable actionCommand) {
		this(title, new ArrayList<SideMenuItem>(), actionCommand);
	}

	/**
	 * Stores the given list itself, so later changes to it, or to the list getChildren returns,
	 * change this entry's children.
	 */
	public SideMenuItem(String title, List<SideMenuItem> children, Runnable actionCommand) {
		this.title = title;
		this.children = children;
		this.actionCommand = actionCommand;
	}

	String getTitle() {
		return title;
	}

	public List<SideMenuItem> getChildren() {
		return children;
	}

	public Runnable getActionCommand() {
		return actionCommand;
	}

	boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	int getBannerResourceId() {
		return bannerResourceId;
	}

	public void setBannerResourceId(int bannerResourceId) {
		this.bannerResourceId = bannerResourceId;
	}

	int getMenuIconResourceId() {
		return menuIconResourceId;
	}

	public void setMenuIconResourceId(int menuIconResourceId) {
		this.menuIconResourceId = menuIconResourceId;
	}

	/**
	 * Puts the icon id back to 0, its value before any icon is set.
	 */
	public void clearMenuIcon() {
		menuIconResourceId = 0;
	}
}
