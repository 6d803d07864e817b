/*
 * Holds one double with a default: it is read from the tagged stream or a script value, copied
 * from another property of its class, and written to the tagged stream only when storable and not
 * default.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.db.types.ValueCaster;

import java.io.IOException;

/**
 * A double value, stored as an 8-byte double.
 */
public class DPropertyDouble extends DProperty {
	protected double value;
	protected double defaultValue;

	public DPropertyDouble(DProperty object, String name, int propOptions) {
		this(object, name, propOptions, 0);
	}

	public DPropertyDouble(DProperty object, String name, int propOptions, double defaultValue) {
		super(object, name, propOptions);
		this.defaultValue = defaultValue;
		this.value = defaultValue;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * Only with option bit 2 can the value count as default; without it, storeTaggedContentAs
	 * writes the value even when it equals defaultValue.
	 */
	public boolean isDefault() {
		return checkPropOptions(2) && value == defaultValue;
	}

	/**
	 * With option bit 512, a value still at its default is left out of the script form.
	 */
	public boolean scriptable() {
		return super.scriptable() && (!checkPropOptions(512) || value != defaultValue);
	}

	public void loadTaggedContent(TaggedReader in) throws IOException {
		value = in.getDouble();
	}

	/**
	 * Only value is copied, never defaultValue, and only when checkAssignType accepts the source.
	 */
	protected void doAssign(DItem source) {
		if (checkAssignType(source, getClass())) {
			value = ((DPropertyDouble)source).value;
		}
	}

	public void loadScriptValue(Object obj) {
		value = ValueCaster.toDouble(obj);
	}

	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
		if (isStorable() && !isDefault()) {
			out.putDouble(tag, value);
		}
	}

	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
		addComma(addComment(textContentAddProp(textOptions, out, level, name, value), getComment()), needComma);
		return 1;
	}

	public int storeSpec(int textOptions, StringBuilder out, int level, boolean needComma) {
		addComma(textContentAddPropName(textOptions, out, level, name, "double"), needComma);
		return 1;
	}

	protected String getComment() {
		return null;
	}
}
