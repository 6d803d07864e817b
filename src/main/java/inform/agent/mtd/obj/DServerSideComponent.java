package inform.agent.mtd.obj;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * A component that runs on the server. Its stream starts with its script name (tag 20) and title
 * (tag 21); a child component is written as a header item (its type under tag 1 of the header's
 * stream) followed by its body as a 202 item.
 */
public abstract class DServerSideComponent extends DObject {
	public final DPropertyString scriptName = new DPropertyString(this, "scriptName", 2);
	public final DPropertyString title = new DPropertyString(this, "title", 2);

	// The child made from the last header, whose body is the 202 item that follows it.
	private DServerSideComponent headedChild = null;

	public DServerSideComponent() {
		super();
	}

	/**
	 * The type code written in the header of a child.
	 */
	public abstract int getComponentType();

	protected void loadTag(TaggedReader in) throws IOException {
		int tag = in.getCurrentTag();
		// Taken and cleared first, so only the item right after a header can be that child's body.
		DServerSideComponent child = headedChild;
		headedChild = null;
		if (tag == 20) {
			scriptName.loadTaggedContent(in);
		} else if (tag == 21) {
			title.loadTaggedContent(in);
		} else if (tag == 202 && child != null) {
			child.loadTaggedContent(in.getStreamReader());
		} else {
			readTag(tag, in);
		}
	}

	/**
	 * Reads a tag of the component's own; unknown tags are kept.
	 */
	protected void readTag(int tag, TaggedReader in) throws IOException {
		super.loadTag(in);
	}

	/**
	 * Makes the component a child header describes; its body, the 202 item after the header, is
	 * loaded into it next. Null for an unknown type, whose body is then kept as unknown items.
	 */
	protected DServerSideComponent createComponentFromStream(TaggedReader header) throws IOException {
		int type = 0;
		while (header.next()) {
			if (header.getCurrentTag() == 1) {
				// The last tag 1 wins; with no tag 1 the type stays 0 and no child is made.
				type = header.getInt();
			}
		}
		// 1102 is DServerSideDatasource's type.
		headedChild = type == 1102 ? new DServerSideDatasource() : null;
		return headedChild;
	}

	/**
	 * The header written before this component's body when it is a child.
	 */
	public byte[] createHeaderData() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter stream = new TaggedWriter(data);
		// A 32-bit int under tag 1, where createComponentFromStream looks for the type.
		stream.putInt32(1, getComponentType());
		stream.flush();
		return data.toByteArray();
	}

	public void storeTaggedContent(TaggedWriter out) throws IOException {
		storeAsBinary(out);
	}

	/**
	 * Writes the script name, the title and the kept unknown items.
	 */
	protected void storeAsBinary(TaggedWriter out) throws IOException {
		// The script name and title come first, then the kept unknown items, as the class comment
		// describes.
		scriptName.storeTaggedContentAs(20, out);
		title.storeTaggedContentAs(21, out);
		super.storeTaggedContent(out);
	}
}
