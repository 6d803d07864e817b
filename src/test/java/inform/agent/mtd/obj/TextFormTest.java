/*
 * Tests the script text written by storeTextContent and the type listing written by storeSpec.
 * Properties are hung under a root DObject with option bits, and the expected strings show how
 * those bits reorder properties, hide them, or join them on one line. The second test covers named
 * components, enums given by name or number, and an enum set that loads from a script array and
 * survives a tagged round trip.
 */
package inform.agent.mtd.obj;

import static inform.agent.mtd.obj.Tagged.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class TextFormTest {
	@Test
	public void propertiesLayOutByTheirOptions() {
		DObject root = new DObject(null, "root", 0);
		// Option 0 puts a property on its own line, and option 128 on b joins it to the line
		// before, giving i: 5, b: true.
		new DPropertyInt(root, "i", 0, 5);
		new DPropertyBool(root, "b", 128, true);
		// Option 1 goes before the others; option 2 defaults and option 4 are left out.
		new DPropertyString(root, "s", 1, "x");
		new DPropertyString(root, "hidden", 4, "h");
		new DPropertyDouble(root, "d", 2, 1.5);
		DObject one = new DObject(root, "one", 0);
		new DPropertyInt(one, "a", 0, 1);
		DObject two = new DObject(root, "two", 0);
		new DPropertyInt(two, "a", 0, 1);
		new DPropertyLong(two, "c", 0, 2);
		// Object option 256 allows the one-line form under text option 1 even with two children;
		// under text option 0 the object still spreads over several lines.
		DObject forced = new DObject(root, "forced", 256);
		new DPropertyInt(forced, "a", 0, 1);
		new DPropertyDouble(forced, "c", 0, 2.5);
		// The enum value 2 is printed by its name from DItem.TEXT_JUSTIFY, here "right".
		new DPropertyEnum(root, "e", 0, 2, DItem.TEXT_JUSTIFY);
		// An object with option 128 is printed inline after the previous property as { a: 1 }.
		new DPropertyInt(new DObject(root, "inline", 128), "a", 0, 1);
		assertEquals("root: {\n\ts: \"x\",\n\ti: 5, b: true,\n\tone: {\n\t\ta: 1\n\t},\n\ttwo: {\n\t\ta: 1,\n\t\tc: 2\n\t},"
				+ "\n\tforced: {\n\t\ta: 1,\n\t\tc: 2.5\n\t},\n\te: \"right\", inline: { a: 1 }\n}", text(root, 0));
		// Text option 1: one line where at most one child, or option 256, allows it.
		assertEquals("one: { a: 1 }", text(one, 1));
		assertEquals("forced: { a: 1, c: 2.5 }", text(forced, 1));
		assertEquals(text(two, 0), text(two, 1));
		StringBuilder sb = new StringBuilder();
		// forced and two hold two properties each, yet under text option 1 they return 1 and 2.
		assertEquals(1, forced.storeTextContentProperties(1, sb, 0));
		assertEquals(2, two.storeTextContentProperties(1, sb, 0));

		sb.setLength(0);
		// storeSpec lists every property with its type, including the hidden one and the one at
		// its default. Objects show as property and the enum as int.
		for (DProperty p : root.getProperties())
			p.storeSpec(1, sb, 0, true);
		assertEquals("s: string, i: int, b: bool, hidden: string, d: double, one: property, two: property, forced: property, e: int, inline: property,",
				sb.toString());
	}

	@Test
	public void namedComponentsAndEnumsInText() throws Exception {
		DSecurityComponent security = new DSecurityComponent(3, 0, "MtdScriptModule");
		security.setScriptName("guard");
		assertEquals("guard: MtdScriptModule.DSecurityComponent({\n\tid: 3,\n\tscriptName: \"guard\"\n})", text(security, 0));
		DPropertyEnum e = new DPropertyEnum(null, "e", 0, new int[] { 10, 20 }, new String[] { "ten", "twenty" });
		// loadScriptValue takes the enum's name; the number 15 matches no listed value and is
		// printed as the number.
		e.loadScriptValue("twenty");
		assertEquals("e: \"twenty\"", text(e, 0));
		e.loadScriptValue(15);
		assertEquals("e: 15", text(e, 0));
		String[] names = { "a", "b", "c", "d", "e", "f", "g", "h", "i" };
		// roundTrip stores the set holding "b" and "i" under tag 9 and checks that a fresh set
		// reads it back; the whole stored item is 8 bytes.
		DPropertyEnumSet set = new DPropertyEnumSet(null, "set", 2, 0, names);
		set.loadScriptValue(js("['b', 'i']"));
		assertEquals("set: [\"b\", \"i\"]", text(set, 0));
		assertEquals(8, roundTrip(set, new DPropertyEnumSet(null, "set", 2, 0, names), false).length);
	}
}
