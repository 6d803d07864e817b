/*
 * Stores an access table as one raw tagged block of 16-byte records. Each record holds an 8-byte
 * little-endian double for the user node, then two 4-byte little-endian masks for allowed and
 * denied rights. Reading creates one entry per whole record; writing packs the entries back into a
 * buffer of the same shape. Entries are unnamed, so assignment rebuilds them positionally.
 */
package inform.agent.mtd.obj;

import inform.adt.LittleEndian;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * The ACL table: a list of access entries
 */
public class DPropertyACL extends DObject {
    public DPropertyACL(DProperty object, String name) {
        super(object, name, 16);
    }

    /**
     * Needs bit 2, which the constructor's option 16 lacks, so an empty table only counts as
     * default when that bit is set later.
     */
    public boolean isDefault() {
        return checkPropOptions(2) && properties.isEmpty();
    }

    public void loadTaggedContent(TaggedReader in) throws IOException {
        byte[] content = in.getRaw();
        // Rounds the length down to whole records: 35 bytes gives count 32, so two entries are
        // read and the last 3 bytes are ignored.
        int count = content.length / 16 * 16;
        // The step of 4 plus the inner 8 and 4 advances exactly 16 bytes per record.
        for (int index = 0; index < count; index += 4) {
            DPropertyACLEntry entry = new DPropertyACLEntry(this);
            properties.add(entry);
            entry.user.value = LittleEndian.getDouble(content, index);
            index += 8;
            entry.allowed.value = LittleEndian.getInt(content, index);
            index += 4;
            entry.denied.value = LittleEndian.getInt(content, index);
        }
    }

    /**
     * Copies the source's entries, which have no names to copy by.
     */
    protected void doAssign(DItem source) {
        if (checkAssignType(source, DPropertyACL.class)) {
            // Existing entries are dropped first, so the result mirrors the source entry for
            // entry.
            properties.clear();
            for (DProperty p : ((DPropertyACL)source).properties) {
                DPropertyACLEntry entry = new DPropertyACLEntry(this);
                properties.add(entry);
                entry.assign(p);
            }
        }
    }

    public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
        if (!isStorable() || isDefault()) {
            return;
        }
        // The buffer has 16 bytes per child; a child that is not an entry leaves its 16 bytes zero
        // at the end.
        byte[] content = new byte[16 * properties.size()];
        int offset = 0;
        for (DProperty p : properties) {
            if (p instanceof DPropertyACLEntry) {
                DPropertyACLEntry entry = (DPropertyACLEntry)p;
                LittleEndian.setDouble(entry.user.value, content, offset);
                offset += 8;
                LittleEndian.setInteger(entry.allowed.value, content, offset);
                offset += 4;
                LittleEndian.setInteger(entry.denied.value, content, offset);
                offset += 4;
            }
        }
        out.putRaw(tag, content);
    }
}
