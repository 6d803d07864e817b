/*
 * Holds the settings of one footer cell: font, color, summary function, a data handler and a
 * format. It only writes its own tags. Reading is done by DTreeColumnFooter, which fills these
 * fields directly after each tag 5 it meets.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DTreeFooterCell extends DObject {

	public DTreeFooterCell(DProperty object) {
		super(object, null, 32);
	}

	@Override
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		// Tag 6 takes the place of the font entry when parentFont is set, so an explicit font is
		// stored only while parentFont is false.
		if (parentFont.value)
			out.putEmpty(6);
		else
			font.storeTaggedContentAs(7, out);
		color.storeTaggedContentAs(8, out);
		summaryFunction.storeTaggedContentAs(9, out);
		onGetData.storeTaggedContentAs(10, out);
		formatId.storeTaggedContentAs(11, out);
		formatOption.storeTaggedContentAs(12, out);
	}

	protected final DPropertyEnum formatId = new DPropertyEnum(this, "formatId", 32770, FORMAT_VALUES, FORMAT_NAMES);
	protected final DFormatOptions formatOption = new DFormatOptions(this, "formatOption", 2, formatId, null);
	protected final DFont font = new DFont(this, "font");
	protected final DPropertyInt color = new DPropertyInt(this, "color", 49154);
	protected final DPropertyBool parentFont = new DPropertyBool(this, "parentFont", 4098, false);
	protected final DPropertyEnum summaryFunction = new DPropertyEnum(this, "summaryFunction", 32770, TREE_SUMMARY_FUNCTION);
	protected final DPropertyString onGetData = new DPropertyString(this, "onGetData", 2097154);

}
