package se.ixdazo.sportbladet.jobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import se.ixdazo.sportbladet.AppDriver;
import se.ixdazo.sportbladet.fotboll.LoginRequiredActivity;
import se.ixdazo.sportbladet.fotboll.R;

/**
 * The push settings. The topic screen registers the toggled topics with the message
 * server, a locked topic asks for a login first, a team's topics from the team screen, and the
 * silly-season topics once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsJobTest {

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
	public void topicsOfTheDeviceTheTeamAndTheSillySeason() throws Exception {
		// The device registers for push on the way in, then the message server's topics show.
		app.rightMenu("Pushnotiser");
		// The app is covered for a moment before the registration's reply arrives.
		app.pauseAndResume();
		app.runStartedServices();
		app.waitForText("Malmö FF");
		String registrationId = GCMRegistrar.getRegistrationId(app.main);

		app.tapRow("Nyheter");
		app.pressBack();
		waitForTopics(registrationId, "8");

		// A locked topic while signed out: the login-required screen, then the login dialog.
		app.rightMenu("Pushnotiser");
		app.waitForText("Silly Season");
		app.tapRow("Silly Season");
		Activity gate = app.started(LoginRequiredActivity.class);
		app.tapIn(gate.getWindow().getDecorView(), "Logga in");
		app.returnFrom(gate);
		((EditText) app.dialog().findViewById(R.id.spid_login_email)).setText("anna@example.se");
		((EditText) app.dialog().findViewById(R.id.spid_login_password)).setText("hemligt12");
		app.tapInDialog("Logga in");
		// Signed in, the topic is unlocked and can be toggled.
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ArrayList<View> titles = new ArrayList<View>();
				app.main.getWindow().getDecorView().findViewsWithText(titles, "Silly Season", View.FIND_VIEWS_WITH_TEXT);
				for (View title : titles) {
					View toggle = ((View) title.getParent()).findViewById(R.id.toggleButton);
					if (toggle != null && "Silly Season".contentEquals(((TextView) title).getText())) {
						return toggle.isEnabled();
					}
				}
				return false;
			}
		});
		app.tapRow("Silly Season");
		app.pressBack();
		waitForTopics(registrationId, "6", "8");

		// A team's topics, from the team screen.
		app.leftMenu("Lag");
		app.tap("Allsvenskan");
		app.tap("AIK");
		app.waitForText("Pushnotiser för laget");
		app.tap("Pushnotiser för laget");
		app.waitForText("AIK mål");
		app.tapRow("AIK mål");
		app.pressBack();
		waitForTopics(registrationId, "2", "6", "8");

		// Signed in, the silly-season notifications open at once.
		app.rightMenu("Silly Season-notiser");
		app.waitForText("Silly Season Allsvenskan");
	}

	private void waitForTopics(final String registrationId, String... topics) throws Exception {
		final Set<String> expected = new LinkedHashSet<String>(Arrays.asList(topics));
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(app.server.topicsOf(registrationId));
			}
		});
	}
}
