/*
 * Login dialog for the SPiD account service, with an email/password form and a way into account
 * creation. A valid form shows a progress overlay and starts a credential token request; the
 * adapter's callbacks end in loggedIn, which saves the email, closes the dialog and runs the
 * caller's callback, or in onAnyError, which alerts, hides the overlay and clears any Facebook
 * session. "Create account" starts SpidRegisterActivity for a result. A RESULT_FACEBOOK_LOGIN
 * reply exchanges the active Facebook session for a SPiD token through the same success and error
 * paths. The overlay view, the validator and the callback are shared by these paths.
 */
package se.ixdazo.sportbladet.spid.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;
import com.schibsted.android.sdk.exceptions.SPiDApiException;
import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.exceptions.SPiDOAuthException;
import com.schibsted.android.sdk.exceptions.SPiDUnknownUserException;
import com.schibsted.android.sdk.request.SPiDFacebookTokenRequest;
import com.schibsted.android.sdk.request.SPiDUserCredentialTokenRequest;

import java.util.Arrays;

import se.ixdazo.android.adapter.AnimationAdapter;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.spid.AbSpidAuthorizationAdapter;
import se.ixdazo.sportbladet.spid.SpidFieldValidator;
import se.ixdazo.sportbladet.spid.SpidPreferences;
import se.ixdazo.sportbladet.util.AbDialogHelper;

public class SpidLoginFragment extends DialogFragment {

    private static final Logger log = Logger.getLogger();

    /**
     * Rules are added in onCreateView, and loginAction proceeds only when hasError() reports none.
     */
    private SpidFieldValidator fieldValidator = new SpidFieldValidator();
    /**
     * Receives Facebook session state changes from facebookLogin; an opened session leads to
     * loginWithFacebookAccount.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * A progress view inside this dialog's own layout, not a separate dialog; it is faded in and
     * out rather than shown or dismissed.
     */
    private View loaderDialog;
    /**
     * Run once after a successful login, after this dialog has been dismissed; null means nothing
     * runs.
     */
    private Runnable callback;

