package se.ixdazo.sportbladet.event;

/**
 * Posted when a signed-out user taps a push topic that needs an account.
 */
public class LockedTopicClickEvent {
}
