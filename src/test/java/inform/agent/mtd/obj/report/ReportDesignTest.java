/*
 * Tests loading, storing and text output of report designs: the component list held by
 * DReportComponents, and report controls with their nested children. A design entry is a seven-int
 * header under a tag, followed by a 0xca body. The helpers build such entries, store components or
 * controls, and reload a control to check that a second store gives the same bytes and text. Each
 * test feeds hand-built items, including legacy and unknown tags, and checks where they land in
 * the text and which tags a store writes back.
 */
package inform.agent.mtd.obj.report;

import static inform.agent.mtd.obj.Tagged.*;
import static org.junit.Assert.*;

import inform.adt.LittleEndian;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DComponent;
import inform.agent.mtd.obj.DDeprecatedComponent;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.NonVisualComponent;
import inform.agent.mtd.obj.Tagged.Out;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ReportDesignTest {

	/**
	 * Header layout: type code at index 0, id at 1, options at 6, and the rest zero.
	 */
	static int[] hdr(int type, int id, int options) {
		return new int[] { type, id, 0, 0, 0, 0, options };
	}

	/** A design entry: its header under tag h, then its 0xca body. */
	static void entry(TaggedWriter w, int h, int type, int id, byte[] body) throws IOException {
		// The seven ints are packed little-endian under tag h, followed by the body under 0xca;
		// the loader expects the header first, then the body.
		w.putRaw(h, LittleEndian.intArrayToBinary(hdr(type, id, 3), 7));
		w.putRaw(0xca, body);
	}

	/**
	 * storeTaggedContent fills the passed header array; here it is thrown away and only the body
	 * items are kept.
	 */
	static byte[] store(DComponent c) throws IOException {
		return bytes(w -> c.storeTaggedContent(new int[7], w));
	}

	/**
	 * Casts each root property to DComponent, so the root must hold only components before it
	 * calls the static storeTaggedChildren.
	 */
	static byte[] store(DReportComponents root) throws IOException {
		ArrayList<DComponent> list = new ArrayList<>();
		for (DProperty p : root.getProperties())
			list.add((DComponent)p);
		return bytes(w -> DReportComponents.storeTaggedChildren(list, w));
	}

	static <C extends DReportControl> C load(C c, Out body) throws IOException {
		c.loadTaggedContent(new TaggedReader(bytes(body)));
		return c;
	}

	/** Stores c and loads d from its body; d must store the same bytes and text. */
	static byte[] reload(DReportControl c, DReportControl d) throws IOException {
		// The second control loads from the first one's stored body; any tag lost or changed on
		// the way shows up as a byte mismatch.
		byte[] b = store(c);
		d.loadTaggedContent(new TaggedReader(b));
		assertArrayEquals(b, store(d));
		assertEquals(text(c, 0), text(d, 0));
		return b;
	}

	/** A reader standing on the first item of that tag. */
	static TaggedReader item(byte[] b, int tag) {
		TaggedReader r = new TaggedReader(b);
		// Advances until the tag matches or the stream ends; if the tag is missing, the reader is
		// left past the last item.
		while (r.next() && r.getCurrentTag() != tag)
			;
		return r;
	}

	/**
	 * Each fragment is checked on its own, so a failure names the missing one together with the
	 * whole text.
	 */
	static void has(String text, String... parts) {
		for (String part : parts)
			assertTrue(part + " in\n" + text, text.contains(part));
	}

	@Test
	public void componentsTree() throws Exception {
		// Nested list: an entry of type 0x4b1 (1201, a deprecated type) named "old" by 0x24 and
		// closed by 0x37, then an entry of unknown type 0x999 whose single body item is kept as an
		// unknown tag.
		byte[] nested = bytes(w -> {
			entry(w, 0x36, 0x4b1, 6, new byte[0]);
			w.putString(0x24, "old");
			w.putEmpty(0x37);
			entry(w, 0x36, 0x999, 7, bytes(x -> x.putInt32(1, 8)));
		});
		// Band children: a label (type 6) whose caption comes from tag 135, and an entry of type
		// 0x77 that no control class handles.
		byte[] band = bytes(w -> {
			entry(w, 6, 6, 11, bytes(x -> x.putString(135, "Hi")));
			entry(w, 6, 0x77, 12, new byte[0]);
		});
		DReportComponents root = new DReportComponents(null, 0, "MtdReport");
		// Top level: a security component (type 7) named by 0x24, then marker 0x38 with the nested
		// 0xca list, then 0x37 ending the entry. The stray name "dropped" belongs to no entry and
		// is not in the text, while tag 0x99 (153) is kept under unknownTags. A band closes the
		// list.
		root.loadTaggedContent(new TaggedReader(bytes(w -> {
			entry(w, 0x36, 7, 5, new byte[0]);
			w.putString(0x24, "sec");
			w.putEmpty(0x38);
			w.putRaw(0xca, nested);
			w.putEmpty(0x37);
			w.putString(0x24, "dropped");
			w.putInt32(0x99, 42);
			entry(w, 6, 1, 10, band);
		})), null, null);
		root.afterLoad();
		assertEquals("components: [\n\tsec: MtdReport.DSecurityComponent({\n\t\tid: 5,\n\t\tscriptName: \"sec\"\n\t}),"
				+ "\n\told: MtdReport.DDeprecatedComponent({\n\t\tid: 6,\n\t\tscriptName: \"old\"\n\t}),"
				+ "\n\tMtdReport.UnimplementedComponent({\n\t\tid: 7,\n\t\tunknownTags: [ { tag: 1, data: \"08000000\" } ]\n\t}),"
				+ "\n\tMtdReport.band({\n\t\tcontrol: \"band\",\n\t\tid: 10,\n\t\tchildren: ["
				+ "\n\t\t\tMtdReport.label({\n\t\t\t\tcontrol: \"label\",\n\t\t\t\tid: 11,\n\t\t\t\tcaption: \"Hi\"\n\t\t\t}),"
				+ "\n\t\t\tMtdReport.null({\n\t\t\t\tcontrol: 119,\n\t\t\t\tid: 12\n\t\t\t})\n\t\t]\n\t})"
				+ "\n\t,unknownTags: [\n\t\t{ tag: 153, data: \"2a000000\" }\n\t]\n]", text(root, 0));
		// findComponent looks only at components and findControl only at controls. Id 10 is a band
		// and id 5 is a component, so each lookup in the other list gives null. The 0x77 child
		// became UninplementedReportControl.
		assertTrue(root.findComponent(6) instanceof DDeprecatedComponent);
		assertNull(root.findComponent(10));
		assertNull(root.findControl(5));
		assertTrue(root.findControl(10).getChildren().get(1) instanceof UninplementedReportControl);

		// Nested components come back as one list; type codes and options are kept.
		byte[] b = store(root);
		DReportComponents again = new DReportComponents(null, 0, "MtdReport");
		again.loadTaggedContent(new TaggedReader(b), null, null);
		assertArrayEquals(b, store(again));
		assertEquals(text(root.findComponent(6), 0), text(again.findComponent(6), 0));

		// Every type code makes its class, unknown codes the unimplemented ones.
		String components = "1 DFormLauncherComponent 3 DFormRowSelectorComponent 4 DDeprecatedComponent 5 DPopupMenuComponent"
				+ " 6 DParamsInputComponent 7 DSecurityComponent 8 DPeriodAdjust 9 DServerTask 10 DSpellCheckComponent"
				+ " 11 DGanttChartComponent 101 DDeprecatedComponent 201 DReportLauncherComponent 301 DScriptLauncher"
				+ " 401 DDbfReader 402 DDeprecatedComponent 403 DExternalFilesComponent 404 DBarcodeScanner"
				+ " 405 DReplicaLauncherComponent 501 DSpExecComponent 502 DDatalocator 601 DNodeLauncherComponent"
				+ " 602 DMessageExchange 603 DExternalAppComponent 701 DSignSelectorComponent 702 DSignEditorComponent"
				+ " 801 DAgreementComponent 802 DAgreementDocInfoComponent 1001 DDeprecatedComponent 1201 DDeprecatedComponent"
				+ " 1301 DDocumentComponent 1501 DEditUserComponent 2 UnimplementedComponent";
		// The string holds pairs of a type code and a class name, so the loop steps by two. For
		// each code it checks the class made and that storing fills the header with the same type,
		// id and options 2.
		String[] c = components.split(" ");
		for (int i = 0; i < c.length; i += 2) {
			int type = Integer.parseInt(c[i]);
			NonVisualComponent component = DReportComponents.createDesignComponent(hdr(type, 1, 2), null, "M");
			assertEquals(c[i + 1], component.getClass().getSimpleName());
			int[] h = new int[7];
			component.storeTaggedContent(h, new TaggedWriter(new java.io.ByteArrayOutputStream()));
			assertArrayEquals(hdr(type, 1, 2), h);
		}
		String controls = "1 Band 2 ControlLine 3 Table 4 TableRow 5 TableCell 6 Label 7 Field 8 PageBreak 9 TableColumn"
				+ " 10 Image 11 ParamField 12 Barcode 50 Diagram 51 Document 52 GanttChart 60 Scheme";
		c = controls.split(" ");
		for (int i = 0; i < c.length; i += 2) {
			// Controls are checked the same way, with the class name built as DReport plus the
			// listed name. None of these codes gives a dsl ending in null, as the unknown 0x77
			// control does in the text.
			DReportControl control = DReportComponents.createDesignControl(hdr(Integer.parseInt(c[i]), 1, 0), null, null);
			assertEquals("DReport" + c[i + 1], control.getClass().getSimpleName());
			assertFalse(control.dsl.endsWith("null"));
			int[] h = new int[7];
			control.getHeader(h);
			assertEquals(Integer.parseInt(c[i]), h[0]);
		}
	}

	/**
	 * Eight bytes per value, each written as a little-endian double.
	 */
	static byte[] doubles(double... values) {
		byte[] b = new byte[values.length * 8];
		for (int i = 0; i < values.length; i++)
			LittleEndian.setDouble(values[i], b, i * 8);
		return b;
	}

	@Test
	public void linesLabelsPageBreaksAndParamFields() throws Exception {
		// An empty 0x82 stream, and one with area, title page and an ignored tag.
		reload(new DReportControlLine(1, 0), new DReportControlLine(1, 0));
		DReportControlLine line = load(new DReportControlLine(1, 0), w -> {
			w.putEmpty(0x82);
			w.putRaw(0xca, bytes(x -> {
				x.putInt08(0x18, (byte)2);
				x.putInt08(0x19, (byte)1);
				x.putInt08(0x20, (byte)1);
			}));
			w.putEmpty(0x8e);
			w.putBool(0x8f, true);
			w.putInt32(0x9a, 5);
		});
		reload(line, new DReportControlLine(1, 0));
		has(text(line, 0), "accessRights: 5,", "wordWrap: true,", "lineAlign: \"tableWidth\",", "outputArea: \"pageFooter\",", "titleFPage: \"firstPage\"");

		// The caption comes from the old tag 16. Marker 130 introduces a 202 body carrying the
		// field kind and URL link, tag 17 gives width 2.5, and tag 128 the HTML flag.
		DReportLabel label = load(new DReportLabel(2, 0), w -> {
			w.putString(16, "Old");
			w.putEmpty(130);
			w.putRaw(202, bytes(x -> {
				x.putInt08(8, (byte)3);
				x.putString(9, "http://a");
				x.putInt32(7, 1);
			}));
			w.putDouble(17, 2.5);
			w.putBool(128, true);
		});
		byte[] b = reload(label, new DReportLabel(2, 0));
		// The caption read from 16 is written back under 135 only.
		assertTrue(TaggedReader.containsTag(135, b) && !TaggedReader.containsTag(16, b));
		has(text(label, 0), "fieldKind: \"date\",", "width: 2.5,", "htmlFormatted: true,", "caption: \"Old\",",
				"urlLink: \"http://a\"");

		// The password from 159 goes into the 166 extension as 9; a one-byte 160 is passed over.
		DReportPageBreak page = load(new DReportPageBreak(3, 0), w -> {
			// Tags 1 and 2 carry the page size and the four margins as packed doubles; the text
			// shows sizeX 210 and marginsBottom 25, the last of the four.
			w.putRaw(1, doubles(210, 297));
			w.putRaw(2, doubles(10, 20, 15, 25));
			// The password goes in under 159 as single-byte text and comes back out of the
			// extension, with no 159 in the stored form.
			w.putAnsi(159, "пароль");
			w.putRaw(160, new byte[] { 5, 0 });
			w.putRaw(160, new byte[] { 1 });
			w.putEmpty(20);
			// 134 gives the page caption, and marker 166 introduces the 202 extension with the
			// byte and flag items that the text shows as orientation, duplex and sheet flags.
			w.putString(134, "Sheet");
			w.putEmpty(166);
			w.putRaw(202, bytes(x -> {
				x.putInt08(21, (byte)2);
				x.putBool(36, true);
				x.putBool(38, true);
			}));
		});
		b = reload(page, new DReportPageBreak(3, 0));
		assertFalse(TaggedReader.containsTag(159, b));
		has(text(page, 0), "password: \"пароль\",", "sizeX: 210,", "marginsBottom: 25,", "orientation: \"portrait\",",
				"duplex: \"horizontal\",", "dontNewSheet: true,", "hideSheet: true,", "enumStart: true,",
				"protectedObjs: [\"object\", \"formatCells\"]", "pageCaption: \"Sheet\"");

		// Tag 50 is the old blank text, written back under 137. The 58 body has no known items, so
		// it stays as unknown tags under formatOption. Marker 46 introduces a 202 expression whose
		// single entry gives a field kind with datasource 5 and field 6.
		DReportParamField field = load(new DReportParamField(4, 0), w -> {
			w.putString(50, "-");
			w.putInt32(34, 2);
			w.putRaw(58, bytes(x -> x.putInt32(1, 2)));
			w.putEmpty(46);
			w.putRaw(202, bytes(x -> x.putRaw(1, bytes(y -> {
				y.putInt08(1, (byte)2);
				y.putInt32(29, 5);
				y.putInt32(28, 6);
			}))));
			w.putInt32(62, 3);
		});
		b = reload(field, new DReportParamField(4, 0));
		assertTrue(TaggedReader.containsTag(137, b) && !TaggedReader.containsTag(50, b));
		has(text(field, 0), "expression: [\n\t\t{\n\t\t\tkind: \"field\",\n\t\t\tdatasourceID: 5/*???*/,\n\t\t\tfieldID: 6",
				"dataType: \"string\",", "formatID: \"currency\",", "formatOption: {\n\t\tunknownTags: [ { tag: 1, data: \"02000000\" } ]",
				"blankText: \"-\"");
		// An empty param field writes no 46 marker.
		assertFalse(TaggedReader.containsTag(46, store(new DReportParamField(4, 0))));
	}

	@Test
	public void rowsAndCells() throws Exception {
		// One key entry under 1: datasource 5 and field 8. It serves as the row's field set and as
		// the cell's summary keys.
		byte[] keys = bytes(x -> x.putRaw(1, bytes(y -> {
			y.putInt32(1, 5);
			y.putInt32(2, 8);
		})));
		// Markers 145, 43, 70 and 166 each announce the 202 body after them. Tag 92 sets
		// customizable: 3 reads as true and 2 as false.
		DReportTableRow row = load(new DReportTableRow(5, 0), w -> {
			w.putEmpty(145);
			w.putEmpty(74);
			w.putInt32(92, 3);
			w.putEmpty(43);
			w.putRaw(202, keys);
			w.putEmpty(70);
			w.putRaw(202, bytes(x -> x.putInt32(4, 1)));
			w.putEmpty(166);
			w.putRaw(202, bytes(x -> {
				x.putEmpty(11);
				x.putInt32(22, 7);
				x.putEmpty(26);
			}));
		});
		// Written back, 166 is one item, read the same way.
		byte[] b = reload(row, new DReportTableRow(5, 0));
		// The value 3 read from 92 is stored back as 1.
		assertEquals(1, item(b, 92).getInt());
		has(text(row, 0), "hideKind: \"none\",", "suppressEmpty: \"suppress\",", "autoFilter: true,",
				"dataLevel: true,", "unbreakable: true,", "levelDatasourceID: 7/*???*/,", "customizable: true",
				"fieldSet: [\n\t\t{\n\t\t\tdatasourceID: 5/*???*/,\n\t\t\tfieldID: 8", "filter: {\n\t\tunknownTags: [ { tag: 4");
		assertFalse(load(new DReportTableRow(5, 0), w -> w.putInt32(92, 2)).customizable.getValue());

		// Indent record of sixteen bytes: two little-endian ints (datasource 5, field 6) and a
		// double (1.5). The later four-byte 82 item does not replace these values, as the text
		// still shows them.
		byte[] indent = new byte[16];
		LittleEndian.setInteger(5, indent, 0);
		LittleEndian.setInteger(6, indent, 4);
		LittleEndian.setDouble(1.5, indent, 8);
		// The cell holds a child label entry. The 28, 29, 28 run forms two expression items, field
		// 3 alone and then datasource 5 with field 6, and 132 carries the merge key pair 5 and 9.
		DReportTableCell cell = load(new DReportTableCell(6, 0), w -> {
			entry(w, 6, 6, 7, bytes(x -> x.putString(135, "In")));
			w.putInt32(28, 3);
			w.putInt32(29, 5);
			w.putInt32(28, 6);
			w.putRaw(132, bytes(x -> {
				x.putInt32(1, 5);
				x.putInt32(2, 9);
			}));
			w.putRaw(82, indent);
			w.putRaw(82, new byte[4]);
			w.putEmpty(103);
			w.putRaw(202, bytes(x -> {
				x.putString(3, ";");
				x.putInt32(2, 4);
			}));
			w.putInt32(45, 5);
			w.putInt32(76, 2);
			w.putEmpty(141);
			w.putRaw(202, keys);
			w.putEmpty(61);
			w.putEmpty(138);
		});
		b = reload(cell, new DReportTableCell(6, 0));
		has(text(cell, 0), "summaryFunction: \"percentOf\",", "\t\t{\n\t\t\tkind: \"field\",\n\t\t\tfieldID: 3\n\t\t},",
				"datasourceID: 5/*???*/,\n\t\t\tfieldID: 6", "suppressBlank: false,", "inOneLine: true,", "wordWrap: false,",
				"indentCoef: 1.5,", "indentDatasourceID: 5/*???*/,", "indentFieldID: 6,", "inOneLineDatasourceID: 4/*???*/,",
				"summaryCell: 2,", "inOneLineSeparator: \";\"", "summaryKeyFields: [\n\t\t{\n\t\t\tdatasourceID: 5/*???*/,\n\t\t\tfieldID: 8",
				"cellAutoMergeKey: [\n\t\t{\n\t\t\tdatasourceID: 5/*???*/,\n\t\t\tfieldID: 9",
				"children: [\n\t\tMtdReport.label({\n\t\t\tcontrol: \"label\",\n\t\t\tid: 7,\n\t\t\tcaption: \"In\"");
		// The merge key is written as the old pair and as the set under 3, which wins on loading.
		TaggedReader merge = item(b, 132).getStreamReader();
		// In the stored merge key, pair items 1 and 2 come before the set under 3.
		assertEquals(1, merge.getNextTag());
		assertEquals(5, merge.getInt());
		assertEquals(2, merge.getNextTag());
		assertEquals(9, merge.getInt());
		assertEquals(3, merge.getNextTag());

		// Numbering turns genNo on, which alone writes 104.
		cell = load(new DReportTableCell(6, 0), w -> {
			w.putEmpty(104);
			w.putRaw(202, bytes(x -> {
				x.putString(5, ".");
				x.putInt32(2, 1);
			}));
		});
		// Loading from the stored form shows that the numbering separator "." and start 1 survive
		// a full store.
		DReportTableCell numbered = new DReportTableCell(6, 0);
		numbered.loadTaggedContent(new TaggedReader(store(cell)));
		assertEquals(".", numbered.genNoSeparator.getValue());
		assertEquals(1, numbered.genNoStart.getValue());
	}

	@Test
	public void controlTrees() throws Exception {
		DReportBand band = new DReportBand(1, 0);
		// createDesignControl attaches each new control to the parent passed: the label and the
		// table under the band, and the row under the table.
		DReportControl label = DReportComponents.createDesignControl(hdr(6, 2, 0), null, band);
		label.setScriptName("first");
		DReportControl table = DReportComponents.createDesignControl(hdr(3, 3, 0), null, band);
		DReportControl row = DReportComponents.createDesignControl(hdr(4, 4, 0), null, table);
		row.setScriptName("inner");
		DReportBand copy = new DReportBand(9, 0);
		// assign copies the child tree as new instances whose parent links point into the copy,
		// not into the source.
		copy.children.assign(band.children);
		assertEquals(text(band.children, 0), text(copy.children, 0));
		DReportControl tableCopy = (DReportControl)copy.getChildren().get(1);
		assertNotSame(table, tableCopy);
		assertSame(copy, tableCopy.parent());
		assertSame(tableCopy, ((DReportControl)tableCopy.getChildren().get(0)).parent());
		// storeNamedControls writes only controls with a script name, here the row nested in the
		// table before the band's own label.
		String named = band.children.storeNamedControls(new StringBuilder()).toString();
		assertTrue(named, named.startsWith("inner: MtdReport.tableRow({") && named.contains("})\nfirst: MtdReport.label({"));
		ArrayList<DProperty> ids = new ArrayList<>();
		// getPublicIds collects the named label and row; the unnamed table is not included.
		band.getPublicIds(ids);
		assertEquals(Arrays.asList(label, row), ids);

		// Tables, columns and schemes write only the child controls and read nothing.
		byte[] b = store(table);
		// The table's stored form starts with the row's header tag 0x6, and loading such an item
		// into a table adds no children.
		assertEquals(0x6, on(b).getCurrentTag());
		assertTrue(load(new DReportTable(3, 0), w -> w.putRaw(0x6, b)).getChildren().isEmpty());
		assertEquals(0, store(new DReportTableColumn(5, 0)).length + store(new DReportScheme(6, 0)).length);
	}
}
