/*
 * Shows the text of the license.txt asset, read on a background thread and set into a TextView
 * once loaded. setupUI has to run before the read so the view is looked up by the time the text
 * arrives.
 */
package se.ixdazo.sportbladet.fotboll;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.SportBaseFragment;

public class LicenseFragment extends SportBaseFragment {

	private static final Logger log = Logger.getLogger();
	private TextView licenseTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		setupUI();
		// Runs on every onStart, so the asset is read again each time the fragment starts.
		readAndSetLicenseText();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info_licenses, container, false);
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	public static class ShowLicenseFragment {

	}

	private void setupUI() {
		licenseTextView = (TextView) getView().findViewById(R.id.licenseTexts);
	}

	private void readAndSetLicenseText() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					// The whole file is taken in a single read sized by available(), and the bytes
					// are decoded with the platform default charset.
					InputStream inputStream = getAssets().open("license.txt");
					int size = inputStream.available();
					byte[] array = new byte[size];
					inputStream.read(array);
					inputStream.close();
					return new String(array);
				} catch (IOException e) {
					// An unreadable asset ends in a RuntimeException on the background thread
					// instead of an empty text.
					throw new RuntimeException(e);
				}

			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread and relies on the TextView found in setupUI.
				licenseTextView.setText(result);
			}

		}.execute();
	}

	private AssetManager getAssets() {
		return getActivity().getAssets();
	}


}
