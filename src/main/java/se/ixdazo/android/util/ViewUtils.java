package se.ixdazo.android.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Works around view setters that lose state when a background or progress drawable is swapped
 * at runtime.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * A nine-patch background replaces the view's padding, so the padding set in the layout is put
	 * back after the change.
	 */
	public static void setBackgroundResource(View view, int resId) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		view.setBackgroundResource(resId);
		view.setPadding(left, top, right, bottom);
	}

	/** The max is set first so that a value above the old max is not clipped to it. */
	public static void setProgress(ProgressBar progressBar, int value, int max) {
		progressBar.setMax(max);
		progressBar.setProgress(Math.max(0, Math.min(value, max)));
	}

	/**
	 * A progress drawable set after layout has no bounds and draws nothing, so the old bounds are
	 * carried over. The progress is set again so the new drawable shows the current level.
	 */
	public static void setProgressDrawable(ProgressBar progressBar, Drawable drawable) {
		Drawable old = progressBar.getProgressDrawable();
		Rect bounds = old == null ? null : new Rect(old.getBounds());
		progressBar.setProgressDrawable(drawable);
		if (bounds != null) {
			drawable.setBounds(bounds);
		}
		int progress = progressBar.getProgress();
		progressBar.setProgress(0);
		progressBar.setProgress(progress);
	}
}
