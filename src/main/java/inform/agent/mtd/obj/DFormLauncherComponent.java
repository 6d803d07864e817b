package inform.agent.mtd.obj;

/**
 * The form launcher component (type code 0x01).
 */
public class DFormLauncherComponent extends NonVisualComponent {
	public DFormLauncherComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x01, id, options, dslLib);
	}
}
