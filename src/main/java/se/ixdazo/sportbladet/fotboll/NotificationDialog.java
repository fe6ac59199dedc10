/*
 * Yes/no dialog activity asking whether to set up push notifications. Either button gives brief
 * haptic feedback, returns its choice as the result code and in a buttonClicked extra, then
 * finishes.
 */
package se.ixdazo.sportbladet.fotboll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

public class NotificationDialog extends Activity {

	public static final int PUSH_DIALOG_CALLBACK = 10000;
	public static final int PUSH_SETUP_CALLBACK = 20000;
	private static final String BUTTON_CLICKED = "buttonClicked";
	private static final int BUTTON_NO = 0;
	/**
	 * Yes is RESULT_OK and No is 0, the value of RESULT_CANCELED, so a caller checking only the
	 * result code sees No and Back alike; only No carries the extra.
	 */
	private static final int BUTTON_YES = Activity.RESULT_OK;

	public static Intent createIntent(Context context) {
		return new Intent(context, NotificationDialog.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_push_notifications_dialog);

		Button yesButton = (Button) findViewById(R.id.yesButton);
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				handleClick(BUTTON_YES);
			}
		});

		Button noButton = (Button) findViewById(R.id.noButton);
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				handleClick(BUTTON_NO);
			}
		});
	}

	private void handleClick(int result) {

		// This intent only carries the result extra back to the caller; it names this class but is
		// never started.
		Intent data = new Intent(this, getClass());
		data.putExtra(BUTTON_CLICKED, result);
		setResult(result, data);
		finish();
	}


}
