package inform.agent.mtd.obj;

/**
 * A field a datasource is sorted by, and the direction.
 */
public class DDatasourceSortField extends DObject {
	/**
	 * The direction value is an index into this array, so 0 is ascending and 1 is descending.
	 */
	protected static final String[] DIRECTIONS = { "ascending", "descending" };

	public DDatasourceSortField(DProperty object) {
		// It has no name and option 32, as array items do.
		super(object, null, 32);
	}

	public final DPropertyInt fieldId = new DPropertyInt(this, "fieldId", 0);
	public final DPropertyEnum direction = new DPropertyEnum(this, "direction", 0, DIRECTIONS);
}
