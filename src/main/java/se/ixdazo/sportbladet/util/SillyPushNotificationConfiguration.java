/*
 * Holds the topic list loaded for push notifications and filters it: getSelectedTopics returns a
 * new list of the topics whose subscribed flag is set, in their original order. The list passed in
 * is kept as given, not copied.
 */
package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.data.Topic;

public class SillyPushNotificationConfiguration {

	private final List<Topic> topics;
	
	public SillyPushNotificationConfiguration(List<Topic> topics) {
		this.topics = topics;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public List<Topic> getSelectedTopics() {

		List<Topic> result = new ArrayList<Topic>();

		for(Topic t : getTopics()) {
			if (t.subscribed) {
				result.add(t);
			}
		}

		return result;
	}

	
}
