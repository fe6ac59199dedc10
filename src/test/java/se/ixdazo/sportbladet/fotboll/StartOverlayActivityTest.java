package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class StartOverlayActivityTest {

	@Test
	public void aTapAnywhereClosesTheInstructions() {
		StartOverlayActivity activity = Robolectric.buildActivity(StartOverlayActivity.class).setup().get();
		assertFalse(activity.isFinishing());

		activity.findViewById(android.R.id.content).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
