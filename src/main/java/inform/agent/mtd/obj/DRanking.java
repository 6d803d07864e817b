/*
 * Keeps a control's placement settings for a layout: grid cell, spans, ranging, alignment and
 * line-break flags. Each setting is read and written in a tagged stream under a fixed tag number.
 * Loading matches each tag to its property, so the order in which storeTaggedContent writes them
 * does not matter. layoutType reads the layout kind from the parent of the owning control.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DRanking extends DObject {

	public DRanking(DProperty object, String name) {
		super(object, name, 2);
	}

	public int layoutType() {
		// Returns the parent's layout type only when this object belongs to a DControl whose
		// parent is a DLayoutControl; in every other case it returns 0.
		if (object instanceof DControl) {
			DControl parent = ((DControl) object).parent();
			if (parent instanceof DLayoutControl)
				return ((DLayoutControl) parent).getLayoutType();
		}
		return 0;
	}

	public boolean isDefault() {
		// A property that differs from its default but is not storable does not stop this object
		// from counting as default.
		for (DProperty p : properties) {
			if (!p.isDefault() && p.isStorable())
				return false;
		}
		return true;
	}

	@Override
	public void loadTaggedContent(TaggedReader in) throws IOException {
		while (in.next()) {
			// Tags without a case here, such as 4, cause no action.
			switch (in.getCurrentTag()) {
			case 1:
				newLineItem.loadTaggedContent(in);
				break;
			case 2:
				colSpan.loadTaggedContent(in);
				break;
			case 3:
				rowSpan.loadTaggedContent(in);
				break;
			case 5:
				horzRanging.loadTaggedContent(in);
				break;
			case 6:
				vertRanging.loadTaggedContent(in);
				break;
			case 7:
				col.loadTaggedContent(in);
				break;
			case 8:
				row.loadTaggedContent(in);
				break;
			case 9:
				sameLine.loadTaggedContent(in);
				break;
			case 10:
				horzAlign.loadTaggedContent(in);
				break;
			case 11:
				vertAlign.loadTaggedContent(in);
				break;
			}
		}
	}

	@Override
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		// The order written here is 1, 7, 8, 2, 3, 5, 6, 9, 10, 11, which differs from the order
		// of the load switch; that is harmless because loading dispatches by tag.
		newLineItem.storeTaggedContentAs(1, out);
		col.storeTaggedContentAs(7, out);
		row.storeTaggedContentAs(8, out);
		colSpan.storeTaggedContentAs(2, out);
		rowSpan.storeTaggedContentAs(3, out);
		horzRanging.storeTaggedContentAs(5, out);
		vertRanging.storeTaggedContentAs(6, out);
		sameLine.storeTaggedContentAs(9, out);
		horzAlign.storeTaggedContentAs(10, out);
		vertAlign.storeTaggedContentAs(11, out);
	}
	
	/**
	 * col and row start at -1, the spans start at 1, ranging starts at 0 and alignment starts at
	 * 6.
	 */
	protected DPropertyInt col = new DPropertyInt(this, "col",
			32770, -1);
	protected DPropertyInt row = new DPropertyInt(this, "row",
			32770, -1);
	protected DPropertyInt colSpan = new DPropertyInt(this, "colSpan",
			32770, 1);
	protected DPropertyInt rowSpan = new DPropertyInt(this, "rowSpan",
			32770, 1);
	protected DPropertyBool newLineItem = new DPropertyBool(this, "newLine",
			4098, false);
	protected DPropertyBool sameLine = new DPropertyBool(this, "sameLine",
			4098, false);
	protected DPropertyEnum horzRanging = new DPropertyEnum(this, "horzRanging",
			32770,
			0,
			LAYOUT_RANGING_NAMES);
	protected DPropertyEnum vertRanging = new DPropertyEnum(this, "vertRanging",
			32770,
			0,
			LAYOUT_RANGING_NAMES);
	protected DPropertyEnum horzAlign = new DPropertyEnum(this, "horzAlign",
			32770,
			6,
			LAYOUT_ALIGN);
	protected DPropertyEnum vertAlign = new DPropertyEnum(this, "vertAlign",
			32770,
			6,
			LAYOUT_ALIGN);
}
