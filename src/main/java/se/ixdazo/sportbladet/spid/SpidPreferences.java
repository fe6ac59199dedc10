/*
 * Static helpers around the SPiD client singleton. They configure it when no user is authorized,
 * log out of both SPiD and any active Facebook session, and pass activity results on to the
 * Facebook session.
 */
package se.ixdazo.sportbladet.spid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.Session;
import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.configuration.SPiDConfigurationBuilder;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.PropertiesHelper;

public class SpidPreferences {
	private static final Logger log = Logger.getLogger();

	public synchronized static void init(Context context) {
		// Configuration is skipped when the client already reports an authorized user.
		if (!isLoggedIn()) {
			String SPID_CLIENT_SECRET = PropertiesHelper
					.getDefaultImageAssets();
			SPiDConfigurationBuilder configurationBuilder = new SPiDConfigurationBuilder()
					.clientID("YOUR_SPID_CLIENT_ID")
					.clientSecret(SPID_CLIENT_SECRET)
					.appURLScheme("spidfotboll")
					.serverURL("https://payment.schibsted.se")
					.serverRedirectUri("spidfotboll://spid")
					.serverClientID("YOUR_SPID_SERVER_CLIENT_ID")
					.context(context);

			try {
				SPiDClient.getInstance().configure(
						configurationBuilder.build());
			} catch (Exception e) {
				// A configuration failure is only logged, so init returns normally and leaves the
				// client unconfigured.
				log.error(e, "Failed to setup spid");
			}
		}
	}

	public static void logout(final Runnable callback) {
		// callback runs only when SPiD reports completion, so it must not be null.
		SPiDClient.getInstance().apiLogout(new SpidAuthorizationAdapter() {
			@Override
			public void onComplete() {
				callback.run();
			}
		});

		// The Facebook session is closed straight after the logout request is sent, without
		// waiting for SPiD to complete.
		Session facebookSession = Session.getActiveSession();
		if (facebookSession != null) {
			facebookSession.closeAndClearTokenInformation();
		}
	}

	public static boolean isLoggedIn() {
		return SPiDClient.getInstance().isAuthorized();
	}

	public static void facebookSessionOnActivityResult(Activity activity,
			int requestCode, int resultCode, Intent data) {
		Session facebookSession = Session.getActiveSession();

		// Without an active Facebook session the result is ignored.
		if (facebookSession != null) {
			facebookSession.onActivityResult(activity, requestCode,
					resultCode, data);
		}
	}
}
