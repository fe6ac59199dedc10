/*
 * Shows a loading layout as a dialog that the user cannot cancel, with an optional line of text.
 * newInstance stores the text in the arguments bundle, and onCreateView decides whether to show it
 * from whether that key is present. Instances built without newInstance, as the register
 * activity's pager builds them, have no arguments and show no text.
 */
package se.ixdazo.sportbladet.spid.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;

public class SpidLoaderFragment extends DialogFragment {


    private static final String TEXT_KEY = "LOADING_TEXT";

    public static SpidLoaderFragment newInstance(String text) {

        SpidLoaderFragment f = new SpidLoaderFragment();
        // Not cancelable, so neither back nor a touch outside dismisses it; only code can.
        f.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(TEXT_KEY, text);
        f.setArguments(args);

        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        boolean shouldDisplayText = false;

        Bundle args = getArguments();
        if (args != null) {
            // Only whether the key is present matters, not its value, so newInstance(null) still
            // takes the text branch.
            shouldDisplayText = args.containsKey(TEXT_KEY);
        }

        if (shouldDisplayText) {
            // The title row is removed before the view is inflated; instances without arguments
            // never reach this call.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View v = inflater.inflate(R.layout.spid_loader_fragment, container, false);

        if (shouldDisplayText) {
            TextView tv = (TextView) v.findViewById(R.id.spid_loader_text);
            tv.setText(getArguments().getString(TEXT_KEY));
            tv.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
