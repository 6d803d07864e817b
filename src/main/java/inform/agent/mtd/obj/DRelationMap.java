/*
 * Holds a list of field matches, each tying a field id to a master datasource id and a master
 * field id. In the tagged form these are flat: tag 1 starts a new match and carries its field id,
 * and tags 2 and 3 fill in the most recent match. Script array items and assignments each produce
 * new DPropertyFieldMatch entries.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DRelationMap extends DArray {

	public DRelationMap(DProperty object, String name, int propOptions) {
		super(object, name, propOptions);
	}
	
	@Override
	public void loadTaggedContent(TaggedReader in) throws IOException {
		// Tags 2 and 3 apply to the match opened by the latest tag 1, so each match in the stream
		// must start with tag 1.
		DPropertyFieldMatch item = null;
		while (in.next()) {
			switch (in.getCurrentTag()) {
			case 1:
				item = new DPropertyFieldMatch(this);
				properties.add(item);
				item.fieldId.loadTaggedContent(in);
				break;
			case 2:
				item.masterDatasourceId.loadTaggedContent(in);
				break;
			case 3:
				item.masterFieldId.loadTaggedContent(in);
				break;
			}
		}
	}
	
	@Override
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		// Entries that are not field matches are skipped. Each match is written as the triple 1,
		// 2, 3, which is the sequence the loader expects.
		for (DProperty p : properties) {
			if (!(p instanceof DPropertyFieldMatch))
				continue;
			DPropertyFieldMatch item = (DPropertyFieldMatch) p;
			item.fieldId.storeTaggedContentAs(1, out);
			item.masterDatasourceId.storeTaggedContentAs(2, out);
			item.masterFieldId.storeTaggedContentAs(3, out);
		}
	}
	
	@Override
	public DProperty loadScriptArrayItem(Object obj) {
		DPropertyFieldMatch item = new DPropertyFieldMatch(this);
		item.loadScriptValue(obj);
		return item;
	}

	@Override
	protected void doAssign(DItem source) {
		// New copies are appended after any entries already present, and source entries of another
		// type are ignored.
		if (checkAssignType(source, getClass())) {
			for (DProperty fieldMatch : ((DRelationMap)source).properties) {
				if (checkAssignType(fieldMatch, DPropertyFieldMatch.class)) {
					DPropertyFieldMatch sourceField = (DPropertyFieldMatch) fieldMatch;
					DPropertyFieldMatch field = new DPropertyFieldMatch(this);
					field.assign(sourceField);
					properties.add(field);
				}
			}
		}
	}
}
