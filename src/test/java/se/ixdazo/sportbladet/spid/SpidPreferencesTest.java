package se.ixdazo.sportbladet.spid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.schibsted.android.sdk.request.SPiDUserCredentialTokenRequest;

/** The application's start-up has configured the sign-in client through SpidPreferences.init. */
@RunWith(RobolectricTestRunner.class)
public class SpidPreferencesTest {

	@Test
	public void logoutSignsOutAndRunsTheCallback() {
		new SPiDUserCredentialTokenRequest("anna@example.se", "hemligt1", new SpidAuthorizationAdapter()).execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SpidPreferences.isLoggedIn());

		final AtomicBoolean calledBack = new AtomicBoolean();
		SpidPreferences.logout(new Runnable() {
			@Override
			public void run() {
				calledBack.set(true);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(calledBack.get());
		assertFalse(SpidPreferences.isLoggedIn());
	}
}
