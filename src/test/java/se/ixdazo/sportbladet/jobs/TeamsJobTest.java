/*
 * Drives the teams part of the app against the test backend. The first test opens a team from the
 * left drawer, checks the texts its tabs show and taps each tab. It then follows and unfollows the
 * team, reading the drawer's team group after each. The second test seeds the backend with a team
 * tournament list and a cup table, then switches the tournament spinner quickly to check that the
 * last pick's table is the one shown.
 */
package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.widget.Spinner;

import se.ixdazo.sportbladet.AppDriver;
import se.ixdazo.sportbladet.TestBackend;
import se.ixdazo.sportbladet.fotboll.R;

/** The teams list, a team's screen and its tabs, following and unfollowing. */
@RunWith(RobolectricTestRunner.class)
public class TeamsJobTest {

	private AppDriver app;

	@Before
	public void start() throws Exception {
		app = AppDriver.start();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test(timeout = 120000)
	public void teamsListTeamTabsFollowAndUnfollow() throws Exception {
		// The synced settings give AIK a news section.
		app.main.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("followedTeamsNewsSections", "aik:news").commit();

		app.leftMenu("Lag");
		app.waitForText("Lag du följer");
		assertTrue(app.screenText().contains("Turneringar du följer\nAllsvenskan"));
		app.touch("Allsvenskan");
		app.touch("AIK");
		app.waitForText("Följ laget");

		// Every tab its feeds allow, walked through the tab strip, each page filled.
		String team = app.screenText();
		// The strings cover a result, a fixture, a table row, a round, a news title and a scorer;
		// each must appear somewhere in the flattened screen text.
		for (String shown : new String[] { "AIK\n2 - 1\nHammarby", "IFK Göteborg\n17:30\nAIK", "Allsvenskan\n1\n",
				"IFK Göteborg\n4\n0\n0\n4\n2-6\n0", "Omgång 2", "AIK & Hammarby delade på poängen", "Anna Berg" }) {
			assertTrue(shown + " in:\n" + team, team.contains(shown));
		}
		for (String tab : new String[] { "TABELL", "SPELSCHEMA", "LAGNYHETER", "SKYTTELIGA", "ASSISTLIGA", "KORT" }) {
			app.tap(tab);
		}

		app.touch("Följ laget");
		assertTrue(app.screenText().contains("Du följer laget"));
		String drawer = app.leftMenuGroup("Lag");
		// Following puts AIK between the Lag heading and the TV entry; unfollowing puts the follow
		// prompt back in that place.
		assertTrue(drawer, drawer.contains("Lag\nAIK\nTV"));

		app.touch("Du följer laget");
		assertTrue(app.screenText().contains("Följ laget"));
		drawer = app.leftMenuGroup("Lag");
		assertTrue(drawer, drawer.contains("Lag\n+ Följ ett lag\nTV"));
	}

	@Test(timeout = 120000)
	public void theTournamentPickedIsTheOneWhoseTableShows() throws Exception {
		// The team's first tournament is missing from the tournament list, so the spinner starts at Allsvenskan.
		TestBackend.put("team/10/tournaments.json", "{\"tournaments\":[{\"id\":99},{\"id\":1},{\"id\":3}]}");
		// Gives tournament 3 a one-row table, Hammarby with 1 played, 1 won, 2-1 and 3 points,
		// which is the cup string below.
		TestBackend.put("tournament/3/table.json", "{\"tables\":[{\"name\":\"\",\"tableData\":[{\"id\":11,"
				+ "\"name\":\"Hammarby\",\"externalId\":\"102\",\"played\":1,\"won\":1,\"goalsFor\":2,\"goalsAgainst\":1,\"points\":3}]}]}");
		String allsvenskan = "IFK Göteborg\n4\n0\n0\n4\n2-6\n0";
		String cup = "Hammarby\n1\n1\n0\n0\n2-1\n3";
		app.leftMenu("Lag");
		app.touch("Allsvenskan");
		app.touch("AIK");
		app.waitForText(allsvenskan);

		Spinner spinner = (Spinner) app.main.findViewById(R.id.tournamentSpinner);
		// Index 1 picks the cup, whose table replaces Allsvenskan's.
		spinner.setSelection(1);
		app.waitForText(cup);
		app.idle();
		// Allsvenskan picked, then the cup again while Allsvenskan loads: the cup's table shows.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
		// The pause lets the Allsvenskan load start before the cup is picked again, so the two
		// loads overlap.
		Thread.sleep(500);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		// Repeated idle passes let both loads finish and post their results, in whatever order
		// they complete.
		for (int i = 0; i < 20; i++) {
			app.idle();
		}
		assertTrue(app.screenText().contains(cup));
		// The earlier pick's table must not replace the later one's when its load finishes last.
		assertFalse(app.screenText().contains(allsvenskan));
	}
}
