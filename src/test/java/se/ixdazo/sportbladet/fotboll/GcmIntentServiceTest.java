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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.util.SimpleProductValidator;

/**
 * Received pushes, delivered the way the push service starts GcmIntentService. Signed out here: a
 * match push is shown all the same, article and silly pushes are not.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private BackendServer server;
	private Application application;
	private GCMBaseIntentService service;
	private ShadowNotificationManager notifications;

	@Before
	public void start() {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		application = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(GcmIntentService.class).create().get();
		notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void stop() {
		SimpleProductValidator.setLockedVersions(new String[0]);
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void matchPushIsShownAndOpensTheMatch() {
		service.onHandleIntent(push("tournamentId", "1", "matchId", "77", "message", "Mål! AIK 1-0"));

		Notification notification = notifications.getNotification(77);
		assertEquals("Matchhändelse", shadowOf(notification).getContentTitle());
		assertEquals("Mål! AIK 1-0", shadowOf(notification).getContentText());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(1, opens.getIntExtra("leagueId", -1));
		assertEquals(77, opens.getIntExtra("matchId", -1));
	}

	@Test
	public void articleAndSillyPushesAreDroppedWhileSignedOut() {
		service.onHandleIntent(push("articleId", "42", "message", "Nyhet"));
		service.onHandleIntent(push("url", "http://blog.example/aik", "message", "Silly"));
		assertEquals(0, notifications.size());
	}

	@Test(timeout = 60000)
	public void lockedVersionUnsubscribesEverythingAndShowsNothing() throws Exception {
		GCMRegistrar.register(application, "sender");
		String registrationId = GCMRegistrar.getRegistrationId(application);
		String version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
		SimpleProductValidator.setLockedVersions(new String[] { version });

		service.onHandleIntent(push("tournamentId", "1", "matchId", "77", "message", "Mål!"));
		while (server.topicsOf(registrationId) == null) {
			Thread.sleep(20);
		}
		assertTrue(server.topicsOf(registrationId).isEmpty());
		assertEquals(0, notifications.size());
	}

	/** A push as the push service delivers it: the message's data as string extras. */
	private static Intent push(String... keysAndValues) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		return intent;
	}
}
