/*
 * Base of a tree of named properties, each linked to the property that owns it. The constructor
 * registers a child with its parent, which checks names and keeps children in a set order. An
 * integer of option bits controls behaviour: bit 2 skips storing at default, bit 4 hides from
 * script, bit 8 blocks storage, 16 marks arrays and 32 marks items. The text writer walks the
 * ordered children and counts how many entries it writes, so callers can decide on line layout.
 */
package inform.agent.mtd.obj;

import inform.adt.Strings;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class DProperty extends DItem {
    /**
     * The owning property, or null for a root; getComponentContainer climbs through it.
     */
    public final DProperty object;
    public final String name;

    // Quick options for the property
    protected int propOptions;

    /**
     * Children in output order as arranged by registerProperty; the name map holds only named
     * children of non-array parents.
     */
    protected final ArrayList<DProperty> properties = new ArrayList<DProperty>();
    protected final HashMap<String, DProperty> propertyByName = new HashMap<String, DProperty>();

    public DProperty() {
        this.object = null;
        this.name = null;
        this.propOptions = 0;
    }

    public DProperty(DProperty object, String name, int propOptions) {
        this.object = object;
        this.name = name;
        this.propOptions = propOptions;
        // Registration runs during construction, so a missing or duplicate name in a non-array
        // parent throws before the object is returned.
        if (object != null) {
            object.registerProperty(this);
        }
    }

    public String getPropName() {
        return name;
    }

    /**
     * Returns the owner when it is a container, or a component's owner when that is a container,
     * and otherwise asks the owner in turn. It returns null once the chain reaches a root.
     */
    public DComponentContainer getComponentContainer() {
        if (object instanceof DComponentContainer) {
            return (DComponentContainer)object;
        }
        if (object instanceof DComponent) {
            DComponent owner = ((DComponent)object).getOwner();
            if (owner instanceof DComponentContainer) {
                return (DComponentContainer)owner;
            }
        }
        if (object != null) {
            return object.getComponentContainer();
        }
        return null;
    }

    public boolean isEmpty() {
        return false;
    }

    public abstract boolean isDefault();

    /**
     * True only when every bit of to is set: with propOptions 6, checkPropOptions(2) is true but
     * checkPropOptions(10) is false.
     */
    public boolean checkPropOptions(int to) {
        return (propOptions & to) == to;
    }

    public boolean isArray() {
        return checkPropOptions(16);
    }

    public boolean isItem() {
        return checkPropOptions(32);
    }

    public boolean isHexFormat() {
        return checkPropOptions(16384);
    }

    /**
     * An optional switch property: when set, this property is storable only while the switch's
     * value equals storableByValue.
     */
    private DPropertyBool storableBy = null;
    private boolean storableByValue = true;

    public boolean isStorable() {
        // A parent that reflects visibility decides alone, so in that case bit 8 and storableBy
        // are not consulted.
        if (object instanceof PropertyVisibilityReflection) {
            return ((PropertyVisibilityReflection)object).isPropVisible(this);
        }
        if (checkPropOptions(8)) {
            return false;
        }
        if (storableBy != null) {
            return storableBy.getValue() == storableByValue;
        }
        return true;
    }

    public void setStorable(boolean flag) {
        if (flag) {
            propOptions &= ~8;
        } else {
            propOptions |= 8;
        }
    }

    public boolean scriptable() {
        return !checkPropOptions(4);
    }

    public void setScriptable(boolean flag) {
        if (flag) {
            propOptions &= ~4;
        } else {
            propOptions |= 4;
        }
    }

    public void setStorableBy(DPropertyBool storableBy, boolean storableByValue) {
        this.storableBy = storableBy;
        this.storableByValue = storableByValue;
    }

    public void registerProperty(DProperty property) {
        // Items are never put in the name map or the ordered list here; their owners add them
        // explicitly.
        if (property.isItem()) {
            return;
        }
        if (!isArray()) {
            if (Strings.isVoid(property.name)) {
                throw new IllegalArgumentException("The property must have a name specified");
            }
            if (propertyByName.containsKey(property.name)) {
                throw new IllegalArgumentException("The property \"" + property.name + "\" already exists");
            }
            propertyByName.put(property.name, property);
        }
        // Bit-1 children go before the first child without bit 1, so they gather at the front in
        // registration order. If every existing child has bit 1, the new one goes to the end.
        if (property.checkPropOptions(1)) {
            int count = properties.size();
            for (int index = 0; index < count; index++) {
                if (!properties.get(index).checkPropOptions(1)) {
                    properties.add(index, property);
                    return;
                }
            }
        } else if (!property.checkPropOptions(64)) {
            // A child without bit 64 is inserted after the last child lacking bit 64, so bit-64
            // children stay at the tail. With children A, B(64) in that order, adding C gives A,
            // C, B.
            for (int index = properties.size() - 1; index >= 0; index--) {
                if (!properties.get(index).checkPropOptions(64)) {
                    properties.add(index + 1, property);
                    return;
                }
            }
        }
        properties.add(property);
    }

    /**
     * Bit 2 together with isDefault suppresses output entirely, so a property that is still at its
     * default leaves no tag in the stream.
     */
    public final void storeTaggedContentIf(int tag, TaggedWriter out) throws IOException {
        if (checkPropOptions(2) && isDefault()) {
            return;
        }
        storeTaggedContentAs(tag, out);
    }

    public int storeTextContentProperties(int textOptions, StringBuilder out, int level) {
        // With text option 1, properties are collected first so the layout can be chosen once the
        // count is known.
        ArrayList<DProperty> props = (textOptions & 1) != 0 ? new ArrayList<DProperty>() : null;
        int multiCount = 0;
        int outputCount = 0;
        int count = 0;
        boolean forceInOneLine = checkPropOptions(256);
        for (DProperty property : properties) {
            // Skipped here are properties that are not storable, are hidden from script, or are at
            // their default with bit 2 set.
            if (!property.isStorable() || !property.scriptable() || (property.checkPropOptions(2) && property.isDefault())) {
                continue;
            }
            if (props != null) {
                props.add(property);
                continue;
            }
            if (count != 0) {
                out.append(',');
            }
            ++count;
            int propCount = property.storeTextContent(textOptions | (property.checkPropOptions(128) ? 1 : 0), out, level, false);
            outputCount += propCount;
            if (propCount > 1) {
                multiCount += propCount;
            }
        }
        if (props != null) {
            // More than one collected property cancels option 1 unless bit 256 forces a single
            // line.
            if (!forceInOneLine && props.size() > 1) {
                textOptions &= ~1;
            }
            int to = 0;
            for (DProperty property : props) {
                if (count != 0) {
                    out.append(',');
                    // From the second entry on, a property without bit 128 starts on a new line
                    // and gets option 8.
                    if (!property.checkPropOptions(128)) {
                        to = 8;
                        addNewLineIfNeed(textOptions, out);
                    }
                } else {
                    to = 0;
                }
                ++count;
                int propCount = property.storeTextContent(textOptions | to | (property.checkPropOptions(128) ? 1 : 0), out, level, false);
                outputCount += propCount;
                if (propCount > 1) {
                    multiCount += propCount;
                }
            }
        }
        if (forceInOneLine) {
            // Under bit 256 the result collapses to 1 unless multi-entry properties wrote more
            // than one entry. For example, three single entries give outputCount 3 and multiCount
            // 0, so 1 is returned.
            return (multiCount > 1) ? outputCount : 1;
        }
        return outputCount;
    }

    public int storeSpec(int textOptions, StringBuilder out, int level, boolean needComma) {
        addComma(textContentAddPropName(textOptions, out, level, name, "property"), needComma);
        return 1;
    }

    public Collection<DProperty> getProperties() {
        return properties;
    }
}
