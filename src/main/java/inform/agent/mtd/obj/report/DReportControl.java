/*
 * Base for report layout controls, which form a tree through parent and children; setParent
 * updates both sides of that link. On write, storeTaggedContent fills the caller's header and
 * emits each child control in the 0x6 + 0xca framing. On read, loadTag routes 0x6 tags back
 * through DReportComponents.loadDesignControl, which attaches the new control to this one.
 * Subclasses add their own tags around these calls.
 */
package inform.agent.mtd.obj.report;

import inform.adt.LittleEndian;
import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DColors;
import inform.agent.mtd.obj.DComponent;
import inform.agent.mtd.obj.DFont;
import inform.agent.mtd.obj.DItem;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DPropertyAction;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyEnum;

import java.io.IOException;
import java.util.ArrayList;

public class DReportControl extends DComponent {

	protected int options;

	public DReportControl(int type, int id, int options) {
		super(true);
		this.type.setValue(type);
		this.id.setValue(id);
		this.options = options;
		this.dsl = "MtdReport." + DPropertyEnum.mapValue(this.type.getValue(), DItem.REPORT_CONTROL_VALUES, DItem.REPORT_CONTROL_NAMES);
	}
	
	/**
	 * Leaves type, id and options at their defaults and does not set dsl here.
	 */
	public DReportControl() {
		super(true);
	}

	/**
	 * hdr needs at least seven slots. Only type and id are filled and the other five are zeroed,
	 * so the options field is not carried in the header.
	 */
	void getHeader(int[] hdr) {
		hdr[0] = type.getValue();
		hdr[1] = id.getValue();
		hdr[2] = 0;
		hdr[3] = 0;
		hdr[4] = 0;
		hdr[5] = 0;
		hdr[6] = 0;
	}

	public DReportControl parent() {
		return this.parent;
	}

	/**
	 * Passing the current parent changes nothing, which avoids removing this control and adding it
	 * again. Otherwise the control leaves the old parent's children and joins the new one's.
	 */
	public void setParent(DReportControl parent) {
		if (this.parent == parent)
			return;
		final DReportControl oldParent = this.parent;
		this.parent = parent;
		if (oldParent != null)
			oldParent.children.remove(this);
		if (this.parent != null)
			this.parent.children.add(this);
		font.setStorableBy(parentFont, false);
	}

	/**
	 * Writes the header and the child controls only, skipping non-control children. Each child
	 * body goes to its own buffer first, because the child fills childHdr while writing.
	 */
	@Override
	public void storeTaggedContent(int[] hdr, TaggedWriter sw) throws IOException {
		getHeader(hdr);
		for (DComponent child : getChildren()) {
			if (child instanceof DReportControl) {
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				TaggedWriter writer = new TaggedWriter(bs);
				int[] childHdr = new int[7];
				child.storeTaggedContent(childHdr, writer);
				writer.flush();
				sw.putRaw(0x6, LittleEndian.intArrayToBinary(childHdr, childHdr.length));
				sw.putRaw(0xca, bs);
			}
		}
	}

	/**
	 * A child control comes as the 0x6 header and 0xca body that storeTaggedContent writes; other
	 * tags go to the base loader.
	 */
	@Override
	protected void loadTag(TaggedReader in) throws IOException {
		if (in.getCurrentTag() != 0x6) {
			super.loadTag(in);
			return;
		}
		in.checkCurrentTag(0x6, 0x1c);
		// The returned control is not needed here, because createDesignControl already added it to
		// this control's children through setParent.
		DReportComponents.loadDesignControl(LittleEndian.toIntArray(in.getRaw()), getOwner(), this, in.getStreamReader(0xca));
	}

	@Override
	public ArrayList<DComponent> getChildren() {
		return children.getComponents();
	}

	/**
	 * Depth-first, with each control before its descendants. Only controls with a non-empty
	 * scriptName are added, but the descendants of an unnamed control are still visited.
	 */
	public void getPublicIds(ArrayList<DProperty> identifiers) {
		if (!this.scriptName.isEmpty())
			identifiers.add(this);
		for (DProperty p : children.getProperties())
			if (p instanceof DReportControl)
				((DReportControl) p).getPublicIds(identifiers);
	}

	protected final DPropertyEnum type = new DPropertyEnum(this, "control", 0x8001, // 32769
			DReportControl.REPORT_CONTROL_VALUES, DReportControl.REPORT_CONTROL_NAMES);

	protected DReportControl parent = null;

	protected final DPropertyAction action = new DPropertyAction(this, "action");

	protected DReportControls children = new DReportControls(this, "children");

	protected final DPropertyEnum color = new DPropertyEnum(this, "color", 0xc002, // 49154
			0x1fffffff, DColors.VALUES, DColors.NAMES);
	protected final DFont font = new DFont(this, "font");
	protected final DPropertyBool parentFont = new DPropertyBool(this, "parentFont", 0x1002, false);
	protected final DPropertyBool visible = new DPropertyBool(this, "visible", 0x2, true);
}
