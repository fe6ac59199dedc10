package se.ixdazo.sportbladet.event;

/**
 * Posted when the push settings screen has read the message server's topics and shows them.
 */
public class PushNotificationConfigurationReadEvent {
}
