/*
 * Full-screen notice for an app version that is not accepted, showing the version name and a
 * button that opens this app's store page.
 */
package se.ixdazo.sportbladet.fotboll;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.ixdazo.sportbladet.BaseActivity;

public class InvalidAppVersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(R.style.Theme_Styled);
		getSupportActionBar().hide();

		setContentView(R.layout.activity_invalid_appversion);

		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		// "1.0" is only what getVersionNameOrDefault falls back to.
		versionTextView.setText("Version " + getVersionNameOrDefault("1.0"));

		Button button = (Button) findViewById(R.id.updateButton);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPlay();
			}
		};
		button.setOnClickListener(listener);
	}

	private void openPlay() {
		String packageName = getApplicationInfo().packageName;
		try {
			// The market: URI opens the store app; if no activity handles it,
			// ActivityNotFoundException sends the same page to a browser through the web URL.
			startPlayAction("market://details?id=" + packageName);
		} catch (android.content.ActivityNotFoundException e) {
			startPlayAction("http://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	private void startPlayAction(String uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

}
