/*
 * Completion callbacks: a configuration on success, or a failure as an exception or a message.
 */
package se.ixdazo.sportbladet.util;

public interface NotificationsLoaderListener {

	public void onSuccessfulResponse(PushNotificationConfiguration configuration);

	public void onError(Throwable throwable);

	public void onError(String reason);
}
