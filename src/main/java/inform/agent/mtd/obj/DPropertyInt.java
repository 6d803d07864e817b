/*
 * A 32-bit integer property with a default and tagged storage in one of three widths chosen by
 * option bits. Bit 262144 selects an unsigned byte, 131072 a signed byte, 65536 a short, and
 * anything else a full int; loading and storing check the bits in the same order. Text output
 * writes the value in decimal or, under bit 16384, in hex, followed by the comment that subclasses
 * supply through getComment.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.db.types.ValueCaster;

import java.io.IOException;

public class DPropertyInt extends DProperty {
    protected int value;
    protected int defaultValue;

    public DPropertyInt(DProperty object, String name, int propOption) {
        this(object, name, propOption, 0);
    }

    public DPropertyInt(DProperty object, String name, int propOption, int defaultValue) {
        super(object, name, propOption);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    /**
     * Resets the current value as well, so a property changed earlier returns to the new default.
     */
    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public void assignValue(Object value) { this.value = ValueCaster.toInt(value); }

    public boolean isDefault() {
        return checkPropOptions(2) && value == defaultValue;
    }

    /**
     * Bit 512 hides the property from script output while it equals its default.
     */
    public boolean scriptable() {
        return super.scriptable() && (!checkPropOptions(512) || value != defaultValue);
    }

    public void loadTaggedContent(TaggedReader in) throws IOException {
        // 262144 takes precedence over 131072: byte 0xF0 loads as 240 unsigned, or as -16 signed.
        if (checkPropOptions(131072) || checkPropOptions(262144)) {
            if (checkPropOptions(262144)) {
                value = in.getByte() & 0xFF;
            } else {
                value = in.getByte();
            }
        } else if (checkPropOptions(65536)) {
            value = in.getShort();
        } else {
            value = in.getInt();
        }
    }

    protected void doAssign(DItem source) {
        if (checkAssignType(source, this.getClass())) {
            value = ((DPropertyInt)source).value;
        }
    }

    public void loadScriptValue(Object obj) {
        if (checkPropOptions(16384)) {
            // Hex values go through long and are then truncated, so 4294967295 becomes -1 instead
            // of failing an int conversion.
            value = (int)ValueCaster.toNumber(obj).longValue();
        } else {
            value = ValueCaster.toInt(obj);
        }
    }

    public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
        if (!isStorable() || isDefault()) {
            return;
        }
        // Narrow widths keep only the low bits, so 300 stored as a byte reads back as 44.
        if (checkPropOptions(131072) || checkPropOptions(262144)) {
            if (checkPropOptions(262144)) {
                out.putInt08(tag, (byte) (value & 0xFF));
            } else {
                out.putInt08(tag, (byte)value);
            }
        } else if (checkPropOptions(65536)) {
            out.putInt16(tag, (short)value);
        } else {
            out.putInt32(tag, value);
        }
    }

    /**
     * Hex or decimal output follows bit 16384, and the comment from getComment is attached after
     * the value.
     */
    public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
        addComma(addComment(
                checkPropOptions(16384) ? textContentAddHexProp(textOptions, out, level, name, value) : textContentAddProp(textOptions, out, level, name, value),
                getComment()), needComma);
        return 1;
    }

    public int storeSpec(int textOptions, StringBuilder out, int level, boolean needComma) {
        addComma(textContentAddPropName(textOptions, out, level, name, "int"), needComma);
        return 1;
    }

    /**
     * Returns null here, which adds no comment; subclasses override it to describe the referenced
     * object.
     */
    protected String getComment() {
        return null;
    }
}
