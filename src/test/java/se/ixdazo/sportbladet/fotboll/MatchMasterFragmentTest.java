/*
 * Hosts MatchMasterFragment in a bare activity and checks which pager tabs a match's data yields
 * and how a match screen polls its feed. open() builds the fragment's arguments from feed files
 * read straight from disk, so the first view never waits on the network, and later loads come from
 * the BackendServer on port 8089. waitForTabs polls the pager adapter's titles in real time, while
 * idleFor moves Robolectric's main-looper clock on to fire the fragment's timed reloads and then
 * reads the home score. The second test swaps in TestBackend so it can rewrite feeds between
 * polls.
 */
package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.TextView;

import se.ixdazo.sportbladet.SportBaseActivity;
import se.ixdazo.sportbladet.TestBackend;
import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SportProperties;

@RunWith(RobolectricTestRunner.class)
public class MatchMasterFragmentTest {

	/**
	 * Tab titles in pager order for a match whose data loaded; a load that fails leaves only
	 * "STATUS".
	 */
	private static final List<String> TABS = Arrays.asList("HÖJDPUNKTER", "HÄNDELSER", "STATISTIK", "LAGUPPSTÄLLNING");

	/** Hosts the match screen in place of the main screen. */
	public static class HostActivity extends SportBaseActivity implements MatchMasterFragment.OnResultShortcutSelectedListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			// open() replaces the fragment into this container by the id set here.
			content.setId(android.R.id.primary);
			setContentView(content);
		}

		@Override
		public SportProperties getSportProperties() {
			return PropertiesHelper.getSportProperties();
		}

		/**
		 * Left empty: the tests follow no result shortcut or team link.
		 */
		public void onResultShortcutSelected(int tournamentId) {
		}

		public void showTeamFromMatch(Tournament tournament, Team team) {
		}
	}

	private BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
	}

	@After
	public void stopBackend() {
		if (server != null) {
			server.stop();
		}
	}

	@Test(timeout = 120000)
	public void matchOpensWithTheTabsItsDataAllowsAlsoAfterAFailedReload() throws Exception {
		// The match argument comes from the file on disk, not from the server.
		MatchMasterFragment fragment = open(Robolectric.buildActivity(HostActivity.class).setup().get(), text("match/501"));

		waitForTabs(fragment, TABS);
		server.stop();
		// Null so stopBackend skips the stopped server if the test fails before the restart.
		server = null;
		fragment.reload();
		// The failed reload drops the pager to the single STATUS tab.
		waitForTabs(fragment, Arrays.asList("STATUS"));
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		fragment.reload();
		waitForTabs(fragment, TABS);
	}

	@Test(timeout = 120000)
	public void todaysLiveMatchPollsOnAfterAFailedPollAndAnEndedOneEvery15Minutes() throws Exception {
		server.stop();
		// TestBackend serves a writable copy, which put() changes between polls.
		server = TestBackend.start();
		String today = String.valueOf(System.currentTimeMillis());
		// The feed's fixed time value is replaced by the current milliseconds, so the match counts
		// as today's.
		String live = text("match/521").replace("1781719200000", today);
		TestBackend.put("match/521", live);
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		MatchMasterFragment fragment = open(activity, live);
		waitForTabs(fragment, Arrays.asList("STATUS"));

		server.stop();
		// With the server down, the poll 15 seconds on fails and the score stays "0"; the next 15
		// seconds then show "2", so polling went on after the failure.
		idleFor(fragment, 15, "0");
		server = TestBackend.start();
		TestBackend.put("match/521", live.replace("\"score\":0", "\"score\":2"));
		idleFor(fragment, 15, "2");

		String ended = text("match/501").replace("1781715600000", today);
		TestBackend.put("match/501", ended);
		// Replaces the live match's fragment in the same container.
		fragment = open(activity, ended);
		waitForTabs(fragment, TABS);
		TestBackend.put("match/501", ended.replace("\"FULL_TIME\",\"homeTeam\":2", "\"FULL_TIME\",\"homeTeam\":3"));
		// One minute after opening, the ended match still shows "2"; 900 more seconds, 960 in all,
		// bring the "3".
		idleFor(fragment, 60, "2");
		idleFor(fragment, 15 * 60, "3");
	}

	private static MatchMasterFragment open(HostActivity activity, String match) throws Exception {
		Bundle args = new Bundle();
		args.putSerializable(MatchMasterFragment.MATCH_INFO, Match.createMatchFromJson(new JSONObject(match),
				PropertiesHelper.getSportProperties(), PropertiesHelper.getMatchStatisticsMap().keySet()).getBasicInfo());
		args.putSerializable(MatchMasterFragment.MATCH_TOURNAMENT, Tournament.createTournamentListFromJson(
				new JSONObject(text("tournaments.json")), PropertiesHelper.getSportProperties()).get(0));
		MatchMasterFragment fragment = new MatchMasterFragment();
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.primary, fragment).commit();
		// Runs the replace now, so the fragment has its view when it is returned.
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** Moves the clock on by the given seconds, then gives the polls two seconds to show the home score. */
	private static void idleFor(MatchMasterFragment fragment, long seconds, String homeScore) throws Exception {
		// Fires every main-looper task due within the given seconds, then allows 40 × 50 ms of
		// real time for loads on other threads to post back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		TextView score = (TextView) fragment.getView().findViewById(R.id.homeScore);
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(homeScore, score.getText().toString());
	}

	private static void waitForTabs(MatchMasterFragment fragment, List<String> expected) throws Exception {
		// A 20-second real-time deadline; on timeout the assert reports the last titles seen,
		// which are empty while the adapter is null.
		long end = System.currentTimeMillis() + 20000;
		List<String> titles = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			PagerAdapter adapter = ((ViewPager) fragment.getView().findViewById(R.id.matchesPager)).getAdapter();
			titles = new ArrayList<String>();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				titles.add(adapter.getPageTitle(i).toString());
			}
			if (titles.equals(expected)) {
				return;
			}
			Thread.sleep(50);
		}
		assertEquals(expected, titles);
	}

	private static String text(String feed) throws Exception {
		// Reads the source folder, not TestBackend's copy, so put() changes never show up here.
		return new String(Files.readAllBytes(new File("src/test/resources/feeds/" + feed).toPath()), StandardCharsets.UTF_8);
	}
}
