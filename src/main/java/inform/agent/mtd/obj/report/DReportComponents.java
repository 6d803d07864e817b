/*
 * Reads and writes the component list of a report design, in tagged binary form and as text.
 * loadTaggedContent walks the tag stream and turns each seven-int header plus its 0xca body into
 * an object through the factory pairs createDesignComponent/loadDesignComponent and
 * createDesignControl/loadDesignControl, then registers it in this list. storeTaggedChildren
 * writes the same framing back out, in the tag order the loader expects. Tags the loader does not
 * know go to addUnhandled and reappear in text output under unknownTags. findComponent and
 * findControl look members up by id.
 */
package inform.agent.mtd.obj.report;

import inform.adt.LittleEndian;
import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DAgreementComponent;
import inform.agent.mtd.obj.DAgreementDocInfoComponent;
import inform.agent.mtd.obj.DBarcodeScanner;
import inform.agent.mtd.obj.DComponent;
import inform.agent.mtd.obj.DDatalocator;
import inform.agent.mtd.obj.DDbfReader;
import inform.agent.mtd.obj.DDeprecatedComponent;
import inform.agent.mtd.obj.DDocumentComponent;
import inform.agent.mtd.obj.DEditUserComponent;
import inform.agent.mtd.obj.DExternalAppComponent;
import inform.agent.mtd.obj.DExternalFilesComponent;
import inform.agent.mtd.obj.DFormLauncherComponent;
import inform.agent.mtd.obj.DFormRowSelectorComponent;
import inform.agent.mtd.obj.DGanttChartComponent;
import inform.agent.mtd.obj.DMessageExchange;
import inform.agent.mtd.obj.DNodeLauncherComponent;
import inform.agent.mtd.obj.DObject;
import inform.agent.mtd.obj.DParamsInputComponent;
import inform.agent.mtd.obj.DPeriodAdjust;
import inform.agent.mtd.obj.DPopupMenuComponent;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DReplicaLauncherComponent;
import inform.agent.mtd.obj.DReportLauncherComponent;
import inform.agent.mtd.obj.DScriptLauncher;
import inform.agent.mtd.obj.DSecurityComponent;
import inform.agent.mtd.obj.DServerTask;
import inform.agent.mtd.obj.DSignEditorComponent;
import inform.agent.mtd.obj.DSignSelectorComponent;
import inform.agent.mtd.obj.DSpExecComponent;
import inform.agent.mtd.obj.DSpellCheckComponent;
import inform.agent.mtd.obj.NonVisualComponent;
import inform.agent.mtd.obj.RawObject;
import inform.agent.mtd.obj.UnimplementedComponent;

import java.io.IOException;
import java.util.ArrayList;

public class DReportComponents extends DObject {

	/**
	 * Library name given to each non-visual component that loadTaggedContent creates.
	 */
	protected final String componentsDsl;

	public DReportComponents(DProperty object, int propOptions, String dslLib) {
		// Bit 0x10 is set on top of whatever options the caller passes.
		super(object, "components", propOptions | 0x10);
		this.componentsDsl = dslLib;
	}

	/**
	 * Forwards afterLoad to each DComponent member and skips other members; it only reaches
	 * members registered so far.
	 */
	public void afterLoad() {
		for (DProperty p : properties)
			if (p instanceof DComponent)
				((DComponent) p).afterLoad();
	}

