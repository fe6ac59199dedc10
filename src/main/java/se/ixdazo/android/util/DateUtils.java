package se.ixdazo.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in Swedish and the device's time zone. A new SimpleDateFormat is made per call
 * because the class is not thread safe and the callers run on worker threads too.
 */
public class DateUtils {

	private static final Locale SWEDISH = new Locale("sv", "SE");

	private DateUtils() {
	}

	/** True when the date falls on the current calendar day; false for null. */
	public static boolean dateIsToday(Date date) {
		if (date == null) {
			return false;
		}
		Calendar today = Calendar.getInstance();
		Calendar other = Calendar.getInstance();
		other.setTime(date);
		return today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}

	/** "15 mars 2014". Day granular, so equal texts mean the same day. */
	public static String getDayMonYear(Date date) {
		return format("d MMM yyyy", date);
	}

	/** "15 mars", for a match that is not today. */
	public static String getDayMonth(Date date) {
		return format("d MMM", date);
	}

	/** "15 mars 2014 15:00". */
	public static String getFullDateHourMinute(Date date) {
		return format("d MMMM yyyy HH:mm", date);
	}

	/** "20140315", the form the feed URLs take. */
	public static String getYearMonthDayCompact(Date date) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, SWEDISH).format(date);
	}
}
