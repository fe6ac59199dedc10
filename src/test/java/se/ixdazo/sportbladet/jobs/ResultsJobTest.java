package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.AppDriver;

/** The results list, a tournament's tabs and a match from its schedule. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobTest {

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
	public void resultsListTournamentTabsAndAMatchFromTheSchedule() throws Exception {
		app.leftMenu("Resultat");
		app.waitForText("Turneringar du följer");
		String list = app.screenText();
		assertTrue(list, list.contains("Allsvenskan\nEngland\nSverige"));

		// The followed tournament: table, schedule, scorers, assists and cards, fed by its feeds.
		app.touch("Allsvenskan");
		app.waitForText("SPELSCHEMA");
		String tabs = app.screenText();
		for (String shown : new String[] { "TABELL", "IFK Göteborg\n4\n0\n0\n4\n2-6\n0", "Omgång 2\n18 apr.\nHammarby\n15:00",
				"Anna Berg", "Assist\n1\nSara Lind", "Röda\n1\nNils Ek" }) {
			assertTrue(shown + " in:\n" + tabs, tabs.contains(shown));
		}

		// A played game from the schedule opens its match; back leads to the tabs again.
		app.tap("SPELSCHEMA");
		app.tap("2 - 1");
		app.waitForText("Mål! Erik Lind gör 2-1");
		assertTrue(app.screenText().contains("Matchinfo"));
		app.pressBack();
		for (String tab : new String[] { "SPELSCHEMA", "SKYTTELIGA", "ASSISTLIGA", "KORT" }) {
			app.tap(tab);
		}
	}
}
