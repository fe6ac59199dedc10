/*
 * Sets the static lock list on SimpleProductValidator and asks whether the running app's version
 * is authorised: with "0.9" and "1.0" locked it is refused, and a single empty entry locks
 * nothing.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class SimpleProductValidatorTest {

	@After
	public void unlock() {
		// The lock list is static, so it is emptied after the test to keep it from reaching other
		// tests.
		SimpleProductValidator.setLockedVersions(new String[0]);
	}

	@Test
	public void lockedVersionIsRefusedAndEmptyEntryLocksNothing() {
		Context context = RuntimeEnvironment.getApplication();
		SimpleProductValidator.setLockedVersions(new String[] { "0.9", "1.0" });
		assertFalse(SimpleProductValidator.isAuthorizedVersion(context));
		SimpleProductValidator.setLockedVersions(new String[] { "" });
		assertTrue(SimpleProductValidator.isAuthorizedVersion(context));
	}
}
