/*
 * Holds the footer cells of one tree column as an array of DTreeFooterCell and reads and writes
 * them as one flat tagged stream. A tag 5 opens a new cell, and the tags after it, up to the next
 * 5, fill that cell's fields. Storing writes the same sequence by emitting 5 before each cell's
 * own output. Cells can also be created from script values, copied from another footer, or made as
 * empty defaults.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DTreeColumnFooter extends DArray {

	public DTreeColumnFooter(DProperty object, String name) {
		super(object, name, 2);
	}

	@Override
	public DProperty loadScriptArrayItem(Object obj) {
		DTreeFooterCell item = new DTreeFooterCell(this);
		item.loadScriptValue(obj);
		return item;
	}

	@Override
	protected void doAssign(DItem source) {
		// Copies only from a source of the same class. Each of its cells is cloned into a new cell
		// owned by this footer, and items that are not cells are skipped.
		if (checkAssignType(source, getClass())) {
			for (DProperty sourceProperty : ((DTreeColumnFooter) source).properties)
				if (checkAssignType(sourceProperty, DTreeFooterCell.class)) {
					DTreeFooterCell sourceCell = (DTreeFooterCell) sourceProperty;
					DTreeFooterCell footerCell = new DTreeFooterCell(this);
					footerCell.assign(sourceCell);
					properties.add(footerCell);
				}
		}
	}

	@Override
	public DProperty getDefaultArrayItem() {
		return new DTreeFooterCell(this);
	}

	@Override
	public void loadTaggedContent(TaggedReader in) throws IOException {
		// Tags met before the first 5 have no cell to go to and are dropped.
		DTreeFooterCell footerCell = null;
		while (in.next()) {
			switch (in.getCurrentTag()) {
				case 5:
					footerCell = new DTreeFooterCell(this);
					properties.add(footerCell);
					break;
				case 6:
					if (footerCell != null) footerCell.parentFont.value = true;
					break;
				case 7:
					if (footerCell != null) footerCell.font.loadTaggedContent(in);
					break;
				case 8:
					if (footerCell != null) footerCell.color.loadTaggedContent(in);
					break;
				case 9:
					if (footerCell != null) footerCell.summaryFunction.loadTaggedContent(in);
					break;
				case 10:
					if (footerCell != null) footerCell.onGetData.loadTaggedContent(in);
					break;
				case 11:
					if (footerCell != null) footerCell.formatId.loadTaggedContent(in);
					break;
				case 12:
					if (footerCell != null) footerCell.formatOption.loadTaggedContent(in.getStreamReader());
					break;
			}
		}
	}

	@Override
	public void storeTaggedContentAs(int tag, TaggedWriter out) throws IOException {
		// Buffers the cells first, so a footer with no cells leaves the tag out entirely.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter stream = new TaggedWriter(data);
		storeTaggedContent(stream);
		stream.flush();
		if (data.size() != 0) out.putRaw(tag, data);
	}

	@Override
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		for (DProperty p : properties) {
			if (!(p instanceof DTreeFooterCell)) continue; // skip items that are not footer cells
			DTreeFooterCell footerCell = (DTreeFooterCell) p;
			out.putEmpty(5);
			footerCell.storeTaggedContent(out);
		}
	}

}
