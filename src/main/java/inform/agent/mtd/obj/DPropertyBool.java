/*
 * A boolean property with a default, an optional script-hiding rule and three tagged encodings.
 * Two option bits turn the value into a presence flag: the tag is written empty and its presence
 * alone sets the value on load. Without those bits, the value is written and read as an ordinary
 * boolean tag.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.db.types.ValueCaster;

import java.io.IOException;

public class DPropertyBool extends DProperty {
    protected boolean value;
    protected boolean defaultValue;

    /**
     * The default, and so the starting value, is false.
     */
    public DPropertyBool(DProperty object, String name, int tagOption) {
        this(object, name, tagOption, false);
    }

    public DPropertyBool(DProperty object, String name, int tagOption, boolean defaultValue) {
        super(object, name, tagOption);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public void assignValue(Object value) { this.value = ValueCaster.toBoolean(value); }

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
        // Under 4096 or 8192 the tag carries no payload, so reaching this method fixes the value
        // without reading from the stream.
        if (checkPropOptions(4096)) {
            value = true;
        } else if (checkPropOptions(8192)) {
            value = false;
        } else {
            value = in.getBoolean();
        }
    }

    /**
     * Only the current value is copied; the default stays this property's own.
     */
    protected void doAssign(DItem source) {
        if (checkAssignType(source, this.getClass())) {
            value = ((DPropertyBool)source).value;
        }
    }

    public void loadScriptValue(Object obj) {
        value = ValueCaster.toBoolean(obj);
    }

    public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
        if (!isStorable() || isDefault()) {
            return;
        }
        // Under 4096 only true is written, as an empty tag; false writes nothing.
        if (checkPropOptions(4096)) {
            if (value) {
                out.putEmpty(tag);
            }
        } else if (checkPropOptions(8192)) {
            // Under 8192 the sense is inverted: only false writes an empty tag.
            if (!value) {
                out.putEmpty(tag);
            }
        } else {
            out.putBool(tag, value);
        }
    }

    public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
        addComma(textContentAddProp(textOptions, out, level, name, value), needComma);
        return 1;
    }

    public int storeSpec(int textOptions, StringBuilder out, int level, boolean needComma) {
        addComma(textContentAddPropName(textOptions, out, level, name, "bool"), needComma);
        return 1;
    }
}
