package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class InvalidAppVersionActivityTest {

	@Test
	public void showsTheVersionAndUpdateOpensTheStorePage() {
		InvalidAppVersionActivity activity = Robolectric.buildActivity(InvalidAppVersionActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.versionTextView)).getText().toString());

		activity.findViewById(R.id.updateButton).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=se.ixdazo.sportbladet.fotboll", store.getDataString());
	}
}
