package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import se.ixdazo.sportbladet.AppDriver;

/** Job 6: the teams list, a team's screen and its tabs, following and unfollowing. */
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
		assertTrue(drawer, drawer.contains("Lag\nAIK\nTV"));

		app.touch("Du följer laget");
		assertTrue(app.screenText().contains("Följ laget"));
		drawer = app.leftMenuGroup("Lag");
		assertTrue(drawer, drawer.contains("Lag\n+ Följ ett lag\nTV"));
	}
}
