/*
 * Walks through the right drawer's Info, Tipsa and Feedback entries with AppDriver and inspects
 * what the main activity starts. Info shows the about text, and tapping Licenser shows the licence
 * list. Tipsa and Feedback each start a chooser wrapping an ACTION_SEND intent, which sent unwraps
 * after checking the chooser's title. Robolectric records started activities instead of launching
 * them, so each intent can be read back in the order it was started.
 */
package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import se.ixdazo.sportbladet.AppDriver;

/** The right drawer's Info (about, then licences), Tipsa and Feedback. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobTest {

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
	public void aboutLicencesRecommendAndFeedback() throws Exception {
		app.rightMenu("Info");
		app.waitForText("Fotboll: matcher, resultat, tabeller, lag och nyheter.\n"
				+ "Synpunkter tas tacksamt emot via Feedback i menyn.");
		app.tap("Licenser");
		// The licence list has appeared once this entry's text is on screen.
		app.waitForText("ActionBarSherlock (4.4.0)");

		app.rightMenu("Tipsa");
		Intent recommend = sent("Tipsa via");
		assertEquals("text/plain", recommend.getType());
		// The shared text must end with the app page served by the local backend.
		assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8089/app.html"));

		app.rightMenu("Feedback");
		Intent feedback = sent("Skicka synpunkter via");
		assertEquals("message/rfc822", feedback.getType());
		// The mail must go to exactly one recipient.
		assertArrayEquals(new String[] { "feedback@example.com" }, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Synpunkter på appen Fotboll", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The send intent of the chooser the app started last, after checking the chooser's title. */
	private Intent sent(String chooserTitle) {
		// getNextStartedActivity removes the intent it returns, so Tipsa's chooser is read first
		// and Feedback's second.
		Intent chooser = shadowOf(app.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The send intent travels as the chooser's EXTRA_INTENT, which is where its type and
		// extras are read from.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}
}
