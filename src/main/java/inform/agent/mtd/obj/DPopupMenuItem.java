package inform.agent.mtd.obj;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * One item of a popup menu: its caption and the action it runs. In the menu's stream it is one
 * tag 1 item holding its own stream (caption 1, action 2).
 */
public class DPopupMenuItem extends DObject {
	public DPopupMenuItem(DProperty object) {
		// No name, so in text it is written without a "name: " prefix.
		super(object, null, 32);
	}

	protected void loadTag(TaggedReader in) throws IOException {
		switch (in.getCurrentTag()) {
			case 1:
				caption.loadTaggedContent(in);
				break;
			case 2:
				action.loadTaggedContent(in);
				break;
			default:
				super.loadTag(in);
		}
	}

	/**
	 * Writes the item as tag 1 of the menu's stream, also when it is empty, so that the menu keeps
	 * its number of items.
	 */
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter stream = new TaggedWriter(data);
		caption.storeTaggedContentAs(1, stream);
		action.storeTaggedContentAs(2, stream);
		// Kept unknown items go into the item's own stream, after the caption and the action.
		super.storeTaggedContent(stream);
		stream.flush();
		out.putRaw(1, data);
	}

	/**
	 * These initializers run after the super call, so caption and action exist before any load.
	 */
	protected final DPropertyString caption = new DPropertyString(this, "caption", 2);
	protected final DPropertyAction action = new DPropertyAction(this, "action");
}
