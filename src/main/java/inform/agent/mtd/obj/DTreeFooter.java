/*
 * Holds footer rows as an array of DTreeFooterRow in one flat tagged stream, in the same way
 * DTreeColumnFooter handles cells. A tag 1 starts a new row, and tags 2 to 4 set the caption,
 * alignment and hidden flag of the latest row. Storing writes 1 before each row's own tags.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DTreeFooter extends DArray {

	public DTreeFooter(DProperty object, String name) {
		super(object, name, 2);
	}
	
	@Override
	public DProperty loadScriptArrayItem(Object obj) {
		DTreeFooterRow item = new DTreeFooterRow(this);
		item.loadScriptValue(obj);
		return item;
	}

	@Override
	protected void doAssign(DItem source) {
		if (checkAssignType(source, getClass())) {
			for (DProperty sourceProperty : ((DTreeFooter) source).properties)
				if (checkAssignType(sourceProperty, DTreeFooterRow.class)) { 
					DTreeFooterRow sourceRow = (DTreeFooterRow) sourceProperty;
					DTreeFooterRow footerRow = new DTreeFooterRow(this);
					footerRow.assign(sourceRow);
					properties.add(footerRow);
				}
		}
	}

	@Override
	public DProperty getDefaultArrayItem() {
		return new DTreeFooterRow(this);
	}

	@Override
	public void loadTaggedContent(TaggedReader in) throws IOException {
		// Stays null until the first tag 1, so caption, alignment or hidden tags that come before
		// it are dropped.
		DTreeFooterRow footerRow = null;
		while (in.next()) {
			switch (in.getCurrentTag()) {
				case 1: 
					footerRow = new DTreeFooterRow(this);
					properties.add(footerRow);
					break;
				case 2: 
					if (footerRow != null) footerRow.caption.loadTaggedContent(in);
					break;
				case 3: 
					if (footerRow != null) footerRow.textAlign.loadTaggedContent(in);
					break;
				case 4: 
					// A tag 4 hides the row. No tag sets visible back to true, so a row relies on
					// its default for that.
					if (footerRow != null) footerRow.visible.value = false;
					break;
			}
		}
	}

	@Override
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		for (DProperty p : properties) {
			if (!(p instanceof DTreeFooterRow)) continue; // skip items that are not footer rows
			DTreeFooterRow footerRow = (DTreeFooterRow) p;
			out.putEmpty(1);
			footerRow.storeTaggedContent(out);
		}
	}

}
