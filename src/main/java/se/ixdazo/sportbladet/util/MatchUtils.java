package se.ixdazo.sportbladet.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import se.ixdazo.sportbladet.data.Match;

/**
 * The running minute of a match. It is counted on the clock from the start of the current period
 * that the feed gives, so it moves on between loads: the first minute of the first half is 1, of
 * the second half 46, of extra time 91 and 106. Time past a period's length is added time.
 */
public class MatchUtils {

	private MatchUtils() {
	}

	/**
	 * "67'", or "45+2'" in added time. Empty outside a running period or when the feed gave no
	 * period start.
	 */
	public static String getMatchMinute(Match match) {
		int lastMinute = getLastMinuteOfPeriod(match.getStatusDetail());
		if (lastMinute == 0 || match.getPeriodStart() == null) {
			return "";
		}
		long minute = getMatchMinuteValue(match);
		return minute > lastMinute ? lastMinute + "+" + (minute - lastMinute) + "'" : minute + "'";
	}

	/**
	 * The minute as a number, added time included (47 for "45+2'"). Without a period start it is
	 * the period's first minute; outside a running period it is 0.
	 */
	public static long getMatchMinuteValue(Match match) {
		int lastMinute = getLastMinuteOfPeriod(match.getStatusDetail());
		if (lastMinute == 0) {
			return 0;
		}
		int firstMinute = lastMinute - getPeriodLength(match.getStatusDetail()) + 1;
		Date periodStart = match.getPeriodStart();
		if (periodStart == null) {
			return firstMinute;
		}
		// A clock a little behind the server's must not give a minute before the period.
		long elapsed = Math.max(0, System.currentTimeMillis() - periodStart.getTime());
		return firstMinute + TimeUnit.MILLISECONDS.toMinutes(elapsed);
	}

	/** 0 for a detail that is no running period. */
	private static int getLastMinuteOfPeriod(MatchStatusDetail detail) {
		if (detail == null) {
			return 0;
		}
		switch (detail) {
		case FIRST_HALF:
			return 45;
		case SECOND_HALF:
			return 90;
		case FIRST_EXTRA_TIME:
			return 105;
		case SECOND_EXTRA_TIME:
			return 120;
		default:
			return 0;
		}
	}

	private static int getPeriodLength(MatchStatusDetail detail) {
		return detail == MatchStatusDetail.FIRST_EXTRA_TIME || detail == MatchStatusDetail.SECOND_EXTRA_TIME ? 15 : 45;
	}
}
