/*
 * Shows SPiD content in a dialog, chosen by the SpidWebViewType that newInstance stores in the
 * fragment's arguments. For AGREEMENT, it fetches the terms through the SPiD API, wraps them in a
 * styled HTML page and loads that page into the WebView. For FORGOT_PASSWORD, it loads the
 * forgot-password web page and watches navigation so it can close itself when the flow reaches
 * login. Both paths call onDone to hide the progress bar once content or an error arrives, and
 * they show a connection-failed alert on error if an activity is attached.
 */
package se.ixdazo.sportbladet.spid.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.reponse.SPiDResponse;
import com.schibsted.android.sdk.request.SPiDApiGetRequest;

import java.io.IOException;

import org.json.JSONException;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.spid.AbSpidRequestAdapter;
import se.ixdazo.sportbladet.util.AbDialogHelper;
import se.ixdazo.sportbladet.view.WebViewWithDisabledVerticalScrolling;

public class SpidWebViewFragment extends DialogFragment {
	/**
	 * Fragment-manager tag that SpidRegisterFragment uses when it shows the agreement dialog.
	 */
	protected static final String TAG = "SpidWebViewFragmentTag";
	private static final String BUNDLE_TYPE_KEY = "type";
	/**
	 * Full-page template whose only format specifier is the %s inside the agreement div. It
	 * contains no other % sign, so String.format leaves the CSS unchanged. The h2 and h3 rules
	 * number each h3 heading and restart the count at every h2.
	 */
	private static final String TERMS_HTML_WRAPPER	= "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
													"<html>" +
													"<head>" +
													"<title>Villkor och avtal</title>" +
													"<style type=\"text/css\">" +
													"body { text-align: left; color: #666; font: 13px helvetica, arial, sans-serif; padding: 0 10px 0 10px;}" +
													"h2 { counter-reset:section; margin: 20px 0 10px 0; font-size: 14px; font-weight: bold;}" +
													"h3 { margin: 15px 0; font-size: 13px; }" +
													"h3:before { counter-increment:section; content: counter(section); margin: 0 40px 0 0; }" +
													"h4 { margin: 0; text-decoration: underline; font-weight: normal; font-size: 11px; }" +
													"h4 { margin: 0; text-decoration: underline; font-weight: normal; font-size: 11px; }" +
													"p { margin: 0; padding: 0 0 10px 0; font-size: 11px; }" +
													"span { font-size: 11px; }" +
													"ul { margin: 0px 0 10px 25px; font-size: 11px; list-style: disc outside none; }" +
													"li { list-style: disc outside none; }" +
													"a:link, a:visited {color: #666; text-decoration: none;}" +
													"a:hover {text-decoration: underline;}" +
													"</style>" +
													"</head>" +
													"<body>" +
													"<div class=\"col-1\">" +
													"<div class=\"agreement\">" +
													"%s" +
													"</div>" +
													"</div>" +
													"</body>" +
													"</html>";

	/**
	 * Assigned in onCreateView before either init method runs, and both of them use it.
	 */
	private WebViewWithDisabledVerticalScrolling spidwebview;
	 
	public enum SpidWebViewType {
		AGREEMENT,
		FORGOT_PASSWORD,
	}
	
