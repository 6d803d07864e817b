package inform.agent.mtd.obj;

/**
 * The point in time a datasource's data is actual for: bound to a date (bindType 2) or to the
 * value of a field (bindType 3).
 */
public class DActualPoint extends DObject {
	public DActualPoint(DProperty object, String name) {
		super(object, name, 2);
	}

	/**
	 * These fields are built after the DObject constructor has run, in the order they are
	 * declared; bindType decides whether date or fieldId applies.
	 */
	public final DPropertyInt bindType = new DPropertyInt(this, "bindType", 32770);
	public final DPropertyDouble date = new DPropertyDouble(this, "date", 2);
	public final DPropertyInt fieldId = new DPropertyInt(this, "fieldId", 32770);
}
