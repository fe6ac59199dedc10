package se.ixdazo.sportbladet;

import android.app.Activity;

/**
 * Reads the answer of the error screen in onActivityResult: the user either went back or asked to
 * try again.
 */
public final class ErrorScreen {

	/** The request code the error screen is started with. */
	private static final int REQUEST_CODE = 0x4572;

	/** Back leaves an activity cancelled. */
	private static final int RESULT_GO_BACK = Activity.RESULT_CANCELED;

	private static final int RESULT_TRY_AGAIN = Activity.RESULT_FIRST_USER;

	private ErrorScreen() {
	}

	public static boolean goBackPressed(int requestCode, int resultCode) {
		return requestCode == REQUEST_CODE && resultCode == RESULT_GO_BACK;
	}

	public static boolean tryAgainPressed(int requestCode, int resultCode) {
		return requestCode == REQUEST_CODE && resultCode == RESULT_TRY_AGAIN;
	}
}
