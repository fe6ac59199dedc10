package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.sportbladet.TestBackend;
import se.ixdazo.sportbladet.backend.BackendServer;

/**
 * The app as a user starts it: StartActivity leads through the first run to the main screen, which
 * shows the day's matches from the backend stand-in. Also the README's start command: it prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	@Test(timeout = 120000)
	public void startShowsTodaysMatches() throws Exception {
		// A first run: the start screen, the push question answered no, then the main screen.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.startButton).performClick();
		FirstTimeActivity firstTime = Robolectric
				.buildActivity(FirstTimeActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		Intent question = shadowOf(firstTime).getNextStartedActivity();
		shadowOf(firstTime).receiveResult(question, Activity.RESULT_CANCELED, null);
		final MainActivity main = Robolectric
				.buildActivity(MainActivity.class, shadowOf(firstTime).getNextStartedActivity()).setup().get();

		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(main.getWindow().getDecorView()).contains("Hammarby");
			}
		});
		String text = screenText(main.getWindow().getDecorView());
		System.out.println("Main screen:\n" + text);
		assertTrue(text, text.contains("AIK"));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
