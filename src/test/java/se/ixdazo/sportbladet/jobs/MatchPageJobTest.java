/*
 * Drives the app from today's match list to a match page and checks its header, tabs, shortcuts to
 * the results and team screens, lineup tab and player info dialog. openMatch finds the team's
 * visible text, climbs to the first clickable ancestor and clicks it. It then waits until a
 * MatchMasterFragment has a view whose pager has tabs. textOf flattens a view tree into its
 * visible non-empty texts, one per line in depth-first order, which is the format the assertions
 * compare against. find walks the tree in the same order and skips hidden views the same way.
 */
package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.sportbladet.AppDriver;
import se.ixdazo.sportbladet.fotboll.MatchMasterFragment;
import se.ixdazo.sportbladet.fotboll.PlayerInfoDialogFragment;
import se.ixdazo.sportbladet.fotboll.R;

/** A match page from the list, and player info from its lineup. */
@RunWith(RobolectricTestRunner.class)
public class MatchPageJobTest {

	private AppDriver app;

	@Before
	public void start() throws Exception {
		// Touch mode is set before the app starts, so the activity is created in it.
		new Instrumentation().setInTouchMode(true);
		app = AppDriver.start();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test(timeout = 120000)
	public void matchPageWithItsTabsResultsAndTeams() throws Exception {
		View match = openMatch("AIK");
		// The header reads home team, score 2 - 1, status Slut, then the away team.
		assertTrue(textOf(match).startsWith("AIK\n2\n-\n1\nSlut\nHammarby\n"));
		// The screen text ends with the page title Matchinfo.
		assertTrue(app.screenText().endsWith("Matchinfo\n"));
		assertEquals(Arrays.asList("HÖJDPUNKTER", "HÄNDELSER", "STATISTIK", "LAGUPPSTÄLLNING"),
				titles((ViewPager) match.findViewById(R.id.matchesPager)));

		// The results shortcut opens the tournament's results; back returns to the match.
		app.tap(match.findViewById(R.id.resultAndTableShortCut));
		// The results screen shows its TABELL and SPELSCHEMA tabs, and Allsvenskan as its title.
		app.waitForText("TABELL\nSPELSCHEMA\nAllsvenskan\n");
		assertTrue(app.screenText().endsWith("Allsvenskan\n"));
		app.pressBack();
		assertTrue(app.screenText().endsWith("Matchinfo\n"));

		// The home team opens the team screen.
		app.tap(match.findViewById(R.id.homeTeamView));
		app.waitForText("Följ laget");
		// The team screen's text starts with its tabs, the tournament and AIK's last match.
		assertTrue(app.screenText().startsWith("ÖVERSIKT\nTABELL\nAllsvenskan\nAIK\n2 - 1\nHammarby\n"));
		assertTrue(app.screenText().endsWith("AIK\n"));
		app.pressBack();

		showLineup(match);
		// "–" is shown where there is no value, followed by AIK's substitutes with their numbers.
		assertTrue(app.screenText().contains("AIK\n–\nAvbytare\n14\nTure Hjort\n21\nBo Lilja\n"));

		// A started match whose feed has no events says so on its STATUS tab.
		app.pressBack();
		assertTrue(textOf(openMatch("Arsenal")).contains("Matchen har börjat men det finns ännu inga händelser."));
	}

	@Test(timeout = 120000)
	public void playerInfoFromTheLineup() throws Exception {
		showLineup(openMatch("AIK"));
		app.tap("Erik Lind");
		app.waitForText("183 cm");
		// The dialog lists biography fields, then statistics per tournament, and ends with its
		// title Spelarinfo.
		assertTrue(app.screenText().endsWith("Erik Lind\nBiografi\nStatistik\nNummer\n9\nÅlder\n–\nLängd\n183 cm\n"
				+ "Vikt\n78 kg\nLand\nSverige\nLag\nAIK\nPosition\nForward\n"
				+ "Allsvenskan\nMatcher\n4\nMål\n5\nAssist\n1\nSpelarinfo\n"));
		app.pressBack();
		// Back closes the dialog and returns to the lineup, whose last text is the away substitute
		// Kurt Alm.
		assertTrue(app.screenText().endsWith("Kurt Alm\nMatchinfo\n"));
		// Its pages went with it.
		for (Fragment fragment : app.main.getSupportFragmentManager().getFragments()) {
			assertFalse(fragment instanceof PlayerInfoDialogFragment.BiographyFragment);
		}
	}

	/** The lineup tab; its pitch is built a second later. */
	private void showLineup(View match) throws Exception {
		((ViewPager) match.findViewById(R.id.matchesPager)).setCurrentItem(3);
		// Idling runs the page switch; the wait then covers the pitch that is built later.
		app.idle();
		app.waitForText("Kristoffer Nordin");
	}

	/** Taps the team's match in today's list and waits for its page's tabs. */
	private View openMatch(String team) throws Exception {
		View row = find(app.main.getWindow().getDecorView(), team);
		// The text itself isn't clickable, so the loop climbs until it reaches the clickable row
		// that contains it.
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		// The row takes the tap itself, not through its list.
		row.performClick();
		// The match page is ready once its fragment has a view and the pager's adapter has tabs.
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return matchView() != null && titles((ViewPager) matchView().findViewById(R.id.matchesPager)).size() > 0;
			}
		});
		return matchView();
	}

	private View matchView() {
		// This returns the first MatchMasterFragment that has a view, or null while there is none.
		for (Fragment fragment : app.main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MatchMasterFragment && fragment.getView() != null) {
				return fragment.getView();
			}
		}
		return null;
	}

	private static List<String> titles(ViewPager pager) {
		List<String> titles = new ArrayList<String>();
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(adapter.getPageTitle(i).toString());
		}
		return titles;
	}

	private static View find(View view, String text) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden text is never
		// matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares characters only, so styled text still matches plain text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Children are searched in order and the first match wins, which makes the search
		// depth-first.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String textOf(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A TextView showing "2" adds "2\n"; an empty one adds nothing, so it leaves no blank
		// line.
		String text = view instanceof TextView && ((TextView) view).getText().length() > 0
				? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += textOf(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}
}
