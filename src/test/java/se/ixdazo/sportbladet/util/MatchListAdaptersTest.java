/*
 * Parses match 501 from the feed folder before each test, then builds rows from the match list
 * adapters and reads their text by view id. A sectioned adapter puts a header row before each
 * section's items, so every position counts the headers before it. The tests cover highlights and
 * goals in sections, the statistics rows with their bars, the lineup with its substitute divider,
 * and the odds rows.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.TeamPlayer;

/** The rows of the match lists show the feeds' data. */
@RunWith(RobolectricTestRunner.class)
public class MatchListAdaptersTest {

	/**
	 * Robolectric's application context, used to inflate rows and look up strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Only the parent passed to getView when rows are inflated; no row is added to it.
	 */
	private final FrameLayout parent = new FrameLayout(context);
	private Match match;

	@Before
	public void readMatch() throws Exception {
		// The statistics map's keys are passed so the match also parses those figures for the
		// statistics test.
		match = Match.createMatchFromJson(read("match/501"), PropertiesHelper.getSportProperties(),
				PropertiesHelper.getMatchStatisticsMap().keySet());
	}

	@Test
	public void reportListsShowPeriodsWithTheirEventsAndGoals() {
		MatchEventsSectionedAdapter highlights = new MatchEventsSectionedAdapter();
		// The second half is added first, so its header takes position 0.
		highlights.addSection("Andra halvlek", new MatchHighlightListAdapter(match.getHighlightsForPeriod(46, 90)));
		highlights.addSection("Första halvlek", new MatchHighlightListAdapter(match.getHighlightsForPeriod(-1, 45)));
		// The substitution at 46 is no highlight.
		assertEquals(6, highlights.getCount());
		// Positions: 0 second-half header, 1 and 2 its two highlights, 3 first-half header, 4 and
		// 5 its two highlights, which gives the count of 6.
		assertEquals("Andra halvlek", text(highlights, 0, R.id.sectionTitle));
		assertEquals("58'", text(highlights, 1, R.id.matchMinute));
		assertEquals("Mål på straff, 1-1", text(highlights, 1, R.id.eventDescription));
		assertEquals("Första halvlek", text(highlights, 3, R.id.sectionTitle));
		assertEquals("Gult kort, Oskar Berg", text(highlights, 5, R.id.eventDescription));
		// Highlight rows are expected to be disabled, so they do not respond to taps.
		assertFalse(highlights.isEnabled(1));

		MatchEventsSectionedAdapter goals = new MatchEventsSectionedAdapter();
		goals.addSection("Andra halvlek", new MatchGoalListAdapter(match.getGoalsForPeriod(46, 90)));
		// Position 1 is the first goal after the header; an away goal hides the left view and
		// writes its text on the right.
		View awayGoal = goals.getView(1, null, parent);
		assertEquals(View.GONE, awayGoal.findViewById(R.id.leftAlignedView).getVisibility());
		assertEquals("1-1 Mål!", text(awayGoal, R.id.rightEventDescription));
		// A home goal uses the left view instead.
		View homeGoal = goals.getView(2, null, parent);
		assertEquals(View.VISIBLE, homeGoal.findViewById(R.id.leftAlignedView).getVisibility());
		assertEquals("2-1 Erik Lind", text(homeGoal, R.id.leftEventDescription));
		// clear() drops every section together with its header rows.
		goals.clear();
		assertEquals(0, goals.getCount());
	}

	@Test
	public void statisticsShowTheSettingsKeysBothTeamsHave() {
		// Rows come from the settings' statistics keys, but only keys for which the match has
		// figures for both teams appear; here that leaves 2.
		MatchStatisticsListAdapter adapter = new MatchStatisticsListAdapter(PropertiesHelper.getMatchStatisticsMap(), match);
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, parent);
		assertEquals("Skott på mål", text(row, R.id.statisticsType));
		assertEquals("6", text(row, R.id.homeStatistics));
		assertEquals("3", text(row, R.id.awayStatistics));
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressBar);
		// The bar's maximum is the sum of both teams' figures, 6 + 3 = 9, and its progress is the
		// home figure, 6.
		assertEquals(9, bar.getMax());
		assertEquals(6, bar.getProgress());
		assertEquals("Hörnor", text(adapter, 1, R.id.statisticsType));
	}

	@Test
	public void lineupListPutsSubstitutesAfterTheirDivider() {
		// Substitutes are put before the starters on purpose; the adapter is still expected to
		// list the starters first.
		List<TeamPlayer> squad = new ArrayList<TeamPlayer>(match.getHomeSubstitutes());
		squad.addAll(match.getHomeStarters());
		// No team is passed as the first argument; only the player list is used here.
		MatchLineupListAdapter adapter = new MatchLineupListAdapter(null, squad);
		// 11 starters, then 1 divider row, then 2 substitutes.
		assertEquals(11 + 1 + 2, adapter.getCount());
		assertEquals("Kristoffer Nordin", text(adapter, 0, R.id.playerName));
		assertEquals(context.getString(R.string.match_substitute),
				((TextView) adapter.getView(11, null, parent)).getText().toString());
		assertEquals("14", text(adapter, 12, R.id.playerNumber));
		assertEquals("Ture Hjort", text(adapter, 12, R.id.playerName));

		// Only the UNIBET odds are kept, with that provider's banner drawable.
		MatchOddsListAdapter odds = new MatchOddsListAdapter(
				OddsUtils.getOddsForProvider("UNIBET", match.getOdds()), R.drawable.banner_unibet_prematch);
		assertEquals(1, odds.getCount());
		// The draw odds are expected to read as 3.40.
		assertEquals("3.40", text(odds, 0, R.id.drawOdds));
	}

	/**
	 * Builds a new row for the position under the shared parent and reads one TextView from it.
	 */
	private String text(BaseAdapter adapter, int position, int id) {
		return text(adapter.getView(position, null, parent), id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a feed file as UTF-8 from a path relative to the working directory.
	 */
	private static JSONObject read(String feed) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File("src/test/resources/feeds/" + feed).toPath()),
				StandardCharsets.UTF_8));
	}
}
