/*
 * Holds a list of popup menu items and moves them between script values, assignment from another
 * list of the same class, and a tagged stream. Every path creates each item with this list as its
 * parent and appends it to the inherited properties list; the tagged reader and writer hand the
 * stream to each item in turn, so the items read and write their own content.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * Array of DPopupMenuItem
 */
public class DPopupMenuItems extends DArray {
    public DPopupMenuItems(DProperty object, String name) {
        // Option 2 makes storeTaggedContentIf skip the list when isDefault reports true.
        super(object, name, 2);
    }

    public DProperty loadScriptArrayItem(Object obj) {
        DPopupMenuItem item = new DPopupMenuItem(this);
        item.loadScriptValue(obj);
        return item;
    }

    /**
     * Copies are appended after whatever items this list already holds. Source elements that are
     * not DPopupMenuItem are skipped.
     */
    protected void doAssign(DItem source) {
        if (checkAssignType(source, this.getClass())) {
            for (DProperty sourceProperty : ((DPopupMenuItems) source).properties){
                if (checkAssignType(sourceProperty, DPopupMenuItem.class)) {
                    DPopupMenuItem sourceItem = (DPopupMenuItem)sourceProperty;
                    DPopupMenuItem item = new DPopupMenuItem(this);
                    item.assign(sourceItem);
                    properties.add(item);
                }
            }
        }
    }

    public void loadTaggedContent(TaggedReader in) throws IOException {
        while (in.next()) {
            // Only tag 1 creates an item; any other tag is read past and ignored, so the loop runs
            // until the reader has no more tags.
            switch (in.getCurrentTag()) {
                case 1: {
                    DPopupMenuItem item = new DPopupMenuItem(this);
                    item.loadTaggedContent(in);
                    properties.add(item);
                    break;
                }
            }
        }
    }

    public void storeTaggedContent(TaggedWriter out) throws IOException {
        for (DProperty p : properties) {
            // Elements of any other class are not written, which keeps the output limited to what
            // loadTaggedContent reads back as tag-1 items.
            if (!(p instanceof DPopupMenuItem)) {
                continue;
            }
            DPopupMenuItem item = (DPopupMenuItem) p;
            item.storeTaggedContent(out);
        }
    }

    public DProperty getDefaultArrayItem() {
        return new DPopupMenuItem(this);
    }
}
