package se.ixdazo.sportbladet.fotboll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.BaseActivity;

/**
 * The first-run flow, reached from the start screen. It asks whether to set up push
 * notifications; on yes it shows the topic choice in its first-time mode until the user is done.
 * Either way it ends by marking the app as started and opening the main screen, so later
 * launches skip the start screen.
 */
public class FirstTimeActivity extends BaseActivity {

	private static final Logger log = Logger.getLogger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme (Theme.Styled) comes from the manifest.
		getSupportActionBar().hide();
		setContentView(R.layout.activity_first_time);

		findViewById(R.id.firstTimeDoneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishFirstTime();
			}
		});

		if (savedInstanceState == null) {
			startActivityForResult(NotificationDialog.createIntent(this), NotificationDialog.PUSH_DIALOG_CALLBACK);
		} else if (getSupportFragmentManager().findFragmentById(R.id.firstTimeContainer) != null) {
			// Recreated while the topic choice was showing: the fragment is restored, the button too.
			showDoneButton();
		}
	}

	/**
	 * The dialog's result code alone tells the answer: RESULT_OK is yes, anything else (no, or
	 * Back) is no.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == NotificationDialog.PUSH_DIALOG_CALLBACK) {
			log.debug("Push setup answer: %s", resultCode == RESULT_OK ? "yes" : "no");
			if (resultCode == RESULT_OK) {
				showNotificationSetup();
			} else {
				finishFirstTime();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showNotificationSetup() {
		NotificationsFragment fragment = new NotificationsFragment();
		Bundle args = new Bundle();
		args.putBoolean(NotificationsFragment.FRAGMENT_SHOWN_IN_FIRST_TIME_VIEW, true);
		fragment.setArguments(args);
		// Results arrive before onResume, possibly after the state was saved; a transaction that
		// is not saved with it is accepted rather than a crash.
		getSupportFragmentManager().beginTransaction().replace(R.id.firstTimeContainer, fragment)
				.commitAllowingStateLoss();
		showDoneButton();
	}

	private void showDoneButton() {
		findViewById(R.id.firstTimeDoneButton).setVisibility(View.VISIBLE);
	}

	/** The topic choice saves itself when it pauses, which leaving this activity causes. */
	private void finishFirstTime() {
		setHasStarted();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
