package se.ixdazo.sportbladet.data;

import java.util.List;

/**
 * A push topic of the message server and whether this device subscribes to it. The screens
 * toggle {@link #subscribed} in place and compare the list with a copy taken before, so equality
 * includes the subscription: only a changed set is registered again. The other fields are public
 * so that a copy can be built.
 */
public class Topic implements Comparable<Topic> {

	/** Attribute that marks a topic for logged-in users only. */
	private static final String LOCKED_ATTRIBUTE = "locked";

	public final int topicId;
	public final String topicDesc;
	public final String topicType;
	public final String topicTag;
	public final String extKey;
	public boolean subscribed;
	public final List<TopicAttribute> attributes;

	public Topic(int topicId, String topicDesc, String topicType, String topicTag, String extKey,
			boolean subscribed, List<TopicAttribute> attributes) {
		this.topicId = topicId;
		this.topicDesc = topicDesc;
		this.topicType = topicType;
		this.topicTag = topicTag;
		this.extKey = extKey;
		this.subscribed = subscribed;
		this.attributes = attributes;
	}

	/**
	 * The value of the first attribute with that name, or null when there is none.
	 */
	public String getAttribute(String name) {
		for (TopicAttribute attribute : attributes) {
			if (attribute.name.equals(name)) {
				return attribute.value;
			}
		}
		return null;
	}

	/**
	 * Locked topics ({@code "locked": "true"}) need a login, so they are dropped on logout.
	 */
	public boolean isNotLocked() {
		return !"true".equals(getAttribute(LOCKED_ATTRIBUTE));
	}

	/** By description, the order in which the topics are listed. */
	@Override
	public int compareTo(Topic other) {
		return topicDesc.compareTo(other.topicDesc);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Topic)) {
			return false;
		}
		Topic other = (Topic) o;
		return topicId == other.topicId && subscribed == other.subscribed;
	}

	/** By id only, as the subscription changes while topics sit in collections. */
	@Override
	public int hashCode() {
		return topicId;
	}

	@Override
	public String toString() {
		return "{topicId=" + topicId + ", topicDesc=" + topicDesc + ", subscribed=" + subscribed + "}";
	}
}
