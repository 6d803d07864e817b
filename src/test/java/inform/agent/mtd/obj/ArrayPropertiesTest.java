/*
 * Tests array properties of metadata objects: each is loaded from a script array literal,
 * round-tripped through its tagged form into a second instance and copied by assign into a third,
 * and its text form is checked. The js, roundTrip, text, bytes and on helpers come from the static
 * import of Tagged.
 */
package inform.agent.mtd.obj;

import static inform.agent.mtd.obj.Tagged.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ArrayPropertiesTest {
	/** Loads the script array, round-trips the tagged form and checks that assign copies it. */
	private static String check(DArray a, DArray loaded, DArray copy, String script) throws Exception {
		a.loadScriptValue(js(script));
		roundTrip(a, loaded, true);
		copy.assign(a);
		assertEquals(text(a, 0), text(copy, 0));
		return text(a, 0);
	}

	@Test
	public void menusFieldsAndRelations() throws Exception {
		String menu = check(new DPopupMenuItems(null, "menu"), new DPopupMenuItems(null, "menu"), new DPopupMenuItems(null, "menu"),
				"[{caption: 'Open', action: {component: 5, namespace: 'datamodel', actionId: 2}}, {}]");
		// The text follows the properties' own order, not the script's: namespace comes before
		// component, and the empty object stays {}.
		assertEquals("menu: [\n\t{\n\t\tcaption: \"Open\",\n\t\taction: {\n\t\t\tnamespace: \"datamodel\",\n\t\t\tcomponent: 5,"
				+ "\n\t\t\tactionId: 2\n\t\t}\n\t},\n\t{}\n]", menu);
		assertEquals("fields: [\n\t3,\n\t4\n]",
				check(new DPropertyFields(null, "fields"), new DPropertyFields(null, "fields"), new DPropertyFields(null, "fields"), "[3, 4]"));
		String relation = check(new DRelationMap(null, "relation", 2), new DRelationMap(null, "relation", 2), new DRelationMap(null, "relation", 2),
				"[{fieldId: 1, masterDatasourceId: 2, masterFieldId: 3}, {fieldId: 4}]");
		// An entry given only fieldId writes only fieldId.
		assertTrue(relation, relation.contains("{\n\t\tfieldId: 4\n\t}"));
	}

	@Test
	public void treeColumnsAndFooters() throws Exception {
		DTreeColumns columns = new DTreeColumns(null, "columns");
		String text = check(columns, new DTreeColumns(null, "columns"), new DTreeColumns(null, "columns"),
				"[{caption: 'A', width: 10, visible: false, parentFont: true, subColumns: [{caption: 'B', readOnly: true}],"
				+ " veer: {staticKey: 5}, footer: [{summaryFunction: 'sum', formatId: 'number'}, {parentFont: true}]}, {},"
				+ " {caption: 'C', ranging: 'descending', veer: {keyDatasourceId: 1, keyFieldId: 2, captionFormatId: 'date'}}]");
		// The sub column prints readOnly before caption, again in property order.
		assertTrue(text, text.contains("\t\tsubColumns: [\n\t\t\t{\n\t\t\t\treadOnly: true,\n\t\t\t\tcaption: \"B\"\n\t\t\t}\n\t\t],"));
		assertTrue(text, text.contains("summaryFunction: \"sum\""));
		// The first column, the one with the static key and the footer.
		DTreeColumn column = (DTreeColumn)columns.getProperties().iterator().next();
		// The title font is kept as read; the static key drops the binding ids.
		column.titleFont.loadTaggedContent(on(bytes(w -> w.putRaw(3, bytes(f -> f.putString(1, "Arial"))))));
		column.veer.keyFieldId.setValue(9);
		DTreeColumns loaded = new DTreeColumns(null, "columns");
		// storeTaggedContentAs(9, w) writes the columns as one item with tag 9, and
		// getStreamReader opens that item's nested stream for loading.
		loaded.loadTaggedContent(on(bytes(w -> columns.storeTaggedContentAs(9, w))).getStreamReader());
		DTreeColumn column2 = (DTreeColumn)loaded.getProperties().iterator().next();
		assertEquals(0, column2.veer.keyFieldId.getValue());
		// parentFont, set in the script, survives the round trip.
		assertTrue(column2.parentFont.getValue());
		assertEquals(text(column.titleFont, 0), text(column2.titleFont, 0));

		String footer = check(new DTreeFooter(null, "footer"), new DTreeFooter(null, "footer"), new DTreeFooter(null, "footer"),
				"[{caption: 'Total', textAlign: 'right', visible: false}, {caption: 'x'}]");
		// textAlign is written before visible.
		assertTrue(footer, footer.contains("textAlign: \"right\",\n\t\tvisible: false"));
		// The column footer is checked only by the round trip and the assign copy inside check.
		check(new DTreeColumnFooter(null, "footer"), new DTreeColumnFooter(null, "footer"), new DTreeColumnFooter(null, "footer"),
				"[{color: 255, onGetData: 'f()'}]");
	}
}