	/**
	 * Writes "components: [" with the members one level deeper, then any raw unknown items in an
	 * "unknownTags: [" sub-list. The returned count is the number of unknown items plus what each
	 * member's storeTextContent returns, so nested counts add up.
	 */
	@Override
	public int storeTextContent(int textOptions, StringBuilder buffer, int level, boolean needComma) {
		final int levelProp = level + 1;
		int storeCount = this.unhandledItems.size();
		boolean isComma = false;
		addTextShiftLn(0, buffer, level).append("components: [");
		for (DProperty p : properties) {
			// A comma goes before every member but the first: with three members the flags passed
			// are false, true, true.
			addComma(buffer, isComma);
			isComma = true;
			storeCount += p.storeTextContent(0, buffer, levelProp, false);
		}
		if (!this.unhandledItems.isEmpty()) {
			addNewLineIfNeed(0, buffer);
			addTextShiftLn(0, buffer, levelProp);
			// The comma before unknownTags appears only if at least one member was written.
			addComma(buffer, isComma);
			buffer.append("unknownTags: [");
			final int n = this.unhandledItems.size() - 1;
			for (int i = 0; i <= n; i++) {
				final RawObject item = this.unhandledItems.get(i);
				// Only the last item gets false, so there is no trailing comma: with three items i
				// runs from 0 to 2 and only i == 2 passes false. Items sit at level + 2, one
				// deeper than the members.
				item.storeTextContent(textOptions, buffer, level + 2, i != n);
			}
			addTextShiftLn(0, buffer, levelProp).append("]");
		}
		// needComma decides whether a comma follows the closing bracket, ahead of the caller's
		// next sibling.
		addComma(addTextShiftLn(0, buffer, level).append("]"), needComma);
		return storeCount;
	}

	/**
	 * Decodes tags until the reader is exhausted. component holds the latest non-visual component
	 * from 0x36, so that a following 0x24 can give it its script name; 0x37 closes it.
	 */
	public void loadTaggedContent(TaggedReader sr, DComponent owner, DReportControl parent) throws IOException {
		DComponent component = null;
		DReportControl control = null;
		while (sr.next())
			switch (sr.getCurrentTag()) {
			case 0x6: {
				// 0x1c is 28, the byte size of the seven 4-byte ints that storeTaggedChildren
				// writes as a header; hdr[0] is the type, hdr[1] the id and hdr[6] the options.
				sr.checkCurrentTag(0x6, 0x1c);
				final int[] hdr = LittleEndian.toIntArray(sr.getRaw());
				// createDesignControl never yields null, because unknown types become
				// UninplementedReportControl, and it has already linked the control to parent.
				control = DReportComponents.loadDesignControl(hdr, owner, parent, sr.getStreamReader(0xca));
				if (control != null)
					registerProperty(control);
				break;
			}
			case 0x24: {
				final String scriptName = sr.getString();
				if (component != null)
					component.setScriptName(scriptName);
				break;
			}
			// End marker written after a component's children; clearing component keeps a later
			// 0x24 from renaming it.
			case 0x37: {
				component = null;
				break;
			}
			// 0x38 is an empty marker followed by a 0xca stream of nested children. They are
			// loaded recursively with the same owner and parent and registered in this same list.
			case 0x38: {
				sr.skip();
				loadTaggedContent(sr.getStreamReader(0xca), owner, parent);
				break;
			}
			case 0x36: {
				sr.checkCurrentTag(0x36, 0x1C);
				final int[] hdr = LittleEndian.toIntArray(sr.getRaw());
				component = DReportComponents.loadDesignComponent(hdr, owner, sr.getStreamReader(0xca), componentsDsl);
				if (component != null)
					registerProperty(component);
				break;
			}
			// Unknown tags are kept raw rather than dropped, so storeTextContent can list them
			// under unknownTags.
			default: {
				addUnhandled().loadTaggedContent(sr);
				break;
			}
			}
	}

