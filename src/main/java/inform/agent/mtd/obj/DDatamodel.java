package inform.agent.mtd.obj;

/**
 * The datamodel of a design: here, the parameters it is run with.
 */
public class DDatamodel extends DObject {
	/**
	 * The script library the datamodel belongs to.
	 */
	protected final String dslLib;

	private final DParameters parameters;

	public DDatamodel(DProperty object, String dslLib, DParameters.Kind kind) {
		super(object, "datamodel", 2);
		this.dslLib = dslLib;
		// The parameters are made once the DObject part exists, and they belong to this datamodel,
		// which is always named "datamodel".
		parameters = new DParameters(this, kind);
	}

	public DParameters getParameters() {
		return parameters;
	}
}
