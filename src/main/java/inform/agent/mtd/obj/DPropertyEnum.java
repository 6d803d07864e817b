package inform.agent.mtd.obj;

/**
 * An int that takes one of named values: names[i] names values[i], or the value i when there are
 * no values. Scripts may give the name; the text form writes the name when the value has one.
 */
public class DPropertyEnum extends DPropertyInt {
	protected final int[] mapValues;
	protected final String[] mapNames;
	protected final String[] mapTitles;

	public DPropertyEnum(DProperty object, String name, int propOptions, String[] mapNames) {
		this(object, name, propOptions, 0, null, mapNames, null);
	}

	public DPropertyEnum(DProperty object, String name, int propOptions, int[] mapValues, String[] mapNames) {
		this(object, name, propOptions, 0, mapValues, mapNames, null);
	}

	public DPropertyEnum(DProperty object, String name, int propOptions, int defaultValue, String[] mapNames) {
		this(object, name, propOptions, defaultValue, null, mapNames, null);
	}

	public DPropertyEnum(DProperty object, String name, int propOptions, int defaultValue, int[] mapValues, String[] mapNames) {
		this(object, name, propOptions, defaultValue, mapValues, mapNames, null);
	}

	/**
	 * @param mapValues null when the values are the indexes of the names
	 * @param mapTitles the names as shown to people, or null
	 */
	public DPropertyEnum(DProperty object, String name, int propOptions, int defaultValue, int[] mapValues, String[] mapNames, String[] mapTitles) {
		super(object, name, propOptions, defaultValue);
		this.mapValues = mapValues;
		this.mapNames = mapNames;
		this.mapTitles = mapTitles;
	}

	/**
	 * The name of the value, or null when it has none.
	 */
	public static String mapValue(int value, int[] values, String[] names) {
		if (names == null) {
			return null;
		}
		if (values == null) {
			// Without values the index is the value: with names {"a", "b"}, 1 maps to "b" and 5 to
			// null.
			return value >= 0 && value < names.length ? names[value] : null;
		}
		// Only indexes that both arrays have are searched, so the tail of a longer array is
		// ignored.
		for (int index = 0; index < values.length && index < names.length; index++) {
			if (values[index] == value) {
				return names[index];
			}
		}
		return null;
	}

	public String mapValue(int value) {
		return mapValue(value, mapValues, mapNames);
	}

	/**
	 * The value of a name; a number (decimal or 0x hex) is taken as it is.
	 */
	public int stringToValue(String name) {
		if (mapNames != null) {
			for (int index = 0; index < mapNames.length; index++) {
				// An exact, case-sensitive match, and names are tried before numbers, so a name
				// "1" maps to its own value.
				if (mapNames[index].equals(name)) {
					return mapValues != null ? mapValues[index] : index;
				}
			}
		}
		try {
			// Long.decode takes "12", "-5", "0x1F" or "010" (8); the cast keeps the low 32 bits,
			// so "0x1FFFFFFFF" gives -1.
			return (int)(long)Long.decode(name.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("\"" + name + "\" is not a value of \"" + this.name + "\"");
		}
	}

	public void setValue(String name) {
		this.value = stringToValue(name);
	}

	public void loadScriptValue(Object obj) {
		if (obj instanceof CharSequence) {
			setValue(obj.toString());
		} else {
			super.loadScriptValue(obj);
		}
	}

	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
		String mapped = mapValue(value);
		if (mapped == null) {
			// A value without a name is written as a plain int.
			return super.storeTextContent(textOptions, out, level, needComma);
		}
		addComma(textContentAddProp(textOptions, out, level, name, mapped), needComma);
		return 1;
	}
}
