/*
 * Shows a login-required message whose continue button finishes the activity with RESULT_OK;
 * leaving by Back keeps the default RESULT_CANCELED.
 */
package se.ixdazo.sportbladet.fotboll;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class LoginRequiredActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_required_fragment);

		Button button = (Button) findViewById(R.id.login_required_continue_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClicked();
			}
		});
	}

	private void buttonClicked() {
		setResult(Activity.RESULT_OK);
		finish();
	}

}
