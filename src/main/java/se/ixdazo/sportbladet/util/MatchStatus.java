package se.ixdazo.sportbladet.util;

import se.ixdazo.sportbladet.R;

/**
 * A match's status as the feeds name it, with the text that shows it.
 */
public enum MatchStatus {
	NOT_STARTED(R.string.match_status_not_started),
	STARTED(R.string.match_status_started),
	ENDED(R.string.match_status_ended),
	POSTPONED(R.string.match_status_postponed),
	CANCELLED(R.string.match_status_cancelled);

	private final int nameId;

	MatchStatus(int nameId) {
		this.nameId = nameId;
	}

	public int getNameId() {
		return nameId;
	}
}
