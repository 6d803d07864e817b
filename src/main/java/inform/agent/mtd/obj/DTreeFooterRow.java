/*
 * Holds the caption, text alignment and visibility of one footer row and writes them as tags 2 to
 * 4. DTreeFooter reads them back into these fields.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DTreeFooterRow extends DObject {

	public DTreeFooterRow(DProperty object) {
		super(object, null, 32);
	}
	
	@Override
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		caption.storeTaggedContentAs(2, out);
		textAlign.storeTaggedContentAs(3, out);
		// Tag 4 is written only for a hidden row.
		if (!visible.value) out.putEmpty(4);
	}

	protected final DPropertyString caption = new DPropertyString(this, "caption", 2097154);
	protected final DPropertyEnum textAlign = new DPropertyEnum(this, "textAlign", 32770, TEXT_ALIGNMENT);
	protected final DPropertyBool visible = new DPropertyBool(this, "visible", 4098, true);

}
