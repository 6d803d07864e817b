package inform.adt.taggedio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tagged stream item by item. next() leaves the current item and reads the next header;
 * getters without a tag read the current item's payload; getters with a tag read the current item
 * when it is unread and not an empty marker, else the next item, which must carry that tag. An
 * empty item may be a marker: a nested stream it stands for is held by the item after it.
 */
public class TaggedReader {
	private final byte[] buf;
	private final int end;
	// Offset of the next header, and the current item's tag, payload offset and size.
	private int pos;
	private int tag = 0;
	private int start = -1;
	private int size = 0;
	/**
	 * Before the first item, nothing counts as unread, so a tagged getter first moves to the next
	 * item.
	 */
	private boolean read = true;
	// True when skip() or a nested stream's opening has followed a marker onto the current item.
	private boolean afterMarker = false;

	public TaggedReader(byte[] buf) {
		// A null buffer reads as an empty stream: next() finds no header and returns false without
		// touching buf.
		this(buf, 0, buf == null ? 0 : buf.length);
	}

	/**
	 * Reads the items framed within [offset, end) of a shared buffer; nested readers do not copy
	 * it.
	 */
	private TaggedReader(byte[] buf, int offset, int end) {
		this.buf = buf;
		this.pos = offset;
		this.end = end;
	}

	public TaggedReader(InputStream in) throws IOException {
		this(in.readAllBytes());
	}

	private static int header(byte[] buf, int offset, int end) {
		// A header is 6 bytes: a 2-byte tag, then a 4-byte size. With 10 bytes left before end,
		// the size may be at most 4.
		if (offset + 6 > end) {
			return -1;
		}
		int size = (buf[offset + 2] & 0xFF) | (buf[offset + 3] & 0xFF) << 8 | (buf[offset + 4] & 0xFF) << 16 | (buf[offset + 5] & 0xFF) << 24;
		// Sizes of 2^31 or more read as negative and are rejected like overruns.
		return size < 0 || size > end - offset - 6 ? -1 : size;
	}

	public boolean next() {
		if (start >= 0) {
			// Moves past the rest of the current item, whether or not its payload was read.
			pos = start + size;
		}
		afterMarker = false;
		int itemSize = header(buf, pos, end);
		// At the end or on a broken header, pos is set to end, so every later next() fails too.
		if (itemSize < 0) {
			tag = 0;
			start = -1;
			size = 0;
			pos = end;
			return false;
		}
		tag = (buf[pos] & 0xFF) | (buf[pos + 1] & 0xFF) << 8;
		size = itemSize;
		start = pos + 6;
		read = false;
		return true;
	}

	public int getNextTag() {
		// Returns 0 both at the end and for an item tagged 0.
		return next() ? tag : 0;
	}

	public int getCurrentTag() {
		return tag;
	}

	public int getCurrentTagSize() {
		return size;
	}

	/**
	 * Passes a marker: on an empty item moves onto the next one; on an item with a payload stays.
	 */
	public void skip() {
		// Before the first item or after the end, nothing moves.
		if (start >= 0 && size == 0) {
			next();
			afterMarker = true;
		}
	}

	public void checkCurrentTag(int tag, int size) throws TaggedReaderException {
		if (start < 0 || this.tag != tag || this.size != size) {
			throw new TaggedReaderException("Expected tag " + tag + " of " + size + " bytes, found tag " + this.tag + " of " + this.size + " bytes");
		}
	}

	/** Moves to the item holding the value of the given tag, as described for tagged getters. */
	private void seek(int tag) throws TaggedReaderException {
		// An unread current item with a payload is taken as it is, without comparing its tag.
		if (start >= 0 && !read && size != 0) {
			return;
		}
		if (!next() || this.tag != tag) {
			throw new TaggedReaderException("Tag " + tag + " expected, found " + this.tag);
		}
	}

	private int payload(int length) throws TaggedReaderException {
		// The payload may be longer than length; only its first length bytes are used.
		if (start < 0 || size < length) {
			throw new TaggedReaderException("Tag " + tag + " holds " + size + " bytes, " + length + " expected");
		}
		read = true;
		return start;
	}

