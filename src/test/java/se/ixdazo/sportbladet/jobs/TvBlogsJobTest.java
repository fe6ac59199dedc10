/*
 * Drives the whole app through its left menu: each stop waits for a line of feed text, the blog
 * post is checked by the URL its WebView loaded, and the Silly Season spinner by its items. The
 * last step serves a live-puff section and expects a browser intent. A fresh AppDriver is started
 * before each test and stopped after it, so no screen or backend content carries over to the next
 * test.
 */
package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;

import se.ixdazo.sportbladet.AppDriver;
import se.ixdazo.sportbladet.TestBackend;
import se.ixdazo.sportbladet.fotboll.R;

/** TV, blogs and a blog post, Silly Season and one of its blogs, and the live puff. */
@RunWith(RobolectricTestRunner.class)
public class TvBlogsJobTest {

	/**
	 * The driver for the app under test, replaced in start() and shut down in stop() around every
	 * test.
	 */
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
	public void tvBlogsSillySeasonAndLivePuff() throws Exception {
		app.leftMenu("TV");
		app.waitForText("Alla fyra målen.");

		app.leftMenu("Bloggar");
		// Each waitForText blocks until the text is on screen, so the next step runs only once the
		// section's feed has been shown.
		app.waitForText("Om 4-4-2.");
		app.tap("Taktiktavlan");
		// Robolectric does not render web pages; its WebView shadow records the last URL handed to
		// the view, and that URL is what gets compared.
		WebView post = (WebView) app.main.findViewById(R.id.basicWebView);
		assertEquals("http://localhost:8089/blogg/taktiktavlan.html", shadowOf(post).getLastLoadedUrl());
		// Back leaves the post first, so the following menu choice starts from the blog list.
		app.pressBack();

		app.leftMenu("Silly Season");
		app.waitForText("Klubbarna förhandlar.");
		app.leftMenu("Silly Season", "Ryktesbörsen");
		app.waitForText("Enligt källor.");
		// The spinner is expected to list the section's blogs in this order, with the one just
		// chosen among them.
		assertEquals(Arrays.asList("Transferbloggen", "Ryktesbörsen"), app.spinnerItems());

		// Served only here: every start reads the live-puff section, and a puff opens the browser.
		TestBackend.put("section/livepuff.json", "{\"allArticleSections\":[{\"allArticles\":["
				+ "{\"id\":701,\"type\":\"LINK\",\"title\":\"Live: derbyt\",\"linkUrl\":\"http://localhost:8089/live/701.html\"}]}]}");
		// A pause and resume is the app start that re-reads the live-puff section put just above.
		app.pauseAndResume();
		// Polls until an activity start is queued; peek leaves it there for getNextStartedActivity
		// to take on the next line.
		app.waitFor(() -> shadowOf(app.main).peekNextStartedActivity() != null);
		Intent browser = shadowOf(app.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8089/live/701.html", browser.getDataString());
	}
}
