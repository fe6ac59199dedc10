package se.ixdazo.sportbladet.event;

/**
 * Posted when the user has signed in to open a locked push topic.
 */
public class LoggedInEvent {
}
