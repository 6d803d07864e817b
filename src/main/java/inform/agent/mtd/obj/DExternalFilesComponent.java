package inform.agent.mtd.obj;

/**
 * The external files component (type code 0x193).
 */
public class DExternalFilesComponent extends NonVisualComponent {
	public DExternalFilesComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x193, id, options, dslLib);
	}
}
