package se.ixdazo.sportbladet.util;

/**
 * The message server's topic list could not be read.
 */
public class TopicReadException extends Exception {

	private static final long serialVersionUID = 1L;

	public TopicReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
