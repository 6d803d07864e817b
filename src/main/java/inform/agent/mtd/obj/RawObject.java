package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * One tagged item that no loader knows, kept as it was read so that it can be written back and
 * listed in the text form.
 */
public class RawObject {
	protected int tag;
	protected byte[] data;

	/**
	 * Keeps the reader's current item, its tag and payload.
	 */
	public void loadTaggedContent(TaggedReader in) throws IOException {
		tag = in.getCurrentTag();
		// The payload is kept exactly as getRaw returned it and is written back under the same
		// tag.
		data = in.getRaw();
	}

	public void storeTaggedContent(TaggedWriter out) throws IOException {
		out.putRaw(tag, data);
	}

	/**
	 * Written as { tag: n, data: "hex bytes" }.
	 */
	public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
		DItem.addTextShiftLn(textOptions, out, level).append("{ tag: ").append(tag).append(", data: \"");
		for (byte b : data) {
			// Each byte gives two lowercase hex digits. Example: 10 gives "0a" and -1 gives "ff".
			out.append(String.format("%02x", b & 0xFF));
		}
		DItem.addComma(out.append("\" }"), needComma);
		return 1;
	}
}
