package inform.agent.db.types;

import inform.adt.DateTime;
import inform.adt.NumberConverter;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Converts values from scripts and the database to the types the code asks for. Dates as numbers
 * are day numbers (DateTime).
 */
public class ValueCaster {
	private static Object plain(Object value) {
		if (value instanceof Wrapper) {
			value = ((Wrapper)value).unwrap();
		}
		if (value instanceof Undefined) {
			return null;
		}
		// A script Date's number is its epoch milliseconds, so it maps straight to a
		// java.util.Date.
		if (value instanceof Scriptable && "Date".equals(((Scriptable)value).getClassName())) {
			return new Date((long)Context.toNumber(value));
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		return value;
	}

	public static boolean toBoolean(Object value) {
		value = plain(value);
		if (value instanceof Boolean) {
			return (Boolean)value;
		}
		if (value instanceof String) {
			String s = ((String)value).trim();
			// "true" in any case is true, and blank or "false" is false. Any other string must
			// parse as a number or date and is true when nonzero, so "yes" throws
			// NumberFormatException.
			return s.equalsIgnoreCase("true") || (!s.isEmpty() && !s.equalsIgnoreCase("false") && toDouble(s) != 0);
		}
		return value != null && toDouble(value) != 0;
	}

	/** Out-of-range numbers are clamped to the int range. */
	public static int toInt(Object value) {
		return (int)toDouble(value);
	}

	public static Number toNumber(Object value) {
		value = plain(value);
		if (value instanceof Number) {
			return (Number)value;
		}
		return toDouble(value);
	}

	public static double toDouble(Object value) {
		value = plain(value);
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number)value).doubleValue();
		}
		if (value instanceof Boolean) {
			return (Boolean)value ? 1 : 0;
		}
		if (value instanceof Date) {
			return DateTime.fromUnixTime(((Date)value).getTime());
		}
		String s = value.toString().trim();
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			Date date = parseDate(s);
			if (date == null) {
				throw new NumberFormatException("\"" + s + "\" is not a number");
			}
			return DateTime.fromUnixTime(date.getTime());
		}
	}

	public static String toString(Object value) {
		value = plain(value);
		if (value == null) {
			return null;
		}
		if (value instanceof Double || value instanceof Float) {
			return NumberConverter.doubleToString(((Number)value).doubleValue());
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format((Date)value);
		}
		return value.toString();
	}

	public static Date toDate(Object value) {
		value = plain(value);
		if (value == null || value instanceof Date) {
			return (Date)value;
		}
		if (value instanceof String) {
			Date date = parseDate((String)value);
			if (date != null) {
				return date;
			}
		}
		// Strings in neither date form, and all other values, are read as day numbers, so "2.5"
		// names a day number.
		return DateTime.toDate(toDouble(value));
	}

	private static Date parseDate(String s) {
		for (String pattern : new String[] {"dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy"}) {
			ParsePosition position = new ParsePosition(0);
			Date date = new SimpleDateFormat(pattern).parse(s, position);
			// The parse must use up the whole string, so trailing text fails this pattern and the
			// next one is tried.
			if (date != null && position.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}

	/** The value in the form that fields of the type hold; null stays null. */
	public static Object getCastedValue(DataType type, Object value) {
		value = plain(value);
		// A null type keeps the plain value; BINARY and FILE fall to default and keep it too.
		if (value == null || type == null) {
			return value;
		}
		switch (type) {
			case INTEGER:
				return toInt(value);
			case FLOAT:
			case DATE_TIME:
				return toDouble(value);
			case STRING:
				return toString(value);
			case BOOLEAN:
				return toBoolean(value);
			default:
				return value;
		}
	}
}
