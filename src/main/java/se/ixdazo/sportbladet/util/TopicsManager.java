package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.data.Topic;

/**
 * Copies of topic lists, so that a screen can tell afterwards whether the user changed any
 * subscription.
 */
public class TopicsManager {

	private TopicsManager() {
	}

	/**
	 * New Topic objects in the same order: toggling the originals leaves the copies as they were.
	 */
	public static List<Topic> cloneTopics(List<Topic> topics) {
		List<Topic> copies = new ArrayList<Topic>(topics.size());
		for (Topic topic : topics) {
			copies.add(new Topic(topic.topicId, topic.topicDesc, topic.topicType, topic.topicTag, topic.extKey,
					topic.subscribed, topic.attributes));
		}
		return copies;
	}
}
