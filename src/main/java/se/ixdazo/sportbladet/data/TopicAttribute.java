package se.ixdazo.sportbladet.data;

/**
 * A name/value pair that the message server attaches to a push topic, e.g. "teamId" or "locked".
 */
public class TopicAttribute {

	public final String name;
	public final String value;

	public TopicAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
