/*
 * Carries the result of a successful load for onSuccessfulResponse: the sorted tournaments and the
 * parsed topics, stored as passed without copying.
 */
package se.ixdazo.sportbladet.util;

import java.util.List;

import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.Tournament;

public class PushNotificationConfiguration {
	private final List<Tournament> tournaments;
	private final List<Topic> topics;

	public PushNotificationConfiguration(List<Tournament> tournaments, List<Topic> topics) {
		this.tournaments = tournaments;
		this.topics = topics;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public List<Tournament> getTournaments() {
		return tournaments;
	}
}
