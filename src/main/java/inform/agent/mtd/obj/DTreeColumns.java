/*
 * Holds the columns of a tree, or the sub-columns of a column, as an array of DTreeColumn. Each
 * column lives in its own sub-stream under tag 42. Loading creates one column per such tag and
 * ignores all other tags, and storing writes each column back in the same form. Columns can also
 * come from script values, be copied from another array, or be made as empty defaults.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DTreeColumns extends DArray {

	public DTreeColumns(DProperty object, String name) {
		super(object, name, 2);
	}

	@Override
	public DProperty loadScriptArrayItem(Object obj) {
		DTreeColumn item = new DTreeColumn(this);
		item.loadScriptValue(obj);
		return item;
	}

	@Override
	protected void doAssign(DItem source) {
		// Copies only from another DTreeColumns, cloning each column into a new one owned by this
		// array and skipping other items.
		if (checkAssignType(source, getClass())) {
			for (DProperty sourceProperty : ((DTreeColumns) source).properties)
				if (checkAssignType(sourceProperty, DTreeColumn.class)) {
					DTreeColumn sourceColumn = (DTreeColumn) sourceProperty;
					DTreeColumn column = new DTreeColumn(this);
					column.assign(sourceColumn);
					properties.add(column);
				}
		}
	}

	@Override
	public DProperty getDefaultArrayItem() {
		return new DTreeColumn(this);
	}

	@Override
	public void loadTaggedContent(TaggedReader in) throws IOException {
		while (in.next()) {
			if (in.getCurrentTag() == 42) {
				DTreeColumn treeColumn = new DTreeColumn(this);
				treeColumn.loadTaggedContent(in.getSubStreamReader());
				properties.add(treeColumn);
			}
		}
	}

	@Override
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		for (DProperty p : properties) {
			if (!(p instanceof DTreeColumn)) continue; 
			DTreeColumn treeColumn = (DTreeColumn) p;
			// Every column is written as a marker and its 202 stream, also when its content is
			// empty, so that none is missing after a reload.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			TaggedWriter stream = new TaggedWriter(data);
			treeColumn.storeTaggedContent(stream);
			stream.flush();
			treeColumn.storeTaggedContentStreamPrefix(42, out);
			out.putRaw(202, data);
		}
	}

}
