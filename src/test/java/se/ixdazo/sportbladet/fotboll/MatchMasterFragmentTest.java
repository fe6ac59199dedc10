package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

import se.ixdazo.sportbladet.SportBaseActivity;
import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SportProperties;

@RunWith(RobolectricTestRunner.class)
public class MatchMasterFragmentTest {

	private static final List<String> TABS = Arrays.asList("HÖJDPUNKTER", "HÄNDELSER", "STATISTIK", "LAGUPPSTÄLLNING");

	/** Hosts the match screen in place of the main screen. */
	public static class HostActivity extends SportBaseActivity implements MatchMasterFragment.OnResultShortcutSelectedListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			content.setId(android.R.id.primary);
			setContentView(content);
		}

		@Override
		public SportProperties getSportProperties() {
			return PropertiesHelper.getSportProperties();
		}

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
		Bundle args = new Bundle();
		args.putSerializable(MatchMasterFragment.MATCH_INFO, Match.createMatchFromJson(read("match/501"),
				PropertiesHelper.getSportProperties(), PropertiesHelper.getMatchStatisticsMap().keySet()).getBasicInfo());
		args.putSerializable(MatchMasterFragment.MATCH_TOURNAMENT,
				Tournament.createTournamentListFromJson(read("tournaments.json"), PropertiesHelper.getSportProperties()).get(0));
		MatchMasterFragment fragment = new MatchMasterFragment();
		fragment.setArguments(args);
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.primary, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		waitForTabs(fragment, TABS);
		server.stop();
		server = null;
		fragment.reload();
		waitForTabs(fragment, Arrays.asList("STATUS"));
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		fragment.reload();
		waitForTabs(fragment, TABS);
	}

	private static void waitForTabs(MatchMasterFragment fragment, List<String> expected) throws Exception {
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

	private static JSONObject read(String feed) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File("src/test/resources/feeds/" + feed).toPath()),
				StandardCharsets.UTF_8));
	}
}
