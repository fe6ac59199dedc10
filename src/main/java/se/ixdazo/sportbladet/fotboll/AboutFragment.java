package se.ixdazo.sportbladet.fotboll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.util.PropertiesHelper;

/**
 * The Info screen: the settings' text about the app, and the way to the licences, which the
 * activity opens on a LicenseFragment.ShowLicenseFragment event.
 */
public class AboutFragment extends SportBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_about, container, false);
		view.findViewById(R.id.licensesButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getEventBus().post(new LicenseFragment.ShowLicenseFragment());
			}
		});
		return view;
	}

	/** The text is read on every start, so a later settings sync shows. */
	@Override
	public void onStart() {
		super.onStart();
		TextView aboutText = (TextView) getView().findViewById(R.id.aboutText);
		aboutText.setText(toLines(PropertiesHelper.getAboutText()));
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	/** A settings value keeps a line break as the two characters "\n". */
	private static String toLines(String text) {
		return text.replace("\\n", "\n");
	}
}
