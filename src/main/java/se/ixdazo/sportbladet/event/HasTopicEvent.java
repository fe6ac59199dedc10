package se.ixdazo.sportbladet.event;

import java.util.List;

import se.ixdazo.sportbladet.data.Topic;

/**
 * Posted when the message server's topics for this device have been read, subscribed ones first.
 */
public class HasTopicEvent {

	private final List<Topic> topicList;

	public HasTopicEvent(List<Topic> topicList) {
		this.topicList = topicList;
	}

	public List<Topic> getTopicList() {
		return topicList;
	}
}
