package inform.agent.mtd.obj;

/**
 * A component of one of the older type codes that are no longer used; it keeps its type code.
 */
public class DDeprecatedComponent extends NonVisualComponent {
	public DDeprecatedComponent(int type, int id, int options, String dslLib) {
		// The type code comes from the caller, so each older code is kept as it was read.
		super(type, id, options, dslLib);
	}
}
