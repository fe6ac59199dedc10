/*
 * Exercises NotificationsFragment inside a BaseActivity against a local BackendServer that serves
 * the feeds under src/test/resources/feeds. Each test gets a fresh server in start, stopped again
 * in stop. showFragment builds the activity, adds the fragment and idles the main looper.
 * waitForTopics then polls until the list has an adapter, which is the sign that the topics have
 * loaded. Pausing the activity is what sends the chosen topics to the server: the first test
 * changes a team and the sound and expects the topics to arrive, while the second changes nothing
 * and expects none.
 */
package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.android.gcm.GCMRegistrar;

import se.ixdazo.notifications.GcmMessageObserver;
import se.ixdazo.sportbladet.BaseActivity;
import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.util.Notifier;

/** The team push settings: registering the device, and saving the toggles when the screen pauses. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

	private BackendServer server;
	private Application application;
	private ActivityController<BaseActivity> controller;
	private NotificationsFragment fragment;

	@Before
	public void start() {
		// Every test class binds port 8089, so each server must be stopped after its test for the
		// next test to start one.
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		application = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		// JUnit makes a new instance for each test, so server is still null here only when
		// BackendServer.start failed.
		if (server != null) {
			server.stop();
		}
	}

	@Test(timeout = 60000)
	public void deviceRegistersAndChangedTeamReachesMessageServer() throws Exception {
		showFragment();
		// GcmIntentService joins with MainActivity; until then the test hands the registration that
		// the push service started it with to the observer, as its onRegistered does.
		Intent registration = shadowOf(application).getNextStartedService();
		// The id that GCMRegistrar stored must be the one carried by the service intent, or the
		// observer would be told about a different device.
		String registrationId = GCMRegistrar.getRegistrationId(application);
		assertEquals(registrationId, registration.getStringExtra("registration_id"));
		GcmMessageObserver.onRegistered(registrationId);
		ExpandableListAdapter adapter = waitForTopics();

		// Allsvenskan comes first (sort order 1,2); its first team with topics is AIK (topics 1, 2).
		assertEquals("Allsvenskan", text(adapter.getGroupView(0, false, null, listView()), R.id.title));
		// The first child of group 0 is AIK; clicking it switches that team's topics on.
		adapter.getChildView(0, 0, false, null, listView()).performClick();
		// After this click the sound setting must read false, as the last assertion checks.
		fragment.getView().findViewById(R.id.soundView).performClick();
		// Pausing triggers the save, which reaches the server off the test thread, so the loop
		// below polls for it.
		controller.pause();

		// This has no deadline of its own; the 60-second test timeout ends it if the topics never
		// arrive.
		while (server.topicsOf(registrationId) == null) {
			Thread.sleep(20);
		}
		// Set equality ignores order, so only the two topic ids matter here, not the order they
		// were sent in.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("1", "2")), server.topicsOf(registrationId));
		assertFalse(Notifier.notificationSoundState(application));
	}

	@Test(timeout = 60000)
	public void unchangedTopicsAreNotRegistered() throws Exception {
		// Registering up front gives the device an id without going through the observer, so an id
		// exists to look up.
		GCMRegistrar.register(application, "sender");
		showFragment();
		waitForTopics();
		controller.pause();

		// The absence of a call can't be polled for, so the test waits a fixed half second before
		// checking that nothing was posted for this id.
		Thread.sleep(500);
		assertNull(server.topicsOf(GCMRegistrar.getRegistrationId(application)));
	}

	private void showFragment() {
		// setup runs the activity through create, start and resume, so the fragment can be
		// committed at once.
		controller = Robolectric.buildActivity(BaseActivity.class).setup();
		fragment = new NotificationsFragment();
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Idling runs the commit and the fragment's view creation, so getView is non-null for the
		// helpers below.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ExpandableListAdapter waitForTopics() throws InterruptedException {
		// Each round idles the main looper so the fragment's posted callbacks can set the adapter;
		// sleeping alone would never run them.
		while (listView().getExpandableListAdapter() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return listView().getExpandableListAdapter();
	}

	private ExpandableListView listView() {
		// Valid only after showFragment has idled the looper, since the fragment has no view
		// before that.
		return (ExpandableListView) fragment.getView().findViewById(R.id.list_view);
	}

	private static String text(android.view.View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}
}
