package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A component of a design: it has an id, a script name, the access rights that govern it and an
 * owner. Controls (visual components) are told apart by isControl().
 */
public class DComponent extends DObject {
	private final boolean control;
	protected DComponent owner = null;

	public final DPropertyInt id = new DPropertyInt(this, "id", 2);
	public final DPropertyString scriptName = new DPropertyString(this, "scriptName", 2);
	/**
	 * The id of the security component that governs this component.
	 */
	public final DPropertySecurity accessRights = new DPropertySecurity(this, "accessRights");

	public DComponent(boolean control) {
		this.control = control;
	}

	public boolean isControl() {
		return control;
	}

	public DComponent getOwner() {
		return owner;
	}

	public void setOwner(DComponent owner) {
		this.owner = owner;
	}

	public DPropertyInt getId() {
		return id;
	}

	public DProperty getScriptNameProperty() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName.setValue(scriptName);
	}

	/**
	 * The components this one holds among its properties; null or empty when there are none.
	 */
	public ArrayList<DComponent> getChildren() {
		ArrayList<DComponent> children = new ArrayList<DComponent>();
		for (DProperty p : properties) {
			if (p instanceof DComponent) {
				children.add((DComponent)p);
			}
		}
		return children;
	}

	/**
	 * Called once the whole design is loaded; passes the call on to the children.
	 */
	public void afterLoad() {
		ArrayList<DComponent> children = getChildren();
		if (children != null) {
			for (DComponent child : children) {
				child.afterLoad();
			}
		}
	}

	/**
	 * Writes the body and fills the header of a design entry: hdr[1] is the id (subclasses fill
	 * the type and options).
	 */
	public void storeTaggedContent(int[] hdr, TaggedWriter out) throws IOException {
		hdr[1] = id.getValue();
		storeTaggedContent(out);
	}

	/**
	 * A component with a script name is named by it in the text form.
	 */
	public boolean isTextNameStorable() {
		return !scriptName.isEmpty() || super.isTextNameStorable();
	}

	public StringBuilder storeTextName(StringBuilder out) {
		if (scriptName.isEmpty()) {
			return super.storeTextName(out);
		}
		return out.append(scriptName.getValue());
	}
}
