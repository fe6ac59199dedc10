package se.ixdazo.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe string helpers. Values from settings, intents and feeds may be absent, so null is
 * treated as empty rather than thrown on.
 */
public class StringUtils {

	private static final Logger log = Logger.getLogger();

	/** Case changes follow Swedish rules, the language of the app's texts. */
	private static final Locale SWEDISH = new Locale("sv", "SE");

	private StringUtils() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/** The int value, or -1 for null or a non-number, which callers read as "absent". */
	public static int toInteger(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Parses a comma separated id list such as "1, 2,3". Blank and non-numeric items are skipped,
	 * so "" gives an empty list and a bad setting never throws.
	 */
	public static List<Integer> stringToIntegerList(String value) {
		List<Integer> list = new ArrayList<Integer>();
		if (isEmpty(value)) {
			return list;
		}
		for (String item : value.split(",")) {
			String trimmedItem = item.trim();
			if (isNotEmpty(trimmedItem)) {
				try {
					list.add(Integer.valueOf(trimmedItem));
				} catch (NumberFormatException e) {
					log.warn("Skipping non-integer item \"%s\" in list \"%s\"", trimmedItem, value);
				}
			}
		}
		return list;
	}

	/** Reads the whole stream as UTF-8, the feeds' encoding, and closes it. */
	public static String inputStreamToString(InputStream inputStream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			inputStream.close();
		}
	}

	/** Null stays null. */
	public static String toLowerCase(String value) {
		return value == null ? null : value.toLowerCase(SWEDISH);
	}

	/** Null stays null. */
	public static String toUpperCase(String value) {
		return value == null ? null : value.toUpperCase(SWEDISH);
	}
}
