package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import se.ixdazo.sportbladet.AppDriver;
import se.ixdazo.sportbladet.fotboll.R;

/**
 * Pushes as the push service delivers them to GcmIntentService, and where a tap on their
 * notification leads in the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceivedJobTest {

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
	public void matchArticleAndBlogPushesOpenTheirPages() throws Exception {
		// A match push reaches everyone; its notification opens the match page.
		Notification match = push(501, "tournamentId", "1", "matchId", "501", "message", "Mål! AIK 1-0");
		assertEquals("Mål! AIK 1-0", shadowOf(match).getContentText());
		app.deliver(shadowOf(match.contentIntent).getSavedIntent());
		app.waitForText("Mål! Erik Lind gör 2-1");

		// Article and blog pushes are for signed-in users.
		app.rightMenu("Logga in");
		((EditText) app.dialog().findViewById(R.id.spid_login_email)).setText("anna@example.se");
		((EditText) app.dialog().findViewById(R.id.spid_login_password)).setText("hemligt12");
		app.tapInDialog("Logga in");

		Notification article = push(101, "articleId", "101", "message", "AIK och Hammarby delade");
		app.deliver(shadowOf(article.contentIntent).getSavedIntent());
		app.waitForText("AIK & Hammarby delade på poängen");

		Notification blog = push(267041470, "url", "http://localhost:8089/blogg/silly.html", "message", "Nytt i Silly");
		app.deliver(shadowOf(blog.contentIntent).getSavedIntent());
		WebView page = (WebView) app.main.findViewById(R.id.basicWebView);
		assertEquals("http://localhost:8089/blogg/silly.html", shadowOf(page).getLastLoadedUrl());
	}

	/** Has the push service deliver a push, and returns the notification it leads to. */
	private Notification push(int notificationId, String... keysAndValues) throws Exception {
		app.push(keysAndValues);
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE));
		return notifications.getNotification(notificationId);
	}
}
