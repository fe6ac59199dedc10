package se.ixdazo.sportbladet.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import se.ixdazo.sportbladet.AppDriver;
import se.ixdazo.sportbladet.fotboll.LoginRequiredActivity;
import se.ixdazo.sportbladet.fotboll.R;
import se.ixdazo.sportbladet.spid.SpidPreferences;
import se.ixdazo.sportbladet.spid.views.SpidRegisterActivity;

/** Signing in and out through the right drawer, registering, and the browser's sign-in redirect. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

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
	public void signInRegisterSignOutAndRedirect() throws Exception {
		// Signed out, the silly-season push entry asks for a login first.
		app.rightMenu("Silly Season-notiser");
		Activity gate = app.started(LoginRequiredActivity.class);
		app.tapIn(gate.getWindow().getDecorView(), "Logga in");
		app.returnFrom(gate);
		assertTrue(app.dialogText(), app.dialogText().contains("Glömt lösenordet?"));

		// The forgotten password page.
		app.tapInDialog("Glömt lösenordet?");
		WebView page = (WebView) app.dialog().findViewById(R.id.spidwebview);
		assertEquals("https://payment.schibsted.se/flow/forgotpassword?webview=1", shadowOf(page).getLastLoadedUrl());
		// Set off from its parent's left, the page still takes a sideways drag from its right edge as
		// the parent's.
		page.setRight(500);
		page.setLeft(100);
		page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 390, 5, 0));
		page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 5, 0));
		assertFalse(shadowOf(page).getDisallowInterceptTouchEvent());
		app.dialog().onBackPressed();
		app.idle();

		// Registration: the terms, then the form leads to the verify page.
		app.tapInDialog("Skapa konto");
		SpidRegisterActivity register = app.started(SpidRegisterActivity.class);
		app.tapIn(register.getWindow().getDecorView(), "villkoren");
		String terms = shadowOf((WebView) app.dialog().findViewById(R.id.spidwebview)).getLastLoadDataWithBaseURL().data;
		assertTrue(terms, terms.contains("Villkor och avtal"));
		app.dialog().onBackPressed();
		EditText newPassword = (EditText) register.findViewById(R.id.spid_register_password);
		((EditText) register.findViewById(R.id.spid_register_email)).setText("anna@example.se");
		newPassword.setText("hemligt12");
		((CheckBox) register.findViewById(R.id.spid_register_agreement_checkbox)).setChecked(true);
		shadowOf(register).setCurrentFocus(newPassword);
		app.tapIn(register.getWindow().getDecorView(), "Fortsätt");
		assertEquals(2, ((ViewPager) register.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("anna@example.se", ((TextView) register.findViewById(R.id.spid_verify_email)).getText().toString());
		app.tapIn(register.getWindow().getDecorView(), "OK");
		assertTrue(register.isFinishing());
		app.returnFrom(register);
		assertFalse(SpidPreferences.isLoggedIn());

		// Back in the login dialog: empty fields send nothing, filled ones sign in.
		EditText email = (EditText) app.dialog().findViewById(R.id.spid_login_email);
		app.tapInDialog("Logga in");
		assertEquals("Var god fyll i din e-postadress", String.valueOf(email.getError()));
		email.setText("anna@example.se");
		EditText password = (EditText) app.dialog().findViewById(R.id.spid_login_password);
		app.tapInDialog("Logga in");
		assertEquals("Var god fyll i ditt lösenord", String.valueOf(password.getError()));
		assertFalse(SpidPreferences.isLoggedIn());
		password.setText("hemligt12");
		app.tapInDialog("Logga in");
		assertTrue(SpidPreferences.isLoggedIn());
		assertEquals("Du är inloggad", ShadowToast.getTextOfLatestToast());
		// ... and the silly-season push settings open, with the message server's topics once the
		// device has registered for push, also when the app is covered for a moment before that.
		app.pauseAndResume();
		app.runStartedServices();
		app.waitForText("Silly Season Allsvenskan");
		app.tapRow("Silly Season");
		app.pressBack();
		final String registrationId = GCMRegistrar.getRegistrationId(app.main);
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Collections.singleton("6").equals(app.server.topicsOf(registrationId));
			}
		});

		// Signing out asks first, and drops the locked topics at the message server.
		app.rightMenu("Logga ut");
		assertTrue(app.dialogText(), app.dialogText().contains("Vill du logga ut?"));
		app.tap(((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(SpidPreferences.isLoggedIn());
		assertEquals("Du är utloggad", ShadowToast.getTextOfLatestToast());
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.server.topicsOf(registrationId).isEmpty();
			}
		});

		// The browser's sign-in redirect signs in.
		app.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("spidfotboll://spid?state=x&code=ab12")));
		assertTrue(SpidPreferences.isLoggedIn());
		assertEquals("Du är inloggad", ShadowToast.getTextOfLatestToast());
		// The menu offers to sign out again.
		app.rightMenu("Logga ut");
	}
}
