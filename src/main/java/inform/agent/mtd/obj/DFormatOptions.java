package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;

import java.io.IOException;

/**
 * The options of a display format, which belong to the format and data type properties they are
 * made with. Its stream is kept item by item as it was read and written back unchanged.
 */
public class DFormatOptions extends DPropertyRaw {
	protected final DPropertyEnum format;
	protected final DPropertyEnum dataType;

	public DFormatOptions(DProperty object, String name, int propOptions, DPropertyEnum format, DPropertyEnum dataType) {
		super(object, name, propOptions);
		// These are kept only as references; the raw options are neither read nor changed through
		// them here.
		this.format = format;
		this.dataType = dataType;
	}

	/**
	 * Takes a reader standing on the options' item (its nested stream is opened, following a
	 * marker) or a reader over the nested stream itself.
	 */
	public void loadTaggedContent(TaggedReader in) throws IOException {
		// Tag 0 means the reader is already over the nested stream, so it is used as it is.
		super.loadTaggedContent(in.getCurrentTag() != 0 ? in.getStreamReader() : in);
	}
}
