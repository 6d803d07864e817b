package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * Values for the parameters of a search node, one named typed value each. Its stream holds each
 * parameter as its name (tag 1), its type (tag 2, DPropertyValue.Type's ordinal as a byte) and its
 * value (tag 3).
 */
public class DParametersMap extends DObject {
	/**
	 * The script library the parameters belong to.
	 */
	protected final String dslLib;

	public DParametersMap(DProperty object, String dslLib) {
		super(object, "parameters", 2);
		this.dslLib = dslLib;
	}

	// The parameter that tags 2 and 3 belong to: the one the last tag 1 named.
	private DPropertyValue current = null;

	protected void loadTag(TaggedReader in) throws IOException {
		switch (in.getCurrentTag()) {
			case 1:
				// Each tag 1 starts a new parameter, with no type until its tag 2.
				current = new DPropertyValue(this, in.getString(), 0, DPropertyValue.Type.Null);
				break;
			case 2:
				// A tag 2 or 3 before any tag 1 is dropped, not kept as unknown.
				if (current != null) {
					// The byte is a Type ordinal, so the order of DPropertyValue.Type must not
					// change.
					current.setType(DPropertyValue.Type.values()[in.getByte()]);
				}
				break;
			case 3:
				if (current != null) {
					current.loadTaggedContent(in);
				}
				break;
			default:
				super.loadTag(in);
		}
	}

	/**
	 * Copies the source's parameters and its kept unknown items.
	 */
	protected void doAssign(DItem source) {
		super.doAssign(source);
		if (checkAssignType(source, DParametersMap.class)) {
			DParameters.copyParameters(this, (DParametersMap)source);
		}
	}

	public void storeTaggedContent(TaggedWriter out) throws IOException {
		for (DProperty p : properties) {
			if (p instanceof DPropertyValue) {
				DPropertyValue parameter = (DPropertyValue)p;
				out.putString(1, parameter.name);
				// The ordinal as one byte, as loadTag reads it back.
				out.putInt08(2, (byte)parameter.getType().ordinal());
				parameter.storeTaggedContentAs(3, out);
			}
		}
		super.storeTaggedContent(out);
	}
}
