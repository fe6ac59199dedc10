/*
 * Builds a GcmIntentService through Robolectric and hands it push intents directly, then reads
 * what it posted from the shadow notification manager. A BackendServer on port 8089 serves the
 * sample feeds and records the topics the app reports for a registration id. stop() signs out and
 * clears the locked versions after each test, so neither sign-in nor lock carries into the next
 * one.
 */
package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.schibsted.android.sdk.request.SPiDUserCredentialTokenRequest;

import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.spid.SpidAuthorizationAdapter;
import se.ixdazo.sportbladet.spid.SpidPreferences;
import se.ixdazo.sportbladet.util.SimpleProductValidator;

/**
 * Received pushes, delivered the way the push service starts GcmIntentService: article and silly
 * pushes are shown only to a signed-in user, and a locked app version shows nothing. (A match push
 * and where the notifications lead: jobs.PushReceivedJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private BackendServer server;
	private Application application;
	private GCMBaseIntentService service;
	private ShadowNotificationManager notifications;

	@Before
	public void start() {
		// Port 8089 is shared with the other backend tests, so stop() must free it after every
		// test.
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		application = RuntimeEnvironment.getApplication();
		// The tests call onHandleIntent themselves, so no intent needs resolving to the service.
		service = Robolectric.buildService(GcmIntentService.class).create().get();
		notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void stop() {
		SpidPreferences.logout(new Runnable() {
			@Override
			public void run() {
			}
		});
		// Runs whatever the logout posted to the main looper now, so the next test starts signed
		// out.
		shadowOf(Looper.getMainLooper()).idle();
		// An empty array lifts the lock that the locked-version test puts on the app's own
		// version.
		SimpleProductValidator.setLockedVersions(new String[0]);
		// Null when BackendServer.start threw in start().
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void articleAndSillyPushesAreDroppedWhileSignedOut() {
		service.onHandleIntent(push("articleId", "42", "message", "Nyhet"));
		service.onHandleIntent(push("url", "http://blog.example/aik", "message", "Silly"));
		// Nothing is posted for either push, since stop() logged the user out after the previous
		// test.
		assertEquals(0, notifications.size());
	}

	@Test
	public void articleAndSillyPushesAreShownWhenSignedIn() {
		// Signed in as the login dialog does it, through the sign-in stand-in.
		new SPiDUserCredentialTokenRequest("anna@example.se", "hemligt12", new SpidAuthorizationAdapter()).execute();
		// Lets the main looper run what the sign-in posted, so the user counts as signed in before
		// the pushes are handled.
		shadowOf(Looper.getMainLooper()).idle();

		service.onHandleIntent(push("articleId", "42", "message", "Nyhet"));
		service.onHandleIntent(push("url", "http://blog.example/aik", "message", "Silly"));
		// The article notification is posted under the article's id: "42" arrives as a string
		// extra and comes back as the int extra 42.
		Intent article = shadowOf(notifications.getNotification(42).contentIntent).getSavedIntent();
		assertEquals(42, article.getIntExtra("articleId", -1));
		// The push's url comes back as the extra articleUrl.
		Intent silly = shadowOf(notifications.getNotification(267041470).contentIntent).getSavedIntent();
		assertEquals("http://blog.example/aik", silly.getStringExtra("articleUrl"));
	}

	@Test(timeout = 60000)
	public void lockedVersionUnsubscribesEverythingAndShowsNothing() throws Exception {
		// Gives the app a registration id, which is the key the server files topic lists under.
		GCMRegistrar.register(application, "sender");
		String registrationId = GCMRegistrar.getRegistrationId(application);
		String version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
		// Locking the running versionName makes this install count as a locked version.
		SimpleProductValidator.setLockedVersions(new String[] { version });

		service.onHandleIntent(push("tournamentId", "1", "matchId", "77", "message", "Mål!"));
		// The unsubscribe reaches the server off this thread; the test's 60-second timeout bounds
		// the wait.
		while (server.topicsOf(registrationId) == null) {
			Thread.sleep(20);
		}
		// An empty topic list means every topic was unsubscribed.
		assertTrue(server.topicsOf(registrationId).isEmpty());
		assertEquals(0, notifications.size());
	}

	/** A push as the push service delivers it: the message's data as string extras. */
	private static Intent push(String... keysAndValues) {
		// Keys and values alternate, so push("articleId", "42", "message", "Nyhet") gives two
		// string extras; an odd count throws on the missing value.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		return intent;
	}
}
