package se.ixdazo.android.util;

import java.util.Arrays;
import java.util.IllegalFormatException;

import android.util.Log;

/**
 * Printf-style wrapper around android.util.Log. Each class keeps one instance, tagged with its
 * simple name, so log lines tell where they come from without repeating the tag at every call.
 */
public class Logger {

	/** Log.isLoggable rejects longer tags before API 26, and minSdk is lower. */
	private static final int MAX_TAG_LENGTH = 23;

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	/**
	 * Tags the logger with the simple name of the class that calls this, taken from the stack
	 * trace, so the usual static field needs no class literal.
	 */
	public static Logger getLogger() {
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			if (!Logger.class.getName().equals(element.getClassName())) {
				return new Logger(tagFromClassName(element.getClassName()));
			}
		}
		return new Logger(tagFromClassName(Logger.class.getName()));
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(tagFromClassName(clazz.getName()));
	}

	/**
	 * "a.b.Outer$Inner" gives "Inner"; an anonymous "a.b.Outer$1" gives "Outer", as it has no
	 * name of its own.
	 */
	private static String tagFromClassName(String className) {
		String name = className.substring(className.lastIndexOf('.') + 1);
		String[] parts = name.split("\\$");
		String simpleName = parts[0];
		for (String part : parts) {
			if (part.length() > 0 && !Character.isDigit(part.charAt(0))) {
				simpleName = part;
			}
		}
		return simpleName.length() > MAX_TAG_LENGTH ? simpleName.substring(0, MAX_TAG_LENGTH) : simpleName;
	}

	public boolean isVerboseLoggable() {
		return Log.isLoggable(tag, Log.VERBOSE);
	}

	public void verbose(String format, Object... args) {
		Log.v(tag, format(format, args));
	}

	public void verbose(Throwable t, String format, Object... args) {
		Log.v(tag, format(format, args), t);
	}

	public void debug(String format, Object... args) {
		Log.d(tag, format(format, args));
	}

	public void debug(Throwable t, String format, Object... args) {
		Log.d(tag, format(format, args), t);
	}

	public void info(String format, Object... args) {
		Log.i(tag, format(format, args));
	}

	public void info(Throwable t, String format, Object... args) {
		Log.i(tag, format(format, args), t);
	}

	public void warn(String format, Object... args) {
		Log.w(tag, format(format, args));
	}

	public void warn(Throwable t, String format, Object... args) {
		Log.w(tag, format(format, args), t);
	}

	public void error(String format, Object... args) {
		Log.e(tag, format(format, args));
	}

	public void error(Throwable t, String format, Object... args) {
		Log.e(tag, format(format, args), t);
	}

	/**
	 * Without args the text is logged as is, so a message holding a stray '%' (a URL, a JSON
	 * body) stays intact. A bad format must not make logging throw, so it falls back to the raw
	 * format followed by the args.
	 */
	private static String format(String format, Object... args) {
		if (args == null || args.length == 0) {
			return String.valueOf(format);
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format + " " + Arrays.toString(args);
		}
	}
}
