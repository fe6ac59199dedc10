/*
 * Launch activity that routes the app. A locked version goes to InvalidAppVersionActivity and an
 * already started app goes straight to MainActivity. Otherwise it shows a start screen where
 * tapping the button or the main view opens FirstTimeActivity. Every route finishes this activity,
 * so back does not return to it.
 */
package se.ixdazo.sportbladet.fotboll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import se.ixdazo.sportbladet.BaseActivity;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SimpleProductValidator;

public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Crash reporting is set up before any routing, so failures in the checks below are also
        // reported.
        Fabric.with(this, new Crashlytics());
		
		if (notAValidVersion()) {
			startInvalidVersionActivity();
		} else if (hasStarted()) {
			startMainActivity();
		} else {
            // The theme has to be set before setContentView for the inflated views to use it, and
            // only this branch shows a layout.
            setTheme(R.style.Theme_Styled);
            getSupportActionBar().hide();
            setContentView(R.layout.activity_start);
            View mainView = findViewById(R.id.mainView);
            Button startButton = (Button)findViewById(R.id.startButton);
            View.OnClickListener onClickListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    startNextActivity();
                }
            };
            startButton.setOnClickListener(onClickListener);
            mainView.setOnClickListener(onClickListener);
		}
	}

	private boolean notAValidVersion() {
		SimpleProductValidator
				.setLockedVersions(PropertiesHelper.getLockedVersions());
		return !SimpleProductValidator.isAuthorizedVersion(this);
	}

	private void startInvalidVersionActivity() {
		startNewActivityAndFinishOld(InvalidAppVersionActivity.class);
	}
	
	private void startMainActivity() {
		startNewActivityAndFinishOld(MainActivity.class);
	}
	
	private void startNextActivity() {
		startNewActivityAndFinishOld(FirstTimeActivity.class);
	}
	
	private void startNewActivityAndFinishOld(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
		finish(); 
	}
}
