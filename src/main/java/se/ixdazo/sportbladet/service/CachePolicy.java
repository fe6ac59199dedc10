package se.ixdazo.sportbladet.service;

import java.util.Calendar;

/**
 * How long a downloaded result may be reused before the next request downloads it again.
 */
public enum CachePolicy {

	/** Reused until the calendar day changes. */
	RELOAD_ONCE_ADAY,

	/** Reused for one hour. */
	CACHE_ONE_HOUR;

	private static final long ONE_HOUR_MILLIS = 60L * 60L * 1000L;

	/**
	 * Whether a result loaded at the given time may still be used now.
	 */
	public boolean isStillValid(long loadedAtMillis) {
		long now = System.currentTimeMillis();
		if (loadedAtMillis > now) {
			// The clock was set back: treat the result as stale rather than trust it for longer.
			return false;
		}
		switch (this) {
		case CACHE_ONE_HOUR:
			return now - loadedAtMillis < ONE_HOUR_MILLIS;
		case RELOAD_ONCE_ADAY:
		default:
			return isSameDay(loadedAtMillis, now);
		}
	}

	private static boolean isSameDay(long first, long second) {
		Calendar a = Calendar.getInstance();
		a.setTimeInMillis(first);
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(second);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