	/**
	 * Factory method
	 */
	public static SpidWebViewFragment newInstance(SpidWebViewType type) {
		SpidWebViewFragment f = new SpidWebViewFragment();
		// The enum name is stored in the arguments, which the framework keeps when it recreates
		// the fragment, so onCreateView can read it back.
		Bundle args = new Bundle(); args.putString(BUNDLE_TYPE_KEY, type.name());
		f.setArguments(args);
		return f;
	}
	
	
	/**
	 * Callbacks can arrive after the view is gone, hence the null check before hiding the progress
	 * bar.
	 */
	private void onDone() {
		if (getView() != null)
			getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window feature must be requested before the dialog gets its content, and that
		// happens after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		View view = inflater.inflate(R.layout.spid_webview_fragment, container, false);
		spidwebview = (WebViewWithDisabledVerticalScrolling)view.findViewById(R.id.spidwebview);
		// valueOf throws IllegalArgumentException for a name that is not a constant. The arguments
		// are written only by newInstance.
		SpidWebViewType type = SpidWebViewType.valueOf(getArguments().getString(BUNDLE_TYPE_KEY));
		if (type == SpidWebViewType.AGREEMENT)
			initAgreement();
		else if (type == SpidWebViewType.FORGOT_PASSWORD)
			initForgotPassword();
		else
			throw new RuntimeException("Unknown enum SPiDWebViewType");
		return view;
	}
	
	private void initForgotPassword() {
		// "?webview=1" is appended as the query string of the configured URL.
		String forgotPasswordUrl = SPiDClient.getInstance().getConfig().getForgotPasswordURL() + "?webview=1";
		
		spidwebview.setWebViewClient(new WebViewClient() {
			
			// Set once the forgot-password call loads; any navigation other than to login clears
			// it.
			boolean didRequestNewPassword = false;
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// Resource URLs are matched by substring, so any URL containing this path sets the
				// flag.
				if (url.contains("ajax/forgotPassword"))
					didRequestNewPassword = true;
			}
			
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
	            // Every finished page hides the spinner, including pages after the first.
	            onDone();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// The alert needs an attached activity, but the spinner is hidden either way.
				if (getActivity() != null)
					AbDialogHelper.showAlertDialog(getActivity(), getString(R.string.spid_webview_connection_failed));
				
				onDone();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Reaching the login page ends the flow. The dialog is dismissed, and returning
				// true keeps the WebView from loading that page. The sent-password alert appears
				// only if the forgot-password call loaded since the last other navigation.
				if (url.contains("auth/login")) {

					// Tell the user a new password was sent if it was requested
					if (didRequestNewPassword)
						AbDialogHelper.showAlertDialog(getActivity(), getString(R.string.spid_webview_sent_password_info));
					dismiss();
					return true;
				}
				
				didRequestNewPassword = false;
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		spidwebview.loadUrl(forgotPasswordUrl);
	}
	

	private void initAgreement() {
		
		// The terms are requested for this app's SPiD client ID, using a path with no host.
		String requestUrl = "/terms?client_id=" + SPiDClient.getInstance().getConfig().getClientID();
		
		SPiDApiGetRequest request = new SPiDApiGetRequest(requestUrl, new AbSpidRequestAdapter() {
			@Override
			public void onIOException(IOException ex) {
				// IO and SPiD failures share onException, so each one ends with the same alert and
				// a hidden spinner.
				onException(ex);	
			}

			@Override
			public void onSPiDException(SPiDException ex) {
				onException(ex);
			}
			
			@Override
			public void onException(Exception ex) {
				if (getActivity() != null)
					AbDialogHelper.showAlertDialog(getActivity(), getString(R.string.spid_webview_connection_failed));
				
				onDone();
			}

			@Override
			public void onComplete(SPiDResponse spidResponse) {
				
				String agreement;
				try {
					// Expects a response shaped like {"data": {"terms": "..."}}. A missing key
					// throws JSONException and takes the error path.
					agreement = spidResponse.getJsonObject().getJSONObject("data").getString("terms");
				} catch (JSONException ex) {
					onException(ex);
					return;
				}
				
				// The terms are passed as an argument, not as the format string, so any % signs
				// inside them are copied unchanged.
				agreement = String.format(TERMS_HTML_WRAPPER, agreement);
				
				// With a target of API 29+, loadData ends the page at the first "#" (the CSS colours).
				spidwebview.loadDataWithBaseURL(null, agreement, "text/html", "UTF-8", null);
				
				onDone();
			}
		});
		
		// Starts the request, and the adapter callbacks above report its outcome.
		request.execute();
		
	}
}