	/**
	 * Each child's body goes into its own buffer first, because storeTaggedContent fills hdr while
	 * it writes, yet the header must precede the body in the output. Controls get 0x6 + 0xca.
	 * Other components get 0x36 + 0xca, then their script name as 0x24, their children as 0x38 +
	 * 0xca, and a closing empty 0x37, which is the order loadTaggedContent reads back.
	 */
	public static void storeTaggedChildren(ArrayList<DComponent> components, TaggedWriter sw) throws IOException {
		for (DComponent child : components) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			TaggedWriter writer = new TaggedWriter(bs);
			int[] hdr = new int[7];
			child.storeTaggedContent(hdr, writer);
			if (child instanceof DReportControl) {
				// The writer is flushed before the buffer is copied, so the body bytes are
				// complete.
				writer.flush();
				sw.putRaw(0x6, LittleEndian.intArrayToBinary(hdr, hdr.length));
				sw.putRaw(0xca, bs);
			} else {
				writer.flush();
				sw.putRaw(0x36, LittleEndian.intArrayToBinary(hdr, hdr.length));
				sw.putRaw(0xCA, bs);
				child.getScriptNameProperty().storeTaggedContentAs(0x24, sw);
				DReportComponents.storeTaggedChildren(child, sw);
				sw.putEmpty(0x37);
			}
		}
	}

	/**
	 * Writes nothing when the component has no children, whether the list is null or empty.
	 * Otherwise the two overloads call each other, one round per level of nesting.
	 */
	public static void storeTaggedChildren(DComponent component, TaggedWriter sw) throws IOException {
		ArrayList<DComponent> components = component.getChildren();
		if ((components != null) && (!components.isEmpty())) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			TaggedWriter writer = new TaggedWriter(bs);
			storeTaggedChildren(components, writer);
			writer.flush();
			sw.putEmpty(0x38);
			sw.putRaw(0xCA, bs);
		}
	}

	/**
	 * Linear scan where the first match wins and null means none. A control with the same id is
	 * never returned, because isControl must be false.
	 */
	public NonVisualComponent findComponent(int id) {
		for (DProperty p : properties)
			if (p instanceof DComponent) {
				final DComponent c = (DComponent) p;
				if ((c.getId().getValue() == id) && !c.isControl() && (c instanceof NonVisualComponent)) {
					return (NonVisualComponent) c;
				}
			}
		return null;
	}

	/**
	 * Mirror of findComponent that accepts only DReportControl members for which isControl is
	 * true.
	 */
	public DReportControl findControl(int id) {
		for (DProperty p : properties)
			if (p instanceof DComponent) {
				final DComponent c = (DComponent) p;
				if ((c.getId().getValue() == id) && c.isControl() && (c instanceof DReportControl)) {
					return (DReportControl) c;
				}
			}
		return null;
	}

	/**
	 * hdr[0] selects the class, hdr[1] is the id and hdr[6] the options. The result is never null:
	 * unknown types become UnimplementedComponent, and the five deprecated codes keep their type
	 * code. Type codes overlap with createDesignControl's (0x01 exists in both), so which factory
	 * runs depends on whether the tag was 0x36 or 0x6.
	 */
	static NonVisualComponent createDesignComponent(int[] hdr, DComponent owner, String dslLib) {
		final int type = hdr[0];
		NonVisualComponent component;
		switch (type) {
		case 0x01:
			component = new DFormLauncherComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x03:
			component = new DFormRowSelectorComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x04:
		case 0x65:
		case 0x192:
		case 0x3e9:
		case 0x4b1:
			component = new DDeprecatedComponent(type, hdr[1], hdr[6], dslLib);
			break;
		case 0x05:
			component = new DPopupMenuComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x06:
			component = new DParamsInputComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x07:
			component = new DSecurityComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x08:
			component = new DPeriodAdjust(hdr[1], hdr[6], dslLib);
			break;
		case 0x09:
			component = new DServerTask(hdr[1], hdr[6], dslLib);
			break;
		case 0x0a:
			component = new DSpellCheckComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x0b:
			component = new DGanttChartComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0xc9:
			component = new DReportLauncherComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x12d:
			component = new DScriptLauncher(hdr[1], hdr[6], dslLib);
			break;
		case 0x191:
			component = new DDbfReader(hdr[1], hdr[6], dslLib);
			break;
		case 0x193:
			component = new DExternalFilesComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x194:
			component = new DBarcodeScanner(hdr[1], hdr[6], dslLib);
			break;
		case 0x195:
			component = new DReplicaLauncherComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x1f5:
			component = new DSpExecComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x1f6:
			component = new DDatalocator(hdr[1], hdr[6], dslLib);
			break;
		case 0x259:
			component = new DNodeLauncherComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x25a:
			component = new DMessageExchange(hdr[1], hdr[6], dslLib);
			break;
		case 0x25b:
			component = new DExternalAppComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x2bd:
			component = new DSignSelectorComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x2be:
			component = new DSignEditorComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x321:
			component = new DAgreementComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x322:
			component = new DAgreementDocInfoComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x515:
			component = new DDocumentComponent(hdr[1], hdr[6], dslLib);
			break;
		case 0x5dd:
			component = new DEditUserComponent(hdr[1], hdr[6], dslLib);
			break;
		default:
			component = new UnimplementedComponent(type, hdr[1], hdr[6], dslLib);
			break;
		}
		return component;
	}

	/**
	 * The owner is set before the body is read.
	 */
	private static DComponent loadDesignComponent(int[] hdr, DComponent owner, TaggedReader sr, String dslLib)
			throws IOException {
		NonVisualComponent component = DReportComponents.createDesignComponent(hdr, owner, dslLib);
		component.setOwner(owner);
		component.loadTaggedContent(sr);
		return component;
	}

	/* package */ static DReportControl createDesignControl(int[] hdr, DComponent owner, DReportControl parent) {
		// Same header layout as createDesignComponent. Unknown types become
		// UninplementedReportControl, so the result is never null.
		DReportControl control;
		final int type = hdr[0];
		switch (type) {
		case 0x01:
			control = new DReportBand(hdr[1], hdr[6]);
			break;
		case 0x02:
			control = new DReportControlLine(hdr[1], hdr[6]);
			break;
		case 0x03:
			control = new DReportTable(hdr[1], hdr[6]);
			break;
		case 0x04:
			control = new DReportTableRow(hdr[1], hdr[6]);
			break;
		case 0x05:
			control = new DReportTableCell(hdr[1], hdr[6]);
			break;
		case 0x06:
			control = new DReportLabel(hdr[1], hdr[6]);
			break;
		case 0x07:
			control = new DReportField(hdr[1], hdr[6]);
			break;
		case 0x08:
			control = new DReportPageBreak(hdr[1], hdr[6]);
			break;
		case 0x09:
			control = new DReportTableColumn(hdr[1], hdr[6]);
			break;
		case 0x0a:
			control = new DReportImage(hdr[1], hdr[6]);
			break;
		case 0x0b:
			control = new DReportParamField(hdr[1], hdr[6]);
			break;
		case 0x0c:
			control = new DReportBarcode(hdr[1], hdr[6]);
			break;
		case 0x32:
			control = new DReportDiagram(hdr[1], hdr[6]);
			break;
		case 0x33:
			control = new DReportDocument(hdr[1], hdr[6]);
			break;
		case 0x34:
			control = new DReportGanttChart(hdr[1], hdr[6]);
			break;
		case 0x3c:
			control = new DReportScheme(hdr[1], hdr[6]);
			break;
		default:
			control = new UninplementedReportControl(type, hdr[1], hdr[6]);
			break;
		}
		// setParent adds the control to parent's children, so callers need not attach it; with a
		// null parent it stays unlinked.
		control.setOwner(owner);
		control.setParent(parent);
		return control;
	}

	public static DReportControl loadDesignControl(int[] hdr, DComponent owner, DReportControl parent, TaggedReader sr)
			throws IOException {
		// The control is created and linked to its parent before its body is read.
		DReportControl control = DReportComponents.createDesignControl(hdr, owner, parent);
		control.loadTaggedContent(sr);
		return control;
	}

}
