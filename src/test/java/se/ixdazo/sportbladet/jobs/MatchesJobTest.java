/*
 * Drives the running app's matches pager against a test backend. It reads the yesterday, today and
 * tomorrow pages, toggles the ongoing-only menu item, refreshes while the backend is stopped and
 * again after a new one starts, and taps the odds button. The helper page swipes to a position,
 * idles the app, then flattens that page's visible texts into newline-separated text that the
 * assertions compare. The pager is looked up once after start, and teardown stops the restarted
 * backend when there is one instead of the original.
 */
package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import se.ixdazo.sportbladet.AppDriver;
import se.ixdazo.sportbladet.TestBackend;
import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.fotboll.R;

/** The matches: the three day lists, the ongoing-only filter, refresh and the odds view. */
@RunWith(RobolectricTestRunner.class)
public class MatchesJobTest {

	private AppDriver app;
	private ViewPager pager;
	/**
	 * Set only when the test starts a second backend after stopping the first, so teardown knows
	 * which one is still running.
	 */
	private BackendServer restarted;

	@Before
	public void start() throws Exception {
		// A finger drives the app: in touch mode a list shows its first row, a section header too.
		new Instrumentation().setInTouchMode(true);
		app = AppDriver.start();
		pager = (ViewPager) app.main.findViewById(R.id.matchesPager);
	}

	/**
	 * The original server is already stopped mid-test when a restart happened, so only the last
	 * started backend is stopped here.
	 */
	@After
	public void stop() {
		(restarted != null ? restarted : app.server).stop();
	}

	@Test(timeout = 120000)
	public void dayListsOngoingFilterRefreshAndOdds() throws Exception {
		// Positions 0, 1 and 2 hold yesterday, today and tomorrow; each page starts with a
		// tournament header, then status or kick-off time, team names and scores.
		String today = page(1);
		assertTrue(today, today.startsWith("Allsvenskan\n1\nX\n2\n17:00\nMalmö FF\n"));
		assertTrue(today, today.contains("IFK Göteborg\n1.85\n3.60\n4.20\nSlut\nAIK\n2\nHammarby\n1\n"));
		assertTrue(today, today.contains("Premier League\nHalvtid\nArsenal\n0\nLiverpool\n1\n"));
		String yesterday = page(0);
		assertTrue(yesterday, yesterday.startsWith("Allsvenskan\nSlut\nHammarby\n3\nMalmö FF\n1\n"));
		assertFalse(yesterday, yesterday.contains("Arsenal"));
		String tomorrow = page(2);
		assertTrue(tomorrow, tomorrow.startsWith("Premier League\n"));
		assertTrue(tomorrow, tomorrow.contains("Arsenal\nLiverpool\n"));

		// Only today's ongoing matches, then all again.
		page(1);
		// The menu item toggles: the first call leaves only the match at half time, and the second
		// brings back text equal to the full list read earlier.
		app.menu(R.id.action_current_matches);
		assertEquals("Premier League\nHalvtid\nArsenal\n0\nLiverpool\n1\n", page(1));
		app.menu(R.id.action_current_matches);
		assertEquals(today, page(1));

		// A refresh while the stand-in is down fails; once it is back a refresh shows the days again.
		app.server.stop();
		app.menu(R.id.action_refresh);
		// The failure toast is the sign that the refresh ran and failed, so the page is read only
		// after it appears.
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "Kunde inte hämta matcherna".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With nothing fetched, yesterday's page shows only the error text.
		assertEquals("Kunde inte hämta data\n", page(0));
		// Stored in the field so teardown stops this backend rather than the stopped one.
		restarted = TestBackend.start();
		app.menu(R.id.action_refresh);
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Polls until yesterday's page equals the text read before the outage, showing the
				// refresh filled it again.
				return page(0).equals(yesterday);
			}
		});

		// The odds button at the bottom opens the odds provider's page.
		View odds = app.main.findViewById(R.id.matches_ad_bottom_button);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make up a tap on the button.
		odds.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		odds.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		app.idle();
		assertTrue(app.screenText().contains("Odds"));
		WebView web = (WebView) app.main.findViewById(R.id.basicWebView);
		assertEquals("http://localhost:8089/odds.html", shadowOf(web).getLastLoadedUrl());
	}

	/** Swipes to the day page and returns the texts it shows. */
	private String page(int position) throws Exception {
		// Swipes and idles only when needed, so reading the current page does not wait.
		if (pager.getCurrentItem() != position) {
			pager.setCurrentItem(position);
			app.idle();
		}
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
		StringBuilder text = new StringBuilder();
		collect(page, text);
		return text.toString();
	}

	/**
	 * Depth-first walk. Each visible text view with non-empty text adds that text and a newline. A
	 * view that is not visible skips its whole subtree, so hidden or filtered rows never appear.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		// The loop condition checks for ViewGroup on each pass, so a plain view has no children to
		// visit.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), text);
		}
	}
}
