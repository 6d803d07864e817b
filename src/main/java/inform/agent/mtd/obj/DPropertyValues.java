/*
 * Holds a list of values whose element type comes from a DPropertyEnum, and replaces the list from
 * a script value, copies it from another instance of the same class, or writes it as text. Date
 * strings from scripts are parsed with a pattern chosen by their length; all other conversions go
 * through ValueCaster. The text form writes an empty list as null, a single value bare, and
 * several values inside brackets.
 */
package inform.agent.mtd.obj;

import inform.adt.DateTime;
import inform.agent.Core;
import inform.agent.db.types.DataType;
import inform.agent.db.types.ValueCaster;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.javascript.NativeArray;

public class DPropertyValues extends DProperty {
	/**
	 * createFormat(String) uses this pattern for strings of at least 19 characters, which is this
	 * pattern's length.
	 */
	public static final String DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";
	public static final String DATE_FORMAT = "dd.MM.yyyy";

	public DPropertyValues(DProperty object, String name,
			DPropertyEnum dataType) {
		super(object, name, 2);
		this.dataType = dataType;
	}
	
	public void clear() {
		value.clear();
	}
	
	@Override
	public boolean isDefault() {
		// Only true when the option check for 2 passes and the list is empty; a list holding a
		// single null counts as set.
		return checkPropOptions(2) && value.isEmpty();
	}

	public static SimpleDateFormat createFormat(String stringValue) {
		// For example, a 10-character string gets DATE_FORMAT and a 19-character string gets
		// DATE_TIME_FORMAT.
		return new SimpleDateFormat(stringValue.length() >= DATE_TIME_FORMAT
				.length() ? DATE_TIME_FORMAT : DATE_FORMAT);
	}

	public static SimpleDateFormat createFormat(double date) {
		// A fractional part selects the pattern with time of day, so 3.5 gives DATE_TIME_FORMAT
		// while 3.0 gives DATE_FORMAT.
		return new SimpleDateFormat(date != (long) date ? DATE_TIME_FORMAT
				: DATE_FORMAT);
	}

	public static SimpleDateFormat createFormat(long unixTime) {
		// Elsewhere in this class it is given Date.getTime() milliseconds; it converts them with
		// DateTime.fromUnixTime and picks the pattern from the converted value.
		return createFormat(DateTime.fromUnixTime(unixTime));
	}

	/**
	 * Null stays null. A DATE_TIME string is parsed from position 0, and the parsed date is used
	 * if any characters were consumed, so trailing text after a matching prefix is ignored.
	 * Anything else, including a string that does not parse, goes to ValueCaster.
	 */
	public static Object getCastedValue(DataType dataType, Object rawValue) {
		if (rawValue == null) {
			return null;
		}
		if (dataType == DataType.DATE_TIME && rawValue instanceof String) {
			String stringValue = (String) rawValue;
			SimpleDateFormat format = createFormat(stringValue);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(stringValue, position);
			// SimpleDateFormat leaves the index at 0 and returns null when nothing matched, so
			// this check also keeps date from being null below.
			if (position.getIndex() != 0) {
				return DateTime.fromUnixTime(date.getTime());
			}
		}
		return ValueCaster.getCastedValue(dataType, rawValue);
	}

	@Override
	public void loadScriptValue(Object obj) {
		// The old contents are always replaced. A null script value yields a one-element list
		// holding null, not an empty list.
		value.clear();
		// The element type is looked up by the enum's numeric value, and every element is cast to
		// it.
		DataType type = DataType.getDataTypeById(dataType.value);
		if (obj == null)
			value.add(null);
		else if (obj instanceof NativeArray) {
			NativeArray array = (NativeArray) obj;
			long count = array.getLength();
			for (long index = 0; index < count; index++)
				value.add(getCastedValue(type, array.get(index)));

		} else
			value.add(getCastedValue(type, obj));
	}

	@Override
	protected void doAssign(DItem source) {
		// Copies only from a source of the same class and otherwise leaves the list unchanged;
		// element references are shared, not duplicated.
		if (checkAssignType(source, getClass())) {
			value.clear();
			value.addAll(((DPropertyValues) source).value);
		}
	}
	
	@Override
	public int storeTextContent(int textOptions, StringBuilder out, int level,
			boolean needComma) {
		boolean multiple;
		// When more than one value will be written, bit 1 of textOptions is cleared before the
		// name line and the closing bracket are written.
		if (value.size() > 1)
			textOptions &= ~1;
		addTextShiftLn(textOptions, out, level).append(name).append(": ");
		if (multiple = value.size() > 1)
			out.append('[');
		if (value.isEmpty())
			out.append("null");
		else {
			boolean comma = false;
			for (Object v : value) {
				if (comma)
					out.append(", ");
				else
					comma = true;
				if (v == null) {
					out.append("null");
					continue;
				}
				// Dispatches on the numeric type id. Numeric ids go through toNumber, ids 3, 12
				// and 13 are written as strings, 4 as a quoted formatted date, 7 as a boolean, and
				// 8 as quoted base64 only when the value is a byte array. Any other id writes
				// null.
				switch (dataType.value) {
				case -1:
				case 1:
				case 2:
				case 5:
				case 6:
				case 10:
					out.append(ValueCaster.toString(ValueCaster.toNumber(v)));
					break;
				case 3:
				case 12:
				case 13:
					textContentAddString(out, ValueCaster.toString(v));
					break;
				case 4:
					// The pattern gets a time part only when the converted date value has a
					// fractional part.
					Date date = ValueCaster.toDate(v);
					out.append('"')
							.append(createFormat(DateTime.fromUnixTime(date
									.getTime()))
									.format(date)).append('"');
					break;
				case 7:
					out.append(ValueCaster.toBoolean(v));
					break;
				case 8:
					if (v instanceof byte[])
						out.append('"')
								.append(Core.base64ToStr((byte [])v))
								.append('"');
					else
						out.append("null");
					break;
				default:
					out.append("null");
				}
			}
		}
		if (multiple)
			addTextShiftLn(textOptions, out, level).append(']');
		addComma(out, needComma);
		// Returns the number of elements written, including null entries.
		return value.size();
	}

	protected final DPropertyEnum dataType;
	public final ArrayList<Object> value = new ArrayList<>();
}
