package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored form of a list of followed ids: the ids in order, separated by commas.
 */
final class FollowedIds {

	private FollowedIds() {
	}

	static List<String> split(String value) {
		List<String> result = new ArrayList<String>();
		for (String id : value.split(",")) {
			String trimmed = id.trim();
			if (trimmed.length() > 0 && !result.contains(trimmed)) {
				result.add(trimmed);
			}
		}
		return result;
	}

	static String join(List<?> ids) {
		StringBuilder builder = new StringBuilder();
		for (Object id : ids) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(id);
		}
		return builder.toString();
	}
}
