package se.ixdazo.sportbladet.spid.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.spid.SpidPreferences;

@RunWith(RobolectricTestRunner.class)
public class SpidLoginFragmentTest {

	@After
	public void logOut() {
		SpidPreferences.logout(new Runnable() {
			@Override
			public void run() {
			}
		});
		idle();
	}

	@Test
	public void sendsNothingWhileAFieldIsEmptyAndSignsInWithBoth() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager fm = activity.getSupportFragmentManager();
		final AtomicBoolean calledBack = new AtomicBoolean();
		SpidLoginFragment dialog = new SpidLoginFragment();
		dialog.setCallback(new Runnable() {
			@Override
			public void run() {
				calledBack.set(true);
			}
		});
		dialog.show(fm, "SPID");
		fm.executePendingTransactions();

		View view = dialog.getView();
		EditText email = (EditText) view.findViewById(R.id.spid_login_email);
		EditText password = (EditText) view.findViewById(R.id.spid_login_password);
		View loginButton = view.findViewById(R.id.spid_login_button);
		assertEquals(View.GONE, view.findViewById(R.id.spid_login_with_facebook_button).getVisibility());

		loginButton.performClick();
		idle();
		assertEquals("Var god fyll i din e-postadress", email.getError().toString());

		email.setText("anna@example.se");
		loginButton.performClick();
		idle();
		assertNull(email.getError());
		assertEquals("Var god fyll i ditt lösenord", password.getError().toString());
		assertFalse(SpidPreferences.isLoggedIn());

		password.setText("hemligt1");
		loginButton.performClick();
		assertEquals("", password.getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.progressBar).getVisibility());
		idle();
		fm.executePendingTransactions();

		assertTrue(SpidPreferences.isLoggedIn());
		assertTrue(calledBack.get());
		assertNull(fm.findFragmentByTag("SPID"));
		assertEquals("anna@example.se", SpidRegisterActivity.getPrefs(activity)
				.getString(SpidRegisterActivity.SPID_EMAIL_KEY, null));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
