/*
 * Shows the post-signup verification screen. Both of its buttons only finish the host activity,
 * and neither sets a result of its own.
 */
package se.ixdazo.sportbladet.spid.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.ixdazo.sportbladet.R;

public class SpidVerifyFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spid_verify_fragment, container, false);
		
		
		View okButton = view.findViewById(R.id.spid_verify_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// Despite its name, the login button behaves exactly like the OK button.
		View verifyButton = view.findViewById(R.id.spid_verify_login_button);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		return view;
	}
	
}
