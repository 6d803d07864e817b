package inform.agent.mtd.obj.report;

import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DPropertyRaw;

/**
 * The data filter of a row or a cell. Its stream is kept item by item as it was read and written
 * back unchanged.
 */
public class DReportDataFilter extends DPropertyRaw {

	public DReportDataFilter(DProperty object, String name) {
		super(object, name);
	}

	@Override
	public boolean isEmpty() {
		// The filter is empty only when no item was read, since the raw items are all it holds.
		return unhandledItems.isEmpty();
	}
}
