/*
 * Drives the email-and-password signup screen inside SpidRegisterActivity, and a Facebook-based
 * signup when that is started. A click is validated first. Then showLoadingScreen hides the
 * keyboard and, 250 ms later, switches the activity to its loader page and runs the queued
 * SPiDUser signup call. On success, a credentials signup goes to the verify page, while a Facebook
 * signup finishes the activity with RESULT_FACEBOOK_LOGIN. Failures go through onAnyError, which
 * returns the activity to its first page and shows an alert, or through handleSpidException.
 * Several helpers cast the host to SpidRegisterActivity, so the fragment depends on that host
 * type.
 */
package se.ixdazo.sportbladet.spid.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.schibsted.android.sdk.exceptions.SPiDApiException;
import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.user.SPiDUser;

import java.util.Arrays;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.spid.AbSpidAuthorizationAdapter;
import se.ixdazo.sportbladet.spid.SpidFieldValidator;
import se.ixdazo.sportbladet.spid.SpidPreferences;
import se.ixdazo.sportbladet.util.AbDialogHelper;

public class SpidRegisterFragment extends DialogFragment {
	private static final Logger log = Logger.getLogger();
	private static final String EMAIL_VALIDATION = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,8}";
	/**
	 * Needs eight characters of any kind before an optional remainder, so "1234567" cannot match
	 * and "12345678" can.
	 */
	private static final String PASSWORD_VALIDATION = ".{8}.*";

	/**
	 * Host activity, stored in onActivityCreated. saveEmailInPreference skips the write while this
	 * is still null.
	 */
	private FragmentActivity context;
	private SpidFieldValidator fieldValidator = new SpidFieldValidator();
	/**
	 * One callback instance is shared by both session-opening paths in onFacebookRegister.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragment views are created before onActivityCreated, so onCreateView runs before this
        // field is assigned.
        context = getActivity();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spid_register_fragment, container, false);
		
		/* Initiate listeners */
		view.findViewById(R.id.spid_register_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The layout root is passed so that createAccountAction can look up the checkbox
				// and the fields at click time.
				createAccountAction(view);
			}
		});

		view.findViewById(R.id.spid_register_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_SHOW_LOGIN is set only here. A finished Facebook signup sets
                // RESULT_FACEBOOK_LOGIN instead.
                getActivity().setResult(SpidRegisterActivity.RESULT_SHOW_LOGIN);
                getActivity().finish();
            }
        });
		
		view.findViewById(R.id.spid_register_agreement_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement dialog loads the terms itself. TAG lets the fragment manager
				// identify it.
				SpidWebViewFragment webViewFragment = SpidWebViewFragment.newInstance(SpidWebViewFragment.SpidWebViewType.AGREEMENT);
				webViewFragment.show(getActivity().getSupportFragmentManager(), SpidWebViewFragment.TAG);
			}
		});
		
		
		/* Facebook button */
		View regWithFacebook = view.findViewById(R.id.spid_register_with_facebook);
		View orDelimiterFacebook = view.findViewById(R.id.spid_or_delimiter); 
		
		// hide button
		regWithFacebook.setVisibility(View.GONE);
		orDelimiterFacebook.setVisibility(View.GONE);

		/* Initiate input fields */
		EditText email = (EditText)view.findViewById(R.id.spid_register_email);
		EditText password = (EditText)view.findViewById(R.id.spid_register_password);

		// Each rule pairs a field with a pattern and the message for a failed check.
		// createAccountAction asks fieldValidator.hasError before signing up.
		fieldValidator.addRule(email, EMAIL_VALIDATION, getString(R.string.spid_register_incorrect_email));
		fieldValidator.addRule(password, PASSWORD_VALIDATION, getString(R.string.spid_register_too_short_password));
		
		return view;
	}
	
	/**
	 * Reuses the active Facebook session when one exists that is neither opened nor closed, asking
	 * for the "email" permission. Otherwise openActiveSession creates and opens a session, and its
	 * true argument allows the login UI. Either way, statusCallback receives the outcome.
	 */
	private void onFacebookRegister() {
		Session currentSession = Session.getActiveSession();
		if (currentSession != null && !currentSession.isOpened() && !currentSession.isClosed()) {
			currentSession.openForRead(new Session.OpenRequest(this)
			.setPermissions(Arrays.asList("email"))
			.setCallback(statusCallback));
		}
		else {
			Session.openActiveSession(getActivity(), this, true, statusCallback);
		}
	}
	
	
	/**
	 * A cancelled Facebook operation is reported as having no account, and any other exception as
	 * a failed Facebook login. Without an exception, only an opened session goes on to signup, and
	 * other states are ignored.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception != null)
			{
				log.error(exception, "Facebook setSessionStatusCallback Exception");
				
				if (exception instanceof FacebookOperationCanceledException)
				{
					onAnyError(R.string.spid_login_facebook_no_account);
					return;
				}
				
				onAnyError(R.string.spid_login_facebook_failed);
			}
			
			else if (session.isOpened()) {
				registerAccountWithFacebookAccount();
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Session opens started with this fragment deliver their login result here, and forwarding
		// it lets SpidPreferences pass it to the Facebook session.
		SpidPreferences.facebookSessionOnActivityResult(getActivity(), requestCode, resultCode, data);
	}

	
	private void registerAccountWithFacebookAccount() {
		// The session is read before the delay in showLoadingScreen, so the signup uses the
		// session that is active at this moment.
		final Session session = Session.getActiveSession();
		
		showLoadingScreen(new Runnable() {
			@Override
			public void run() {
				SPiDUser.signupWithFacebook(session.getApplicationId(), session.getAccessToken(), session.getExpirationDate(), new AbSpidAuthorizationAdapter() {
					@Override
                    public void onComplete() {
                        getActivity().setResult(SpidRegisterActivity.RESULT_FACEBOOK_LOGIN);
                        getActivity().finish();
                    }

                    @Override
                    public void onException(Exception ex) {
                        log.error(ex, "registerAccountWithFacebookAccount Exception");
                        onAnyError(R.string.spid_login_facebook_failed);
                    }

                    @Override
                    public void onSPiDException(SPiDException ex) {
                        handleSpidException(ex);
                    }

                    @Override
                    protected void displayErrorMessage(String message) {
                        onAnyError(message);
                    }
                });
			}
		});
	}
	
	private void createAccountAction(View v) {
		// Invalid fields stop the signup here, and this method shows no alert of its own.
		if (fieldValidator.hasError())
			return;
		
		// Signup also requires the agreement checkbox. If it is unchecked, the first page is shown
		// again with an alert.
		CheckBox agreementBox = (CheckBox)v.findViewById(R.id.spid_register_agreement_checkbox);
		if (!agreementBox.isChecked()) {
			onAnyError(R.string.spid_register_agreement_required);
			return;
		}
		
		// Values are read now, before the 250 ms delay, so edits made during the delay are not
		// sent.
		final String email = ((EditText)v.findViewById(R.id.spid_register_email)).getText().toString();
		final String password = ((EditText)v.findViewById(R.id.spid_register_password)).getText().toString();
		
		showLoadingScreen(new Runnable() {
			@Override
			public void run() {
				doRegister(email, password);
			}
		});
	}
	
	/**
	 * Hides the keyboard, then after 250 ms shows the loader page and runs pendingJob. The Handler
	 * uses the calling thread's looper, so the job runs on that thread. Throws if the host is any
	 * other activity type.
	 */
	private void showLoadingScreen(final Runnable pendingJob) {
		FragmentActivity act = getActivity();
		
		if (!(act instanceof SpidRegisterActivity))
			throw new RuntimeException("getActivity should be a SPiDRegisterActivity");
		
		final SpidRegisterActivity regAct = (SpidRegisterActivity)act;
		
		// hide keyboard
		InputMethodManager inputManager = (InputMethodManager) regAct.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(regAct.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
	    // delay screen change 
		Handler delayer = new Handler();
		delayer.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The loader page is shown before the job starts, so a page change made by the
				// signup callbacks replaces it.
				regAct.gotoLoaderPage();
				pendingJob.run();
			}
		}, 250);
	}
	
	private void showVerifyScreen(String email) {

		FragmentActivity act = getActivity();
		
		if (!(act instanceof SpidRegisterActivity))
			throw new RuntimeException("getActivity should be a SPiDRegisterActivity");
		
		SpidRegisterActivity regAct = (SpidRegisterActivity)act;
		
		// change screen to verify page
		regAct.gotoVerifyPage(email);
	}

	/**
	 * Resolves the string through the fragment's view, so the view must exist when this is called.
	 */
	protected void onAnyError(int resourceId) {
        onAnyError(getView().getResources().getString(resourceId));
    }

	protected void onAnyError(String message) {
		FragmentActivity act = getActivity();
		
		// Unlike showLoadingScreen, a missing or different host is ignored without error here, so
		// callbacks that arrive after detach do nothing.
		if (!(act instanceof SpidRegisterActivity))
			return;
		
		SpidRegisterActivity regAct = (SpidRegisterActivity)act;		
		regAct.gotoFirstPage();
		
		// A null message only resets the activity to the first page and shows no dialog.
		if (message != null)
			AbDialogHelper.showAlertDialog(act, message);
	}
	
	/**
	 * API errors (SPiDApiException) go to handleSpidException. Other SPiD exceptions fall back to
	 * onException and its generic register error. On success, the verify page is shown first and
	 * then the email is stored.
	 */
	private void doRegister(final String email, String password) {

		SPiDUser.signupWithCredentials(email, password,new AbSpidAuthorizationAdapter() {

			@Override
    		public void onException(Exception ex) {
				log.error(ex, "signupWithCredentials Exception");
    			onAnyError(R.string.spid_register_error);
    		}
    		
    		@Override
    		public void onSPiDException(SPiDException ex) {
				log.error(ex, "signupWithCredentials Exception");
    			if (ex instanceof SPiDApiException) {
    				handleSpidException(ex);
    			}
    			else {
    				onException(ex);
    			}
    		}
    		
    		@Override
    		public void onComplete() {
    			showVerifyScreen(email);
    			saveEmailInPreference(email);
    		}

            @Override
            protected void displayErrorMessage(String message) {
                onAnyError(message);
            }
        });
	}

    private void saveEmailInPreference(String email){
        if(context!= null) {
            SharedPreferences prefs = SpidRegisterActivity.getPrefs(context);
            // commit writes synchronously and returns whether it succeeded. That result is not
            // checked here.
            prefs.edit().putString(SpidRegisterActivity.SPID_EMAIL_KEY, email).commit();
        }
    }



}
