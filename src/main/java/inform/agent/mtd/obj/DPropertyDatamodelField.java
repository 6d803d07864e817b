package inform.agent.mtd.obj;

/**
 * Reference to a field of the datamodel, as an item of a field list.
 */
public class DPropertyDatamodelField extends DPropertyInt {
	public DPropertyDatamodelField(DProperty object) {
		// Always unnamed, so DObject's copy by name leaves it unchanged.
		super(object, null, 32);
	}
}
