package inform.agent.mtd.obj;

/**
 * Reference to a field of the datasource that the datasource property names.
 */
public class DPropertyField extends DPropertyInt {
	protected final DPropertyDatasource datasource;

	public DPropertyField(DProperty object, String name, int propOptions, DPropertyDatasource datasource) {
		super(object, name, propOptions);
		// Only held here; the field id itself is a plain int value.
		this.datasource = datasource;
	}
}
