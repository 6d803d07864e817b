package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;

import java.io.IOException;

/**
 * A font. Its stream is kept item by item as it was read and written back unchanged.
 */
public class DFont extends DPropertyRaw {
	public DFont(DProperty object, String name) {
		super(object, name);
	}

	/**
	 * Takes the reader standing on the font's item and reads its nested stream.
	 */
	public void loadTaggedContent(TaggedReader in) throws IOException {
		// Unlike DFormatOptions, this always opens the nested stream, so it must not be handed a
		// reader over the stream itself.
		super.loadTaggedContent(in.getStreamReader());
	}
}
