package inform.agent.mtd.obj;

/**
 * An expression over datasource fields. Its stream is kept item by item as it was read and
 * written back unchanged.
 */
public class DFieldExpression extends DPropertyRaw {
	public DFieldExpression(DProperty object, String name) {
		// A round trip writes back exactly the items that were read.
		super(object, name);
	}
}
