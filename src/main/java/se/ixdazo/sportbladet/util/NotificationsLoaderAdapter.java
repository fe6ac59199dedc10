/*
 * Empty implementation of every listener callback, so callers can extend it and override only the
 * ones they need.
 */
package se.ixdazo.sportbladet.util;

public class NotificationsLoaderAdapter implements NotificationsLoaderListener {

	@Override
	public void onSuccessfulResponse(PushNotificationConfiguration configuration) {
	}

	@Override
	public void onError(Throwable throwable) {
	}

	@Override
	public void onError(String reason) {
	}
}
