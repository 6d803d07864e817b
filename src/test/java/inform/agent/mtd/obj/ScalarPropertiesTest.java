/*
 * Tests scalar properties through tagged round trips and their text: bools, ints, longs, strings,
 * typed values, value lists, mask sets and node references. The constructor's flag argument picks
 * the stored width, charset or form, and sizes are checked as the 6-byte item header plus the
 * value's bytes. Values too wide for their width come back with only their low bits.
 */
package inform.agent.mtd.obj;

import static inform.agent.mtd.obj.Tagged.*;
import static org.junit.Assert.*;

import inform.adt.taggedio.TaggedReader;
import inform.agent.db.types.DataType;
import inform.agent.mtd.obj.DPropertyValue.Type;

import org.junit.Test;

public class ScalarPropertiesTest {
	@Test
	public void boolsIntsLongsAndStringsRoundTrip() throws Exception {
		// Presence-only bools are a bare empty tag.
		DPropertyBool t = new DPropertyBool(null, "b", 4096);
		t.setValue(true);
		// A true value with flag 4096 writes only the 6-byte header.
		assertEquals(6, roundTrip(t, new DPropertyBool(null, "b", 4096), false).length);
		DPropertyBool f = new DPropertyBool(null, "b", 8192, true);
		f.setValue(false);
		// With a default of true and flag 8192, false is the value written as the bare tag.
		assertEquals(6, roundTrip(f, new DPropertyBool(null, "b", 8192, true), false).length);
		// With flag 0 the bool takes one value byte: 6 + 1 = 7.
		assertEquals(7, roundTrip(t = new DPropertyBool(null, "b", 0, true), new DPropertyBool(null, "b", 0), false).length);

		// Each row is flag, value and value bytes: 131072 stores -5 in one byte, 262144 stores 255
		// in one byte, 65536 stores -300 in two, and 0 stores 70000 in four.
		int[][] widths = { { 131072, -5, 1 }, { 262144, 255, 1 }, { 65536, -300, 2 }, { 0, 70000, 4 } };
		for (int[] c : widths) {
			DPropertyInt i = new DPropertyInt(null, "i", c[0]);
			i.setValue(c[1]);
			assertEquals(6 + c[2], roundTrip(i, new DPropertyInt(null, "i", c[0]), false).length);
		}
		DPropertyInt hex = new DPropertyInt(null, "c", 16384);
		// The script number 4294967295 fits 32 bits as 0xFFFFFFFF; flag 16384 shows it in hex, and
		// it stores in 6 + 4 = 10 bytes.
		hex.loadScriptValue(4294967295.0);
		assertEquals("c: 0xFFFFFFFF", text(hex, 0));
		assertEquals(10, roundTrip(hex, new DPropertyInt(null, "c", 16384), false).length);

		DPropertyLong l = new DPropertyLong(null, "l", 0);
		l.setValue(3000000000L);
		roundTrip(l, new DPropertyLong(null, "l", 0), false);

		String word = "\u041f\u0440\u0438\u0432\u0435\u0442";
		// Six letters take 6 bytes with flag 524288, 12 with flag 1048576, and 12 with flag 0.
		int[][] charsets = { { 524288, 6 }, { 1048576, 12 }, { 0, 12 } };
		for (int[] c : charsets) {
			DPropertyString s = new DPropertyString(null, "s", c[0]);
			s.setValue(word);
			assertEquals(6 + c[1], roundTrip(s, new DPropertyString(null, "s", c[0]), false).length);
		}
		DPropertyString nul = new DPropertyString(null, "s", 0);
		nul.loadTaggedContent(on(bytes(w -> w.putString(1, "a\0b\"\n"))));
		// The text escapes NUL as \0x00 and puts a backslash before the quote and the newline.
		assertEquals("s: \"a\\0x00b\\\"\\n\"", text(nul, 0));
	}

	@Test
	public void narrowWidthsAndLongsKeepOnlyTheirLowBits() throws Exception {
		DPropertyInt b = new DPropertyInt(null, "i", 262144);
		b.setValue(300);
		TaggedReader r = on(bytes(w -> b.storeTaggedContentAs(1, w)));
		b.loadTaggedContent(r);
		// Flag 262144 keeps one byte, so 300 reloads as 300 - 256 = 44.
		assertEquals(44, b.getValue());
		DPropertyLong l = new DPropertyLong(null, "l", 0);
		l.setValue((1L << 32) + 5);
		l.loadTaggedContent(on(bytes(w -> l.storeTaggedContentAs(1, w))));
		// Only the low 32 bits are stored: 2^32 + 5 reloads as 5.
		assertEquals(5, l.getValue(), 0);
	}

