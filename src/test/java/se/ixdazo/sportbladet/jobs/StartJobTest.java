package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.sportbladet.AppDriver;
import se.ixdazo.sportbladet.TestBackend;
import se.ixdazo.sportbladet.fotboll.FirstTimeActivity;
import se.ixdazo.sportbladet.fotboll.InvalidAppVersionActivity;
import se.ixdazo.sportbladet.fotboll.MainActivity;
import se.ixdazo.sportbladet.fotboll.NotificationDialog;
import se.ixdazo.sportbladet.fotboll.R;
import se.ixdazo.sportbladet.fotboll.StartActivity;
import se.ixdazo.sportbladet.fotboll.StartOverlayActivity;
import se.ixdazo.sportbladet.util.SimpleProductValidator;

/**
 * The start: the first run (start screen, push question, main screen with its instructions),
 * a started app, a locked version, also in a new process. Also the README's start command: it prints
 * the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	private AppDriver app;

	@After
	public void stop() {
		SimpleProductValidator.setLockedVersions(new String[0]);
		if (app != null) {
			app.stop();
		}
	}

	@Test(timeout = 120000)
	public void firstRunThenAStartedAppThenALockedVersion() throws Exception {
		// A finger drives the app: in touch mode a list shows its first row, a section header too.
		new Instrumentation().setInTouchMode(true);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(textOf(start).contains("Välkommen till Fotboll"));
		tap(start, "Kom igång");
		FirstTimeActivity firstTime = Robolectric.buildActivity(FirstTimeActivity.class, next(start, FirstTimeActivity.class))
				.setup().get();

		// The push question, answered no.
		Intent question = next(firstTime, NotificationDialog.class);
		NotificationDialog dialog = Robolectric.buildActivity(NotificationDialog.class, question).setup().get();
		assertTrue(textOf(dialog).contains("Vill du få pushnotiser om dina lag?"));
		tap(dialog, "Nej");
		shadowOf(firstTime).receiveResult(question, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		app = AppDriver.open(TestBackend.start(), next(firstTime, MainActivity.class));
		app.waitForText("Hammarby");
		System.out.println("Main screen:\n" + app.screenText());
		assertTrue(app.screenText().startsWith("Igår\nIdag\nImorgon\nAllsvenskan\n1\nX\n2\n"));

		// The instructions over the main screen; a tap closes them and the teams menu opens.
		Intent overlayIntent = next(app.main, StartOverlayActivity.class);
		StartOverlayActivity overlay = Robolectric.buildActivity(StartOverlayActivity.class, overlayIntent).setup().get();
		overlay.findViewById(android.R.id.content).performClick();
		shadowOf(app.main).receiveResult(overlayIntent, shadowOf(overlay).getResultCode(), null);
		app.idle();
		assertTrue(((DrawerLayout) app.main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));

		// A started app goes straight to the main screen.
		next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class);

		// A locked version (as a settings sync stores it) gets the update screen, which opens the store.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("lockedVersionsAndroid", "0.9,1.0").commit();
		// It holds in a new process, which starts the application with no lock known: a match push
		// posts nothing.
		SimpleProductValidator.setLockedVersions(new String[0]);
		RuntimeEnvironment.getApplication().onCreate();
		app.push("tournamentId", "1", "matchId", "501", "message", "Mål! AIK 1-0");
		assertTrue(shadowOf((NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().isEmpty());
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Activity update = Robolectric
				.buildActivity(InvalidAppVersionActivity.class, next(start, InvalidAppVersionActivity.class)).setup().get();
		assertTrue(textOf(update).contains("Version 1.0"));
		update.findViewById(R.id.updateButton).performClick();
		assertEquals("market://details?id=se.ixdazo.sportbladet.fotboll",
				shadowOf(update).getNextStartedActivity().getDataString());
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	private static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue("no \"" + text + "\" in:\n" + textOf(activity), view != null);
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String textOf(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), text);
		}
	}
}
