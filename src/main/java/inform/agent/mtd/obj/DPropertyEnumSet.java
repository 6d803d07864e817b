package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.db.types.ValueCaster;

import java.io.IOException;
import java.util.Arrays;

import org.mozilla.javascript.NativeArray;

/**
 * A set of named flags: bit i is names[i]. Stored as the set's bytes, little-endian, one byte per
 * eight names (a set of 15 names takes two bytes).
 */
public class DPropertyEnumSet extends DProperty {
	/**
	 * Bit i is names[i]; the int holds at most 32 names.
	 */
	protected int value;
	protected final int defaultValue;
	protected final String[] names;

	public DPropertyEnumSet(DProperty object, String name, int propOptions, int defaultValue, String[] names) {
		super(object, name, propOptions);
		this.defaultValue = defaultValue;
		this.value = defaultValue;
		this.names = names;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isDefault() {
		return checkPropOptions(2) && value == defaultValue;
	}

	public void loadTaggedContent(TaggedReader in) throws IOException {
		byte[] data = in.getRaw();
		value = 0;
		// Only the first four bytes fit in the int; any more are ignored.
		for (int index = 0; index < data.length && index < 4; index++) {
			// The mask to 0..255 keeps a negative byte from setting the higher bits.
			value |= (data[index] & 0xFF) << (8 * index);
		}
	}

	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
		if (isStorable() && !isDefault()) {
			// One byte per eight names: 15 names give (15 + 7) / 8 = 2 bytes, and bits of value
			// above those are not written.
			byte[] data = new byte[(names.length + 7) / 8];
			for (int index = 0; index < data.length; index++) {
				data[index] = (byte)(value >>> (8 * index));
			}
			out.putRaw(tag, data);
		}
	}

	/**
	 * A script array of names sets those bits; any other value is the mask itself.
	 */
	public void loadScriptValue(Object obj) {
		if (obj instanceof NativeArray) {
			NativeArray array = (NativeArray)obj;
			value = 0;
			for (long index = 0; index < array.getLength(); index++) {
				String flag = ValueCaster.toString(array.get(index));
				int bit = Arrays.asList(names).indexOf(flag);
				if (bit < 0) {
					throw new IllegalArgumentException("\"" + flag + "\" is not a value of \"" + name + "\"");
				}
				// A name given twice just sets the same bit again.
				value |= 1 << bit;
			}
		} else {
			// Any other value sets the mask as it is, without checking it against the names.
			value = ValueCaster.toInt(obj);
		}
	}

	protected void doAssign(DItem source) {
		if (checkAssignType(source, getClass())) {
			value = ((DPropertyEnumSet)source).value;
		}
	}

	/**
	 * Written as the list of the names whose bits are set.
	 */
	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
		textContentAddPropName(textOptions, out, level, name, "[");
		boolean comma = false;
		for (int index = 0; index < names.length; index++) {
			if ((value & (1 << index)) != 0) {
				if (comma) {
					out.append(", ");
				}
				comma = true;
				textContentAddString(out, names[index]);
			}
		}
		addComma(out.append(']'), needComma);
		return 1;
	}
}
