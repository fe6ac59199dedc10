package se.ixdazo.sportbladet.util;

/**
 * The device has no GCM registration id yet, so the message server cannot be told its topics.
 * Unchecked: callers that cannot get here unregistered need not handle it.
 */
public class NotRegisteredException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotRegisteredException() {
		super("The device is not registered for push notifications");
	}
}
