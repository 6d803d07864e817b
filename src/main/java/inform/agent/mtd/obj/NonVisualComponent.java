package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * A component that is not a control, made from a design entry whose header gives its type code,
 * id and options. Its body is kept item by item and written back as it was read.
 */
public class NonVisualComponent extends DComponent {
	protected final int type;
	protected final int options;

	public NonVisualComponent(int type, int id, int options, String dslLib) {
		super(false);
		this.type = type;
		this.options = options;
		this.id.setValue(id);
		// Example: dslLib "lib" for a DServerTask gives dsl "lib.DServerTask".
		this.dsl = dslLib + "." + getClass().getSimpleName();
	}

	/**
	 * What the component is, for comments next to references to it.
	 */
	public String getDescription() {
		return getClass().getSimpleName();
	}

	/**
	 * The header is the type code, the id and, in hdr[6], the options.
	 */
	public void storeTaggedContent(int[] hdr, TaggedWriter out) throws IOException {
		hdr[0] = type;
		hdr[6] = options;
		// type and options are placed in hdr before the base writes the header from it. Any values
		// passed there are overwritten.
		super.storeTaggedContent(hdr, out);
	}
}
