/*
 * Walks the news feature through the drawers: a section, an article and its related articles, then
 * back twice. It then changes the section filter in settings and checks the spinner and the news
 * of the newly chosen section. Each action waits for backend text first, because loads finish
 * asynchronously.
 */
package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.AppDriver;

/** A news section, an article, its related articles, and the section filter. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

	private AppDriver app;

	@Before
	public void start() throws Exception {
		app = AppDriver.start();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test(timeout = 180000)
	public void sectionArticleRelatedAndFilter() throws Exception {
		app.leftMenu("Nyheter");
		app.waitForText("Målrikt derby på söndagen.");
		assertEquals(Arrays.asList("Allsvenskan", "Premier League"), app.spinnerItems());

		// The list shows the title without its HTML entity.
		app.tap("AIK & Hammarby delade på poängen");
		app.waitForText("Båda lagen hade chanser att vinna.");
		app.tap("Relaterade artiklar");
		app.waitForText("Tabellen efter omgången");
		assertTrue(app.screenText(), app.screenText().contains("Veckans lag"));
		app.pressBack();
		app.pressBack();

		// The settings preselect Allsvenskan and Premier League.
		app.rightMenu("Inställningar", "Filtrera nyhetssektioner");
		app.waitForText("Välj nyhetssektioner");
		app.tap("Premier League");
		app.tap("Landslaget");
		app.tap("Spara");
		// Tapping Premier League unchecks it and tapping Landslaget checks it, so after saving the
		// spinner lists Allsvenskan and Landslaget in that order.
		assertEquals(Arrays.asList("Allsvenskan", "Landslaget"), app.spinnerItems());
		app.leftMenu("Nyheter", "Landslaget");
		app.waitForText("Tre nya namn.");
	}
}
