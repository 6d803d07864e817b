/*
 * Array of child controls held by a report control. doAssign rebuilds copies from each source
 * control's header through DReportComponents.createDesignControl. storeNamedControls writes text
 * for named objects, deepest level first, and getComponents returns a filtered snapshot.
 */
package inform.agent.mtd.obj.report;

import inform.agent.mtd.obj.DArray;
import inform.agent.mtd.obj.DComponent;
import inform.agent.mtd.obj.DItem;
import inform.agent.mtd.obj.DObject;
import inform.agent.mtd.obj.DProperty;

import java.util.ArrayList;

public class DReportControls extends DArray {

	public DReportControls(DProperty object, String name) {
		super(object, name, 0x42);
	}

	@Override
	public boolean isDefault() {
		// The array counts as default only when option bit 0x2 is set and it is empty.
		return checkPropOptions(0x2) && this.properties.isEmpty();
	}

	@Override
	public DProperty loadScriptArrayItem(Object item) {
		if (checkAssignType(item, DReportControl.class))
			return (DReportControl) item;
		return null;
	}

	@Override
	protected void doAssign(DItem item) {
		if (checkAssignType(item, this.getClass())) {
			for (DProperty p : ((DReportControls) item).properties) {
				if (checkAssignType(p, DReportControl.class)) {
					DReportControl source = (DReportControl) p;
					// Ten slots, more than the seven getHeader fills; hdr[6] stays 0, so the copy
					// gets options 0.
					int[] hdr = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
					source.getHeader(hdr);
					// The copy joins this array through setParent inside createDesignControl, with
					// this.object as its parent, so this.object must be a DReportControl. assign
					// then copies the source's values.
					DReportControl control = DReportComponents.createDesignControl(hdr, ((DComponent) this.object).getOwner(), (DReportControl) this.object);
					control.assign(source);
				}
			}
		}
	}

	public StringBuilder storeNamedControls(StringBuilder sb) {
		// Descendants are written before the objects of this level.
		for (DProperty p : properties)
			if (p instanceof DReportControl)
				((DReportControl) p).children.storeNamedControls(sb);
		for (DProperty p : properties)
			if (p instanceof DObject) {
				DObject pObj = (DObject) p;
				if (pObj.isTextNameStorable())
					pObj.storeTextContent(4, sb, 0, false);
			}
		return sb;
	}

	public ArrayList<DComponent> getComponents() {
		// A new list is built on each call, so adding to it does not change the array.
		ArrayList<DComponent> res = new ArrayList<>();
		for (DProperty p : properties)
			if (p instanceof DComponent)
				res.add((DComponent) p);
		return res;
	}

}
