package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import se.ixdazo.sportbladet.util.SimpleProductValidator;

/** Where the launcher's StartActivity sends the user. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@After
	public void unlock() {
		SimpleProductValidator.setLockedVersions(new String[0]);
	}

	private static String nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void aFirstRunShowsTheStartScreenWhichLeadsToTheFirstTimeFlow() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNull(nextStarted(start));

		start.findViewById(R.id.startButton).performClick();
		assertEquals(FirstTimeActivity.class.getName(), nextStarted(start));
		assertTrue(start.isFinishing());
	}

	@Test
	public void onceTheFirstTimeFlowIsDoneTheStartGoesToTheMainScreen() {
		FirstTimeActivity firstTime = Robolectric.buildActivity(FirstTimeActivity.class).setup().get();
		Intent question = shadowOf(firstTime).getNextStartedActivity();
		assertEquals(NotificationDialog.class.getName(), question.getComponent().getClassName());
		// "No" to push notifications ends the flow in the main screen.
		shadowOf(firstTime).receiveResult(question, Activity.RESULT_CANCELED, null);
		assertEquals(MainActivity.class.getName(), nextStarted(firstTime));

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(start));
	}

	@Test
	public void aLockedVersionGoesToTheUpdateScreen() {
		// The installed version (1.0) locked, as a settings sync stores it.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("lockedVersionsAndroid", "0.9,1.0").commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(InvalidAppVersionActivity.class.getName(), nextStarted(start));
	}
}
