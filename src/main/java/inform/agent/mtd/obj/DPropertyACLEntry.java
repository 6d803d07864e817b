/*
 * Describes one access record: a user node value plus allowed and denied rights masks, which the
 * owning table reads and writes directly.
 */
package inform.agent.mtd.obj;

/**
 * Single entry of the ACL table
 */
public class DPropertyACLEntry extends DObject {
    public DPropertyACLEntry(DProperty object) {
        // Option 32 marks this as an item, so the parent's registerProperty returns early and the
        // null name is never checked.
        super(object, null, 32);
    }

    protected final DPropertyMetadataNode user = new DPropertyMetadataNode(this, "user", 0, 0.0);
    protected final DPropertyMaskSet allowed = new DPropertyMaskSet(this, "allowed", 0, DPropertyACLEntry.AB_VALUES, DPropertyACLEntry.AB_NAMES);
    protected final DPropertyMaskSet denied = new DPropertyMaskSet(this, "denied", 0, DPropertyACLEntry.AB_VALUES, DPropertyACLEntry.AB_NAMES);
}
