package inform.agent.mtd.obj;

/**
 * One pair of a relation: a field of this datasource matched to a field of the master datasource.
 */
public class DPropertyFieldMatch extends DObject {
	public DPropertyFieldMatch(DProperty object) {
		super(object, null, 32);
	}

	protected final DPropertyInt fieldId = new DPropertyInt(this, "fieldId", 0);
	protected final DPropertyDatasource masterDatasourceId = new DPropertyDatasource(this, "masterDatasourceId");
	/**
	 * Must come after masterDatasourceId: initializers run in order, and this one is passed that
	 * field.
	 */
	protected final DPropertyField masterFieldId = new DPropertyField(this, "masterFieldId", 2, masterDatasourceId);
}
