package inform.agent.mtd.obj;

/**
 * The replica launcher component (type code 0x195).
 */
public class DReplicaLauncherComponent extends NonVisualComponent {
	public DReplicaLauncherComponent(int id, int options, String dslLib) {
		// The type code is passed on with the id, options and library.
		super(0x195, id, options, dslLib);
	}
}
