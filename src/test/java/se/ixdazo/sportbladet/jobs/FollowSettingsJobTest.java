/*
 * Drives the whole app through AppDriver to follow and unfollow tournaments and teams from the
 * settings in the right menu. After each change, lists opens Resultat and Lag from the left menu
 * to check what those lists show. shows asserts that the screen text contains the given lines,
 * separated by newlines in screen order. AppDriver is started before each test and stopped after
 * it.
 */
package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.AppDriver;

/** The followed tournaments and teams settings, and what the lists then show. */
@RunWith(RobolectricTestRunner.class)
public class FollowSettingsJobTest {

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
	public void addAndRemoveFollowedTournamentsAndTeams() throws Exception {
		// Add a tournament, then one of its teams.
		app.rightMenu("Inställningar");
		app.waitForText("+ Följ en turnering");
		// At the start only Allsvenskan is followed.
		shows("Turneringar du följer\nAllsvenskan\nTa bort\n+ Följ en turnering");
		app.touch("+ Följ en turnering");
		// The trailing newline makes "Svenska cupen" match only as a whole line.
		shows("England\nPremier League\nSverige\nSvenska cupen\n");
		app.touch("Premier League");
		app.touch("Arsenal");
		// Arsenal is now marked as followed, while Liverpool still offers "Följ".
		shows("Arsenal\nFöljer\nLiverpool\nFölj");
		lists("Allsvenskan\nPremier League\nEngland", "Lag du följer\nArsenal\n+ Följ ett lag");

		// Remove the first tournament; add a team from the team settings and remove the other.
		app.rightMenuGroup("Inställningar");
		app.rightMenu("Följda turneringar");
		// On this screen, touching a followed tournament removes it, as the next check shows.
		app.touch("Allsvenskan");
		shows("Turneringar du följer\nPremier League\nTa bort\n+ Följ en turnering");
		app.rightMenu("Följda lag");
		app.touch("+ Följ ett lag");
		app.touch("AIK");
		shows("AIK\nFöljer");
		app.pressBack();
		// Touching Arsenal in the followed teams removes it, leaving only AIK.
		app.touch("Arsenal");
		shows("Lag du följer\nAIK\nTa bort\n+ Följ ett lag");
		lists("Turneringar du följer\nPremier League\nEngland",
				"Lag du följer\nAIK\n+ Följ ett lag\nTurneringar du följer\nPremier League\n");
		app.touch("AIK");
		// In the team list, touching a followed team opens a screen saying that it is followed.
		app.waitForText("Du följer laget");
	}

	private void lists(String results, String teams) throws Exception {
		// Each list is opened and then waited for by its header, so screenText reads the list
		// after it has been built.
		app.leftMenu("Resultat");
		app.waitForText("Turneringar du följer");
		shows(results);
		app.leftMenu("Lag");
		app.waitForText("Lag du följer");
		shows(teams);
	}

	private void shows(String text) {
		String screen = app.screenText();
		// On failure the message holds the whole screen text, to show what was there instead.
		assertTrue(text + " in:\n" + screen, screen.contains(text));
	}
}
