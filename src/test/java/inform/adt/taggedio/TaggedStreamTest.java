/*
 * Tests the tagged stream format by writing items with TaggedWriter into a byte buffer through the
 * write helper, then reading them back with TaggedReader and checking values, tags, byte sizes and
 * the errors the reader throws. valueKindsRoundTrip covers each value kind and how the reader's
 * cursor moves; markersAndNestedStreams covers empty markers, nested streams and the static
 * containsTag scan.
 */
package inform.adt.taggedio;

import static org.junit.Assert.*;

import inform.adt.LittleEndian;

import org.junit.Test;

/** The tagged stream rules. */
public class TaggedStreamTest {

	/**
	 * Lets each test pass its writing as a lambda that may throw.
	 */
	interface Items {
		void put(TaggedWriter w) throws Exception;
	}

	/**
	 * The writer is flushed before the buffer is returned, so every item put is in it when the
	 * caller takes its bytes.
	 */
	static ByteArrayOutputStream write(Items items) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TaggedWriter w = new TaggedWriter(bytes);
		items.put(w);
		w.flush();
		return bytes;
	}

	@Test
	public void valueKindsRoundTrip() throws Exception {
		// The item is laid out as a two-byte tag low byte first (2, 1), a four-byte little-endian
		// length (2, 0, 0, 0) and the value low byte first (4, 3), so each item has a 6-byte
		// header.
		assertArrayEquals(new byte[] {2, 1, 2, 0, 0, 0, 4, 3}, write(w -> w.putInt16(0x102, (short)0x304)).toByteArray());
		TaggedReader r = new TaggedReader(write(w -> {
			w.putInt08(1, (byte)-5);
			w.putInt16(2, (short)-300);
			w.putInt32(3, -70000);
			w.putLong(4, -(1L << 40));
			w.putDouble(5, 2.5);
			w.putBool(6, true);
			w.putAnsi(7, "Привет");
			w.putUnicode(8, "ж€");
			w.putString(9, "€ж");
			w.putEmpty(10);
			w.putRaw(11, new byte[] {1, 2});
			w.putIntArray(0xFFFF, new int[] {7, -1});
			w.putInt32(13, -1);
		}).toByteArray());
		r.next();
		assertEquals(-5, r.getByte());
		r.next();
		assertEquals(-300, r.getShort());
		r.next();
		assertEquals(-70000, r.getInt());
		r.next();
		assertEquals(-(1L << 40), r.getLong());
		r.next();
		assertEquals(2.5, r.getDouble(), 0);
		r.next();
		assertTrue(r.getBoolean());
		r.next();
		// ANSI text takes one byte per letter, so the six letters make six bytes.
		r.checkCurrentTag(7, 6);
		assertEquals("Привет", r.getAnsi());
		r.next();
		// Unicode text takes two bytes per character: two characters, four bytes.
		r.checkCurrentTag(8, 4);
		assertEquals("ж€", r.getUnicode());
		r.next();
		// The length of 5 matches UTF-8, which gives three bytes to € and two to ж.
		r.checkCurrentTag(9, 5);
		assertEquals("€ж", r.getString());
		// getNextTag moves to the next item as next does and returns its tag, so the empty item 10
		// is current afterwards, with length 0.
		assertEquals(10, r.getNextTag());
		r.checkCurrentTag(10, 0);
		r.next();
		assertArrayEquals(new byte[] {1, 2}, r.getRaw());
		assertEquals(0xFFFF, r.getNextTag());
		// 0xFFFF is the largest two-byte tag; the int array comes back as raw bytes and is decoded
		// little-endian.
		assertArrayEquals(new int[] {7, -1}, LittleEndian.toIntArray(r.getRaw()));
		r.next();
		// The -1 written as int32 reads back unsigned as 0xFFFFFFFF.
		assertEquals(0xFFFFFFFFL, r.getUnsignedInt());
		assertFalse(r.next());
		assertEquals(0, r.getNextTag());
		try {
			// Past the end there is no item with tag 13, so the check fails with
			// TaggedReaderException.
			r.checkCurrentTag(13, 4);
			fail();
		} catch (TaggedReaderException e) {
		}
	}

	@Test
	public void markersAndNestedStreams() throws Exception {
		// A one-item stream reused below as the body of every nested item.
		ByteArrayOutputStream in = write(w -> w.putAnsi(1, "in"));
		byte[] bytes = write(w -> {
			w.putEmpty(166);
			w.putRaw(202, in);
			w.putRaw(166, in);
			w.putEmpty(103);
			w.putRaw(202, in);
			w.putRaw(132, in);
			w.putEmpty(151);
			w.putDouble(151, 42);
			w.putEmpty(151);
			w.putDouble(151, 43);
			w.putAnsi(20, "a");
			w.putRaw(6, new byte[] {9});
			w.putRaw(0xca, in);
			w.putInt32(30, 1);
		}).toByteArray();
		TaggedReader r = new TaggedReader(bytes);
		// Both forms of a nested stream: marker then 202, and one item; skip passes only the marker.
		r.next();
		r.skip();
		assertEquals(202, r.getCurrentTag());
		assertEquals("in", r.getStreamReader(202).getAnsi(1));
		r.next();
		r.skip();
		// Here the 166 item carries the stream itself, so skip leaves it current and
		// getStreamReader(202) still reads it.
		assertEquals(166, r.getCurrentTag());
		assertEquals("in", r.getStreamReader(202).getAnsi(1));
		r.next();
		// On the 103 marker, getSubStreamReader yields the stream of the 202 item after it; the
		// untagged getStreamReader then reads the 132 item.
		assertEquals("in", r.getSubStreamReader().getAnsi(1));
		r.next();
		assertEquals("in", r.getStreamReader().getAnsi(1));
		// Values after a marker, and tagged getters moving past a read item.
		r.next();
		assertEquals(42, r.getDouble(151), 0);
		r.next();
		assertEquals(43, r.getNodeID(), 0);
		assertEquals("a", r.getAnsi(20));
		r.next();
		assertArrayEquals(new byte[] {9}, r.getRaw());
		// 0xca is 202 written in hex; the body holds exactly one item.
		TaggedReader body = r.getStreamReader(0xca);
		assertTrue(body.next());
		assertEquals("in", body.getAnsi());
		assertFalse(body.next());
		try {
			// No tag 31 remains, so the tagged getter throws.
			r.getDouble(31);
			fail();
		} catch (TaggedReaderException e) {
		}
		// containsTag walks the framed items only, and stops at an item running past the end.
		assertTrue(TaggedReader.containsTag(30, bytes));
		assertFalse(TaggedReader.containsTag(1, bytes));
		// Byte 2 is the low byte of the first item's length, so the first item now claims 100
		// bytes; its own tag is still found, but the walk no longer reaches tag 30.
		bytes[2] = 100;
		assertTrue(TaggedReader.containsTag(166, bytes));
		assertFalse(TaggedReader.containsTag(30, bytes));
	}
}