	private long number(int length) throws TaggedReaderException {
		int offset = payload(length);
		long value = 0;
		// Bytes are combined from the last one down, so bytes 01 02 give 0x0201 = 513.
		for (int index = length - 1; index >= 0; index--) {
			value = value << 8 | (buf[offset + index] & 0xFF);
		}
		return value;
	}

	public boolean getBoolean() throws IOException {
		// Only the first byte is read; any non-zero value is true.
		return number(1) != 0;
	}

	public byte getByte() throws IOException {
		return (byte)number(1);
	}

	public short getShort() throws IOException {
		return (short)number(2);
	}

	public int getInt() throws IOException {
		return (int)number(4);
	}

	public long getLong() throws IOException {
		return number(8);
	}

	/** The low 4 bytes of the payload, unsigned. */
	public long getUnsignedInt() throws IOException {
		return number(4) & 0xFFFFFFFFL;
	}

	public double getDouble() throws IOException {
		return Double.longBitsToDouble(number(8));
	}

	public double getDouble(int tag) throws IOException {
		seek(tag);
		return getDouble();
	}

	/** A node id from the current item, or from the 151 item that follows a marker. */
	public double getNodeID() throws IOException {
		if (size == 0) {
			// An empty current item is a marker; the id is read from the item after it, without
			// checking its tag.
			next();
		}
		return getDouble();
	}

	private String text(Charset charset) throws TaggedReaderException {
		// payload(0) only checks that there is a current item; the whole payload is decoded.
		return new String(buf, payload(0), size, charset);
	}

	public String getString() throws IOException {
		return text(StandardCharsets.UTF_8);
	}

	public String getAnsi() throws IOException {
		return text(TaggedWriter.ANSI);
	}

	public String getAnsi(int tag) throws IOException {
		seek(tag);
		return getAnsi();
	}

	public String getUnicode() throws IOException {
		return text(StandardCharsets.UTF_16LE);
	}

	public byte[] getRaw() throws IOException {
		int offset = payload(0);
		byte[] data = new byte[size];
		System.arraycopy(buf, offset, data, 0, size);
		return data;
	}

	/** Copies up to length bytes of the payload into data; returns the number copied. */
	public int getRaw(byte[] data, int length) throws IOException {
		// A length beyond the payload copies only size bytes; data must hold at least count bytes.
		int count = Math.min(length, size);
		System.arraycopy(buf, payload(0), data, 0, count);
		return count;
	}

	public InputStream getStream() throws IOException {
		// The stream reads the payload directly from buf without copying it.
		return new ByteArrayInputStream(buf, payload(0), size);
	}

	/**
	 * The nested stream of the current item, following a marker to the item after it; an empty
	 * item that a marker has led to is an empty stream.
	 */
	public TaggedReader getStreamReader() throws IOException {
		// afterMarker prevents a second hop, so an empty item reached through a marker is itself
		// the stream.
		if (start >= 0 && size == 0 && !afterMarker) {
			next();
			afterMarker = true;
		}
		int offset = payload(0);
		// The nested reader ends where this payload ends, so its items cannot run into the
		// parent's items.
		return new TaggedReader(buf, offset, offset + size);
	}

	public TaggedReader getStreamReader(int tag) throws IOException {
		// The item that carries the tag holds the stream, also when it is empty: an empty 0xca
		// body is no marker.
		if (read || this.tag != tag) {
			seek(tag);
		}
		int offset = payload(0);
		return new TaggedReader(buf, offset, offset + size);
	}

	public TaggedReader getSubStreamReader() throws IOException {
		return getStreamReader();
	}

	/**
	 * True when walking the items framed in buf from its start meets the tag; an item that runs
	 * past the end ends the walk after its own tag is seen.
	 */
	public static boolean containsTag(int tag, byte[] buf) {
		int offset = 0;
		// Stops when fewer than 6 bytes remain, so a trailing partial header is ignored.
		while (offset + 6 <= buf.length) {
			// The tag is compared before the size is checked, so an item whose size overruns still
			// matches.
			if (((buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8) == tag) {
				return true;
			}
			int size = header(buf, offset, buf.length);
			if (size < 0) {
				return false;
			}
			// Steps over the header and payload; an item with 4 payload bytes advances the offset
			// by 10.
			offset += 6 + size;
		}
		return false;
	}
}
