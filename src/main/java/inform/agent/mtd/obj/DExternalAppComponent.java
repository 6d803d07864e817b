package inform.agent.mtd.obj;

/**
 * The external application component (type code 0x25b).
 */
public class DExternalAppComponent extends NonVisualComponent {
	public DExternalAppComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x25b, id, options, dslLib);
	}
}
