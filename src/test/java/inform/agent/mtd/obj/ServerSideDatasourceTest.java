/*
 * Tests that DServerSideDatasource reads every tag of its tagged binary form, renders it as script
 * text, and stores bytes that load back to the same datasource. The load helper feeds a byte array
 * to loadTaggedContent through a TaggedReader. The tests build their input with Tagged.bytes,
 * compare output from Tagged.text, and store again with storeTaggedContent. The second test covers
 * the items the writer leaves out, or writes as markers, depending on the datasource's state.
 */
package inform.agent.mtd.obj;

import static inform.agent.mtd.obj.Tagged.*;
import static org.junit.Assert.*;

import inform.adt.taggedio.TaggedReader;

import org.junit.Test;

public class ServerSideDatasourceTest {
	/**
	 * Makes a fresh datasource and loads the whole array into it, so the caller gets the loaded
	 * state with its children.
	 */
	private static DServerSideDatasource load(byte[] b) throws Exception {
		DServerSideDatasource ds = new DServerSideDatasource();
		ds.loadTaggedContent(new TaggedReader(b));
		return ds;
	}

	@Test
	public void everyTagIsReadAndWrittenBack() throws Exception {
		// A datasource with nothing set yields only its header bytes; they become the body of the
		// child under tag 51, whose name "lines" comes from the 202 item after it.
		byte[] child = new DServerSideDatasource().createHeaderData();
		byte[] in = bytes(w -> {
			w.putString(20, "orders");
			w.putString(21, "Orders");
			// Empty marker tags announce the item that follows: 40 and 41 are each followed by a
			// 151 double, shown in the text as tableNode 20 and searchNode 21.
			w.putEmpty(40);
			w.putDouble(151, 20);
			w.putEmpty(41);
			w.putDouble(151, 21);
			w.putEmpty(42);
			// The parameter list follows marker 42. Each entry is a name under 1, a byte under 2
			// and a value under 3. An empty 3 prints as null, so the text reads from: 5 and none:
			// null.
			w.putRaw(202, bytes(p -> {
				p.putString(1, "from");
				p.putInt08(2, (byte)1);
				p.putInt32(3, 5);
				p.putString(1, "none");
				p.putInt08(2, (byte)0);
				p.putEmpty(3);
			}));
			// Tags 43 to 50 fill the sort field 7 with its direction, the null ordering, the kind,
			// blob receiving 1024 and the two locking flags, as the expected text lists them.
			w.putInt32(43, 7);
			w.putEmpty(45);
			w.putEmpty(46);
			w.putInt32(48, 1024);
			w.putEmpty(49);
			w.putEmpty(50);
			// Relation entry after marker 50: field 3, master datasource 4, master field 5.
			w.putRaw(202, bytes(r -> {
				r.putInt32(1, 3);
				r.putInt32(2, 4);
				r.putInt32(3, 5);
			}));
			w.putRaw(51, child);
			w.putRaw(202, bytes(c -> c.putString(20, "lines")));
			w.putInt32(53, 9);
			w.putInt32(55, 12);
			w.putInt32(57, 2);
			w.putEmpty(58);
			w.putIntArray(59, new int[] { 1, 2, 3 });
			// Tag 99 matches nothing the loader knows, so the text lists it under unknownTags.
			w.putInt32(99, 42);
		});
		DServerSideDatasource ds = load(in);
		String text = text(ds, 0);
		// Only the beginning up to the child's script name and the end are checked, so the child's
		// body is not compared here.
		assertTrue(text, text.startsWith("orders: MtdServer.datasource({\n\tscriptName: \"orders\",\n\ttitle: \"Orders\",\n\ttableNode: 20/*???*/,"
				+ "\n\tsearchNode: 21/*???*/,\n\tparameters: {\n\t\tfrom: 5,\n\t\tnone: null\n\t},\n\tsorting: [\n\t\t{\n\t\t\tfieldId: 7,"
				+ "\n\t\t\tdirection: \"descending\"\n\t\t}\n\t],\n\tnullSortType: \"nullsLast\",\n\tkind: \"scrollable\",\n\tblobReceiving: 1024,"
				+ "\n\tlockRecords: true,\n\tskipLockedRecords: true,\n\trelation: [\n\t\t{\n\t\t\tfieldId: 3,\n\t\t\tmasterDatasourceId: 4/*???*/,"
				+ "\n\t\t\tmasterFieldId: 5\n\t\t}\n\t],\n\tchildren: [\n\t\tlines: MtdServer.datasource({\n\t\t\tscriptName: \"lines\","));
		assertTrue(text, text.endsWith("\n\tdataLinkId: 9,\n\tactualPoint: {\n\t\tbindType: 3,\n\t\tfieldId: 12\n\t},\n\treturnedFields: [\n\t\t1,\n\t\t2,\n\t\t3\n\t],"
				+ "\n\tunknownTags: [ { tag: 99, data: \"2a000000\" } ]\n})"));
		// Loading links each child back to the datasource that holds it through parentDatasource.
		assertSame(ds, ((DServerSideDatasource)ds.components.getProperties().iterator().next()).parentDatasource);

		// The stored form reads back to the same datasource, unknown tags aside.
		ds.customSort.setValue(true);
		byte[] out = bytes(ds::storeTaggedContent);
		DServerSideDatasource ds2 = load(out);
		// Tag 99 is not written by the first store, so a second store of the reloaded datasource
		// must match byte for byte, and the texts differ only by that unknownTags entry.
		assertArrayEquals(out, bytes(ds2::storeTaggedContent));
		assertEquals(text(ds, 0).replace(",\n\tunknownTags: [ { tag: 99, data: \"2a000000\" } ]", ""), text(ds2, 0));
		assertTrue(ds2.customSort.getValue());
		// A copy holds the same parameters.
		DServerSideDatasource copy = new DServerSideDatasource();
		// assign carries the whole loaded state over, and equal text shows that nothing,
		// parameters included, is lost.
		copy.assign(ds2);
		assertEquals(text(ds2, 0), text(copy, 0));
	}

