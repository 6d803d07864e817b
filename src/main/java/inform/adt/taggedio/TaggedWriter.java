/*
 * Writes items of a tagged stream, each a 6-byte header of tag and length followed by the payload,
 * into a buffer over the given stream. Numbers go lowest byte first in 1, 2, 4 or 8 bytes. Strings
 * go as the bytes of a chosen charset. Nested streams go as the current contents of an in-memory
 * buffer. TaggedReader reads the same layout back. Bytes reach the underlying stream only through
 * flush() or when the buffer fills.
 */
package inform.adt.taggedio;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Writes a tagged stream: each item is a tag (unsigned 16-bit little-endian), the payload length
 * (32-bit little-endian) and the payload. Bytes are buffered until flush().
 */
public class TaggedWriter {
	/**
	 * The charset that putAnsi and TaggedReader.getAnsi share. Characters it cannot encode are
	 * written as its replacement byte.
	 */
	public static final Charset ANSI = Charset.forName("windows-1251");
	public static final Charset UTF8 = StandardCharsets.UTF_8;

	private final OutputStream out;
	/**
	 * Reused by every header and only its first 6 bytes are sent, so one writer must not be used
	 * by two threads at once.
	 */
	private final byte[] header = new byte[8];

	public TaggedWriter(OutputStream out) {
		this.out = new BufferedOutputStream(out);
	}

	private void putHeader(int tag, int size) throws IOException {
		header[0] = (byte)tag;
		header[1] = (byte)(tag >>> 8);
		header[2] = (byte)size;
		header[3] = (byte)(size >>> 8);
		header[4] = (byte)(size >>> 16);
		header[5] = (byte)(size >>> 24);
		out.write(header, 0, 6);
	}

	/**
	 * Writes the low size bytes of value. For example, putInt16 with -2 widens to 0xFF…FE and
	 * writes FE FF.
	 */
	private void putNumber(int tag, long value, int size) throws IOException {
		putHeader(tag, size);
		for (int index = 0; index < size; index++) {
			// OutputStream.write keeps only the low 8 bits of the int it gets.
			out.write((int)(value >>> (8 * index)));
		}
	}

	public void putEmpty(int tag) throws IOException {
		putHeader(tag, 0);
	}

	public void putBool(int tag, boolean value) throws IOException {
		putNumber(tag, value ? 1 : 0, 1);
	}

	public void putInt08(int tag, byte value) throws IOException {
		putNumber(tag, value, 1);
	}

	public void putInt16(int tag, short value) throws IOException {
		putNumber(tag, value, 2);
	}

	public void putInt32(int tag, int value) throws IOException {
		putNumber(tag, value, 4);
	}

	public void putLong(int tag, long value) throws IOException {
		putNumber(tag, value, 8);
	}

	public void putDouble(int tag, double value) throws IOException {
		putNumber(tag, Double.doubleToLongBits(value), 8);
	}

	public void putString(int tag, String value) throws IOException {
		putRaw(tag, value.getBytes(UTF8));
	}

	public void putAnsi(int tag, String value) throws IOException {
		putRaw(tag, value.getBytes(ANSI));
	}

	public void putUnicode(int tag, String value) throws IOException {
		putRaw(tag, value.getBytes(StandardCharsets.UTF_16LE));
	}

	public void putRaw(int tag, byte[] data) throws IOException {
		putHeader(tag, data.length);
		out.write(data);
	}

	/**
	 * The length is the buffer's size at this call, so the nested stream must already be complete.
	 */
	public void putRaw(int tag, java.io.ByteArrayOutputStream data) throws IOException {
		putHeader(tag, data.size());
		data.writeTo(out);
	}

	public void putIntArray(int tag, int[] values) throws IOException {
		// Each value takes four bytes, low byte first, as in LittleEndian.intArrayToBinary.
		putHeader(tag, values.length * 4);
		for (int value : values) {
			for (int index = 0; index < 4; index++) {
				out.write(value >>> (8 * index));
			}
		}
	}

	public void flush() throws IOException {
		out.flush();
	}
}
