package se.ixdazo.android.app;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;

/**
 * Helpers for list views that need the activity, for screen metrics.
 */
public class ListViewUtils {

	private static final int INDICATOR_WIDTH_DP = 30;
	private static final int INDICATOR_MARGIN_DP = 10;

	private ListViewUtils() {
	}

	/**
	 * Puts the group indicator at the right edge. The list is not laid out yet when this is called
	 * from onStart, so the screen width stands in for the list's width.
	 */
	public static void setGroupIndicatorToRight(Activity activity, ExpandableListView listView) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int right = metrics.widthPixels - Math.round(INDICATOR_MARGIN_DP * metrics.density);
		int left = right - Math.round(INDICATOR_WIDTH_DP * metrics.density);
		listView.setIndicatorBounds(left, right);
	}
}
