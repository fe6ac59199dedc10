package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.data.Topic;

/**
 * One team's push topics, toggled together, and whether the team is subscribed.
 */
class TopicsHolder {

	private final int teamId;
	boolean subscribed;
	final List<Topic> topics = new ArrayList<Topic>();

	private TopicsHolder(int teamId) {
		this.teamId = teamId;
	}

	/**
	 * The holder of that team from the list, or a new one, added to the list, when it has none.
	 */
	static TopicsHolder getOrCreateTopicsHolderForTeam(int teamId, List<TopicsHolder> holders) {
		for (TopicsHolder holder : holders) {
			if (holder.teamId == teamId) {
				return holder;
			}
		}
		TopicsHolder holder = new TopicsHolder(teamId);
		holders.add(holder);
		return holder;
	}
}