    private EditText emailField;
    private EditText passwordField;

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.spid_login_fragment, container, false);

        View loginButton = v.findViewById(R.id.spid_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAction();
            }
        });


        // Must be assigned before any show or dismiss call, since both read its visibility and
        // context.
        loaderDialog = v.findViewById(R.id.progressBar);

        View createAccountButton = v.findViewById(R.id.spid_login_create_account_button);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccountAction();
            }
        });

        View forgotPasswordButton = v.findViewById(R.id.spid_login_forgot_password);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The web view is shown on the activity's fragment manager, so it opens as its own
                // dialog beside this one.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                SpidWebViewFragment f = SpidWebViewFragment.newInstance(SpidWebViewFragment.SpidWebViewType.FORGOT_PASSWORD);
                f.show(fm, SpidWebViewFragment.TAG);
            }
        });

        View facebookButton = v.findViewById(R.id.spid_login_with_facebook_button);
        View orDelimiter = v.findViewById(R.id.spid_or_delimiter);

        // The Facebook button and its "or" divider are always hidden, leaving email login and
        // account creation.
        facebookButton.setVisibility(View.GONE);
        orDelimiter.setVisibility(View.GONE);


        // Fills in the address that loggedIn saved after the last successful email login and moves
        // focus to the password, so only the password needs typing.
        SharedPreferences prefs = SpidRegisterActivity.getPrefs(getActivity());
        String lastUsedEmail = prefs.getString(SpidRegisterActivity.SPID_EMAIL_KEY, "");

        emailField = (EditText) v.findViewById(R.id.spid_login_email);
        passwordField = (EditText) v.findViewById(R.id.spid_login_password);

        // RULE_NOT_EMPTY only requires at least one character; the address format is not checked.
        fieldValidator.addRule(emailField, SpidFieldValidator.RULE_NOT_EMPTY, "Var god fyll i din e-postadress");
        fieldValidator.addRule(passwordField, SpidFieldValidator.RULE_NOT_EMPTY, "Var god fyll i ditt lösenord");

        if (StringUtils.isNotEmpty(lastUsedEmail)) {
            emailField.setText(lastUsedEmail);
            passwordField.requestFocus();
        }

        return v;
    }

    private void loginAction() {
        if (fieldValidator.hasError() == false) {
            showLoaderDialogWithText("Loggar in...");
            doLogin(emailField.getText().toString(), passwordField.getText().toString());
            // Cleared after the request has been given the password string, so the field is empty
            // on any retry.
            passwordField.setText("");
        }
    }

    /**
     * Clears validator messages first. With no session, or one already opened or closed, a new
     * active session is opened with UI allowed; a session that exists but is not yet open is
     * opened for read with the "email" permission. Either way the result arrives in
     * statusCallback.
     */
    private void facebookLogin() {
        fieldValidator.clearErrorMessages();

        Session session = Session.getActiveSession();

        if (session == null || session.isOpened() || session.isClosed()) {
            Session.openActiveSession(getActivity(), this, true, statusCallback);
        } else {
            Session.OpenRequest request = new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("email"))
                    .setCallback(statusCallback);
            session.openForRead(request);
        }
    }

    private synchronized void showLoaderDialogWithText(String text) {

        dismissLoaderDialog();

        Animation anim = AnimationUtils.loadAnimation(loaderDialog.getContext(), R.anim.fade_in);
        loaderDialog.startAnimation(anim);
        loaderDialog.setVisibility(View.VISIBLE);
    }

    private synchronized void dismissLoaderDialog() {

        // Animates only when the overlay is not already GONE; the final copy lets the listener
        // hide the view once the fade-out ends.
        if (loaderDialog.getVisibility() != View.GONE) {
            final View loaderDialogReference = loaderDialog;
            Animation anim = AnimationUtils.loadAnimation(loaderDialog.getContext(), R.anim.fade_out);
            anim.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    loaderDialogReference.setVisibility(View.GONE);
                }
            });
            loaderDialog.startAnimation(anim);
        }
    }

    private void onAnyError(int message) {
        onAnyError(getString(message));
    }

    /**
     * A null message skips the alert but still hides the overlay and closes the Facebook session
     * with its tokens cleared, so a later Facebook attempt starts from no session.
     */
    private void onAnyError(String message) {
        if (message != null) {
            AbDialogHelper.showAlertDialog(getActivity(), message);
        }
        dismissLoaderDialog();
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    private void createAccountAction() {
        createAccountAction(null);
    }

    /**
     * A non-null message is passed to the register activity, which shows it as an alert when it is
     * created. Starting from this fragment sends the result back to this fragment's
     * onActivityResult.
     */
    private void createAccountAction(String message) {
        Intent i = new Intent(getActivity(), SpidRegisterActivity.class);
        if (message != null) {
            i.putExtra(SpidRegisterActivity.EXTRA_MESSAGE, message);
        }

        startActivityForResult(i, SpidRegisterActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent data) {
        log.debug("onActivityyResult: request_code = %d, result_code = %d", request_code, result_code);
        super.onActivityResult(request_code, result_code, data);
        // Every result is passed to the Facebook session handling first, before this fragment
        // looks at its own request code.
        SpidPreferences.facebookSessionOnActivityResult(getActivity(), request_code, result_code, data);

        // Only REQUEST_CODE with RESULT_FACEBOOK_LOGIN acts here; RESULT_SHOW_LOGIN, cancellation
        // and other codes do nothing.
        switch (request_code) {

            case SpidRegisterActivity.REQUEST_CODE:

                switch (result_code) {

                    case SpidRegisterActivity.RESULT_FACEBOOK_LOGIN:
                        loginWithFacebookAccount();
                        break;
                }
                break;
        }
    }

    private void loginWithFacebookAccount() {

        Session session = Session.getActiveSession();

        if (session == null) {
            onAnyError(R.string.spid_login_facebook_failed);
            return;
        }


        showLoaderDialogWithText("Loggar in med facebook");

        try {
            // Sends the Facebook application id, access token and expiry date to SPiD in exchange
            // for a SPiD token; completion has no email, so none is saved.
            SPiDFacebookTokenRequest facebookRequest = new SPiDFacebookTokenRequest(session.getApplicationId(),
                    session.getAccessToken(), session.getExpirationDate(), new AbSpidAuthorizationAdapter() {
                @Override
                public void onComplete() {
                    SpidLoginFragment.this.loggedIn();
                }

                @Override
                public void onException(final Exception e) {
                    log.error(e, "Facebook SPiDFacebookTokenRequest Exception");

                    // An unknown user or an OAuth error is taken to mean no linked account: the
                    // session is closed without an alert, and registration opens with an
                    // explanatory message.
                    if (e instanceof SPiDUnknownUserException || e instanceof SPiDOAuthException) {
                        onAnyError(null);
                        createAccountAction(getString(R.string.spid_login_facebook_no_account));
                    } else {
                        onAnyError(R.string.spid_login_facebook_failed);
                    }
                }

                @Override
                public void onSPiDException(SPiDException exception) {
                    log.error(exception, "Facebook SPiDFacebookTokenRequest onSPiDException");
                    handleSpidException(exception);
                }

                @Override
                protected void displayErrorMessage(String message) {
                    // Messages the adapter raises through this method end in the same
                    // alert-and-cleanup path.
                    onAnyError(message);
                }
            });

            facebookRequest.execute();
        } catch (SPiDException e) {
            if (e instanceof SPiDUnknownUserException) {
                onAnyError(null);
                createAccountAction(getString(R.string.spid_login_facebook_no_account));
            } else {
                onAnyError("SPiDException " + e.getMessage());
            }
        }
    }

    /**
     * email is final because onComplete captures it to store as the last used address.
     */
    private void doLogin(final String email, String password) {
        try {

            SPiDUserCredentialTokenRequest request = new SPiDUserCredentialTokenRequest(email,
                    password, new AbSpidAuthorizationAdapter() {

                @Override
                public void onComplete() {
                    SpidLoginFragment.this.loggedIn(email);
                }

                @Override
                public void onException(final Exception e) {

                    log.error(e, "SPiDUserCredentialTokenRequest Exception");

                    // API or OAuth errors are shown as wrong credentials; any other exception gets
                    // the general failure text.
                    if (e instanceof SPiDApiException || e instanceof SPiDOAuthException) {
                        onAnyError(R.string.spid_login_incorrect_credentials);
                    } else {
                        onAnyError(R.string.spid_login_failed);
                    }
                }

                @Override
                public void onSPiDException(SPiDException exception) {
                    log.error(exception, "SPiDUserCredentialTokenRequest SpidException");
                    handleSpidException(exception);
                }

                @Override
                protected void displayErrorMessage(String message) {
                    onAnyError(message);
                }
            });

            request.execute();
        } catch (Exception e) {
            onAnyError(R.string.spid_login_failed);
        }
    }

    /**
     * Used by the Facebook path, which has no email to remember.
     */
    private void loggedIn() {
        loggedIn(null);
    }

    private void loggedIn(String email) {
        if (StringUtils.isNotEmpty(email)) {
            SharedPreferences prefs = SpidRegisterActivity.getPrefs(getActivity());
            // commit() writes synchronously, so the address is stored before the dialog closes.
            prefs.edit().putString(SpidRegisterActivity.SPID_EMAIL_KEY, email).commit();
        }

        // The overlay is hidden and the dialog dismissed before the callback runs, so the callback
        // runs with this dialog already dismissed.
        dismissLoaderDialog();
        dismiss();

        if (callback != null) {
            callback.run();
        }

    }

    /**
     * Reacts to Facebook session changes only while the fragment is resumed. An exception leads to
     * the Facebook failure alert, an opened session leads to the token exchange, and other states
     * are ignored.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {

            if (isResumed() == false) {
                return;
            }

            if (exception != null) {
                log.error(exception, "Facebook setSessionStatusCallback Exception");
                onAnyError(R.string.spid_login_facebook_failed);

            } else if (session.isOpened()) {
                loginWithFacebookAccount();
            }
        }
    }
}
