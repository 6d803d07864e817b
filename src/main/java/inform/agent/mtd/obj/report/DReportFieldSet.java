package inform.agent.mtd.obj.report;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DArray;
import inform.agent.mtd.obj.DObject;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DPropertyDatasource;
import inform.agent.mtd.obj.DPropertyInt;

import java.io.IOException;

/**
 * A set of datasource fields, such as the key fields of a row or a cell; each item is stored under
 * tag 1 of the set's nested stream.
 */
public class DReportFieldSet extends DArray {

	public DReportFieldSet(DProperty object, String name) {
		super(object, name, 2);
	}

	@Override
	public DProperty getDefaultArrayItem() {
		// Every item of a set is created as a datasource and field pair.
		return new DReportFieldSetItem(this);
	}

	/**
	 * A datasource and field pair: the datasource under tag 1, the field under tag 2, both as ints,
	 * the same tags the cell's merge key uses for its single pair.
	 */
	public static class DReportFieldSetItem extends DObject {

		public DReportFieldSetItem(DProperty object) {
			super(object, null, 32);
		}

		@Override
		protected void loadTag(TaggedReader in) throws IOException {
			switch (in.getCurrentTag()) {
			case 1:
				datasourceID.loadTaggedContent(in);
				break;
			case 2:
				fieldID.loadTaggedContent(in);
				break;
			default:
				super.loadTag(in);
			}
		}

		@Override
		public void storeTaggedContent(TaggedWriter out) throws IOException {
			// The datasource is written before the field. Loading accepts tags 1 and 2 in either
			// order.
			datasourceID.storeTaggedContentAs(1, out);
			fieldID.storeTaggedContentAs(2, out);
			// Base content follows the pair. Tags other than 1 and 2 were handed to the base on
			// load.
			super.storeTaggedContent(out);
		}

		public final DPropertyDatasource datasourceID = new DPropertyDatasource(this, "datasourceID", 2);
		public final DPropertyInt fieldID = new DPropertyInt(this, "fieldID", 32770);
	}
}