	@Test
	public void valuesOfEachTypeAndDataType() throws Exception {
		// The date value's fraction .5 shows as 12:00:00.
		Object[][] cases = { { Type.Integer, 5, "v: 5" }, { Type.Double, 2.5, "v: 2.5" },
				{ Type.Date, 45000.5, "v: \"15.03.2023 12:00:00\"" }, { Type.String, "x", "v: \"x\"" }, { Type.Null, null, "v: null" } };
		for (Object[] c : cases) {
			DPropertyValue v = new DPropertyValue(null, "v", 0, (Type)c[0]);
			v.setValue(c[1]);
			roundTrip(v, new DPropertyValue(null, "v", 0, (Type)c[0]), false);
			assertEquals(c[2], text(v, 0));
		}
		DPropertyValue v = new DPropertyValue(null, "v", 0, Type.String);
		Object[][] types = { { DataType.BOOLEAN, Type.Integer }, { DataType.FLOAT, Type.Double }, { DataType.DATE_TIME, Type.Date },
				{ DataType.STRING, Type.String }, { DataType.BINARY, Type.Null } };
		for (Object[] c : types) {
			v.setValue("old");
			v.setDataType((DataType)c[0]);
			assertEquals(c[1], v.getType());
			// Each data type sets its value type and clears the value, so "old" is gone every
			// time.
			assertNull(v.getValue());
		}
		v.setDataType(DataType.DATE_TIME);
		v.loadScriptValue("01.02.2023");
		// A date given as script text keeps that text.
		assertEquals("v: \"01.02.2023\"", text(v, 0));
	}

	@Test
	public void valueListsWriteEachDataTypeKind() {
		// An enum with no names serves as the data-type kind that tells the value list how to read
		// and write.
		DPropertyEnum kind = new DPropertyEnum(null, "kind", 0, new String[0]);
		DPropertyValues vs = new DPropertyValues(null, "vs", kind);
		// Each row is kind, script and text: kind 1 cuts 2.9 to 2, 12 escapes the quote, 4 keeps
		// date texts, 7 turns 1 and 0 into booleans, 8 gives null, and the unknown kind 99 gives
		// null.
		Object[][] cases = { { 1, "[1, 2.9]", "vs: [1, 2\n]" }, { 12, "'a\"b'", "vs: \"a\\\"b\"" },
				{ 4, "['01.02.2023', '01.02.2023 10:30:00']", "vs: [\"01.02.2023\", \"01.02.2023 10:30:00\"\n]" },
				{ 7, "[1, 0]", "vs: [true, false\n]" }, { 8, "null", "vs: null" }, { 99, "[5]", "vs: null" } };
		for (Object[] c : cases) {
			kind.setValue((Integer)c[0]);
			vs.loadScriptValue(js((String)c[1]));
			assertEquals(c[2], text(vs, 0));
		}
		vs.clear();
		vs.value.add(new byte[] { 1, 2, 3 });
		kind.setValue(8);
		// With kind 8 bytes are written as Base64, so 1, 2, 3 becomes AQID.
		assertEquals("vs: \"AQID\"", text(vs, 0));
	}

	@Test
	public void maskSetsAndNodeReferences() throws Exception {
		DPropertyMaskSet m = new DPropertyMaskSet(null, "m", 0, DItem.AB_VALUES, DItem.AB_NAMES);
		m.setValue("[read, delete]");
		// read and delete give 0x9, so their bits are 1 and 8.
		assertEquals("m: 0x9/*read, delete*/", text(m, 0));
		roundTrip(m, new DPropertyMaskSet(null, "m", 0, DItem.AB_VALUES, DItem.AB_NAMES), false);
		// Separators and brackets with no names parse to 0.
		m.setValue(" ,[] ");
		assertEquals(0, m.getValue());
		try {
			// An unknown name throws, naming it in the message.
			m.setValue("[read, bogus]");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("bogus"));
		}

		addNode(10, 1, "Sales");
		DPropertyNodeRef ref = new DPropertyNodeRef(null, "n");
		ref.setValue(10);
		// The node added for id 10 supplies the name shown in the text.
		assertEquals(20, roundTrip(ref, new DPropertyNodeRef(null, "n"), false).length);
		assertEquals("n: 10/*report: Sales*/", text(ref, 0));
		DPropertyMetadataNode missing = new DPropertyMetadataNode(null, "n");
		missing.setValue(11);
		// Id 11 was never added, so the text shows ??? in place of a name.
		assertEquals("n: 11/*???*/", text(missing, 0));
	}
}
