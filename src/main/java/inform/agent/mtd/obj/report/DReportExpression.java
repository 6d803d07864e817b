package inform.agent.mtd.obj.report;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DArray;
import inform.agent.mtd.obj.DObject;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DPropertyDatasource;
import inform.agent.mtd.obj.DPropertyEnum;
import inform.agent.mtd.obj.DPropertyInt;

import java.io.IOException;

/**
 * The expression of a report control: a list of terms, each stored under tag 1 of the
 * expression's nested stream.
 */
public class DReportExpression extends DArray {

	public DReportExpression(DProperty object, String name) {
		super(object, name, 2);
	}

	@Override
	public DProperty getDefaultArrayItem() {
		// Every item of an expression is created as a term.
		return new DTerm(this);
	}

	/**
	 * One term: a field of a datasource. Its stream holds the kind under tag 1 and, as in the
	 * cell's old form, the datasource under tag 29 and the field under tag 28.
	 */
	public static class DTerm extends DObject {

		public DTerm(DProperty object) {
			super(object, null, 32);
		}

		@Override
		protected void loadTag(TaggedReader in) throws IOException {
			switch (in.getCurrentTag()) {
			case 1:
				kind.loadTaggedContent(in);
				break;
			case 29:
				datasourceID.loadTaggedContent(in);
				break;
			case 28:
				fieldID.loadTaggedContent(in);
				break;
			default:
				super.loadTag(in);
			}
		}

		@Override
		public void storeTaggedContent(TaggedWriter out) throws IOException {
			// The write order is 1, 29, 28. Loading takes these tags in any order.
			kind.storeTaggedContentAs(1, out);
			datasourceID.storeTaggedContentAs(29, out);
			fieldID.storeTaggedContentAs(28, out);
			// Base content comes after the three term fields. Tags other than 1, 29 and 28 were
			// left to the base on load.
			super.storeTaggedContent(out);
		}

		public final DPropertyEnum kind = new DPropertyEnum(this, "kind", 131074, REPORT_EXPRESSION_TERM_KIND);
		public final DPropertyDatasource datasourceID = new DPropertyDatasource(this, "datasourceID", 2);
		public final DPropertyInt fieldID = new DPropertyInt(this, "fieldID", 32770);
	}
}
