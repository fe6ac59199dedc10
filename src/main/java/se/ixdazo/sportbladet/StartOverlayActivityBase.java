package se.ixdazo.sportbladet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The first-run instructions, drawn over the main screen in a translucent window (the theme comes
 * from the manifest). A tap anywhere closes it with RESULT_OK; Back closes it as well.
 */
public abstract class StartOverlayActivityBase extends Activity {

	/** The layout with the instructions. */
	protected abstract int getOverlayLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getOverlayLayout());
		// The content frame gets every tap that the instruction views themselves do not take.
		findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