	@Test
	public void markersAndAlternativesOfTheStoredForm() throws Exception {
		DServerSideDatasource ds = new DServerSideDatasource();
		ds.tableNode.setValue(20);
		ds.searchNode.setValue(20);
		// Adds an integer parameter p with value 1 under ds.parameters before storing.
		new DPropertyValue(ds.parameters, "p", 0, DPropertyValue.Type.Integer).setValue(1);
		ds.kind.setValue(2);
		ds.actualPoint.bindType.setValue(2);
		ds.actualPoint.date.setValue(45000.5);
		byte[] out = bytes(ds::storeTaggedContent);
		// With the search node equal to the table node, neither it nor the parameters are written.
		DServerSideDatasource ds2 = load(out);
		// With equal table and search nodes, the reloaded search node is 0 and parameter p is
		// gone.
		assertEquals(0, ds2.searchNode.getValue(), 0);
		assertTrue(ds2.parameters.getProperties().isEmpty());
		assertEquals(2, ds2.kind.getValue());
		assertEquals(45000.5, ds2.actualPoint.date.getValue(), 0);
		// kind comes back as 2, while tag 46 does not occur anywhere in these bytes.
		assertFalse(TaggedReader.containsTag(46, out));
		// A search node without parameters writes marker 42 and an empty 202: the items after it stay.
		ds.tableNode.setValue(12);
		ds.searchNode.setValue(13);
		ds.parameters.getProperties().clear();
		DDatasourceSortField sortField = new DDatasourceSortField(ds.sorting);
		ds.sorting.add(sortField);
		sortField.fieldId.setValue(1);
		sortField.direction.setValue(1);
		ds2 = load(bytes(ds::storeTaggedContent));
		assertEquals(text(ds, 0), text(ds2, 0));
		// An empty datasource writes nothing; a child of an unknown type is kept as unknown items.
		assertEquals(0, bytes(new DServerSideDatasource()::storeTaggedContent).length);
		DServerSideDatasource other = load(bytes(w -> {
			// The header under 51 carries only tag 1, so no child datasource is made, and its 202
			// body is printed with empty data.
			w.putRaw(51, bytes(h -> h.putInt32(1, 7)));
			w.putRaw(202, new byte[0]);
		}));
		assertTrue(other.components.getProperties().isEmpty());
		assertTrue(text(other, 0).contains("{ tag: 202, data: \"\" }"));
	}
}
