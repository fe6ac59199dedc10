/*
 * Fills the registration form with one fault at a time and presses continue, checking that each
 * fault is reported. A bad email and a short password are marked on their fields, and a missing
 * agreement shows an alert. A valid form then moves the pager from its form page to the next page,
 * and back is consumed while that is shown. start() builds the activity and drains the main looper
 * before any view is looked up.
 */
package se.ixdazo.sportbladet.spid.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import se.ixdazo.sportbladet.R;

/** The form's rules. The way through to the verify page and the terms: jobs.SignInJobTest. */
@RunWith(RobolectricTestRunner.class)
public class SpidRegisterActivityTest {

	private SpidRegisterActivity activity;
	private ViewPager pager;
	private EditText email;
	private EditText password;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(SpidRegisterActivity.class).setup().get();
		// Runs the work that creation posted to the main looper, so the pager and fields are in
		// place before they are found.
		idle();
		pager = (ViewPager) activity.findViewById(R.id.pager);
		email = (EditText) activity.findViewById(R.id.spid_register_email);
		password = (EditText) activity.findViewById(R.id.spid_register_password);
	}

	@Test
	public void badFieldsAreMarkedAndBackWaitsWhileSending() {
		View continueButton = activity.findViewById(R.id.spid_register_continue);
		// A valid password, so the only fault is the email, which the test expects to be rejected.
		email.setText("anna@example");
		password.setText("12345678");
		continueButton.performClick();
		assertEquals(activity.getString(R.string.spid_register_incorrect_email), email.getError().toString());

		email.setText("anna@example.se");
		// Seven characters, one fewer than the eight accepted on the first and last tries.
		password.setText("1234567");
		continueButton.performClick();
		assertEquals(activity.getString(R.string.spid_register_too_short_password), password.getError().toString());

		password.setText("12345678");
		continueButton.performClick();
		// The missing agreement is shown in a dialog rather than as a field error, so the latest
		// dialog is read.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.spid_register_agreement_required),
				shadowOf(alert).getMessage().toString());
		// Dismissed, so it no longer shows once the form is sent.
		alert.dismiss();

		((CheckBox) activity.findViewById(R.id.spid_register_agreement_checkbox)).setChecked(true);
		// The user has typed into the form: Robolectric keeps the activity's focus apart.
		shadowOf(activity).setCurrentFocus(password);
		continueButton.performClick();
		// Runs the tasks one by one up to the delayed switch to the loader.
		while (pager.getCurrentItem() == 0) {
			// Tasks run one at a time, so the loop stops as soon as the pager leaves page 0,
			// before anything later in the queue runs.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Page 1 is the page shown while the form is being sent.
		assertEquals(1, pager.getCurrentItem());
		// onKeyDown returning true means the activity consumed back instead of leaving while the
		// form is sent.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	/**
	 * Runs every task that is due on the main looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
