package se.ixdazo.sportbladet.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alerts shown by the sign-in screens and the main screen.
 */
public class AbDialogHelper {

	private AbDialogHelper() {
	}

	/** The message with an OK button that closes it. The context must be an Activity. */
	public static void showAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
