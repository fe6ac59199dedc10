package se.ixdazo.sportbladet.news;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.robolectric.Robolectric;

/**
 * Hosts one screen under test in place of the main screen, and records the listener calls the
 * screens make on their activity.
 */
public class NewsTestActivity extends SherlockFragmentActivity implements
		NewsSectionChooserFragment.OnNewsSectionChooserListener,
		NewsArticleFragment.OnRelatedNewsArticlesSelectedListener {

	public final List<String> calls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		content.setId(android.R.id.primary);
		setContentView(content);
	}

	public void onNewsSectionSaved() {
		calls.add("onNewsSectionSaved");
	}

	public void resetSpinnerNavigation() {
		calls.add("resetSpinnerNavigation");
	}

	public void onRelatedNewsArticledSelected() {
		calls.add("onRelatedNewsArticledSelected");
	}

	/** A started activity showing the fragment. */
	public static NewsTestActivity show(Fragment fragment) {
		NewsTestActivity activity = Robolectric.buildActivity(NewsTestActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.primary, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** Runs the main thread's posted work until the condition holds; fails after 20 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
