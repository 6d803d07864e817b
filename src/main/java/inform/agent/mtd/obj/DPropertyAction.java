/*
 * Identifies an action by a component reference, a namespace and a numeric action id, packed into
 * a 6-byte raw tagged value. The three child properties register themselves under their names when
 * the object is built. Loading and storing move their values in the same byte order.
 */
package inform.agent.mtd.obj;

import inform.adt.LittleEndian;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * Action identifier
 */
public class DPropertyAction extends DObject {
    public DPropertyAction(DProperty object, String name) {
        super(object, name, 2);
    }

    /**
     * Only the component decides defaultness; namespace and actionId are not compared.
     */
    public boolean isDefault() {
        return checkPropOptions(2) && component.getValue() == 0;
    }

    public void loadTaggedContent(TaggedReader in) throws IOException {
        // Raw layout is 6 bytes: a 4-byte little-endian component, then one namespace byte and one
        // unsigned actionId byte.
        byte[] content = in.getRaw();
        int offset = 0;
        component.setValue(LittleEndian.getInt(content, offset));
        offset += 4;
        namespace.setValue(content[offset]);
        offset += 1;
        // The mask reads the id as unsigned, so byte 0xFF becomes 255; the namespace byte stays
        // signed.
        actionId.setValue(content[offset] & 0xFF);
    }

    public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
        if (!isStorable() || isDefault()) {
            return;
        }
        int offset = 0;
        byte[] raw = new byte[6];
        LittleEndian.setInteger(component.value, raw, offset);
        offset += 4;
        // Both values keep only their low byte, so an actionId of 256 is stored as 0.
        raw[offset++] = (byte)namespace.value;
        raw[offset] = (byte)actionId.value;
        out.putRaw(tag, raw);
    }

    protected enum NS {
        none(0),
        common(1),
        components(2),
        datamodel(3);

        private final int value;
        NS(int value) {
            this.value = value;
        }
        public int toInt() {
            return value;
        }
        /**
         * Linear search over the constants; an unknown value, such as 7, yields none instead of
         * null.
         */
        public static NS get(int value) {
            for (NS t: NS.values()) {
                if (t.toInt() == value) {
                    return t;
                }
            }
            return none;
        }
    }

    /**
     * Option 131072 makes DPropertyInt read and write this value as a signed single byte.
     */
    protected final DPropertyEnum namespace = new DPropertyEnum(this, "namespace", 131072, ACTION_NAMESPACES);
    protected final DPropertyComponent component = new DPropertyComponent(this, "component");
    protected final DPropertyInt actionId = new DPropertyInt(this, "actionId", 32768);

}
