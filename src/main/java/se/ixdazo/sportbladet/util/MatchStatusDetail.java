/*
 * Each constant carries a string resource for its shown name and two flags, a running clock and a
 * break, and no constant sets both; the constants that end, postpone or cancel a match use the
 * same texts as the like-named MatchStatus constants.
 */
package se.ixdazo.sportbladet.util;

import se.ixdazo.sportbladet.R;

/**
 * The period a match is in, as the match feeds name it.
 */
public enum MatchStatusDetail {
	/**
	 * Penalties count as neither a running period nor a break.
	 */
	NOT_STARTED(R.string.match_status_not_started, false, false),
	FIRST_HALF(R.string.match_period_first_half, true, false),
	HALFTIME(R.string.match_period_halftime, false, true),
	SECOND_HALF(R.string.match_period_second_half, true, false),
	FIRST_EXTRA_TIME(R.string.match_period_first_extra_time, true, false),
	EXTRA_TIME_HALFTIME(R.string.match_period_extra_time_halftime, false, true),
	SECOND_EXTRA_TIME(R.string.match_period_second_extra_time, true, false),
	PENALTIES(R.string.match_period_penalties, false, false),
	ENDED(R.string.match_status_ended, false, false),
	POSTPONED(R.string.match_status_postponed, false, false),
	CANCELLED(R.string.match_status_cancelled, false, false);

	private final int longNameId;
	private final boolean activePeriod;
	/**
	 * True only for HALFTIME and EXTRA_TIME_HALFTIME, the pauses between two running periods.
	 */
	private final boolean halftime;

	MatchStatusDetail(int longNameId, boolean activePeriod, boolean halftime) {
		this.longNameId = longNameId;
		this.activePeriod = activePeriod;
		this.halftime = halftime;
	}

	public int getLongNameId() {
		return longNameId;
	}

	/** A period in which the clock runs, so the match minute means something. */
	public boolean isActivePeriod() {
		return activePeriod;
	}

	public boolean isHalftime() {
		return halftime;
	}
}
