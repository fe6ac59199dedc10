package se.ixdazo.sportbladet.util;

import java.util.List;

import se.ixdazo.sportbladet.SportBaseFragment;

/**
 * One screen of the main activity's navigation: its fragment, its fragment code, and how the
 * action bar and drawers look while it is on top. A screen shows either a fixed title or, in
 * list navigation mode, a spinner of titles with one selected.
 */
public class NavigationItem {

	private final String title;
	private final List<? extends TitleAndImageUrlItem> titleList;
	private final int selectedTitle;
	private final int navigationMode;
	private final SportBaseFragment fragment;
	private final int fragmentCode;
	private final boolean addToStack;
	private boolean noDrawersMode;
	private boolean noOptionsMode;
	private boolean dialog;
	private boolean animations;
	private int inAnimation;
	private int outAnimation;
	private int popInAnimation;
	private int popOutAnimation;

	/**
	 * A screen with a fixed title. A stacked screen (addToStack) goes over the current one on the
	 * back stack; otherwise it becomes the new root.
	 */
	public NavigationItem(String title, int navigationMode, SportBaseFragment fragment, int fragmentCode,
			boolean addToStack) {
		this(title, null, 0, navigationMode, fragment, fragmentCode, addToStack);
	}

	/**
	 * A screen whose spinner shows the titles, with selectedTitle selected. The list is kept, not
	 * copied, so the spinner shows its current content when the screen comes back on top.
	 */
	public NavigationItem(List<? extends TitleAndImageUrlItem> titleList, int selectedTitle, int navigationMode,
			SportBaseFragment fragment, int fragmentCode, boolean addToStack) {
		this(titleOf(titleList, selectedTitle), titleList, selectedTitle, navigationMode, fragment, fragmentCode,
				addToStack);
	}

	private NavigationItem(String title, List<? extends TitleAndImageUrlItem> titleList, int selectedTitle,
			int navigationMode, SportBaseFragment fragment, int fragmentCode, boolean addToStack) {
		this.title = title;
		this.titleList = titleList;
		this.selectedTitle = selectedTitle;
		this.navigationMode = navigationMode;
		this.fragment = fragment;
		this.fragmentCode = fragmentCode;
		this.addToStack = addToStack;
	}

	/** The selected entry's title names the back-stack entry; null when nothing valid is selected. */
	private static String titleOf(List<? extends TitleAndImageUrlItem> titleList, int selectedTitle) {
		if (titleList != null && selectedTitle >= 0 && selectedTitle < titleList.size()) {
			return titleList.get(selectedTitle).getTitleString();
		}
		return null;
	}

	public SportBaseFragment getFragment() {
		return fragment;
	}

	public int getNavigationMode() {
		return navigationMode;
	}

	public int getFragmentCode() {
		return fragmentCode;
	}

	public String getTitle() {
		return title;
	}

	/** Null for a screen with a fixed title. */
	public List<? extends TitleAndImageUrlItem> getTitleList() {
		return titleList;
	}

	public int getSelectedTitle() {
		return selectedTitle;
	}

	public boolean isAddToStack() {
		return addToStack;
	}

	/** The drawers stay locked closed while this screen is on top. */
	public void setNoDrawersMode() {
		noDrawersMode = true;
	}

	public boolean isNoDrawersMode() {
		return noDrawersMode;
	}

	/** The options menu is hidden while this screen is on top. */
	public void setNoOptionsMode() {
		noOptionsMode = true;
	}

	public boolean isNoOptionsMode() {
		return noOptionsMode;
	}

	/** Shown over the previous screen, which stays visible underneath. */
	public void setIsDialog() {
		dialog = true;
	}

	public boolean isDialog() {
		return dialog;
	}

	/** Animation resources for the fragment transaction, in FragmentTransaction's order. */
	public void setAnimationTypes(int inAnimation, int outAnimation, int popInAnimation, int popOutAnimation) {
		this.inAnimation = inAnimation;
		this.outAnimation = outAnimation;
		this.popInAnimation = popInAnimation;
		this.popOutAnimation = popOutAnimation;
		animations = true;
	}

	public boolean hasAnimations() {
		return animations;
	}

	public int getInAnimation() {
		return inAnimation;
	}

	public int getOutAnimation() {
		return outAnimation;
	}

	public int getPopInAnimation() {
		return popInAnimation;
	}

	public int getPopOutAnimation() {
		return popOutAnimation;
	}

	/** True when the screen's fragment consumed the back press. */
	public boolean onBackPressed() {
		return fragment != null && fragment.onBackPressed();
	}

	@Override
	public String toString() {
		return "NavigationItem[title=" + title + ", code=" + fragmentCode + ", mode=" + navigationMode
				+ ", stacked=" + addToStack + ", dialog=" + dialog + ", fragment="
				+ (fragment == null ? null : fragment.getClass().getSimpleName()) + "]";
	}

	/** A spinner entry that is only a title. */
	public static class TitleItem implements TitleAndImageUrlItem {

		private final String title;

		public TitleItem(String title) {
			this.title = title;
		}

		@Override
		public String getTitleString() {
			return title;
		}

		@Override
		public String getImageUrl() {
			return null;
		}
	}
}
