/*
 * Round-trips object properties made of nested fields, such as ACL entries, actions, term headers,
 * tab actions, prefetch options, period dates, rankings and raw objects, through their tagged
 * form. The tests check byte sizes, text, assign copies, values cut to a narrow width and objects
 * that write nothing when they hold their defaults or nothing.
 */
package inform.agent.mtd.obj;

import static inform.agent.mtd.obj.Tagged.*;
import static org.junit.Assert.*;

import inform.adt.taggedio.TaggedReader;

import org.junit.Test;

public class ObjectPropertiesTest {
	@Test
	public void aclEntriesActionsAndTermHeadersRoundTrip() throws Exception {
		DPropertyACL acl = new DPropertyACL(null, "acl");
		for (int user = 1; user <= 2; user++) {
			DPropertyACLEntry e = new DPropertyACLEntry(acl);
			// Each entry is given the ACL as parent and also added by hand to its list.
			acl.properties.add(e);
			e.user.setValue(user);
			e.allowed.setValue("[read, write]");
			e.denied.setValue(8);
		}
		DPropertyACL copy = new DPropertyACL(null, "acl");
		// The 38 bytes are a 6-byte outer header plus 32 for the two entries.
		assertEquals(6 + 32, roundTrip(acl, copy, false).length);
		assertEquals(2, copy.getProperties().size());
		// The allowed names load as a mask, and the text shows the value with its names.
		assertTrue(text(copy, 0).contains("allowed: 0x3/*read, write*/"));
		DPropertyACL assigned = new DPropertyACL(null, "acl");
		assigned.assign(acl);
		assertEquals(text(acl, 0), text(assigned, 0));

		DPropertyAction a = new DPropertyAction(null, "action");
		a.component.setValue(7);
		a.namespace.setValue("components");
		a.actionId.setValue(200);
		assertEquals(12, roundTrip(a, new DPropertyAction(null, "action"), false).length);

		DTagTermHeader h = new DTagTermHeader(null, "header");
		h.braceCount.setValue(2);
		h.kind.setValue(1);
		h.operator.setValue(300);
		DTagTermHeader h2 = new DTagTermHeader(null, "header");
		// The operator is kept to its low byte: 300 stored and loaded gives 300 - 256 = 44.
		h2.loadTaggedContent(on(bytes(w -> h.storeTaggedContentAs(9, w))));
		assertEquals(44, h2.operator.getValue());
		h.operator.setValue(2);
		// An operator of 2 fits, so the round trip holds.
		roundTrip(h, h2, false);
	}

	@Test
	public void nestedObjectsRoundTrip() throws Exception {
		DPropertyTabAction tab = new DPropertyTabAction(null, "tab", 2);
		tab.setActionId(4);
		tab.caption.setValue("Go");
		tab.actionVisible.setValue(false);
		tab.actionChecked.setValue(true);
		// storeTaggedContent writes the items with no wrapper; the loop reads tag 52 as the action
		// id and loads every other item as a nested stream, and the bytes written again must be
		// the same.
		byte[] b = bytes(tab::storeTaggedContent);
		DPropertyTabAction tab2 = new DPropertyTabAction(null, "tab", 2);
		for (TaggedReader r = new TaggedReader(b); r.next();) {
			if (r.getCurrentTag() == 52)
				tab2.setActionId(r.getInt());
			else
				tab2.loadTaggedContent(r.getStreamReader());
		}
		assertArrayEquals(b, bytes(tab2::storeTaggedContent));

		DPropertyPrefetchOptions pre = new DPropertyPrefetchOptions(null, "prefetch", 2);
		pre.inputParams.setValue(2);
		pre.prefetchRecords.setValue(100);
		roundTrip(pre, new DPropertyPrefetchOptions(null, "prefetch", 2), true);

		DPropertyPeriodDate period = new DPropertyPeriodDate(null, "period");
		period.datasourceId.setValue(5);
		period.fieldId.setValue(6);
		roundTrip(period, new DPropertyPeriodDate(null, "period"), true);

		DRanking ranking = new DRanking(new DFormControl(new DLayoutControl(null, 3)), "ranking");
		ranking.newLineItem.setValue(true);
		ranking.col.setValue(2);
		ranking.horzAlign.setValue("center");
		// The layout type comes from the DLayoutControl through its DFormControl; under a plain
		// DControl it is 0.
		assertEquals(3, ranking.layoutType());
		assertEquals(0, new DRanking(new DFormControl(new DControl(null)), "ranking").layoutType());
		roundTrip(ranking, new DRanking(null, "ranking"), true);
		// A ranking left at its defaults writes nothing, not even its tag.
		assertEquals(0, bytes(w -> new DRanking(null, "ranking").storeTaggedContentAs(9, w)).length);
	}

	@Test
	public void rawObjectsKeepUnknownTags() throws Exception {
		byte[] b = bytes(w -> {
			w.putInt32(5, 1);
			w.putEmpty(6);
			w.putRaw(202, new byte[] { 1, 2 });
		});
		DPropertyRaw raw = new DPropertyRaw(null, "raw");
		raw.loadTaggedContent(new TaggedReader(b));
		// Tags the object does not know are stored back unchanged.
		assertArrayEquals(b, bytes(raw::storeTaggedContent));
		// The text shows each kept item's data in hex, so int32 1 is 01000000.
		assertEquals("raw: {\n\tunknownTags: [ { tag: 5, data: \"01000000\" }, { tag: 6, data: \"\" }, { tag: 202, data: \"0102\" } ]\n}",
				text(raw, 0));
		roundTrip(raw, new DPropertyRaw(null, "raw"), true);
		raw.unhandledItems.clear();
		// With no kept items nothing is written, not even the tag.
		assertEquals(0, bytes(w -> raw.storeTaggedContentAs(9, w)).length);
	}
}
